package com.lanrinor.esrs.portal.callback;

/**
 * Asks the GAS configuration handler for the secure flag and the external/internal host choice.
 */
public class GASConfigurationCallback extends AbstractLanrinorCallback {

	public int getType() {
		return GAS_CONFIGURATION_TYPE;
	}
}
