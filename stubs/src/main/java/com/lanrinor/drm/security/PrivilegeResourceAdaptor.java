// Stand-in for the device-management platform's class of the same name: the privileges a principal holds
// through its user groups (all of them for the administrator map).
package com.lanrinor.drm.security;

import com.lanrinor.drm.services.usergroups.UserGroup;
import com.lanrinor.drm.user.Context;

import java.util.Iterator;
import java.util.List;

public class PrivilegeResourceAdaptor extends ResourceAdaptor {

    private final boolean all;

    public PrivilegeResourceAdaptor(boolean all) {
        this.all = all;
    }

    public CapabilityMap getCapabilities(SecurityManager manager, Context context) {
        if (all || manager.isAdministrator()) {
            return capabilities(true);
        }
        CapabilityMap map = capabilities(false);
        List groups = manager.getOwnUserGroups();
        for (Privilege privilege : Privilege.values()) {
            for (Iterator i = groups.iterator(); i.hasNext();) {
                if (privilege.isGrantedTo(((UserGroup) i.next()).getName())) {
                    for (Object capability : privilege.getCapabilities()) {
                        map.add(((Capability) capability).getResource(), ((Capability) capability).getRight());
                    }
                    break;
                }
            }
        }
        return map;
    }
}
