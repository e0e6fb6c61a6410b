/*
 * Contract for a request passed to a handler. A type code selects the kind of request, options
 * carry inputs in, and responses carry results back. OK and FAIL are predefined answer strings.
 */
package com.lanrinor.esrs.portal.callback;

public interface LanrinorCallback {
	
	public static final int USERNAME_TYPE = 0;
	public static final int DEVICE_TYPE = 1;
	public static final int WEBSERVICES_PASSWORD_TYPE = 2;
	public static final int MODELNAME_TRANSLATION_PASSWORD_TYPE = 3;
	public static final int REGISTRATION_TYPE = 4;
	public static final int GATEWAY_CLUSTER_TYPE = 5;
	public static final int GAS_CONFIGURATION_TYPE = 6;

	
	public static final String RESPONSE_OK = "OK";
	public static final String RESPONSE_FAIL = "FAIL";
			
	public int getType();

	public void setOptions(String[] options);
	public String[] getOptions();
	
	public void setResponses(String[] messages);
	public String[] getResponses();
}
