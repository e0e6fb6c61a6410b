// Stand-in for the device-management platform's class of the same name: an audit entry about a
// remote-access session (code 0 create, 1 terminate, 8 merge, 47 server rejected, 48 no server).
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.remote.RemoteServerFunction;
import com.lanrinor.common.remote.RemoteSession;
import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.audit.AuditMessage;
import com.lanrinor.drm.sdk.audit.AuditCategory;

/**
 * Both factories pass null for any id they cannot read from a null session or info, and
 * createGenericMessage always leaves the function null; getMessageArguments returns the boxed code
 * ahead of the other five fields.
 */
public class RemoteSessionAuditMessage extends AuditMessage {
    private final int code;
    private final String userName;
    private final RemoteServerFunction function;
    private final Identifier sessionId;
    private final String serverSessionId;
    private final String detail;

    private RemoteSessionAuditMessage(Identifier userId, Identifier deviceId, int code, String userName,
            RemoteServerFunction function, Identifier sessionId, String serverSessionId, String detail) {
        super(userId, deviceId, AuditCategory.REMOTE_ACCESS);
        this.code = code;
        this.userName = userName;
        this.function = function;
        this.sessionId = sessionId;
        this.serverSessionId = serverSessionId;
        this.detail = detail;
    }

    public static RemoteSessionAuditMessage createMessage(Identifier userId, Identifier deviceId, String userName,
            int code, RemoteServerFunction function, RemoteSession session, String detail) {
        return new RemoteSessionAuditMessage(userId, deviceId, code, userName, function,
                session == null ? null : session.getId(), session == null ? null : session.getServerSessionId(),
                detail);
    }

    public static RemoteSessionAuditMessage createGenericMessage(Identifier userId, Identifier deviceId,
            RemoteSessionInfo info, int code, String detail) {
        return new RemoteSessionAuditMessage(userId, deviceId, code, info == null ? null : info.getUserName(), null,
                info == null ? null : info.getSessionId(), info == null ? null : info.getServerSessionId(), detail);
    }

    protected Object[] getMessageArguments() {
        return new Object[] { Integer.valueOf(code), userName, function, sessionId, serverSessionId, detail };
    }
}
