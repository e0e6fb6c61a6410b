/*
 * Common contract for SDK exceptions that report a numeric error code.
 */
package com.lanrinor.esrs.portal;

public interface LanrinorSDKException {
	int getCode();
}
