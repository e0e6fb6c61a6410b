// Stand-in for the device-management platform's class of the same name: argument checks and
// null-safe comparisons.
package com.lanrinor.common.util;

public final class ParamUtils {

    private ParamUtils() {
    }

    /** Throws IllegalArgumentException("'name' cannot be null") when value is null. */
    public static void checkNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("'" + name + "' cannot be null");
        }
    }

    /** Throws IllegalArgumentException when value is null or empty. */
    public static void checkPopulated(String name, String value) {
        if (!isPopulated(value)) {
            throw new IllegalArgumentException("'" + name + "' cannot be null or empty");
        }
    }

    public static boolean isPopulated(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
