// Stand-in for the device-management platform's class of the same name: rights on devices; no grants
// are kept for them, so an administrator holds every right and others none beyond viewing the type.
package com.lanrinor.drm.security;

import com.lanrinor.drm.user.Context;

public class DeviceResourceAdaptor extends ResourceAdaptor {

    public CapabilityMap getCapabilities(SecurityManager manager, Context context) {
        return capabilities(manager.isAdministrator());
    }
}
