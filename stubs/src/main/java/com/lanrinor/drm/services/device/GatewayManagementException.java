// Stand-in for the device-management platform's class of the same name: a gateway query that could not
// be answered.
package com.lanrinor.drm.services.device;

public class GatewayManagementException extends Exception {

    public GatewayManagementException(String message) {
        super(message);
    }
}
