// Stand-in for the device-management platform's class of the same name: registers scheduled rules with
// the scheduler; no rules are stored here, so nothing is registered.
package com.lanrinor.drm.services.rules;

import com.lanrinor.drm.user.Context;

public class RuleManager {

    private static final RuleManager INSTANCE = new RuleManager();

    public static RuleManager getInstance(Context context) {
        return INSTANCE;
    }

    public void registerScheduledRules() throws RulesException {
        // no scheduled rules
    }
}
