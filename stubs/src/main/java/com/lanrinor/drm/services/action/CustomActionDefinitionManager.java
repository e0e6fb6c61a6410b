// Stand-in for the device-management platform's class of the same name: sets up the SDK's custom
// actions; none are defined here.
package com.lanrinor.drm.services.action;

public class CustomActionDefinitionManager {

    public static void initializeCustomActions() {
        // no custom action definitions
    }
}
