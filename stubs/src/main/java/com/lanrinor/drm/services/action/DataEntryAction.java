// Stand-in for the device-management platform's class of the same name: an action that writes data
// item values to a device (towards its agent and/or the enterprise side); each written value becomes
// the device's current value.
package com.lanrinor.drm.services.action;

import com.lanrinor.drm.services.device.DataItem;
import com.lanrinor.drm.services.device.DataItemList;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.device.ModelList;
import com.lanrinor.drm.user.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataEntryAction {
    private final String name;
    private final String description;
    private final DataItemList dataItems;
    private final ModelList models;
    private final boolean sendToAgent;
    private final boolean sendToEnterprise;
    private Map newValues;
    private final Map<DataItem, String> values = new LinkedHashMap<DataItem, String>();
    private Device currentDevice;

    public DataEntryAction(String name, String description, DataItemList dataItems, ModelList models,
            boolean sendToAgent, boolean sendToEnterprise, Map parameters) {
        this.name = name;
        this.description = description;
        this.dataItems = dataItems;
        this.models = models;
        this.sendToAgent = sendToAgent;
        this.sendToEnterprise = sendToEnterprise;
    }

    public void setNewValuesForDataItems(Map newValues) {
        this.newValues = newValues;
    }

    public void setCurrentDevice(Context context, Device device) {
        this.currentDevice = device;
    }

    public void setValueForDataItem(DataItem dataItem, String value) {
        values.put(dataItem, value);
    }

    /** Writes the value set for each of the action's data items to the device. */
    public void executeManually(Context context, Device device) {
        for (DataItem item : dataItems) {
            String value = values.get(item);
            if (value != null) {
                device.recordValue(item.getName(), value);
            }
        }
    }

    public String getName() {
        return name;
    }
}
