/*
 * Runs the real start-up twice. With the database URL key removed it must throw a StartupException
 * naming that key. With the shipped settings it must stop at the licence check with an
 * IllegalStateException.
 */
package com.lanrinor.drm.startup;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrinor.drm.config.TestSettings;

import org.junit.Test;

public class EDRMStartUpTest {

	@Test
	public void unsetRequiredPropertyStopsStartUpNamingIt() throws Exception {
		TestSettings.set("com.lanrinor.drm.db.url", null);
		try {
			new EDRMStartUp().startup();
			fail("start-up went on without the database URL");
		} catch (StartupException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("com.lanrinor.drm.db.url"));
		} finally {
			// In finally, so the removed key cannot carry over into the next test.
			TestSettings.restore();
		}
	}

	@Test
	public void shippedSettingsReachTheLicenceCheckAndStopThere() throws Exception {
		try {
			new EDRMStartUp().startup();
			fail("start-up passed the licence check");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("The licence cannot be verified"));
		}
	}
}
