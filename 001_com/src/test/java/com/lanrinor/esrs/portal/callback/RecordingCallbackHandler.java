package com.lanrinor.esrs.portal.callback;

/** For tests: keeps the options it was handed and answers with {@link #answer} and {@link #username}. */
public class RecordingCallbackHandler implements LanrinorCallbackHandler {

	public static volatile String answer = LanrinorCallback.RESPONSE_OK;
	public static volatile String[] options;
	public static volatile String username;

	public void handle(LanrinorCallback callback) {
		options = callback.getOptions();
		callback.setResponses(new String[] {answer, username});
	}

	public String getCallbackhandlerName() {
		return getClass().getName();
	}
}
