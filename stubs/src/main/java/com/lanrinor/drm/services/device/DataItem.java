// Stand-in for the device-management platform's class of the same name: a data item a model defines.
package com.lanrinor.drm.services.device;

import com.lanrinor.common.sdk.id.Identifier;

public class DataItem {
    private final Identifier id;
    private final String name;
    private final Identifier modelId;

    public DataItem(Identifier id, String name, Identifier modelId) {
        this.id = id;
        this.name = name;
        this.modelId = modelId;
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Identifier getModelId() {
        return modelId;
    }

    public String toString() {
        return name;
    }
}
