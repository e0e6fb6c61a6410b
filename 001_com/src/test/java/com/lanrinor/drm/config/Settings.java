package com.lanrinor.drm.config;

import java.util.Properties;

/** Swaps the server's settings for a test and puts them back. */
public final class Settings {

	private Settings() {
	}

	/** Installs the shipped settings with one key set (or removed, for null); returns the settings to restore. */
	public static EConfig with(String key, String value) {
		EConfig shipped = EConfigFactory.getSingleton();
		Properties changed = new Properties();
		changed.putAll(shipped.properties);
		if (value == null) {
			changed.remove(key);
		} else {
			changed.setProperty(key, value);
		}
		EConfigFactory.singleton = new EConfig(changed);
		return shipped;
	}

	public static void restore(EConfig shipped) {
		EConfigFactory.singleton = shipped;
	}
}
