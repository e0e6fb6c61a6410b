// Stand-in for the device-management platform's class of the same name: an administrator holds every
// right on every registered user group.
package com.lanrinor.drm.security;

import com.lanrinor.drm.services.usergroups.UserGroup;
import com.lanrinor.drm.services.usergroups.UserGroupManager;
import com.lanrinor.drm.user.Context;

import java.util.Iterator;

public class AdminUserGroupResourceAdaptor extends ResourceAdaptor {

    public CapabilityMap getCapabilities(SecurityManager manager, Context context) {
        if (!manager.isAdministrator()) {
            return new UserGroupResourceAdaptor().getCapabilities(manager, context);
        }
        CapabilityMap map = capabilities(true);
        for (Iterator i = UserGroupManager.getInstance(context).getAllUserGroups().iterator(); i.hasNext();) {
            Resource group = new Resource(((UserGroup) i.next()).getId(), ResourceType.USER_GROUP);
            for (Right right : Right.values()) {
                map.add(group, right);
            }
        }
        return map;
    }
}
