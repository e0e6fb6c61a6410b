// Stand-in for the device-management platform's class of the same name: a remote-access bridge as
// configured in the settings, with its status and last contact kept in memory.
package com.lanrinor.common.remote;

import com.lanrinor.common.sdk.id.Identifier;

import java.util.Date;

public class RemoteBridge {
    private final Identifier id;
    private final String name;
    private final String hostName;
    private final String extHostName;
    private final int port;
    private final int sslPort;
    private final String token;
    private final int timeZoneOffset;
    private volatile RemoteServerStatus status;
    private volatile Date lastContact = new Date();

    /**
     * @param timeZoneOffset the bridge's offset from UTC in hundredths of an hour
     */
    public RemoteBridge(Identifier id, String name, String hostName, String extHostName, int port, int sslPort,
            String token, int timeZoneOffset, RemoteServerStatus status) {
        this.id = id;
        this.name = name;
        this.hostName = hostName;
        this.extHostName = extHostName;
        this.port = port;
        this.sslPort = sslPort;
        this.token = token;
        this.timeZoneOffset = timeZoneOffset;
        this.status = status;
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public RemoteServerStatus getStatus() {
        return status;
    }

    public Date getLastContact() {
        return lastContact;
    }

    /** Base URL of the bridge, {@code http[s]://host:port}; internal picks the internal host name. */
    public String getAddress(boolean ssl, boolean internal) {
        return (ssl ? "https://" : "http://") + (internal ? hostName : extHostName) + ":" + (ssl ? sslPort : port);
    }

    /** Plumbing for RemoteAccessManager: offset from UTC in hundredths of an hour. */
    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    /** Plumbing for RemoteAccessManager: a status change; ONLINE counts as contact. */
    public void setStatus(RemoteServerStatus status) {
        this.status = status;
        if (status == RemoteServerStatus.ONLINE) {
            lastContact = new Date();
        }
    }

    public String toString() {
        return "RemoteBridge[" + id + "," + name + "," + hostName + ":" + port + "," + status + "]";
    }
}
