// Stand-in for the device-management platform's class of the same name: remembers which remote session
// each device-side update (the session message sent to the agent) belongs to.
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.sdk.id.Identifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteSessionStatusListener {
    private static final Map<Identifier, Identifier> SESSIONS_BY_UPDATE = new ConcurrentHashMap<Identifier, Identifier>();

    public static void addMergedSession(Identifier soapUpdateDeviceId, Identifier sessionId) {
        if (soapUpdateDeviceId != null && sessionId != null) {
            SESSIONS_BY_UPDATE.put(soapUpdateDeviceId, sessionId);
        }
    }
}
