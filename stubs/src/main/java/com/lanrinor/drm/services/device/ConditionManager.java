// Stand-in for the device-management platform's class of the same name: the device-condition registry;
// no conditions are stored here, so the list is empty.
package com.lanrinor.drm.services.device;

import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.List;

public class ConditionManager {

    private static final ConditionManager INSTANCE = new ConditionManager();

    public static ConditionManager getInstance(Context context) {
        return INSTANCE;
    }

    public List getAllConditions() {
        return new ArrayList();
    }
}
