package com.emc.esrs.portal.remote;

import com.lanrinor.esrs.portal.remote.RemoteSessionFilter;

public class DefaultRemoteApplicationFilter implements RemoteSessionFilter {

	/**
	 * This method generates the link url for the given device and application
	 */
	public String getApplicationLinkUrl(long deviceId, long applicationId) {
		// Both ids are longs, so concatenating them needs no URL encoding. The query keys mix
		// styles, device_id and applicationId.
		return "/this/is/your/path?device_id=" + deviceId + "&applicationId=" + applicationId;
	}

	/**
	 * This method returns the names of the applications the user may access.
	 * The result is currently a fixed list, independent of the arguments.
	 */
	public String[] checkApplicationAccess(long userId, String[] applicationNames) {
		return new String[] {"AppOne", "AppThree"};
	}


}
