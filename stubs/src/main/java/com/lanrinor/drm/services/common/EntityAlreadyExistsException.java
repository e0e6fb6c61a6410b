// Stand-in for the device-management platform's class of the same name: an entity with that name
// already exists (unchecked).
package com.lanrinor.drm.services.common;

public class EntityAlreadyExistsException extends RuntimeException {

    public EntityAlreadyExistsException(String message) {
        super(message);
    }
}
