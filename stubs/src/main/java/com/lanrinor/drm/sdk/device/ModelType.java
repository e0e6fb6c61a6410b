// Stand-in for the device-management platform's class of the same name: the SDK's kinds of model, one
// for each kind the model registry knows.
package com.lanrinor.drm.sdk.device;

public enum ModelType {
    AGENT(com.lanrinor.drm.services.device.ModelType.AGENT),
    GATEWAY(com.lanrinor.drm.services.device.ModelType.GATEWAY),
    MANAGED(com.lanrinor.drm.services.device.ModelType.MANAGED);

    private final com.lanrinor.drm.services.device.ModelType servicesType;

    ModelType(com.lanrinor.drm.services.device.ModelType servicesType) {
        this.servicesType = servicesType;
    }

    public com.lanrinor.drm.services.device.ModelType getServicesType() {
        return servicesType;
    }

    static ModelType of(com.lanrinor.drm.services.device.ModelType servicesType) {
        for (ModelType t : values()) {
            if (t.servicesType == servicesType) {
                return t;
            }
        }
        return null;
    }
}
