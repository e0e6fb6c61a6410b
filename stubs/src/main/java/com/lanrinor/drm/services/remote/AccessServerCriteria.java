// Stand-in for the device-management platform's class of the same name: which remote-access servers to
// list (all of them, or those assigned to one device).
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.sdk.id.Identifier;

public class AccessServerCriteria {
    private Identifier deviceId;

    public void setDeviceId(Identifier deviceId) {
        this.deviceId = deviceId;
    }

    Identifier getDeviceId() {
        return deviceId;
    }

    public String toString() {
        return "AccessServerCriteria[device=" + deviceId + "]";
    }
}
