// Stand-in for the device-management platform's class of the same name: the attributes a user store
// keeps for a user (EMAIL's value is a List of addresses, the others are Strings).
package com.lanrinor.common.user;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum UserAttribute {
    FULL_NAME("fullName"), PHONE("phone"), FAX("fax"), EMAIL("email"), MAILING_ADDRESS("mailingAddress"),
    REGISTERED_ADDRESS("registeredAddress"), CITY("city"), STATE("state"), ZIP_CODE("zipCode");

    /** Every attribute. */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    private final String attributeName;

    UserAttribute(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getName() {
        return attributeName;
    }
}
