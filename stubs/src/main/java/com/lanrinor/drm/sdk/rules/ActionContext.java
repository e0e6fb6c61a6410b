// Stand-in for the device-management platform's class of the same name: what a rule action runs with
// (the device and the data items that came with the triggering message).
package com.lanrinor.drm.sdk.rules;

import com.lanrinor.drm.sdk.device.Device;

import java.util.Map;

public class ActionContext {
    private final Device device;
    private final Map dataItems;

    /** dataItems: data item name -> EDataItemXMLInfo. */
    public ActionContext(Device device, Map dataItems) {
        this.device = device;
        this.dataItems = dataItems;
    }

    public Device getDevice() {
        return device;
    }

    public Map getDataItems() {
        return dataItems;
    }
}
