// Stand-in for the device-management platform's class of the same name: an in-memory key/value cache;
// with an IdleTimeoutInvalidator, entries left unused too long are dropped.
package com.lanrinor.common.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Cache {

    private final Map<Object, Object> entries = new HashMap<Object, Object>();
    private final IdleTimeoutInvalidator invalidator;

    public Cache() {
        this(null);
    }

    public Cache(IdleTimeoutInvalidator invalidator) {
        this.invalidator = invalidator;
    }

    /** Returns the cached value, or null when there is none or it went idle too long. */
    public synchronized Object get(Object key) {
        if (invalidator != null && invalidator.isExpired(key)) {
            remove(key);
            return null;
        }
        Object value = entries.get(key);
        if (value != null && invalidator != null) {
            invalidator.touch(key);
        }
        return value;
    }

    public synchronized void put(Object key, Object value) {
        entries.put(key, value);
        if (invalidator != null) {
            invalidator.touch(key);
        }
    }

    public synchronized Object remove(Object key) {
        if (invalidator != null) {
            invalidator.forget(key);
        }
        return entries.remove(key);
    }

    public synchronized void clear() {
        for (Object key : new ArrayList<Object>(entries.keySet())) {
            remove(key);
        }
    }

    /** A copy of the live values (idle ones are dropped first), safe to iterate. */
    public synchronized Collection getValues() {
        if (invalidator != null) {
            for (Object key : new ArrayList<Object>(entries.keySet())) {
                if (invalidator.isExpired(key)) {
                    remove(key);
                }
            }
        }
        return new ArrayList<Object>(entries.values());
    }
}
