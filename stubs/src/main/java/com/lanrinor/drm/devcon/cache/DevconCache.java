// Stand-in for the device-management platform's class of the same name: remembers which devices have
// updates waiting for their agents.
package com.lanrinor.drm.devcon.cache;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.user.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DevconCache {
    private static final DevconCache INSTANCE = new DevconCache();

    private final Set<Identifier> devicesWithUpdates = Collections.synchronizedSet(new HashSet<Identifier>());

    public static DevconCache getInstance() {
        return INSTANCE;
    }

    public void setHasUpdate(Identifier deviceId, Context context) {
        devicesWithUpdates.add(deviceId);
    }
}
