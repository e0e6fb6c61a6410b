package com.lanrinor.esrs.portal.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanrinorCallbackManagerTest {

	@Test
	public void registrationHandlerFromSettingsAnswersOk() throws Exception {
		LanrinorCallbackHandler handler = new LanrinorCallbackManager().getCallbackHandlerByConfig(
				LanrinorCallbackManager.REGISTRATION_CALLBACK_CLASS_PROPERTY,
				LanrinorCallbackManager.DEFAULT_REGISTRATION_CALLBACK_CLASS_PROPERTY);
		assertTrue(handler instanceof DefaultRegistrationCallbackHandler);

		UserNameCallback callback = new UserNameCallback();
		callback.setOptions(new String[] {"SN-1", "M-1", "managed", "GW-1", "GM-1"});
		handler.handle(callback);
		assertArrayEquals(new String[] {LanrinorCallback.RESPONSE_OK}, callback.getResponses());
	}
}
