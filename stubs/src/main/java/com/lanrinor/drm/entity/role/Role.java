// Stand-in for the device-management platform's class of the same name: a role, known by its id.
package com.lanrinor.drm.entity.role;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.entity.AbstractEntity;

public class Role extends AbstractEntity {

    public Role(Identifier id) {
        super(id);
    }
}
