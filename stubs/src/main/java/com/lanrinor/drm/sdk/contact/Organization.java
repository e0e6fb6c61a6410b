// Stand-in for the device-management platform's class of the same name: an organization with its
// locations, kept in memory once stored.
package com.lanrinor.drm.sdk.contact;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Organization {
    static final List<Organization> STORED = new ArrayList<Organization>();
    private static final AtomicLong IDS = new AtomicLong();

    private Identifier id = Identifier.EMPTY_IDENTIFIER;
    private final String name;
    private final List<Location> locations = new ArrayList<Location>();

    public Organization(Context context, String name) {
        this.name = name;
    }

    public void addLocation(Location location) {
        locations.add(location);
    }

    public void store() {
        synchronized (STORED) {
            if (id.isEmpty()) {
                id = new Identifier(IDS.incrementAndGet());
                STORED.add(this);
            }
        }
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Location> getLocations() {
        return Collections.unmodifiableList(locations);
    }
}
