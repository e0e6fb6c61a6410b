package com.lanrinor.esrs.portal.callback;

/**
 * Asks the device-access handler whether a user may reach a device; options are the user name and the device id.
 */
public class DeviceAccessCallback extends AbstractLanrinorCallback {

	public int getType() {
		return DEVICE_TYPE;
	}
}
