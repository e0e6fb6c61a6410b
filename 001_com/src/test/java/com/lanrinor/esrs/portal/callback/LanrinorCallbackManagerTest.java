/*
 * Checks how LanrinorCallbackManager turns a settings key into a callback handler, and what each
 * handler writes into a callback's responses given its options. Most tests go through answer. It
 * resolves a handler with handler, asserts the handler's exact class, sets the options, calls
 * handle and returns the responses. Tests that overwrite keys with TestSettings.set depend on
 * restoreSettings running after each one. ofType supplies callbacks for kinds with no class of
 * their own by overriding only the type number.
 */
package com.lanrinor.esrs.portal.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.emc.esrs.portal.callback.DeviceAccessCallbackHandler;
import com.emc.esrs.portal.callback.UserNameCallbackHandler;
import com.emc.esrs.portal.callback.WebServicesCallbackHandler;
import com.lanrinor.drm.config.TestSettings;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

public class LanrinorCallbackManagerTest {

	/**
	 * Aliases for the two response codes the assertions compare against, and for the web-services
	 * password key that several tests resolve and overwrite.
	 */
	private static final String OK = LanrinorCallback.RESPONSE_OK, FAIL = LanrinorCallback.RESPONSE_FAIL;
	private static final String WS = LanrinorCallbackManager.WEBSERVICE_PASSWORD_CALLBACK_CLASS_PROPERTY;

	/**
	 * Runs after every test because several tests replace handler class names through
	 * TestSettings.set, and TestSettings.restore is called here before the next test reads them.
	 */
	@After
	public void restoreSettings() {
		TestSettings.restore();
	}

	@Test
	public void registrationHandlerFromSettingsAnswersOk() throws Exception {
		// Calls the manager directly rather than through handler, so the fallback key here is
		// DEFAULT_REGISTRATION_CALLBACK_CLASS_PROPERTY and not the key with ".default" appended.
		LanrinorCallbackHandler handler = new LanrinorCallbackManager().getCallbackHandlerByConfig(
				LanrinorCallbackManager.REGISTRATION_CALLBACK_CLASS_PROPERTY,
				LanrinorCallbackManager.DEFAULT_REGISTRATION_CALLBACK_CLASS_PROPERTY);
		assertTrue(handler instanceof DefaultRegistrationCallbackHandler);

		UserNameCallback callback = new UserNameCallback();
		// The registration handler gets five options and is expected to answer with the OK code
		// alone, a one-element array.
		callback.setOptions(new String[] {"SN-1", "M-1", "managed", "GW-1", "GM-1"});
		handler.handle(callback);
		assertArrayEquals(new String[] {LanrinorCallback.RESPONSE_OK}, callback.getResponses());
	}

	@Test
	public void eachKindGoesToTheHandlerTheSettingsName() throws Exception {
		// Each assertion pairs a settings key with the handler class it must resolve to and the
		// full responses expected; the user-name handler's second response is that handler's
		// USERNAME constant.
		assertArrayEquals(new String[] {OK, UserNameCallbackHandler.USERNAME},
				answer(LanrinorCallbackManager.USER_CALLBACK_CLASS_PROPERTY, UserNameCallbackHandler.class, new UserNameCallback()));
		assertArrayEquals(new String[] {OK}, answer(LanrinorCallbackManager.DEVICE_CALLBACK_CLASS_PROPERTY,
				DeviceAccessCallbackHandler.class, new DeviceAccessCallback(), "alice", "D-1"));
		LanrinorCallback password = ofType(LanrinorCallback.WEBSERVICES_PASSWORD_TYPE);
		// Responses are filled in before the call as well as options, and only element 0 is
		// compared, so the rest of the array the handler leaves is not checked.
		password.setResponses(new String[] {"alice", "alice-pw"});
		assertEquals(OK, answer(WS, WebServicesCallbackHandler.class, password, "alice", "alice-pw")[0]);
		// The model-name translation handler is expected to echo its two options in the order
		// given, "M-1" then "SN-1".
		assertArrayEquals(new String[] {"M-1", "SN-1"}, answer(LanrinorCallbackManager.MODELNAME_TRANSLATION_CALLBACK_CLASS_PROPERTY,
				DefaultModelNameTranslationCallbackHandler.class, ofType(LanrinorCallback.MODELNAME_TRANSLATION_PASSWORD_TYPE), "M-1", "SN-1"));
		assertArrayEquals(new String[] {OK}, answer(LanrinorCallbackManager.HA_SYNC_CALLBACK_CLASS_PROPERTY,
				DefaultHAManagementRequestCallback.class, new HAManagementRequestCallback(), "SN-1", "M-1", "<sync/>", "MDSync.xml"));
		// The gas-configuration callback gets no options at all and is expected to answer "true"
		// then "external".
		assertArrayEquals(new String[] {"true", "external"}, answer(LanrinorCallbackManager.GAS_CONFIG_CALLBACK_CLASS_PROPERTY,
				DefaultGASConfigurationCallbackHandler.class, new GASConfigurationCallback()));
	}

