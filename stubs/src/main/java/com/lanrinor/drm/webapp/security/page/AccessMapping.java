// Stand-in for the device-management platform's class of the same name: what a page path needs
// (licensed components, privileges, administrator) and where a denied user is sent.
package com.lanrinor.drm.webapp.security.page;

import com.lanrinor.drm.security.Privilege;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessMapping {

    private final List requiredComponents;
    private final List requiredPrivileges;
    private final boolean adminRequired;
    private final String errorPath;

    /** Plumbing for whoever builds the mappings; null lists mean none required. */
    public AccessMapping(List requiredComponents, List requiredPrivileges, boolean adminRequired, String errorPath) {
        this.requiredComponents = requiredComponents == null ? null : new CopyOnWriteArrayList(requiredComponents);
        this.requiredPrivileges = requiredPrivileges == null ? new CopyOnWriteArrayList()
                : new CopyOnWriteArrayList(requiredPrivileges);
        this.adminRequired = adminRequired;
        this.errorPath = errorPath;
    }

    /** Elements are licence Components; null when the mapping names none. */
    public List getRequiredComponents() {
        return requiredComponents;
    }

    /** Elements are Privileges; never null. */
    public List getRequiredPrivileges() {
        return requiredPrivileges;
    }

    public boolean isRequiredPrivilege(Privilege privilege) {
        return requiredPrivileges.contains(privilege);
    }

    public void addRequiredPrivilege(Privilege privilege) {
        if (!requiredPrivileges.contains(privilege)) {
            requiredPrivileges.add(privilege);
        }
    }

    public void removeRequiredPrivilege(Privilege privilege) {
        requiredPrivileges.remove(privilege);
    }

    public boolean isAdminRequired() {
        return adminRequired;
    }

    public String getErrorPath() {
        return errorPath;
    }

    public String toString() {
        return "AccessMapping[components=" + requiredComponents + ", privileges=" + requiredPrivileges
                + ", admin=" + adminRequired + ", errorPath=" + errorPath + "]";
    }
}
