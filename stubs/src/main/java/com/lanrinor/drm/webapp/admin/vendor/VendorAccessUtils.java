// Stand-in for the device-management platform's class of the same name: the vendor-contact gate of the
// web tier. There is no vendor selection here, so no request is stopped (answers false).
package com.lanrinor.drm.webapp.admin.vendor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VendorAccessUtils {

    /** True would mean the request was already handled; the stand-in lets every request through. */
    public static boolean checkVendorContact(HttpServletRequest request, HttpServletResponse response) {
        return false;
    }
}
