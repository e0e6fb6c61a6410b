/*
 * Contract for pluggable handlers, created reflectively by LanrinorCallbackManager.
 */
package com.lanrinor.esrs.portal.callback;

public interface LanrinorCallbackHandler {
	
	public void handle(LanrinorCallback callback) throws LanrinorCallbackException;
	public String getCallbackhandlerName();
	
}