	@Test
	public void missingOrUnsetClassFallsBackToTheClassTheDefaultKeyNames() throws Exception {
		// Three settings are applied in turn: an unloadable class name, then no value, and both
		// expect the default handler; then unloadable names under both WS and its ".default" key,
		// where no handler can be built and the CLASS_NOT_FOUND code must come back instead.
		TestSettings.set(WS, "com.example.NoSuchHandler");
		assertEquals(DefaultWebServicesCallbackHandler.class, handler(WS).getClass());
		TestSettings.set(WS, null);
		assertEquals(DefaultWebServicesCallbackHandler.class, handler(WS).getClass());
		TestSettings.set(WS, "com.example.NoSuchHandler", WS + ".default", "com.example.NoSuchDefault");
		try {
			handler(WS);
			fail("no handler class loads");
		} catch (LanrinorCallbackException e) {
			assertEquals(LanrinorCallbackException.CLASS_NOT_FOUND, e.getCode());
		}
	}

	@Test
	public void defaultWebServicesHandlerLogsTheUserButNotThePassword() throws Exception {
		// WS is set to null so the manager gives the default web-services handler; the appender
		// writes bare messages with %m%n into the StringWriter.
		TestSettings.set(WS, null);
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getLogger(DefaultWebServicesCallbackHandler.class).addAppender(appender);
		// The appender is detached in finally so a failing assertion does not leave it attached to
		// the class logger for the tests that follow.
		try {
			assertEquals(OK, answer(WS, DefaultWebServicesCallbackHandler.class, ofType(LanrinorCallback.WEBSERVICES_PASSWORD_TYPE), "alice", "alice-pw")[0]);
		} finally {
			Logger.getLogger(DefaultWebServicesCallbackHandler.class).removeAppender(appender);
		}
		// "alice" is a prefix of "alice-pw", so the first check alone would also pass on the
		// password; the second check is the one showing the password never reached the log.
		assertTrue(log.toString().contains("alice"));
		assertFalse(log.toString().contains("alice-pw"));
	}

	@Test
	public void handlersAnswerFailToTheWrongCallbackOrOptionCount() throws Exception {
		// FAIL is expected in four cases: one option where the user-name handler takes none, a
		// user-name callback sent to the device handler, a device callback with one option instead
		// of two, and a device callback handed to the web-services handler even with a matching
		// name and password.
		assertEquals(FAIL, answer(LanrinorCallbackManager.USER_CALLBACK_CLASS_PROPERTY, UserNameCallbackHandler.class, new UserNameCallback(), "x")[0]);
		assertEquals(FAIL, answer(LanrinorCallbackManager.DEVICE_CALLBACK_CLASS_PROPERTY, DeviceAccessCallbackHandler.class, new UserNameCallback(), "alice", "D-1")[0]);
		assertEquals(FAIL, answer(LanrinorCallbackManager.DEVICE_CALLBACK_CLASS_PROPERTY, DeviceAccessCallbackHandler.class, new DeviceAccessCallback(), "D-1")[0]);
		LanrinorCallback device = new DeviceAccessCallback();
		device.setResponses(new String[] {"alice", "alice-pw"});
		assertEquals(FAIL, answer(WS, WebServicesCallbackHandler.class, device, "alice", "alice-pw")[0]);
	}

	/**
	 * The second argument is the key with ".default" appended, the key the manager is expected to
	 * fall back on; for WS that is WS + ".default", the key line-69-style settings overwrite to
	 * force CLASS_NOT_FOUND.
	 */
	private static LanrinorCallbackHandler handler(String key) throws LanrinorCallbackException {
		return new LanrinorCallbackManager().getCallbackHandlerByConfig(key, key + ".default");
	}

	/** Hands the callback with these options to the handler the key names, which must be of that class. */
	private static String[] answer(String key, Class<?> handlerClass, LanrinorCallback callback, String... options) throws Exception {
		// The class is checked before handle runs, so a handler of the wrong class stops the test
		// before any response is read.
		LanrinorCallbackHandler handler = handler(key);
		assertEquals(handlerClass, handler.getClass());
		callback.setOptions(options);
		handler.handle(callback);
		return callback.getResponses();
	}

	/**
	 * Everything but getType is inherited from AbstractLanrinorCallback; the type number passed in
	 * is what lets one anonymous class stand for the password and translation kinds.
	 */
	private static LanrinorCallback ofType(final int type) {
		return new AbstractLanrinorCallback() {
			public int getType() {
				return type;
			}
		};
	}
}
