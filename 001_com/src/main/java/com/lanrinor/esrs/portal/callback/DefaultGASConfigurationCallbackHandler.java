/*
 * Default handler for GAS configuration callbacks. It ignores its options and answers with two
 * responses, "true" and then "external". The options array is read before anything else, so
 * getOptions must not return null.
 */
package com.lanrinor.esrs.portal.callback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultGASConfigurationCallbackHandler implements LanrinorCallbackHandler {

	private static Log logger = LogFactory.getLog(DefaultGASConfigurationCallbackHandler.class);
	
	
	public void handle(LanrinorCallback callback) {
		String options[] = callback.getOptions();
		logger.info("Found options of size: " + options.length);
		
		// Options are only logged. The method does not leave early, so the same two responses are
		// set whatever arrives.
		if (options.length > 0) {
			// we assume no options
			logger.info("Inside GAS Configuration callback handler with too many arguments, exiting");
		}
				
		String[] responses = new String[2];		
		responses[0] = "true";
		responses[1] = "external";
		callback.setResponses(responses);
	}
	
	public String getCallbackhandlerName() {
		return this.getClass().getCanonicalName();
	}



}
