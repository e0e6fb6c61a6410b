// Stand-in for the device-management platform's class of the same name: a remote-access interface of a
// device (an application reachable through the remote-access servers), kept in memory.
package com.lanrinor.common.remote;

import com.lanrinor.common.sdk.id.Identifier;

import java.util.concurrent.atomic.AtomicLong;

public class RemoteInterface {
    private static final AtomicLong IDS = new AtomicLong();

    private final Identifier id = new Identifier(IDS.incrementAndGet());
    private final Identifier deviceId;
    private final String name;
    private final String deviceName;
    private final String connection;
    private final int functionId;
    private final String optionName;
    private final boolean autoLaunch;
    private final boolean autoClose;
    private final String launchCmd;
    private final String launchMsg;

    /**
     * A new interface with the next id; RemoteAccessManager.addInterface makes it known.
     *
     * @param connection the port string, e.g. {@code C903LNoneC904C958}
     * @param functionId the ordinal of its RemoteServerFunction
     */
    public RemoteInterface(Identifier deviceId, String name, String deviceName, String connection, int functionId,
            String optionName, boolean autoLaunch, boolean autoClose, String launchCmd, String launchMsg) {
        this.deviceId = deviceId;
        this.name = name;
        this.deviceName = deviceName;
        this.connection = connection;
        this.functionId = functionId;
        this.optionName = optionName;
        this.autoLaunch = autoLaunch;
        this.autoClose = autoClose;
        this.launchCmd = launchCmd;
        this.launchMsg = launchMsg;
    }

    public Identifier getId() {
        return id;
    }

    public Identifier getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getConnection() {
        return connection;
    }

    public int getFunctionId() {
        return functionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public boolean getAutoLaunch() {
        return autoLaunch;
    }

    public boolean getAutoClose() {
        return autoClose;
    }

    public String getLaunchCmd() {
        return launchCmd;
    }

    public String getLaunchMsg() {
        return launchMsg;
    }

    public String toString() {
        return "RemoteInterface[" + id + "," + name + ",device=" + deviceId + "]";
    }
}
