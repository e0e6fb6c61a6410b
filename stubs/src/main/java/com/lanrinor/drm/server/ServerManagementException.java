// Stand-in for the device-management platform's class of the same name: a server could not be read or
// set up.
package com.lanrinor.drm.server;

public class ServerManagementException extends Exception {

    public ServerManagementException(String message) {
        super(message);
    }

    public ServerManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
