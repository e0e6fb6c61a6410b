// Stand-in for the device-management platform's class of the same name: finds registered devices by the
// criteria that were set (id, serial number, model, gateway); setting a criterion again replaces it.
package com.lanrinor.drm.sdk.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.device.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceFinder {
    private final Context context;
    private Identifier id;
    private String serialNumber;
    private Model model;
    private boolean modelSet;
    private Device gateway;

    public DeviceFinder(Context context) {
        this.context = context;
    }

    public void setId(Identifier id) {
        this.id = id;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** Only devices of this model; a null model (one that was not found) matches no device. */
    public void setModel(Model model) {
        this.model = model;
        this.modelSet = true;
    }

    /** Only devices reached through this gateway. */
    public void setGateway(Device gateway) {
        this.gateway = gateway;
    }

    /** The first matching device, or null. */
    public Device find() {
        List<Device> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every matching device, in registration order. */
    public List<Device> findAll() {
        List<Device> result = new ArrayList<Device>();
        for (com.lanrinor.drm.services.device.Device d : DeviceManager.getInstance(context.getContext()).getAllDevices()) {
            if ((id == null || id.equals(d.getId()))
                    && (serialNumber == null || serialNumber.equals(d.getSerialNumber()))
                    && (!modelSet || model != null && model.getId().equals(d.getModel().getId()))
                    && (gateway == null || d.hasGateway(gateway.getId()))) {
                result.add(new Device(context, d));
            }
        }
        return result;
    }
}
