// Stand-in for the device-management platform's class of the same name: the trigger an action runs
// under.
package com.lanrinor.drm.services.trigger;

public class ExecutableTrigger {

    public ExecutableTrigger() {
    }
}
