// Stand-in for the device-management platform's class of the same name: the SDK view of a device; it
// wraps the device registry's device, store() registers it, and devices are equal by id.
package com.lanrinor.drm.sdk.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.device.DeviceManager;

public class Device {
    private final Context context;
    private final com.lanrinor.drm.services.device.Device device;

    public Device(Context context, String serialNumber, Model model) {
        this(context, new com.lanrinor.drm.services.device.Device(serialNumber, model.getModel()));
    }

    Device(Context context, com.lanrinor.drm.services.device.Device device) {
        this.context = context;
        this.device = device;
    }

    public void store() {
        DeviceManager.getInstance(context.getContext()).registerDevice(device);
    }

    public Identifier getId() {
        return device.getId();
    }

    public String getSerialNumber() {
        return device.getSerialNumber();
    }

    public Model getModel() {
        return new Model(context, device.getModel());
    }

    /** The registry's device this wraps. */
    public com.lanrinor.drm.services.device.Device getDevice() {
        return device;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Device)) {
            return false;
        }
        Identifier otherId = ((Device) other).getId();
        return getId().isEmpty() ? ((Device) other).device == device : getId().equals(otherId);
    }

    public int hashCode() {
        return getId().isEmpty() ? System.identityHashCode(device) : getId().hashCode();
    }

    public String toString() {
        return device.toString();
    }
}
