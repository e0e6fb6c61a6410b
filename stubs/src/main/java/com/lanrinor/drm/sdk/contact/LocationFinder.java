// Stand-in for the device-management platform's class of the same name: finds a stored location by the
// fields that were set (unset fields do not narrow the search).
package com.lanrinor.drm.sdk.contact;

import com.lanrinor.drm.sdk.Context;

public class LocationFinder {
    private String name;
    private String line1;
    private String city;
    private String state;
    private String zip;
    private String country;

    public LocationFinder(Context context) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /** The first stored location matching every set field, or null. */
    public Location find() {
        synchronized (Location.STORED) {
            for (Location l : Location.STORED) {
                if (matches(name, l.getName()) && matches(line1, l.getLine1()) && matches(city, l.getCity())
                        && matches(state, l.getState()) && matches(zip, l.getZip()) && matches(country, l.getCountry())) {
                    return l;
                }
            }
        }
        return null;
    }

    private static boolean matches(String wanted, String actual) {
        return wanted == null || wanted.equals(actual);
    }
}
