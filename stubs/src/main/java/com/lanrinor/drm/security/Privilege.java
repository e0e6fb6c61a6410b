// Stand-in for the device-management platform's class of the same name: a named permission, held by the
// user groups that the settings list for it ("com.lanrinor.drm.security.privilege.<NAME>.groups").
package com.lanrinor.drm.security;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.config.EConfigFactory;

import java.util.Collections;
import java.util.List;

public enum Privilege {
    VIEW_USER_GROUP, MODIFY_USER_GROUP, VIEW_ADMIN_PORTAL, CREATE_VENDOR_SESSION, ADD_VENDOR_CONTACT,
    VIEW_CASE_PORTAL;

    public Identifier getId() {
        return new Identifier(ordinal() + 1);
    }

    public String getName() {
        return name();
    }

    /** The capability that holding this privilege means: EXECUTE on it as an application component. */
    public List getCapabilities() {
        return Collections.singletonList(new Capability(new Resource(getId(), ResourceType.APPLICATION_COMPONENT),
            Right.EXECUTE));
    }

    /** True when the settings grant this privilege to the named group (case ignored). */
    public boolean isGrantedTo(String groupName) {
        String groups = EConfigFactory.getSingleton().getStringProperty(
            "com.lanrinor.drm.security.privilege." + name() + ".groups", "");
        for (String group : groups.split(",")) {
            if (group.trim().length() > 0 && group.trim().equalsIgnoreCase(groupName)) {
                return true;
            }
        }
        return false;
    }

    /** The privilege with the id, or null. */
    public static Privilege getPrivilege(Identifier id) {
        for (Privilege privilege : values()) {
            if (privilege.getId().equals(id)) {
                return privilege;
            }
        }
        return null;
    }
}
