// Stand-in for the device-management platform's class of the same name: the device selected in the web
// pages (request parameter "deviceId", remembered in the HTTP session).
package com.lanrinor.drm.webapp.service.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.device.DeviceManager;
import com.lanrinor.drm.user.AbstractContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class Utils {
    public static final String DEVICE_ID = "deviceId";

    private Utils() {
    }

    /** The selected device, or null when none is selected. */
    public static Device getDevice(HttpServletRequest request) {
        String id = request.getParameter(DEVICE_ID);
        HttpSession session = request.getSession(id != null);
        if (id != null) {
            session.setAttribute(DEVICE_ID, id);
        } else if (session != null) {
            id = (String) session.getAttribute(DEVICE_ID);
        }
        if (id == null || id.trim().length() == 0) {
            return null;
        }
        return DeviceManager.getInstance(AbstractContext.getContext()).getDevice(new Identifier(Long.parseLong(id.trim())));
    }
}
