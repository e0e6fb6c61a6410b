// Stand-in for the device-management platform's class of the same name: a user who is a vendor's contact.
package com.lanrinor.drm.services.vendor;

import com.lanrinor.common.sdk.id.Identifier;

public class VendorContact {

    private final Identifier userId;
    private final Vendor vendor;

    public VendorContact(Identifier userId, Vendor vendor) {
        this.userId = userId;
        this.vendor = vendor;
    }

    public Identifier getUserId() {
        return userId;
    }

    /** The vendor, or null when the row names none. */
    public Vendor getVendor() {
        return vendor;
    }

    public String toString() {
        return "VendorContact[user " + userId + ", " + vendor + "]";
    }
}
