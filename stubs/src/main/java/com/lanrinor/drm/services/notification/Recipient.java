// Stand-in for the device-management platform's class of the same name: where a notification goes and
// in which locale.
package com.lanrinor.drm.services.notification;

import java.util.Locale;

import javax.mail.Address;

public class Recipient {
    private Address address;
    private Locale preferredLocale;

    public Recipient() {
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Locale getPreferredLocale() {
        return preferredLocale;
    }

    public void setPreferredLocale(Locale preferredLocale) {
        this.preferredLocale = preferredLocale;
    }

    public String toString() {
        return String.valueOf(address);
    }
}
