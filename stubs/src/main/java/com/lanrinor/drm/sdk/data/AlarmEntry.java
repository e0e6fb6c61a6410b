// Stand-in for the device-management platform's class of the same name: an alarm entry for a device;
// store() defines the alarm on the device's model if needed. Raising it is the AlarmAction's work.
package com.lanrinor.drm.sdk.data;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.services.device.ModelAlarm;
import com.lanrinor.drm.services.device.MutableModel;

import java.util.Date;

public class AlarmEntry {
    private final Device device;
    private final String alarmName;
    private final String description;
    private final int severity;
    private final boolean createModelAlarm;

    public AlarmEntry(Context context, Device device, String alarmName, String description, int severity, Date date,
            boolean acknowledged, Alarm parent, boolean createModelAlarm) {
        this.device = device;
        this.alarmName = alarmName;
        this.description = description;
        this.severity = severity;
        this.createModelAlarm = createModelAlarm;
    }

    public void store() {
        MutableModel model = device.getModel().getModel();
        synchronized (model) {
            boolean defined = false;
            for (ModelAlarm a : model.getModelAlarms()) {
                defined |= a.getName().equals(alarmName);
            }
            if (!defined) {
                if (!createModelAlarm) {
                    throw new IllegalArgumentException("Model " + model.getName() + " has no alarm " + alarmName);
                }
                model.addModelAlarm(new ModelAlarm(alarmName, description, severity));
            }
        }
    }
}
