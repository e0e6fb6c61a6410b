// Stand-in for the device-management platform's class of the same name: remembers when each cache
// key was last used and says when it has been idle longer than the timeout.
package com.lanrinor.common.cache;

import java.util.HashMap;
import java.util.Map;

public class IdleTimeoutInvalidator {

    /** Entries unused for 30 minutes are dropped. */
    private static final long IDLE_TIMEOUT_MILLIS = 30L * 60L * 1000L;

    private final Map<Object, Long> lastUse = new HashMap<Object, Long>();

    public IdleTimeoutInvalidator() {
    }

    synchronized void touch(Object key) {
        lastUse.put(key, System.currentTimeMillis());
    }

    synchronized void forget(Object key) {
        lastUse.remove(key);
    }

    synchronized boolean isExpired(Object key) {
        Long last = lastUse.get(key);
        return last != null && System.currentTimeMillis() - last > IDLE_TIMEOUT_MILLIS;
    }
}
