// Stand-in for the device-management platform's class of the same name: works out a principal's rights on
// the resources of one type.
package com.lanrinor.drm.security;

import com.lanrinor.drm.user.Context;

public abstract class ResourceAdaptor {

    public abstract CapabilityMap getCapabilities(SecurityManager manager, Context context);

    /** Every right when full is true, else no right recorded. */
    protected static CapabilityMap capabilities(boolean full) {
        CapabilityMap map = new CapabilityMap();
        if (full) {
            map.grantEverything();
        }
        return map;
    }
}
