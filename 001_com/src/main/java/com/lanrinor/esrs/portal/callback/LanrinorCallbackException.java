/*
 * Checked exception that carries only a numeric code. Codes 500 to 502 are raised by
 * LanrinorCallbackManager when a handler class cannot be loaded, built or accessed.
 */
package com.lanrinor.esrs.portal.callback;

import com.lanrinor.esrs.portal.LanrinorSDKException;

public class LanrinorCallbackException extends Exception implements LanrinorSDKException {
	
	public static final int CLASS_NOT_FOUND = 500;
	public static final int CLASS_NOT_INSTANTIATED = 501;
	public static final int CLASS_NOT_ACCESSIBLE = 502;
	public static final int INVALID_NUMBER_OF_ARGUMENTS = 600;
	public static final int DEVICE_NOT_FOUND = 601;
	public static final int MODEL_NOT_FOUND = 602;
	public static final int REMOTE_APPLICATION_NOT_FOUND = 603;
	
	/**
	 * The single constructor always overwrites -1. It sets no message, so getMessage returns null.
	 */
	private int code = -1;
	
	public LanrinorCallbackException(int errorCode) {
		this.code = errorCode;
	}
	
	public int getCode() {
		return code;
	}

}
