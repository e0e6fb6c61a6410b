// Stand-in for the device-management platform's class of the same name: a group of devices (here only
// a model's default group, known by its id).
package com.lanrinor.drm.sdk.device;

import com.lanrinor.common.sdk.id.Identifier;

public class DeviceGroup {
    private final Identifier id;
    private final String name;

    DeviceGroup(Identifier id, String name) {
        this.id = id;
        this.name = name;
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
