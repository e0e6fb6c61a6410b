/*
 * Reads options in the order serial, model name, XML and file name, which is the order
 * HAManagementRequestFileHandler fills them. The single OK response is set whatever the option
 * count.
 */
package com.lanrinor.esrs.portal.callback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default callback handler for HA management requests; it only logs
 * the options and answers OK.
 */
public class DefaultHAManagementRequestCallback implements LanrinorCallbackHandler {

	private static Log logger = LogFactory.getLog(DefaultHAManagementRequestCallback.class);
	
	
	public void handle(LanrinorCallback callback) {
		String options[] = callback.getOptions();
		logger.info("Found options of size: " + options.length);
		
		// The four values are logged only for an exact count of four. More than four logs only the
		// size. Fewer than four logs the message below, but the method does not stop.
		if (options.length == 4) {
			logger.info("Inside ha sync callback handler with serial: " + options[0]);
			logger.info("Inside ha sync callback handler with modelname: " + options[1]);
			logger.info("Inside ha sync callback handler with XML: " + options[2]);
			logger.info("Inside ha sync callback handler with filename: " + options[3]);
		} 
		
		if (options.length < 4) {
			logger.info("Inside ha sync callback handler with too few arguments, exiting");
		}
				
		// The response array has exactly one slot because the file handler reads only element 0
		// after handle returns.
		String[] responses = new String[1];		
		responses[0] = LanrinorCallback.RESPONSE_OK;
		callback.setResponses(responses);
	}
	
	public String getCallbackhandlerName() {
		return this.getClass().getCanonicalName();
	}

}
