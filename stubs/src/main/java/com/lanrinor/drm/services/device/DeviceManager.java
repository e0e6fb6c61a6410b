// Stand-in for the device-management platform's class of the same name: the in-memory registry of
// devices.
package com.lanrinor.drm.services.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DeviceManager {
    private static final Map<Identifier, Device> DEVICES = new LinkedHashMap<Identifier, Device>();
    private static final AtomicLong IDS = new AtomicLong();

    private final Context context;

    private DeviceManager(Context context) {
        this.context = context;
    }

    public static DeviceManager getInstance(Context context) {
        return new DeviceManager(context);
    }

    /** Registers the device (giving it an id and a registration date) if it is not registered yet. */
    public Device registerDevice(Device device) {
        synchronized (DEVICES) {
            if (device.id.isEmpty()) {
                device.id = new Identifier(IDS.incrementAndGet());
                device.dateRegistered = new Date();
                DEVICES.put(device.id, device);
            }
            return device;
        }
    }

    /** The device with that id, or null. */
    public Device getDevice(Identifier id) {
        synchronized (DEVICES) {
            return DEVICES.get(id);
        }
    }

    /** The device with that serial number and model id, or null. */
    public Device findDevice(String serialNumber, Identifier modelId, boolean includeDeleted) {
        synchronized (DEVICES) {
            for (Device d : DEVICES.values()) {
                if (d.getSerialNumber().equals(serialNumber) && d.getModel().getId().equals(modelId)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Every registered device. */
    public List<Device> getAllDevices() {
        synchronized (DEVICES) {
            return new ArrayList<Device>(DEVICES.values());
        }
    }
}
