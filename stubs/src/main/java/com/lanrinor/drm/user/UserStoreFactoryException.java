// Stand-in for the device-management platform's class of the same name: a user store could not be had.
package com.lanrinor.drm.user;

public class UserStoreFactoryException extends RuntimeException {

    public UserStoreFactoryException(String message) {
        super(message);
    }

    public UserStoreFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
