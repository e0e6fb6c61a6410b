// Stand-in for the device-management platform's class of the same name: a user-store (directory)
// operation failed.
package com.lanrinor.common.user;

public class UserStoreException extends RuntimeException {

    public UserStoreException(String message) {
        super(message);
    }

    public UserStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserStoreException(Throwable cause) {
        super(cause);
    }
}
