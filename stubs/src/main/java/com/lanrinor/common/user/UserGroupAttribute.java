// Stand-in for the device-management platform's class of the same name: the attributes a user store
// keeps for a group.
package com.lanrinor.common.user;

public enum UserGroupAttribute {
    FULL_NAME
}
