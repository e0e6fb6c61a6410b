// Stand-in for the device-management platform's class of the same name: an organization (a vendor's
// company), known by its name.
package com.lanrinor.drm.entity.contact;

public class Organization {
    private final String name;

    public Organization(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return "Organization[" + name + "]";
    }
}
