/*
 * Default model-name translation handler. It performs no translation: it logs the first two
 * options, when present, and echoes the whole options array back as the responses.
 */
package com.lanrinor.esrs.portal.callback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultModelNameTranslationCallbackHandler implements LanrinorCallbackHandler {

	private static Log logger = LogFactory.getLog(DefaultModelNameTranslationCallbackHandler.class);
	
	
	public void handle(LanrinorCallback callback) {
		String options[] = callback.getOptions();
		logger.info("Found options of size: " + options.length);
		
		if (options.length > 0) {
			logger.info("Inside modelname callback handler with modelname: " + options[0]);
		} 
		
		if (options.length > 1) {
			logger.info("Inside modelname callback handler with serial: " + options[1]);
		}
				
		// Echoing means the caller gets back its own model name and serial. An empty options array
		// yields an empty response array.
		callback.setResponses(options);
	}

	public String getCallbackhandlerName() {
		return this.getClass().getCanonicalName();
	}
}
