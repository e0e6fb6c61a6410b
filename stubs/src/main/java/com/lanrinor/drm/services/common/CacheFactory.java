// Stand-in for the device-management platform's class of the same name: makes the Cache a CachingMapper uses.
package com.lanrinor.drm.services.common;

import com.lanrinor.common.cache.Cache;

public interface CacheFactory {

    Cache create();
}
