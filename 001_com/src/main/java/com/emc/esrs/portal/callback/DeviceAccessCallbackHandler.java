package com.emc.esrs.portal.callback;

import com.lanrinor.esrs.portal.callback.LanrinorCallback;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackHandler;
import com.lanrinor.esrs.portal.callback.DeviceAccessCallback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Callback handler allows Apps to configure their own framework for determining device access
 * 
 */
public class DeviceAccessCallbackHandler implements LanrinorCallbackHandler {
	
	/**
	 * Handle the DeviceAccessCallback.  This default implementation answers "OK"
	 * when the callback is a DeviceAccessCallback carrying exactly two options
	 * (username and device id), otherwise "FAIL".
	 * 
	 * @param callback the instance being handled. Never null.
	 */
	public void handle(LanrinorCallback callback) {
		String[] results = new String[1];		
		if (validateInputs(callback)) {			
			results[0] = "OK";			
			
		} else {
			results[0] = "FAIL";						
		}
		callback.setResponses(results);
	}
	
	private boolean validateInputs(LanrinorCallback callback) {
		if (callback==null || !(callback instanceof DeviceAccessCallback)) {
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
	
	private static Log logger = LogFactory.getLog(DeviceAccessCallbackHandler.class);
}
