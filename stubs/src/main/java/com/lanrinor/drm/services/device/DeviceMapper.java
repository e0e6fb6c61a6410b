// Stand-in for the device-management platform's class of the same name: the device store's cache; the
// in-memory registry keeps no separate cache, so there is nothing to evict.
package com.lanrinor.drm.services.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.user.Context;

public class DeviceMapper {

    private DeviceMapper() {
    }

    public static DeviceMapper getInstance(Context context) {
        return new DeviceMapper();
    }

    public void clearFromCache(Identifier deviceId) {
    }
}
