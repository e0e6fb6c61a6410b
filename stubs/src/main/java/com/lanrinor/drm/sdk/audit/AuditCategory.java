// Stand-in for the device-management platform's class of the same name: the category an audit entry
// is filed under.
package com.lanrinor.drm.sdk.audit;

public enum AuditCategory {
    DEVICE_COMMUNICATION,
    REMOTE_ACCESS,
    USER_ACCESS,
    SYSTEM_CONFIGURATION
}
