// Stand-in for the device-management platform's class of the same name: reads a device's current value
// of a data item.
package com.lanrinor.drm.sdk.data;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.Device;

public class CurrentDataFinder {
    private final Device device;

    public CurrentDataFinder(Context context, Device device) {
        this.device = device;
    }

    /** The latest value of the named data item, or null when none was recorded. */
    public DataValue find(String dataItemName) {
        return device.getDevice().getCurrentValue(dataItemName);
    }
}
