// Stand-in for the device-management platform's class of the same name: converts text such as
// "true"/"yes"/"1" and "false"/"no"/"0" into a Boolean for BeanUtils.
package com.lanrinor.common.util;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

public class BooleanConverter implements Converter {

    public Object convert(Class type, Object value) {
        if (value == null || value instanceof Boolean) {
            return value == null ? Boolean.FALSE : value;
        }
        String text = value.toString().trim().toLowerCase();
        if (text.length() == 0 || text.equals("false") || text.equals("no") || text.equals("n")
            || text.equals("off") || text.equals("0")) {
            return Boolean.FALSE;
        }
        if (text.equals("true") || text.equals("yes") || text.equals("y") || text.equals("on")
            || text.equals("1")) {
            return Boolean.TRUE;
        }
        throw new ConversionException("Not a boolean: " + value);
    }
}
