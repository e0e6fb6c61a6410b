// Stand-in for the device-management platform's class of the same name: the alarms of a model.
package com.lanrinor.drm.services.device;

import java.util.concurrent.CopyOnWriteArrayList;

public class ModelAlarmList extends CopyOnWriteArrayList<ModelAlarm> {
}
