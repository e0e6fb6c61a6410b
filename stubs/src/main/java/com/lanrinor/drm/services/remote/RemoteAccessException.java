// Stand-in for the device-management platform's class of the same name: a remote-access session could
// not be read or stored.
package com.lanrinor.drm.services.remote;

public class RemoteAccessException extends Exception {
    public RemoteAccessException(String message) {
        super(message);
    }

    public RemoteAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
