/*
 * Sends the registration callback to RecordingCallbackHandler through TestSettings and checks the
 * options PreprocessRegistration passes it and how the answer decides the result. After each test
 * the override is dropped so the shipped settings return.
 */
package com.lanrinor.drm.custom.devcon.emessage.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrinor.drm.config.TestSettings;
import com.lanrinor.drm.entity.device.communication.DeviceContext;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.device.ModelType;
import com.lanrinor.drm.services.device.MutableModel;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.esrs.portal.callback.LanrinorCallback;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackManager;
import com.lanrinor.esrs.portal.callback.RecordingCallbackHandler;

import org.junit.After;
import org.junit.Test;

public class PreprocessRegistrationTest {

	/**
	 * Property naming the registration handler class; the same key with ".default" added names the
	 * fallback class tried in the second test.
	 */
	private static final String KEY = LanrinorCallbackManager.REGISTRATION_CALLBACK_CLASS_PROPERTY;
	/**
	 * Device with serial PR-SN-1 and model PR-M-1; these are the first two options the handler
	 * receives.
	 */
	private final DeviceContext device = new DeviceContext(new Device("PR-SN-1", new MutableModel("PR-M-1")), AbstractContext.getContext());
	/**
	 * The gateway's serial and model name are expected as the last two options.
	 */
	private final Device gateway = new Device("PR-GW-1", new MutableModel("PR-GM-1"));

	@After
	public void restoreSettings() {
		TestSettings.restore();
	}

	@Test
	public void newAgentContinuesWhenTheRegistrationHandlerAnswersOk() throws Exception {
		TestSettings.set(KEY, RecordingCallbackHandler.class.getName());
		RecordingCallbackHandler.answer = LanrinorCallback.RESPONSE_OK;
		assertTrue(new PreprocessRegistration().preProcessNewAgents(device, ModelType.MANAGED, gateway));
		// Expected order: device serial, device model, model type in lower case, gateway serial,
		// gateway model.
		assertArrayEquals(new String[] {"PR-SN-1", "PR-M-1", "managed", "PR-GW-1", "PR-GM-1"}, RecordingCallbackHandler.options);
		// An existing managed agent is expected to pass with the same settings.
		assertTrue(new PreprocessRegistration().preProcessExistingAgents(device, ModelType.MANAGED));
	}

	@Test
	public void newAgentStopsOnAnyOtherAnswerOrACallbackFailure() throws Exception {
		TestSettings.set(KEY, RecordingCallbackHandler.class.getName());
		RecordingCallbackHandler.answer = LanrinorCallback.RESPONSE_FAIL;
		assertFalse(new PreprocessRegistration().preProcessNewAgents(device, ModelType.AGENT, null));
		// With no gateway, the last two options are expected to be empty strings.
		assertArrayEquals(new String[] {"PR-SN-1", "PR-M-1", "agent", "", ""}, RecordingCallbackHandler.options);
		// Both the handler class and its default name classes that cannot be loaded. Failing to
		// reach any handler is expected to give false rather than throw.
		TestSettings.set(KEY, "com.example.NoSuchHandler", KEY + ".default", "com.example.NoSuchDefault");
		assertFalse(new PreprocessRegistration().preProcessNewAgents(device, ModelType.AGENT, null));
	}
}
