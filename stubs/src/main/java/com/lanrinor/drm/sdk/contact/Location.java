// Stand-in for the device-management platform's class of the same name: a postal location, kept in
// memory once stored.
package com.lanrinor.drm.sdk.contact;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Location {
    static final List<Location> STORED = new ArrayList<Location>();
    private static final AtomicLong IDS = new AtomicLong();

    private Identifier id = Identifier.EMPTY_IDENTIFIER;
    private final String name;
    private final String line1;
    private final String city;
    private final String state;
    private final String zip;
    private final String country;

    public Location(Context context, String name, String line1, String line2, String city, String stateOrProvince,
            String postalCode, String country) {
        this.name = name;
        this.line1 = line1;
        this.city = city;
        this.state = stateOrProvince;
        this.zip = postalCode;
        this.country = country;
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

    public String getLine1() {
        return line1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }
}
