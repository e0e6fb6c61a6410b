// Stand-in for the device-management platform's class of the same name: sets up the SDK's custom
// triggers (rules); none are defined here.
package com.lanrinor.drm.services.trigger;

public class CustomTriggerDefinitionManager {

    public static void initializeCustomRules() {
        // no custom trigger definitions
    }
}
