// Stand-in for the device-management platform's class of the same name: finds a user by name through
// the user manager.
package com.lanrinor.drm.sdk.user;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.users.UserManager;

public class UserFinder {
    private final Context context;
    private String username;

    public UserFinder(Context context) {
        this.context = context;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The user of that name, or null. */
    public User findOne() {
        com.lanrinor.drm.services.users.User user = UserManager.getInstance(context.getContext()).findUser(username);
        return user == null ? null : new User(user);
    }
}
