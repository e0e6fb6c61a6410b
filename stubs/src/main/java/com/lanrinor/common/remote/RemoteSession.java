// Stand-in for the device-management platform's class of the same name: a remote-access session (its
// id, server session id and user type); the details live in its RemoteSessionInfo.
package com.lanrinor.common.remote;

import com.lanrinor.common.sdk.id.Identifier;

public abstract class RemoteSession {
    private final Identifier id;
    private final String serverSessionId;
    private final int userType;

    protected RemoteSession(Identifier id, String serverSessionId, int userType) {
        this.id = id;
        this.serverSessionId = serverSessionId;
        this.userType = userType;
    }

    public Identifier getId() {
        return id;
    }

    public String getServerSessionId() {
        return serverSessionId;
    }

    /** The session's info as currently stored, or null when it cannot be read. */
    public abstract RemoteSessionInfo getSessionInfo();

    public String toString() {
        return "RemoteSession[" + id + "," + serverSessionId + "," + userType + "]";
    }
}
