// Stand-in for the device-management platform's class of the same name: the user is unknown or may not
// use this server.
package com.lanrinor.drm.services.users;

import com.lanrinor.common.sdk.id.Identifier;

public class UserNotFoundException extends Exception {

    private final Identifier userId;
    private final String userName;

    public UserNotFoundException(Identifier userId, String userName) {
        super("User not found: " + userName + (Identifier.isPopulated(userId) ? " (id " + userId + ")" : ""));
        this.userId = userId == null ? Identifier.EMPTY_IDENTIFIER : userId;
        this.userName = userName;
    }

    public Identifier getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
