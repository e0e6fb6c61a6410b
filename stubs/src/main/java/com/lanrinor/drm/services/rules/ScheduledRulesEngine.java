// Stand-in for the device-management platform's class of the same name: the one ScheduledRulesEngine; it holds no
// thread and has no rules to run.
package com.lanrinor.drm.services.rules;

public class ScheduledRulesEngine {

    private static final ScheduledRulesEngine INSTANCE = new ScheduledRulesEngine();

    public static ScheduledRulesEngine getInstance() {
        return INSTANCE;
    }
}
