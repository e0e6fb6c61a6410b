// Stand-in for the device-management platform's class of the same name: the kind of a model (a device
// with its own agent, a gateway, or a device managed through a gateway).
package com.lanrinor.drm.services.device;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

public final class ModelType {
    public static final ModelType AGENT = new ModelType("agent");
    public static final ModelType GATEWAY = new ModelType("gateway");
    public static final ModelType MANAGED = new ModelType("managed");

    private static final ModelType[] VALUES = {AGENT, GATEWAY, MANAGED};

    /** Converts a type name such as "managed" into the ModelType (registered with BeanUtils at start-up). */
    public static final Converter CONVERTER = new Converter() {
        public Object convert(Class type, Object value) {
            if (value == null || value instanceof ModelType) {
                return value;
            }
            ModelType found = getByName(value.toString().trim());
            if (found == null) {
                throw new ConversionException("Unknown model type: " + value);
            }
            return found;
        }
    };

    private final String name;

    private ModelType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The type of that name, or null. */
    public static ModelType getByName(String name) {
        for (ModelType t : VALUES) {
            if (t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    public String toString() {
        return name;
    }
}
