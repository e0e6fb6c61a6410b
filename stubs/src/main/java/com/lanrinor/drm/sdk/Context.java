// Stand-in for the device-management platform's class of the same name: the SDK's handle on the user
// (or the system) that SDK calls act for.
package com.lanrinor.drm.sdk;

import com.lanrinor.drm.services.users.UserNotFoundException;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.SystemContext;
import com.lanrinor.drm.user.UserContext;

public class Context {
    private final com.lanrinor.drm.user.Context context;

    public Context(com.lanrinor.drm.user.Context context) {
        this.context = context;
    }

    /** A context for the system, the one SDK calls use when no user is named. */
    public static Context create() {
        return new Context(AbstractContext.getContext().getSystemContext());
    }

    /** A context for the named user; an unknown user gives IllegalArgumentException. */
    public static Context create(String userName) {
        com.lanrinor.drm.user.Context current = AbstractContext.getContext();
        SystemContext system = current.getSystemContext();
        if (userName == null || userName.equals(system.getUserName())) {
            return new Context(system);
        }
        if (userName.equals(current.getUserName())) {
            return new Context(current);
        }
        try {
            return new Context(new UserContext(userName, system));
        } catch (UserNotFoundException e) {
            throw new IllegalArgumentException("Unknown user: " + userName, e);
        }
    }

    public com.lanrinor.drm.user.Context getContext() {
        return context;
    }
}
