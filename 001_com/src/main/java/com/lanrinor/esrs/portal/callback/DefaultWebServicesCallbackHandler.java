/*
 * Default web-services password handler. It logs the user name from the first option, masks the
 * second, and answers OK without checking the credentials.
 */
package com.lanrinor.esrs.portal.callback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultWebServicesCallbackHandler implements LanrinorCallbackHandler {
	
	private static Log logger = LogFactory.getLog(DefaultWebServicesCallbackHandler.class);
	
	
	public void handle(LanrinorCallback callback) {
		String options[] = callback.getOptions();
		logger.info("Found options of size: " + options.length);
		
		if (options.length > 0) {
			logger.info("Inside PW callback handler with user: " + options[0]);
		} 
		
		if (options.length > 1) {
			// The password value itself is never written to the log; only the mask is.
			logger.info("Inside PW callback handler with pass: ****");
		}
				
		String[] responses = new String[1];		
		responses[0] = LanrinorCallback.RESPONSE_OK;
		callback.setResponses(responses);
	}

	public String getCallbackhandlerName() {
		return this.getClass().getCanonicalName();
	}

}
