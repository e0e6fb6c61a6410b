package com.lanrinor.esrs.portal.ha;

/**
 * Names a device to deploy a sync package to: its serial number and the name of its model.
 */
public class DeviceIdentification {

	private final String serialNumber;
	private final String modelNumber;

	public DeviceIdentification(String serialNumber, String modelNumber) {
		this.serialNumber = serialNumber;
		this.modelNumber = modelNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getModelNumber() {
		return modelNumber;
	}
}
