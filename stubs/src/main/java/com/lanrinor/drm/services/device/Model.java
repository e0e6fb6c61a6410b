// Stand-in for the device-management platform's class of the same name: a device model (its number,
// type, alarms and data items) as the model registry holds it.
package com.lanrinor.drm.services.device;

import com.lanrinor.common.sdk.id.Identifier;

import java.util.ArrayList;
import java.util.List;

public class Model {
    Identifier id = Identifier.EMPTY_IDENTIFIER;
    Identifier defaultDeviceGroupId = Identifier.EMPTY_IDENTIFIER;
    final String modelNumber;
    String description;
    ModelType type = ModelType.AGENT;
    final ModelAlarmList modelAlarms = new ModelAlarmList();
    final List<DataItem> dataItems = new ArrayList<DataItem>();

    Model(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return modelNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getDescription() {
        return description;
    }

    public ModelType getType() {
        return type;
    }

    public Identifier getDefaultDeviceGroupId() {
        return defaultDeviceGroupId;
    }

    public ModelAlarmList getModelAlarms() {
        return modelAlarms;
    }

    /** The data items defined on this model. */
    public List<DataItem> getDataItems() {
        synchronized (dataItems) {
            return new ArrayList<DataItem>(dataItems);
        }
    }

    public String toString() {
        return modelNumber;
    }
}
