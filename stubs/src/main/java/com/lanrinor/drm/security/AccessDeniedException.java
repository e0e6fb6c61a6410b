// Stand-in for the device-management platform's class of the same name: the acting principal lacks a
// right or privilege.
package com.lanrinor.drm.security;

import com.lanrinor.drm.user.Context;

public class AccessDeniedException extends RuntimeException {

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(ResourceType type, Right right, Context context) {
        this(who(context) + " may not " + right + " " + type);
    }

    public AccessDeniedException(Resource resource, Right right, Context context) {
        this(who(context) + " may not " + right + " " + resource);
    }

    public AccessDeniedException(Privilege privilege, Context context) {
        this(who(context) + " lacks the privilege " + privilege);
    }

    public static AccessDeniedException createNonAdministatorException(Context context) {
        return new AccessDeniedException(who(context) + " is not an administrator");
    }

    private static String who(Context context) {
        return context == null ? "Unknown user" : "User " + context.getUserName();
    }
}
