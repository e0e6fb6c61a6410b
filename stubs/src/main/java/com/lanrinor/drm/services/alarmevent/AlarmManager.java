// Stand-in for the device-management platform's class of the same name: the alarms raised on devices,
// kept in memory by id.
package com.lanrinor.drm.services.alarmevent;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.services.device.Alarm;
import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AlarmManager {
    private static final Map<Identifier, Alarm> ALARMS = new LinkedHashMap<Identifier, Alarm>();
    private static final AtomicLong IDS = new AtomicLong();

    private final Context context;

    private AlarmManager(Context context) {
        this.context = context;
    }

    public static AlarmManager getInstance(Context context) {
        return new AlarmManager(context);
    }

    /** Records a new alarm on the device and returns it. */
    public Alarm raiseAlarm(Identifier deviceId, String name, String description, int severity, Date date,
            String status, boolean acknowledged, Alarm parent) {
        synchronized (ALARMS) {
            Alarm alarm = new Alarm(new Identifier(IDS.incrementAndGet()), deviceId, name, description, severity,
                    date, status, acknowledged, parent);
            ALARMS.put(alarm.getId(), alarm);
            return alarm;
        }
    }

    /** The alarm with that id, or null. */
    public Alarm getAlarm(Identifier id) {
        synchronized (ALARMS) {
            return ALARMS.get(id);
        }
    }

    public void acknowledgeAlarm(Alarm alarm) {
        alarm.acknowledge();
    }

    /** The alarms raised on a device, oldest first. */
    public List<Alarm> getAlarmsForDevice(Identifier deviceId) {
        List<Alarm> result = new ArrayList<Alarm>();
        synchronized (ALARMS) {
            for (Alarm a : ALARMS.values()) {
                if (a.getDeviceId().equals(deviceId)) {
                    result.add(a);
                }
            }
        }
        return result;
    }
}
