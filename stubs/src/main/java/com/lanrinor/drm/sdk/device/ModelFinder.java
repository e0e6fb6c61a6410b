// Stand-in for the device-management platform's class of the same name: finds a registered model by
// name.
package com.lanrinor.drm.sdk.device;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.device.ModelManager;

public class ModelFinder {
    private final Context context;
    private String name;

    public ModelFinder(Context context) {
        this.context = context;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The registered model of that name, or null. */
    public Model find() {
        com.lanrinor.drm.services.device.Model m = ModelManager.getInstance(context.getContext()).findModel(name);
        return m == null ? null : new Model(context, m);
    }
}
