// Stand-in for the device-management platform's class of the same name: the user's password has expired
// and must be changed.
package com.lanrinor.common.user;

public class PasswordExpirationException extends Exception {

    public PasswordExpirationException(String message) {
        super(message);
    }
}
