// Stand-in for the device-management platform's class of the same name: the kinds of resource rights are
// held on; a type is itself a resource of type RESOURCE_TYPE.
package com.lanrinor.drm.security;

import com.lanrinor.common.sdk.id.Identifier;

public enum ResourceType {
    ACTION, APPLICATION, APPLICATION_COMPONENT, ORGANIZATION, DATA_ITEM, DATA_ITEM_GROUP, DEVICE, DEVICE_GROUP,
    MODEL, NAMED_PACKAGE, RESOURCE_TYPE, TRIGGER, UPLOADED_FILE, USER_GROUP, CONTACT, TASK, LAYOUT,
    DEFAULT_LAYOUT, MODULE, MAINTENANCE, USAGE_ITEM, USAGE_RULE, USAGE_THRESHOLD;

    public Identifier getId() {
        return new Identifier(ordinal() + 1);
    }

    /** This type as a resource (of type RESOURCE_TYPE). */
    public Resource asResource() {
        return new Resource(getId(), RESOURCE_TYPE);
    }
}
