// Stand-in for the device-management platform's class of the same name: application (report) settings
// could not be read.
package com.lanrinor.drm.services.webapp;

public class ApplicationManagementException extends Exception {

    public ApplicationManagementException(String message) {
        super(message);
    }
}
