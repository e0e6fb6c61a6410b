/*
 * Checked exception that carries an integer code taken from the constants below, which are grouped
 * by hundreds. The 1xx codes are lookups that found nothing, 2xx are invalid input, 3xx are
 * wrapped runtime exceptions, and 400 and 501-502 are other failures. Callers tell cases apart
 * with getCode, and the two-argument constructor keeps the underlying exception as the cause.
 */
package com.lanrinor.esrs.sdk;

import com.lanrinor.esrs.portal.LanrinorSDKException;

public class LanrinorSDKManagerException extends Exception implements LanrinorSDKException{
	// Object Finders
	public static final int USER_NOT_FOUND = 100;
	public static final int GATEWAY_NOT_FOUND = 101;
	public static final int DEVICE_NOT_FOUND = 102;
	public static final int MODEL_NOT_FOUND = 103;
	public static final int DATAITEM_NOT_FOUND = 104;
	
	// Invalid Data
	public static final int INVALID_SESSION = 200;
	public static final int INVALID_IDENTIFIER = 201;
	public static final int INVALID_DEVICE = 202;
	public static final int INVALID_LIST = 203;
	public static final int INVALID_STRING = 204;
	public static final int INVALID_MODEL = 205;
	public static final int INVALID_INTERFACE = 206;
	public static final int INVALID_DATAITEM = 207;
	public static final int INVALID_ALARM = 208;
	public static final int INVALID_NOTIFICATION_NAME = 209;   
	
	// Exceptions
	public static final int NULL_POINTER_EXCEPTION = 300;
	public static final int CLASS_CAST_EXCEPTION = 301;
	public static final int UNKNOWN_EXCEPTION = 302;
	
	// Other
	public static final int DEVICE_NOT_GATEWAY = 400;
	public static final int INVALID_REMOTE_SESSION = 501;
	public static final int REMOTE_SERVERS_UNAVAILABLE = 502;

	/**
	 * The -1 is only a field default, because both constructors overwrite it. Any code the caller
	 * passes is kept as given, even one not among the constants.
	 */
	private int code = -1;
	public int getCode() {
		return code;
	}

	public LanrinorSDKManagerException(int code) {
		super();
		this.code = code;
	}

	public LanrinorSDKManagerException(int code, Exception exception) {
		super(exception);
		this.code = code;
	}
}
