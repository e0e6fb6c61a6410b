// Stand-in for the device-management platform's class of the same name: base of stored entities,
// holding the id; equal by class and id, new while the id is empty.
package com.lanrinor.drm.entity;

import com.lanrinor.common.entity.Entity;
import com.lanrinor.common.sdk.id.Identifier;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class AbstractEntity implements Entity, Serializable {

    private Identifier id;

    protected AbstractEntity(Identifier id) {
        this.id = id == null ? Identifier.EMPTY_IDENTIFIER : id;
    }

    public Identifier getId() {
        return id;
    }

    public void setId(Identifier id) {
        this.id = id == null ? Identifier.EMPTY_IDENTIFIER : id;
    }

    public boolean isNew() {
        return !Identifier.isPopulated(id);
    }

    /** Subclasses add their fields to toString() here. */
    protected void addToStringAttributes(ToStringBuilder builder) {
    }

    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("id", id);
        addToStringAttributes(builder);
        return builder.toString();
    }

    /** Entities with an id are equal when class and id match; new ones only to themselves. */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass() || isNew()) {
            return false;
        }
        return id.equals(((AbstractEntity) other).id);
    }

    public int hashCode() {
        return isNew() ? System.identityHashCode(this) : id.hashCode();
    }
}
