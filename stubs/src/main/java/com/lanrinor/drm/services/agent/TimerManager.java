// Stand-in for the device-management platform's class of the same name: sets up the agent timer types;
// none are defined here.
package com.lanrinor.drm.services.agent;

import com.lanrinor.drm.user.Context;

public class TimerManager {

    private static final TimerManager INSTANCE = new TimerManager();

    public static TimerManager getInstance(Context context) {
        return INSTANCE;
    }

    public void initializeTimerTypes() {
        // no timer types
    }
}
