// Stand-in for the device-management platform's class of the same name: hands out the store of vendor
// (partner) contacts, in memory and seeded from the realm file named by the settings, if any.
package com.lanrinor.drm.user;

import com.lanrinor.common.user.AbstractUserStore;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.drm.config.EConfigFactory;

public class VendorStoreFactory {

    /** Settings key: path of the realm file that seeds the vendor store (unset: an empty store). */
    public static final String VENDOR_STORE_FILE = "com.lanrinor.drm.vendorstore.file";

    private static VendorStoreFactory singleton;

    private final UserStore userStore;

    private VendorStoreFactory() {
        String file = EConfigFactory.getSingleton().getStringProperty(VENDOR_STORE_FILE, null);
        userStore = new AbstractUserStore(file, true) {
        };
    }

    public static synchronized VendorStoreFactory getSingleton() {
        if (singleton == null) {
            singleton = new VendorStoreFactory();
        }
        return singleton;
    }

    public UserStore getUserStore() {
        return userStore;
    }
}
