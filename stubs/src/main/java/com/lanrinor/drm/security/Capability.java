// Stand-in for the device-management platform's class of the same name: a right on a resource.
package com.lanrinor.drm.security;

public class Capability {

    private final Resource resource;
    private final Right right;

    public Capability(Resource resource, Right right) {
        this.resource = resource;
        this.right = right;
    }

    public Resource getResource() {
        return resource;
    }

    public Right getRight() {
        return right;
    }

    public String toString() {
        return right + " on " + resource;
    }
}
