// Stand-in for the device-management platform's class of the same name: a vendor (partner) that contacts
// act for; no organization records are kept for vendors.
package com.lanrinor.drm.services.vendor;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.entity.contact.Organization;

public class Vendor {

    private final Identifier id;

    public Vendor(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    /** The vendor's organization; null, as none are kept. */
    public Organization getOrganization() {
        return null;
    }

    public String toString() {
        return "Vendor[" + id + "]";
    }
}
