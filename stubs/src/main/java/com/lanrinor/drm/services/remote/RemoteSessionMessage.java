// Stand-in for the device-management platform's class of the same name: the message queued for a
// device's agent asking it to join a remote-access session.
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.sdk.id.Identifier;

import java.util.Map;

/**
 * Takes the session, interface, server and server-session ids and the name-value map from the
 * session info, which must not be null; the three agent-login values arrive later through setters.
 * toString prints every field except the password, marked only "set" when non-null.
 */
public class RemoteSessionMessage {
    private final Identifier sessionId;
    private final Identifier interfaceId;
    private final Identifier serverId;
    private final String serverSessionId;
    private final String primaryServerSessionId;
    private final String description;
    private final Map nameValueMap;
    private final boolean internal;
    private final boolean directProtocol;
    private String agentAuthContext;
    private String agentAuthUsername;
    private String agentAuthPassword;

    private RemoteSessionMessage(RemoteSessionInfo info, String description, String primaryServerSessionId,
            boolean internal, boolean directProtocol) {
        this.sessionId = info.getSessionId();
        this.interfaceId = info.getInterfaceId();
        this.serverId = info.getServerId();
        this.serverSessionId = info.getServerSessionId();
        this.nameValueMap = info.getNameValueMap();
        this.primaryServerSessionId = primaryServerSessionId;
        this.description = description;
        this.internal = internal;
        this.directProtocol = directProtocol;
    }

    /**
     * @param primaryServerSessionId the server session id of the session this one joins ("" for a new one)
     */
    public static RemoteSessionMessage createRemoteSessionMessage(RemoteSessionInfo info, String description,
            String primaryServerSessionId, boolean internal, boolean directProtocol) {
        return new RemoteSessionMessage(info, description, primaryServerSessionId, internal, directProtocol);
    }

    public void setAgentAuthContext(String agentAuthContext) {
        this.agentAuthContext = agentAuthContext;
    }

    public void setAgentAuthUsername(String agentAuthUsername) {
        this.agentAuthUsername = agentAuthUsername;
    }

    public void setAgentAuthPassword(String agentAuthPassword) {
        this.agentAuthPassword = agentAuthPassword;
    }

    public String toString() {
        return "RemoteSessionMessage[session=" + sessionId + ",ssid=" + serverSessionId + ",primary="
                + primaryServerSessionId + ",interface=" + interfaceId + ",server=" + serverId + ",description="
                + description + ",values=" + nameValueMap + ",internal=" + internal + ",direct=" + directProtocol
                + ",authContext=" + agentAuthContext + ",authUser=" + agentAuthUsername
                + (agentAuthPassword == null ? "" : ",authPassword=set") + "]";
    }
}
