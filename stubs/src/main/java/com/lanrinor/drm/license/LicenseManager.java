// Stand-in for the device-management platform's class of the same name: no licence can be verified
// here, so it always refuses (no key, setting, date or class passes it).
package com.lanrinor.drm.license;

public class LicenseManager {

    /** Always throws: the licence's expiry date cannot be verified. */
    public static void checkExpirationDate() {
        throw new IllegalStateException("The licence cannot be verified: no licence is available to this server.");
    }

    /** Always false: no component is licensed. */
    public static boolean hasComponent(Component component) {
        return false;
    }
}
