// Stand-in for the device-management platform's class of the same name: puts a failure where the error
// pages look for it and logs failures that are swallowed.
package com.lanrinor.drm.webapp.common;

import javax.servlet.ServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExceptionUtils {

    /** The request attribute under which the page framework keeps the exception of the request. */
    public static final String EXCEPTION_KEY = "org.apache.struts.action.EXCEPTION";

    private static final Log logger = LogFactory.getLog(ExceptionUtils.class);

    public static void checkForStrutsInfo(Throwable t, ServletRequest request) {
        if (request != null && request.getAttribute(EXCEPTION_KEY) == null) {
            request.setAttribute(EXCEPTION_KEY, t);
        }
    }

    public static void logAndEat(Throwable t) {
        logger.error("Unhandled exception in the request chain", t);
    }
}
