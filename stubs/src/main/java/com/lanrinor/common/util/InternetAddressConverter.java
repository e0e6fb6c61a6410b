// Stand-in for the device-management platform's class of the same name: converts an e-mail address
// text into a javax.mail InternetAddress for BeanUtils.
package com.lanrinor.common.util;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

public class InternetAddressConverter implements Converter {

    public Object convert(Class type, Object value) {
        if (value == null || value instanceof InternetAddress) {
            return value;
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new InternetAddress(text);
        } catch (AddressException e) {
            throw new ConversionException("Not an e-mail address: " + text, e);
        }
    }
}
