// Stand-in for the device-management platform's class of the same name: the rights one principal holds
// on the resources of one type; it goes stale after the resource update interval.
package com.lanrinor.drm.security;

import com.lanrinor.drm.config.EConfigFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CapabilityMap {

    private final Map<Resource, Set<Right>> rights = new LinkedHashMap<Resource, Set<Right>>();
    private final long created = System.currentTimeMillis();
    private boolean everything;

    public CapabilityMap() {
    }

    /** Records a right on a resource. */
    public synchronized void add(Resource resource, Right right) {
        Set<Right> held = rights.get(resource);
        if (held == null) {
            held = EnumSet.noneOf(Right.class);
            rights.put(resource, held);
        }
        held.add(right);
    }

    /** Grants every right on every resource of the type. */
    public synchronized void grantEverything() {
        everything = true;
    }

    /** The resources with recorded rights. */
    public synchronized Collection getAllResources() {
        return new ArrayList<Resource>(rights.keySet());
    }

    public synchronized boolean hasCapability(Resource resource, Right right) {
        Set<Right> held = rights.get(resource);
        return everything || (held != null && held.contains(right));
    }

    public boolean isStale() {
        long interval = EConfigFactory.getSingleton().getIntegerProperty("com.lanrinor.drm.resource.update.interval", 120000);
        return System.currentTimeMillis() - created > interval;
    }

    public String toString() {
        return "CapabilityMap[" + (everything ? "all, " : "") + rights + "]";
    }
}
