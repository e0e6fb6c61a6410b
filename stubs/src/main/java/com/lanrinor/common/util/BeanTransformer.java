// Stand-in for the device-management platform's class of the same name: a Transformer that returns
// the named bean property of its input.
package com.lanrinor.common.util;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.FunctorException;
import org.apache.commons.collections.Transformer;

public class BeanTransformer implements Transformer {

    private final String property;

    public BeanTransformer(String property) {
        this.property = property;
    }

    public Object transform(Object bean) {
        if (bean == null) {
            return null;
        }
        try {
            return PropertyUtils.getProperty(bean, property);
        } catch (Exception e) {
            throw new FunctorException("Cannot read property '" + property + "' of " + bean, e);
        }
    }
}
