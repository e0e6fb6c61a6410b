// Stand-in for the device-management platform's class of the same name: hands out roles by id (the ids
// the UserRoles table assigns), one object per id.
package com.lanrinor.drm.services.roles;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.entity.role.Role;
import com.lanrinor.drm.user.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoleManager {

    private static final Map<Identifier, Role> ROLES = new ConcurrentHashMap<Identifier, Role>();

    private RoleManager() {
    }

    public static RoleManager getInstance(Context context) {
        return new RoleManager();
    }

    public Role getRole(Identifier roleId) throws RoleManagementException {
        if (!Identifier.isPopulated(roleId)) {
            throw new RoleManagementException("No role id given");
        }
        return ROLES.computeIfAbsent(roleId, Role::new);
    }
}
