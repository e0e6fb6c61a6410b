// Stand-in for the device-management platform's class of the same name: a Cache whose entries are
// dropped after they have been idle for a while.
package com.lanrinor.drm.services.common;

import com.lanrinor.common.cache.Cache;
import com.lanrinor.common.cache.IdleTimeoutInvalidator;

public class IdleTimeoutCache extends Cache {

    public IdleTimeoutCache() {
        super(new IdleTimeoutInvalidator());
    }
}
