// Stand-in for the device-management platform's class of the same name: reads every recorded value of a
// data item on a device.
package com.lanrinor.drm.sdk.data;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.DataItem;
import com.lanrinor.drm.sdk.device.Device;

public class HistoricalDataFinder {
    private final Device device;

    public HistoricalDataFinder(Context context, Device device) {
        this.device = device;
    }

    /** The item's values on the device, oldest first (empty when the item is null or has none). */
    public DataValueList find(DataItem dataItem) {
        DataValueList list = new DataValueList();
        if (dataItem != null) {
            list.addAll(device.getDevice().getValueHistory(dataItem.getName()));
        }
        return list;
    }
}
