// Stand-in for the device-management platform's class of the same name: a role could not be had.
package com.lanrinor.drm.services.roles;

public class RoleManagementException extends Exception {

    public RoleManagementException(String message) {
        super(message);
    }
}
