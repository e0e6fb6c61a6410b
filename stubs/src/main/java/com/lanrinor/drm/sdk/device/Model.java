// Stand-in for the device-management platform's class of the same name: the SDK view of a device model;
// it wraps the model registry's model, and store() registers it.
package com.lanrinor.drm.sdk.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.device.ModelManager;
import com.lanrinor.drm.services.device.MutableModel;

public class Model {
    private final Context context;
    private final MutableModel model;

    public Model(Context context, String name) {
        this(context, new MutableModel(name));
    }

    Model(Context context, com.lanrinor.drm.services.device.Model model) {
        this.context = context;
        this.model = (MutableModel) model;
    }

    public void setDescription(String description) {
        model.setDescription(description);
    }

    public String getDescription() {
        return model.getDescription();
    }

    public void setType(ModelType type) {
        model.setType(type.getServicesType());
    }

    public ModelType getType() {
        return ModelType.of(model.getType());
    }

    public void store() {
        ModelManager.getInstance(context.getContext()).storeModel(model);
    }

    public Identifier getId() {
        return model.getId();
    }

    public String getName() {
        return model.getName();
    }

    public DeviceGroup getDefaultDeviceGroup() {
        return new DeviceGroup(model.getDefaultDeviceGroupId(), model.getName());
    }

    /** The registry's model this wraps. */
    public MutableModel getModel() {
        return model;
    }

    public boolean equals(Object other) {
        return other instanceof Model && ((Model) other).model == model;
    }

    public int hashCode() {
        return System.identityHashCode(model);
    }

    public String toString() {
        return model.getName();
    }
}
