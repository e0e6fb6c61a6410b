// Stand-in for the device-management platform's class of the same name: one thing rights are held on,
// by id and type.
package com.lanrinor.drm.security;

import com.lanrinor.common.sdk.id.Identifier;

import java.io.Serializable;

public class Resource implements Serializable {

    private final Identifier id;
    private final ResourceType type;

    public Resource(Identifier id, ResourceType type) {
        this.id = id;
        this.type = type;
    }

    public Identifier getId() {
        return id;
    }

    public ResourceType getType() {
        return type;
    }

    public boolean equals(Object other) {
        return other instanceof Resource && ((Resource) other).type == type && ((Resource) other).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode() * 31 + type.hashCode();
    }

    public String toString() {
        return "Resource[" + type + " " + id + "]";
    }
}
