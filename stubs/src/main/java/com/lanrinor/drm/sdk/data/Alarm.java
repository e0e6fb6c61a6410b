// Stand-in for the device-management platform's class of the same name: the SDK view of an alarm raised
// on a device.
package com.lanrinor.drm.sdk.data;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;

public class Alarm {
    private final com.lanrinor.drm.services.device.Alarm alarm;

    public Alarm(Context context, com.lanrinor.drm.services.device.Alarm alarm) {
        this.alarm = alarm;
    }

    public Identifier getId() {
        return alarm.getId();
    }
}
