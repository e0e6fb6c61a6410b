// Stand-in for the device-management platform's class of the same name: a remote-access server as
// configured in the settings, with its state (status, last contact, open sessions) kept in memory.
package com.lanrinor.common.remote;

import com.lanrinor.common.sdk.id.Identifier;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class RemoteServer {
    private final Identifier id;
    private final String name;
    private final String hostName;
    private final String extHostName;
    private final int port;
    private final int sslPort;
    private final int dsc;
    private final int sslDsc;
    private final String token;
    private final int maximumSessions;
    private final int timeZoneOffset;
    private final Set<Identifier> activeSessions = Collections.synchronizedSet(new HashSet<Identifier>());
    private volatile RemoteServerStatus status;
    private volatile Date lastContact = new Date();

    /**
     * @param timeZoneOffset the server's offset from UTC in hundredths of an hour (+5:30 is 550)
     */
    public RemoteServer(Identifier id, String name, String hostName, String extHostName, int port, int sslPort,
            int dsc, int sslDsc, String token, int maximumSessions, int timeZoneOffset, RemoteServerStatus status) {
        this.id = id;
        this.name = name;
        this.hostName = hostName;
        this.extHostName = extHostName;
        this.port = port;
        this.sslPort = sslPort;
        this.dsc = dsc;
        this.sslDsc = sslDsc;
        this.token = token;
        this.maximumSessions = maximumSessions;
        this.timeZoneOffset = timeZoneOffset;
        this.status = status;
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHostName() {
        return hostName;
    }

    public String getExtHostName() {
        return extHostName;
    }

    public int getPort() {
        return port;
    }

    public int getSSLPort() {
        return sslPort;
    }

    public int getDSC() {
        return dsc;
    }

    public int getSSLDSC() {
        return sslDsc;
    }

    public String getToken() {
        return token;
    }

    public RemoteServerStatus getStatus() {
        return status;
    }

    public boolean isEnabled() {
        return status != RemoteServerStatus.DISABLED;
    }

    public Date getLastContact() {
        return lastContact;
    }

    public int getActiveSessions() {
        return activeSessions.size();
    }

    public int getMaximumSessions() {
        return maximumSessions;
    }

    /** Base URL of the server, {@code http[s]://host:port}; internal picks the internal host name. */
    public String getAddress(boolean ssl, boolean internal) {
        return (ssl ? "https://" : "http://") + getServerPath(ssl, internal);
    }

    /** {@code host:port} of the server, as handed to a bridge. */
    public String getServerPath(boolean secure, boolean internal) {
        return (internal ? hostName : extHostName) + ":" + (secure ? sslPort : port);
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

    /** Plumbing for RemoteAccessManager: counts a session as open on this server or not. */
    public void setSessionActive(Identifier sessionId, boolean active) {
        if (active) {
            activeSessions.add(sessionId);
        } else {
            activeSessions.remove(sessionId);
        }
    }

    public String toString() {
        return "RemoteServer[" + id + "," + name + "," + hostName + ":" + port + "," + status + "]";
    }
}
