/*
 * Static helpers for session filters: a fixed error page path, and assigning a user to the groups
 * named in a comma-separated configuration property. addUserToGroups chains loadDefaultGroupNames
 * into populateGroupCollection, which looks up each name and keeps only the groups found, then
 * stores them against the user found by name. No state is kept between calls; the configuration
 * and the managers are fetched again on each call.
 */
package com.emc.esrs.portal.filter;

import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.services.usergroups.UserGroup;
import com.lanrinor.drm.services.usergroups.UserGroupManager;
import com.lanrinor.drm.services.users.User;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.user.AbstractContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Utilities class containing useful methods for Lanrinor Session-based filters
 * 
 */
public class FilterUtils {
	
	/**
	 * Default filter error URL.
	 */
	public static final String ERROR_URL = "/esrs/error.jsp";

	/**
	 * Default device parameter name.
	 */
	public static final String DEVICE_ID_PARAM = "device_id";

	/**
	 * Default group names property.
	 */
	public static final String DEFEAULT_GROUP_PROPERTY = "com.lanrinor.esrs.portal.callback.groups";
	
	/**
	 * 
	 * @return the filter error URL; code and message are not used
	 */
	public static String getErrorURL(String errorCode, String errorMessage) {
		// Both arguments are ignored, so every caller gets the same path.
		return ERROR_URL;
	}
	
	public static String getErrorURL(String errorMessage) {
		// The code "0" has no effect, since the two-argument form ignores it.
		return FilterUtils.getErrorURL("0",errorMessage);
	}
	
	public static String[] loadDefaultGroupNames() {
		// When the property is unset, the default is the key string itself, which has no comma and
		// so yields one name.
		String groupString = getEConfig().getStringProperty(DEFEAULT_GROUP_PROPERTY,DEFEAULT_GROUP_PROPERTY);
		String[] groupNames = new String[0];
		// A null or empty value leaves zero names. "a,b" gives ["a","b"]; spaces are not trimmed,
		// so "a, b" gives " b".
		if (groupString != null && !groupString.equals("")){
			groupNames = groupString.split(",");		
		}
		
		return groupNames;
	}
	
	public static void addUserToGroups(String username) {
		UserManager uMan = UserManager.getInstance(AbstractContext.getContext());

		// The group names are read from configuration again on each call.
		uMan.storeUserGroupAssignments(FilterUtils.getUserByName(username), populateGroupCollection(loadDefaultGroupNames()));
		
	}
	
	public static User getUserByName(String username) {
		UserManager uMan = UserManager.getInstance(AbstractContext.getContext());
		return uMan.findUser(username);		
	}
	
	public static List populateGroupCollection(String[] groupNames) {
		ArrayList groupList = new ArrayList();
		UserGroupManager groupManager = UserGroupManager.getInstance(AbstractContext.getContext());
		UserGroup tempGroup = null;
		for (String group : groupNames) {
			tempGroup = groupManager.findUserGroup(group);
			// Names with no matching group are skipped silently, so the result can be shorter than
			// the input, or empty.
			if (tempGroup!=null) {
				groupList.add(tempGroup);
			}
		}
		return groupList;
	}
	
		
	private static EConfig getEConfig() {
		return EConfigFactory.getSingleton();
	}	
	
	
	/**
	 * Instance for logging calls to Filter.
	 */
	private static Log logger = LogFactory.getLog(FilterUtils.class);
}
