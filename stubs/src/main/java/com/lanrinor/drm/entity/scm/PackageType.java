// Stand-in for the device-management platform's class of the same name: who a deployed package was
// made by.
package com.lanrinor.drm.entity.scm;

public enum PackageType {
    USER_CREATED
}
