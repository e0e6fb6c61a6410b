// Stand-in for the device-management platform's class of the same name: the server could not start.
package com.lanrinor.drm.startup;

public class StartupException extends Exception {

    public StartupException(String message) {
        super(message);
    }

    public StartupException(Throwable cause) {
        super(cause);
    }
}
