// Stand-in for the device-management platform's class of the same name: an alarm severity, named; its
// CONVERTER turns a name into an AlarmSeverity.
package com.lanrinor.drm.services.device;

import java.io.Serializable;

import org.apache.commons.beanutils.Converter;

public class AlarmSeverity implements Serializable {

    public static final Converter CONVERTER = new Converter() {
        public Object convert(Class type, Object value) {
            if (value == null || value instanceof AlarmSeverity) {
                return value;
            }
            return new AlarmSeverity(value.toString().trim());
        }
    };

    private final String name;

    public AlarmSeverity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof AlarmSeverity && String.valueOf(name).equals(String.valueOf(((AlarmSeverity) o).name));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    public String toString() {
        return name;
    }
}
