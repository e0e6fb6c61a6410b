// Stand-in for the device-management platform's class of the same name: a kind of action, named; its
// CONVERTER turns a name into an ActionType.
package com.lanrinor.drm.services.action;

import java.io.Serializable;

import org.apache.commons.beanutils.Converter;

public class ActionType implements Serializable {

    public static final Converter CONVERTER = new Converter() {
        public Object convert(Class type, Object value) {
            if (value == null || value instanceof ActionType) {
                return value;
            }
            return new ActionType(value.toString().trim());
        }
    };

    private final String name;

    public ActionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof ActionType && String.valueOf(name).equals(String.valueOf(((ActionType) o).name));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    public String toString() {
        return name;
    }
}
