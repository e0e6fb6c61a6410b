// Stand-in for the device-management platform's class of the same name: a model whose description,
// type, alarms and data items can be changed.
package com.lanrinor.drm.services.device;

public class MutableModel extends Model {

    public MutableModel(String modelNumber) {
        super(modelNumber);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(ModelType type) {
        this.type = type;
    }

    public void addModelAlarm(ModelAlarm alarm) {
        synchronized (modelAlarms) {
            modelAlarms.add(alarm);
        }
    }

    /** Defines a data item on this model. */
    public void addDataItem(DataItem item) {
        synchronized (dataItems) {
            dataItems.add(item);
        }
    }
}
