// Stand-in for the device-management platform's class of the same name: the server's settings,
// read from DRMConfig.properties on the class path.
package com.lanrinor.drm.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class EConfig {

    /** Keys the server cannot run without: the database the platform's JDBC helpers connect to. */
    static final String[] REQUIRED_PROPERTIES = {
        "com.lanrinor.drm.db.url", "com.lanrinor.drm.db.user", "com.lanrinor.drm.db.password"
    };

    private final Properties properties;

    EConfig(Properties properties) {
        this.properties = properties;
    }

    public String getStringProperty(String key, String defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    public int getIntegerProperty(String key, int defaultValue) {
        String value = getStringProperty(key, null);
        return value == null || value.length() == 0 ? defaultValue : Integer.parseInt(value);
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getStringProperty(key, null);
        return value == null || value.length() == 0 ? defaultValue : Boolean.valueOf(value).booleanValue();
    }

    /** The required keys that have no value, empty when all are set. */
    public List getUnsetRequiredProperties() {
        List unset = new ArrayList();
        for (int i = 0; i < REQUIRED_PROPERTIES.length; i++) {
            String value = getStringProperty(REQUIRED_PROPERTIES[i], null);
            if (value == null || value.length() == 0) {
                unset.add(REQUIRED_PROPERTIES[i]);
            }
        }
        return unset;
    }
}
