// Stand-in for the device-management platform's class of the same name: the SDK's view of a
// remote-access session just opened (its server session id, bridge IP, server address and state).
package com.lanrinor.drm.sdk.remote;

public class RemoteSession {
    private final String sessionId;
    private final String ip;
    private final String url;
    private final int status;
    private final boolean multiUser;
    private final boolean valid;

    RemoteSession(String sessionId, String ip, String url, int status, boolean multiUser, boolean valid) {
        this.sessionId = sessionId;
        this.ip = ip;
        this.url = url;
        this.status = status;
        this.multiUser = multiUser;
        this.valid = valid;
    }

    /** The server session id (ssid), or null when no session was opened. */
    public String getSessionId() {
        return sessionId;
    }

    /** The IP the bridge gave for the session, "" when no bridge took it. */
    public String getIP() {
        return ip;
    }

    /** {@code host:port} of the session's remote-access server. */
    public String getUrl() {
        return url;
    }

    /** A RemoteAccessSessionStatus ordinal. */
    public int getStatus() {
        return status;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    /** True when a remote-access server took the session. */
    public boolean isValid() {
        return valid;
    }

    public String toString() {
        return "RemoteSession[" + sessionId + ",ip=" + ip + ",url=" + url + ",status=" + status + ",valid=" + valid + "]";
    }
}
