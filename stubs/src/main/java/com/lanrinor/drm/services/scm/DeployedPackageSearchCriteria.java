// Stand-in for the device-management platform's class of the same name: what to look for among deployed
// packages (a name, where '*' matches any text, and a device).
package com.lanrinor.drm.services.scm;

import com.lanrinor.common.sdk.id.Identifier;

public class DeployedPackageSearchCriteria {
    private String name;
    private Identifier deviceId;

    public DeployedPackageSearchCriteria() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Identifier getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Identifier deviceId) {
        this.deviceId = deviceId;
    }
}
