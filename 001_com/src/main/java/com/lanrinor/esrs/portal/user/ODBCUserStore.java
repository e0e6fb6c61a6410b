/*
 * Gives an abstract user store that fills in the read, modify and admin store interfaces without
 * holding any user data. Nearly every method logs a warning naming itself and its arguments, then
 * returns an empty list, a fixed value or nothing, so callers get harmless defaults until a
 * subclass overrides the operations it really supports. Lookups report every user and group as
 * primary, echo names back as distinguished names and as full names, and never find members or
 * ancestors. Write operations change nothing, and passwords are logged only as a mask, never as
 * their value.
 */
package com.lanrinor.esrs.portal.user;

import com.lanrinor.common.user.AdminUserStore;
import com.lanrinor.common.user.ModifiableUserStore;
import com.lanrinor.common.user.UserAttribute;
import com.lanrinor.common.user.UserGroupAttribute;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.common.user.UserStoreException;
import com.lanrinor.common.webserver.Authenticator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ODBCUserStore
	implements UserStore, ModifiableUserStore, AdminUserStore {
    
    private static Log logger = LogFactory.getLog(ODBCUserStore.class);

    
    /**
     * Returns the shared immutable empty list for any input, null included; a caller that tries to
     * add to the result gets UnsupportedOperationException.
     */
    public List getPrimaryUsers(List groups) {
	logger.warn("getPrimaryUsers() called from ODBCUserStore stub implementation");
	logger.warn("groups: " + groups);
	return Collections.EMPTY_LIST;
    }

    public List getPrimaryUserGroups(List groups) {
	logger.warn("getPrimaryUserGroups() called from ODBCUserStore stub implementation");
	logger.warn("groups: " + groups);
	return Collections.EMPTY_LIST;
    }

    /**
     * Declares UserStoreException but never throws it; the group name and criteria are only
     * logged.
     */
    public List getUsersDirectlyInGroup(String groupName, String userCriteria)
	    throws UserStoreException {
	logger.warn("getUsersDirectlyInGroup() called from ODBCUserStore stub implementation");
	logger.warn("groupName: " + groupName);
	logger.warn("userCriteria: " + userCriteria);
	return Collections.EMPTY_LIST;
    }

    /**
     * Every group appears to have no ancestors, so walks up the group tree stop at once.
     */
    public List getAncestersForGroup(String groupName)
	    throws UserStoreException {
	logger.warn("getAncestersForGroup() called from ODBCUserStore stub implementation");
	logger.warn("groupName: " + groupName);
	return Collections.EMPTY_LIST;
    }

    public List getAncestersForUser(String userId) throws UserStoreException {
	logger.warn("getAncestersForUser() called from ODBCUserStore stub implementation");
	logger.warn("userId: " + userId);
	return Collections.EMPTY_LIST;
    }

    public List getGroupsForGroup(String groupName)
	    throws UserStoreException {
	logger.warn("getGroupsForGroup() called from ODBCUserStore stub implementation");
	logger.warn("groupName: " + groupName);
	return Collections.EMPTY_LIST;
    }
    
    /**
     * includeParentGroups has no effect: every user appears to belong to no group at all.
     */
    public List getGroupsForUser(String userId, boolean includeParentGroups)
	    throws UserStoreException {
	logger.warn("getGroupsForUser() called from ODBCUserStore stub implementation");
	logger.warn("UserID: " + userId);
	logger.warn("includeParentGroups: " + includeParentGroups);
	return Collections.EMPTY_LIST;
    }

    /**
     * countLimit is never applied because the result is always empty, so zero, negative and
     * positive limits behave alike.
     */
    public List getUsers(String searchCriteria, int countLimit)
	    throws UserStoreException {
	logger.warn("getUsers() called from ODBCUserStore stub implementation");
	logger.warn("searchCriteria: " + searchCriteria);
	logger.warn("countLimit: " + countLimit);
	return Collections.EMPTY_LIST;
    }

    /**
     * Reports attribute editing as allowed, yet changeAttribute and changeAttributes below only
     * log, so edits made through this store are not kept.
     */
    public boolean canEditAttributes() {
	logger.warn("canEditAttributes() called from ODBCUserStore stub implementation");
	return true;
    }

    public boolean canEditGroupAttributes() {
	logger.warn("canEditGroupAttributes() called from ODBCUserStore stub implementation");
	return true;
    }

    /**
     * The empty string is returned as the object class whatever authenticator is passed.
     */
    public String getGroupObjectClass(Authenticator authenticator) {
	logger.warn("getGroupObjectClass() called from ODBCUserStore stub implementation");
	return "";
    }

    public List getGroupDNsForUser(String userId, boolean includeParentGroups)
	    throws UserStoreException {
	logger.warn("getGroupDNsForUser() called from ODBCUserStore stub implementation");
	return Collections.EMPTY_LIST;
    }

    /**
     * Returns twice the current epoch milliseconds, so expiry always lies far ahead: at
     * 1,700,000,000,000 ms it returns 3,400,000,000,000.
     */
    public long getPasswordExpirationTime(String userName) {
	logger.warn("getPasswordExpirationTime() called from ODBCUserStore stub implementation");
	return System.currentTimeMillis() * 2;
    }

    /**
     * Builds a new mutable map holding only FULL_NAME, set to the user id; the requested attribute
     * list is ignored, so every other attribute is absent.
     */
    public Map getUserAttributes(String userId, List attributes) {
	logger.warn("getUserAttributes() called from ODBCUserStore stub implementation");
	Map map = new HashMap();
	map.put(UserAttribute.FULL_NAME, userId);
	return map;
    }

    public List getUserDirectoryNames(String filter, String[] groups) {
	logger.warn("getUserDirectoryNames() called from ODBCUserStore stub implementation");
	return Collections.EMPTY_LIST;
    }

    /**
     * Same pattern as getUserAttributes: only FULL_NAME is present, set to the group name, and the
     * requested attributes are ignored.
     */
    public Map getUserGroupAttributes(String userGroupName, List attributes) {
	logger.warn("getUserGroupAttributes() called from ODBCUserStore stub implementation");
	Map map = new HashMap();
	map.put(UserGroupAttribute.FULL_NAME, userGroupName);
	return map;
    }

    public String getUserObjectClass(Authenticator authenticator) {
	logger.warn("getUserObjectClass() called from ODBCUserStore stub implementation");
	return "";
    }

    /**
     * currentGroups is left exactly as passed in, so a caller collecting results into it gets
     * nothing added.
     */
    public void getGroupsInGroup(String groupName, List currentGroups,
	    boolean includeSubgroups) throws UserStoreException {
	logger.warn("getGroupsInGroup() called from ODBCUserStore stub implementation");
    }

    public void getUsersInGroup(String groupName, String userCriteria,
	    boolean directly) throws UserStoreException {
	logger.warn("getUsersInGroup() called from ODBCUserStore stub implementation");
    }

    /**
     * Both this and isVendorStore answer false, so the store never presents itself as a vendor
     * store.
     */
    public boolean hasVendorStore() {
	logger.warn("hasVendorStore() called from ODBCUserStore stub implementation");
	return false;
    }

    /**
     * Returns nothing and throws nothing, so it never signals that a password is expiring.
     */
    public void isPasswordExpiring(String userName) {
	logger.warn("isPasswordExpiring() called from ODBCUserStore stub implementation");
    }

    /**
     * Any name, including null or one never created, counts as a primary user.
     */
    public boolean isPrimaryUser(String user) {
	logger.warn("isPrimaryUser() called from ODBCUserStore stub implementation");
	return true;
    }

    public boolean isPrimaryUserGroup(String group) {
	logger.warn("isPrimaryUser() called from ODBCUserStore stub implementation");
	return true;
    }
    
    /**
     * The plain name serves as its own distinguished name; getUserDn does the same for users, and
     * null comes back as null.
     */
    public String getGroupDn(String name) {
	return name;
    }

    public String getUserDn(String name) {
	return name;
    }
    
    public boolean isUserValid(String userName, String password)
	    throws UserStoreException {
	// This store holds no passwords, so it vouches for no name and password.
	return false;
    }
    
    
    /**
     * The new password is never written to the log, only a fixed mask.
     */
    public void changePassword(String userName, String password) throws UserStoreException {
	logger.warn("changePassword() called from ODBCUserStore stub implementation");
	logger.warn("userName: " + userName );
	logger.warn("password: ****");
    }

    public void changeAttribute(String userName, UserAttribute userAttribute,
	    Object value) throws UserStoreException {
	logger.warn("changeAttribute() called from ODBCUserStore stub implementation");
	logger.warn("userName: " + userName );
	logger.warn("userAttribute: " + userAttribute);
	logger.warn("value: " + value);
    }

    public void changeAttributes(String userName, Map map)
	    throws UserStoreException {
	logger.warn("changeAttributes() called from ODBCUserStore stub implementation");
	logger.warn("userName: " + userName );
	logger.warn("map: " + map);
    }

    public void createUserGroup(String groupName, String description)
	    throws UserStoreException {
	logger.warn("createUserGroup() called from ODBCUserStore stub implementation");
	logger.warn("groupName: " + groupName );
	logger.warn("description: " + description);
    }

    /**
     * The parent name is only logged; no group or parent link is created.
     */
    public void createUserGroup(String groupName, String description, String parentName)
	    throws UserStoreException {
	logger.warn("createUserGroup() called from ODBCUserStore stub implementation");
	logger.warn("groupName: " + groupName );
	logger.warn("description: " + description);
	logger.warn("parentName: " + parentName);
    }

    public void deleteUserGroup(String groupName) throws UserStoreException {
	logger.warn("deleteUserGroup() called from ODBCUserStore stub implementation");
	logger.warn("groupName: " + groupName );
    }

    public void changeUserGroupAttribute(String groupName,
	    UserGroupAttribute userGroupAttribute, Object value)
	    throws UserStoreException {
	logger.warn("changeUserGroupAttribute() called from ODBCUserStore stub implementation");
	logger.warn("groupName: " + groupName );
	logger.warn("userGroupAttribute: " + userGroupAttribute);
	logger.warn("value: " + value);

    }

    public void changeUserGroupAttributes(String groupName, Map map)
	    throws UserStoreException {
	logger.warn("changeUserGroupAttributes() called from ODBCUserStore stub implementation");
	logger.warn("groupName: " + groupName );
	logger.warn("map: " + map);
    }

    /**
     * The first two createUser overloads take the password before the full name; the third below
     * takes the full name first, so arguments must follow each signature's own order.
     */
    public void createUser(String userName, String password, String fullName,
	    String[] groups) throws UserStoreException {
	logger.warn("createUser() called from ODBCUserStore stub implementation");
	logger.warn("userName: " + userName );
	logger.warn("password: ****");
	logger.warn("fullName: " + fullName);
	logger.warn("groups: " + groups);
    }

    public void createUser(String userName, String password, String fullName,
	    Map map, String[] groups) throws UserStoreException {
	logger.warn("createUser() called from ODBCUserStore stub implementation");
	logger.warn("userName: " + userName );
	logger.warn("password: ****");
	logger.warn("fullName: " + fullName);
	logger.warn("map: " + map);
	logger.warn("groups: " + groups);
    }

    /**
     * passwordExpired is only logged; nothing about expiry is recorded for the user.
     */
    public void createUser(String userName, String fullName, String password,
	    Map map, String[] groups, boolean passwordExpired) throws UserStoreException {
	logger.warn("createUser() called from ODBCUserStore stub implementation");
	logger.warn("userName: " + userName );
	logger.warn("fullName: " + fullName);
	logger.warn("password: ****");
	logger.warn("map: " + map);
	logger.warn("groups: " + groups);
	logger.warn("passwordExpired: " + passwordExpired);
    }

    public void deleteUser(String userName) throws UserStoreException {
	logger.warn("deleteUser() called from ODBCUserStore stub implementation");
	logger.warn("userName: " + userName );
    }

    /**
     * The membership methods from here on change nothing; they only log the collections and names
     * they receive.
     */
    public void addGroupsToGroup(Collection groups, String groupName)
	    throws UserStoreException {
	logger.warn("addGroupsToGroup() called from ODBCUserStore stub implementation");
	logger.warn("groups: " + groups );
	logger.warn("groupName: " + groupName);
    }

    public void removeGroupsFromGroup(Collection groups, String groupName)
	    throws UserStoreException {
	logger.warn("removeGroupsFromGroup() called from ODBCUserStore stub implementation");
	logger.warn("groups: " + groups );
	logger.warn("groupName: " + groupName);
    }

    public void addUsersToGroup(Collection users, String groupName)
	    throws UserStoreException {
	logger.warn("addUsersToGroup() called from ODBCUserStore stub implementation");
	logger.warn("users: " + users );
	logger.warn("groupName: " + groupName);
    }

    public void removeUsersFromGroup(Collection users, String groupName)
	    throws UserStoreException {
	logger.warn("removeUsersFromGroup() called from ODBCUserStore stub implementation");
	logger.warn("users: " + users );
	logger.warn("groupName: " + groupName);
    }

    public void addUserToGroups(String userName, Collection groups)
	    throws UserStoreException {
	logger.warn("addUserToGroups() called from ODBCUserStore stub implementation");
	logger.warn("groups: " + groups );
	logger.warn("userName: " + userName);
    }

    public void removeUserFromGroups(String userName, Collection groups)
	    throws UserStoreException {
	logger.warn("removeUserFromGroups() called from ODBCUserStore stub implementation");
	logger.warn("groups: " + groups );
	logger.warn("userName: " + userName);
    }

    /**
     * Unlike the three-argument overload above, this one logs nothing and leaves groups unchanged.
     */
    public void getGroupsInGroup(String groupName, String groupCriteria,
	    List groups, boolean directly) throws UserStoreException {

    }

    public void getUsersInGroup(String groupName, String userCriteria,
	    List users, boolean directly) throws UserStoreException {

    }

    public boolean isVendorStore() {
	return false;
    }
}
