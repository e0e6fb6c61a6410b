package com.lanrinor.drm.config;

import java.io.InputStream;
import java.util.Properties;

/** Lets a test run with some settings changed; restore() goes back to DRMConfig.properties. */
public final class SwapSettings {

	private SwapSettings() {
	}

	/** The settings of DRMConfig.properties with the given key/value pairs put over them. */
	public static void set(String... keysAndValues) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = EConfigFactory.class.getClassLoader().getResourceAsStream(EConfigFactory.CONFIG_FILE)) {
			properties.load(in);
		}
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		synchronized (EConfigFactory.class) {
			EConfigFactory.singleton = new EConfig(properties);
		}
	}

	public static void restore() {
		synchronized (EConfigFactory.class) {
			EConfigFactory.singleton = null;
		}
	}
}
