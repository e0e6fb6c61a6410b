// Stand-in for the device-management platform's class of the same name: a parent-server task failed.
package com.lanrinor.drm.server.communication;

public class ParentServerException extends Exception {

    public ParentServerException(String message) {
        super(message);
    }
}
