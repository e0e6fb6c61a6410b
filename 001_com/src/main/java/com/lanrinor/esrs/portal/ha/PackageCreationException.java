package com.lanrinor.esrs.portal.ha;

/**
 * You should wrap exceptions thrown by this API in a PackageCreationException object.
 */
public class PackageCreationException extends Exception {
	
	/**
	 * Message-only form, used when there is no underlying cause, such as a rejected folder name.
	 */
	public PackageCreationException (String message) {
		super(message);
	}
	
	public PackageCreationException (String message, Throwable cause) {
		super(message, cause);
	}
	
	public PackageCreationException(Throwable cause) {
		super(cause);
	}
}
