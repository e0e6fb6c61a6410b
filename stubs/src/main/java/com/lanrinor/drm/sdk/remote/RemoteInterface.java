// Stand-in for the device-management platform's class of the same name: the SDK's view of a device's
// remote-access interface; opening a session goes through the project's RemoteServerConnector.
package com.lanrinor.drm.sdk.remote;

import com.lanrinor.common.remote.RemoteServer;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.device.DeviceManager;
import com.lanrinor.drm.services.remote.RemoteServerConnector;
import com.lanrinor.esrs.sdk.RemoteAccessSessionStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class RemoteInterface {
    /** The user type of the user who opens a session (its owner). */
    private static final int OWNER_USER_TYPE = 0;

    private final Context context;
    private final com.lanrinor.common.remote.RemoteInterface remoteInterface;

    RemoteInterface(Context context, com.lanrinor.common.remote.RemoteInterface remoteInterface) {
        this.context = context;
        this.remoteInterface = remoteInterface;
    }

    public Identifier getId() {
        return remoteInterface.getId();
    }

    /**
     * Opens a session for the context's user on a remote-access server (chosen and started by
     * RemoteServerConnector), then asks a bridge for it. Without a server the session is not valid.
     *
     * @param internal use the servers' internal addresses
     */
    public RemoteSession createSession(String description, boolean multiUser, boolean secure, boolean internal) {
        com.lanrinor.drm.user.Context user = context.getContext();
        Device device = DeviceManager.getInstance(user).getDevice(remoteInterface.getDeviceId());
        RemoteServerConnector connector = RemoteServerConnector.getInstance();
        com.lanrinor.common.remote.RemoteSession session = connector.createRemoteSession(remoteInterface.getId(),
                user.getUserId(), device, description, OWNER_USER_TYPE, new HashMap(), false, internal);
        if (session == null) {
            return new RemoteSession(null, "", "", RemoteAccessSessionStatus.REMOTE_SERVER_NOT_AVAILABLE.getOrdinal(),
                    multiUser, false);
        }
        TimeZone zone = device.getExactTimeZone() != null ? device.getExactTimeZone() : TimeZone.getDefault();
        int tzOffset = zone.getOffset(new Date().getTime()) / 36000;
        String ip = connector.findRemoteBridgeIP(tzOffset, secure, null, session);
        RemoteServer server = session.getSessionInfo().getRemoteServer();
        return new RemoteSession(session.getServerSessionId(), ip, server.getServerPath(secure, internal),
                RemoteAccessSessionStatus.WAITING_FOR_DEVICE.getOrdinal(), multiUser, true);
    }

    public String toString() {
        return "sdk." + remoteInterface;
    }
}
