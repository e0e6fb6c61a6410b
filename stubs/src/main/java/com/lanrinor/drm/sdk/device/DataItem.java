// Stand-in for the device-management platform's class of the same name: the SDK view of a data item a
// model defines; store() defines it on the model.
package com.lanrinor.drm.sdk.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;

import java.util.concurrent.atomic.AtomicLong;

public class DataItem {
    private static final AtomicLong IDS = new AtomicLong();

    private final Model model;
    private final String name;
    private com.lanrinor.drm.services.device.DataItem dataItem;

    public DataItem(Context context, Model model, String name) {
        this.model = model;
        this.name = name;
    }

    DataItem(Model model, com.lanrinor.drm.services.device.DataItem dataItem) {
        this.model = model;
        this.name = dataItem.getName();
        this.dataItem = dataItem;
    }

    /** Defines the item on its model (once). */
    public synchronized void store() {
        if (dataItem == null) {
            dataItem = new com.lanrinor.drm.services.device.DataItem(new Identifier(IDS.incrementAndGet()), name, model.getId());
            model.getModel().addDataItem(dataItem);
        }
    }

    public Model getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public Identifier getId() {
        return dataItem == null ? Identifier.EMPTY_IDENTIFIER : dataItem.getId();
    }

    /** The model's own data item this wraps; null before store(). */
    public com.lanrinor.drm.services.device.DataItem _getDataItem() {
        return dataItem;
    }
}
