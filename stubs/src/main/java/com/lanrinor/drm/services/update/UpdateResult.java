// Stand-in for the device-management platform's class of the same name: the ids an update got when it
// was queued (one for the update, one per device it goes to).
package com.lanrinor.drm.services.update;

import com.lanrinor.common.sdk.id.Identifier;

import java.util.Map;

public class UpdateResult {
    private final Identifier soapUpdateId;
    private final Map<Identifier, Identifier> deviceUpdateIds;

    public UpdateResult(Identifier soapUpdateId, Map<Identifier, Identifier> deviceUpdateIds) {
        this.soapUpdateId = soapUpdateId;
        this.deviceUpdateIds = deviceUpdateIds;
    }

    public Identifier getSoapUpdateId() {
        return soapUpdateId;
    }

    /** The id of the update for that device, or EMPTY_IDENTIFIER when it does not go there. */
    public Identifier getSoapUpdateDeviceId(Identifier deviceId) {
        Identifier id = deviceUpdateIds.get(deviceId);
        return id == null ? Identifier.EMPTY_IDENTIFIER : id;
    }
}
