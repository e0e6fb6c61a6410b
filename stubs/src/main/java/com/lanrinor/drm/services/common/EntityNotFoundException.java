// Stand-in for the device-management platform's class of the same name: an entity with the given id
// or name does not exist (unchecked).
package com.lanrinor.drm.services.common;

public class EntityNotFoundException extends RuntimeException {

    public EntityNotFoundException(String message) {
        super(message);
    }
}
