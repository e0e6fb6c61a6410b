// Stand-in for the device-management platform's class of the same name: regular-expression matching.
package com.lanrinor.common.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class RegExUtils {

    private RegExUtils() {
    }

    /**
     * True when the whole text matches the pattern; a null or empty pattern matches everything, and
     * a pattern that is not a valid expression is compared as plain text.
     */
    public static boolean match(String pattern, String text) {
        if (pattern == null || pattern.length() == 0) {
            return true;
        }
        if (text == null) {
            return false;
        }
        try {
            return Pattern.compile(pattern).matcher(text).matches();
        } catch (PatternSyntaxException e) {
            return pattern.equals(text);
        }
    }
}
