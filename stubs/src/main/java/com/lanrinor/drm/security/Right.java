// Stand-in for the device-management platform's class of the same name: what may be done to a resource.
package com.lanrinor.drm.security;

public enum Right {
    CREATE, VIEW, MODIFY, DELETE, EXECUTE
}
