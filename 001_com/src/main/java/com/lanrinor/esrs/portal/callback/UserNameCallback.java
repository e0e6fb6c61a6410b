package com.lanrinor.esrs.portal.callback;

/**
 * Asks the user-name handler for the current user's name.
 */
public class UserNameCallback extends AbstractLanrinorCallback {

	public int getType() {
		return USERNAME_TYPE;
	}
}
