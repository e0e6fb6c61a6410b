// Stand-in for the device-management platform's class of the same name: web helpers; logout ends the
// HTTP session and leaves the response uncommitted so the caller can still redirect.
package com.lanrinor.common.webapp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebappUtils {

    private static final Log logger = LogFactory.getLog(WebappUtils.class);

    /** Invalidates the session; nothing is written to the response. The third argument is not used. */
    public static void logout(HttpServletRequest request, HttpServletResponse response, String page) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            try {
                session.invalidate();
            } catch (IllegalStateException alreadyInvalid) {
                // the session was already invalidated
            }
        }
        logger.info("Logged out user " + request.getRemoteUser());
    }
}
