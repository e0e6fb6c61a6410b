// Stand-in for the device-management platform's class of the same name: rights on tasks; no grants
// are kept for them, so the full map (or an administrator) holds every right and others none beyond
// viewing the type.
package com.lanrinor.drm.security;

import com.lanrinor.drm.user.Context;

public class TaskResourceAdaptor extends ResourceAdaptor {

    private final boolean all;

    public TaskResourceAdaptor(boolean all) {
        this.all = all;
    }

    public CapabilityMap getCapabilities(SecurityManager manager, Context context) {
        return capabilities(all || manager.isAdministrator());
    }
}
