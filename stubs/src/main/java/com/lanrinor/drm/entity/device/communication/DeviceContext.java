// Stand-in for the device-management platform's class of the same name: a device together with the
// user context a message about it is handled in.
package com.lanrinor.drm.entity.device.communication;

import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.user.Context;

public class DeviceContext {
    private final Device device;
    private final Context context;

    public DeviceContext(Device device, Context context) {
        this.device = device;
        this.context = context;
    }

    public Device getDevice() {
        return device;
    }

    public Context getContext() {
        return context;
    }

    public String getSerialNumber() {
        return device.getSerialNumber();
    }

    public String getModelNumber() {
        return device.getModel().getModelNumber();
    }
}
