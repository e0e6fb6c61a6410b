// Stand-in for the device-management platform's class of the same name: a remote-access session read
// from this server's database; its info is read through RemoteAccessManager.
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.remote.RemoteSession;
import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.sdk.id.Identifier;

public class LocalRemoteSession extends RemoteSession {
    public LocalRemoteSession(Identifier id, String serverSessionId, int userType) {
        super(id, serverSessionId, userType);
    }

    public RemoteSessionInfo getSessionInfo() {
        return RemoteAccessManager.getInstance().getRemoteSessionInfo(getId());
    }
}
