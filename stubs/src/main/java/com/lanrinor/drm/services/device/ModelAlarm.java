// Stand-in for the device-management platform's class of the same name: an alarm a model defines.
package com.lanrinor.drm.services.device;

public class ModelAlarm {
    private final String name;
    private final String description;
    private final int severity;

    public ModelAlarm(String name, String description, int severity) {
        this.name = name;
        this.description = description;
        this.severity = severity;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getSeverity() {
        return severity;
    }

    public String toString() {
        return name;
    }
}
