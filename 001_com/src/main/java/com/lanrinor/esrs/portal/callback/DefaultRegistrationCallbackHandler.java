/*
 * Default registration handler. It logs device serial, model number, model type, managing gateway
 * serial and gateway model number from the first five options, then answers OK without registering
 * anything.
 */
package com.lanrinor.esrs.portal.callback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultRegistrationCallbackHandler implements LanrinorCallbackHandler {

	private static Log logger = LogFactory.getLog(DefaultRegistrationCallbackHandler.class);
	
	
	public void handle(LanrinorCallback callback) {
		String options[] = callback.getOptions();
		
		logger.info("Default Registration Callback Handler Invoked. PLEASE IMPLEMENT A REAL CALLBACK HANDLER!!!");
		logger.info("Found options of size: " + options.length);
		
		// At least five options are required. With fewer, one of these lines throws
		// ArrayIndexOutOfBoundsException, and no response is set.
		logger.info("Inside Registration callback handler with Device SN: " + options[0]);
		logger.info("Inside Registration callback handler with Model #: " + options[1]);
		logger.info("Inside Registration callback handler with Model Type: " + options[2]);
		logger.info("Inside Registration callback handler with Managing Gateway SN: " + options[3]);
		logger.info("Inside Registration callback handler with Managing Gateway Model #: " + options[4]);
		
		String[] responses = new String[1];		
		responses[0] = LanrinorCallback.RESPONSE_OK;
		callback.setResponses(responses);
	}

	public String getCallbackhandlerName() {
		return this.getClass().getCanonicalName();
	}
}
