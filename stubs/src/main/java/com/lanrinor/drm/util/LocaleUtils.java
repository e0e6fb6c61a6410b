// Stand-in for the device-management platform's class of the same name: locale helpers.
package com.lanrinor.drm.util;

import java.util.Locale;

public class LocaleUtils {

    /** Parses "language[_COUNTRY[_variant]]" ('-' also separates); null or blank gives null. */
    public static Locale parseLocale(String localeId) {
        if (localeId == null || localeId.trim().length() == 0) {
            return null;
        }
        String[] parts = localeId.trim().split("[_-]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
