// Stand-in for the device-management platform's class of the same name: an action that raises a named
// alarm on the device it runs against.
package com.lanrinor.drm.services.action;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.entity.device.communication.DeviceContext;
import com.lanrinor.drm.services.alarmevent.AlarmManager;
import com.lanrinor.drm.services.device.Alarm;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.device.Model;
import com.lanrinor.drm.services.device.ModelList;
import com.lanrinor.drm.services.rules.Event;
import com.lanrinor.drm.services.trigger.ExecutableTrigger;
import com.lanrinor.drm.user.Context;

import java.util.Date;
import java.util.Map;

public class AlarmAction {
    private final String name;
    private final String description;
    private final String alarmName;
    private final String alarmDescription;
    private final String alarmStatus;
    private final int severity;
    private final Alarm parentAlarm;
    private final ModelList models;
    private final Identifier deviceGroupId;
    private final boolean processTriggers;

    public AlarmAction(String name, String description, String alarmName, String alarmDescription, String alarmStatus,
            int severity, Alarm parentAlarm, ModelList models, Identifier deviceGroupId, boolean processTriggers) {
        this.name = name;
        this.description = description;
        this.alarmName = alarmName;
        this.alarmDescription = alarmDescription;
        this.alarmStatus = alarmStatus;
        this.severity = severity;
        this.parentAlarm = parentAlarm;
        this.models = models;
        this.deviceGroupId = deviceGroupId;
        this.processTriggers = processTriggers;
    }

    /** Raises the alarm on the context's device when the device's model is one of the action's models. */
    public void execute(Event event, ExecutableTrigger trigger, DeviceContext deviceContext, Context context, Map parameters) {
        Device device = deviceContext.getDevice();
        boolean applies = false;
        for (Model m : models) {
            applies |= m != null && m.getId().equals(device.getModel().getId());
        }
        if (!applies) {
            throw new IllegalArgumentException("Action " + name + " does not apply to the model of " + device);
        }
        AlarmManager.getInstance(context).raiseAlarm(device.getId(), alarmName, alarmDescription, severity, new Date(),
                alarmStatus, false, parentAlarm);
    }

    public String getName() {
        return name;
    }
}
