// Stand-in for the device-management platform's class of the same name: finds a data item by name, on
// the given model or, when none is set, on any registered model.
package com.lanrinor.drm.sdk.device;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.device.ModelManager;

public class DataItemFinder {
    private final Context context;
    private String dataItemName;
    private Model model;

    public DataItemFinder(Context context) {
        this.context = context;
    }

    public void setDataItemName(String dataItemName) {
        this.dataItemName = dataItemName;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /** The first matching data item, or null. */
    public DataItem find() {
        if (model != null) {
            return findOn(model);
        }
        for (com.lanrinor.drm.services.device.Model m : ModelManager.getInstance(context.getContext()).getModels(false)) {
            DataItem found = findOn(new Model(context, m));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private DataItem findOn(Model m) {
        for (com.lanrinor.drm.services.device.DataItem item : m.getModel().getDataItems()) {
            if (dataItemName == null || dataItemName.equals(item.getName())) {
                return new DataItem(m, item);
            }
        }
        return null;
    }
}
