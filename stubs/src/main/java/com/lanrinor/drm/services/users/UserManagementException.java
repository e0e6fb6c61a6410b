// Stand-in for the device-management platform's class of the same name: a user operation failed.
package com.lanrinor.drm.services.users;

public class UserManagementException extends RuntimeException {

    public UserManagementException(String message) {
        super(message);
    }

    public UserManagementException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserManagementException(Throwable cause) {
        super(cause);
    }
}
