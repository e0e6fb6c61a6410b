// Stand-in for the device-management platform's class of the same name: a group of users as registered
// with the server, answered for by its user store; equal by name (case ignored).
package com.lanrinor.drm.services.usergroups;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.drm.user.Context;

import java.io.Serializable;

public class UserGroup implements Serializable {

    private final Identifier id;
    private final String name;
    private final String description;
    private final transient UserStore userStore;
    private boolean active = true;

    /** A group not (yet) registered: it has no id. */
    public UserGroup(String name, String description, UserStore userStore, Context context) {
        this(Identifier.EMPTY_IDENTIFIER, name, description, userStore);
    }

    UserGroup(Identifier id, String name, String description, UserStore userStore) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.userStore = userStore;
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The store that holds the group's members; null for a group not registered. */
    public UserStore getUserStore() {
        return userStore;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public boolean equals(Object other) {
        return other instanceof UserGroup && String.valueOf(((UserGroup) other).name).equalsIgnoreCase(String.valueOf(name));
    }

    public int hashCode() {
        return String.valueOf(name).toLowerCase().hashCode();
    }

    public String toString() {
        return "UserGroup[" + id + ", " + name + (active ? "" : ", inactive") + "]";
    }
}
