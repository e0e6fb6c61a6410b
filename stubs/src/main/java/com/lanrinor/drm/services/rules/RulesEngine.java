// Stand-in for the device-management platform's class of the same name: the one RulesEngine; it holds no
// thread and has no rules to run.
package com.lanrinor.drm.services.rules;

public class RulesEngine {

    private static final RulesEngine INSTANCE = new RulesEngine();

    public static RulesEngine getInstance() {
        return INSTANCE;
    }
}
