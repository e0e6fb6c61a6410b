package com.emc.esrs.portal.callback;

import com.lanrinor.esrs.portal.callback.LanrinorCallback;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Callback handler allows Apps to configure their own framework for determining web services credentials.
 * 
 */
public class WebServicesCallbackHandler implements LanrinorCallbackHandler {

	/**
	 * Callback for ServiceLink webservices provides an optional integration
	 * point for providing username/password credentials.
	 * 
	 * @param callback the instance being handled. Never null.
	 */	
	public void handle(LanrinorCallback callback) {
		// Used for testing
		String[] resp = callback.getResponses();		
		logger.info("Found username in WS callback: " + resp[0]);
		logger.info("Found password in WS callback: " + (resp[1] == null ? "none" : "****"));
		
		String[] results = new String[2];		
		if (validateInputs(callback)) {						
			results[0] = "OK";			
			
		} else {
			results[0] = "FAIL";						
		}
		callback.setResponses(results);
	}

	private boolean validateInputs(LanrinorCallback callback) {
		if (callback==null || callback.getType() != LanrinorCallback.WEBSERVICES_PASSWORD_TYPE) {
			logger.error("Callback failed, incorrect or null handler class provided");
			return false;
		} else {
			String[] options = callback.getOptions();
			if (options.length==2) {
				return true;
			} else {
				logger.error("Incorrect # of options received in Callback: " + options.length);					
			}
		}
		return false;
	}
	
	/**
	 * Returns the fully qualified name of the implementation class
	 * 
	 * @return Returns the name of this callbackHandler
	 */
	public String getCallbackhandlerName() {		
		return this.getClass().getCanonicalName();
	}
	
	/**
	 * Instance for logging calls to LanrinorCallbackHandler.
	 */
	private static Log logger = LogFactory.getLog(WebServicesCallbackHandler.class);

}
