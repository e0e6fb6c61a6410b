package com.lanrinor.drm.config;

import java.io.InputStream;
import java.util.Properties;

/** For tests: the shipped DRMConfig.properties with some keys changed, until restore(). */
public class TestSettings {

	/** Pairs of key and value; a null value removes the key. */
	public static void set(String... keysAndValues) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = TestSettings.class.getClassLoader().getResourceAsStream(EConfigFactory.CONFIG_FILE)) {
			properties.load(in);
		}
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] == null) {
				properties.remove(keysAndValues[i]);
			} else {
				properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
			}
		}
		EConfigFactory.singleton = new EConfig(properties);
	}

	/** Back to the shipped settings. */
	public static void restore() {
		EConfigFactory.singleton = null;
	}
}
