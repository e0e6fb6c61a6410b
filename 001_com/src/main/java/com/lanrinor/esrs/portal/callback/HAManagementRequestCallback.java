package com.lanrinor.esrs.portal.callback;

/**
 * Hands an HA management request (serial, model name, XML, file name) to the gateway-cluster handler.
 */
public class HAManagementRequestCallback extends AbstractLanrinorCallback {

	public int getType() {
		return GATEWAY_CLUSTER_TYPE;
	}
}
