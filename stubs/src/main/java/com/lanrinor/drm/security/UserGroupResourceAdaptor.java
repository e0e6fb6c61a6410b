// Stand-in for the device-management platform's class of the same name: a principal may view its own user
// groups.
package com.lanrinor.drm.security;

import com.lanrinor.drm.services.usergroups.UserGroup;
import com.lanrinor.drm.user.Context;

import java.util.Iterator;

public class UserGroupResourceAdaptor extends ResourceAdaptor {

    public CapabilityMap getCapabilities(SecurityManager manager, Context context) {
        CapabilityMap map = capabilities(manager.isAdministrator());
        for (Iterator i = manager.getOwnUserGroups().iterator(); i.hasNext();) {
            map.add(new Resource(((UserGroup) i.next()).getId(), ResourceType.USER_GROUP), Right.VIEW);
        }
        return map;
    }
}
