// Stand-in for the device-management platform's class of the same name: the toString() style used
// across the platform.
package com.lanrinor.common.util;

import org.apache.commons.lang.builder.ToStringStyle;

public final class ClassUtils {

    public static final ToStringStyle TO_STRING_STYLE = ToStringStyle.SHORT_PREFIX_STYLE;

    private ClassUtils() {
    }
}
