// Stand-in for the device-management platform's class of the same name: loads DRMConfig.properties
// from the class path once and hands out the one EConfig.
package com.lanrinor.drm.config;

import java.io.InputStream;
import java.util.Properties;

public class EConfigFactory {

    public static final String CONFIG_FILE = "DRMConfig.properties";

    static EConfig singleton;
    private static Exception initializationException;

    public static synchronized EConfig getSingleton() {
        if (singleton == null) {
            Properties properties = new Properties();
            try (InputStream in = EConfigFactory.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
                if (in != null) {
                    properties.load(in);
                }
                initializationException = null;
            } catch (Exception e) {
                initializationException = e;
            }
            singleton = new EConfig(properties);
        }
        return singleton;
    }

    public static Exception getInitializationException() {
        return initializationException;
    }
}
