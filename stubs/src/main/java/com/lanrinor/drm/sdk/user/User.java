// Stand-in for the device-management platform's class of the same name: the SDK view of a user.
package com.lanrinor.drm.sdk.user;

public class User {
    private final com.lanrinor.drm.services.users.User user;

    public User(com.lanrinor.drm.services.users.User user) {
        this.user = user;
    }

    /** The user record this wraps. */
    public com.lanrinor.drm.services.users.User getUser() {
        return user;
    }
}
