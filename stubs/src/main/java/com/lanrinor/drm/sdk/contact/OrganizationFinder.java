// Stand-in for the device-management platform's class of the same name: finds a stored organization by
// name.
package com.lanrinor.drm.sdk.contact;

import com.lanrinor.drm.sdk.Context;

public class OrganizationFinder {
    private String name;

    public OrganizationFinder(Context context) {
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The first stored organization with the set name, or null. */
    public Organization find() {
        synchronized (Organization.STORED) {
            for (Organization o : Organization.STORED) {
                if (name == null || name.equals(o.getName())) {
                    return o;
                }
            }
        }
        return null;
    }
}
