// Stand-in for the device-management platform's class of the same name: the kind of update queued for
// a device's agent.
package com.lanrinor.drm.sdk.agent.status;

public enum StatusType {
    SOAP
}
