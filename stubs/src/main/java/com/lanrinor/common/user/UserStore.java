// Stand-in for the device-management platform's interface of the same name: read access to a directory
// of users, groups and their attributes.
package com.lanrinor.common.user;

import java.util.List;
import java.util.Map;

public interface UserStore {

    /** Returns normally unless the user's password has expired. */
    void isPasswordExpiring(String userName) throws PasswordExpirationException;

    boolean isUserBelongToGroup(String userName, String groupName, boolean includeParentGroups);

    boolean isUserInGroup(String userName, String groupName);

    /** The names of the group's members, as a new mutable list. */
    List getUsersInGroup(String groupName);

    /** Adds to users the names of the group's members that match the filter (null: all). */
    void getUsersInGroup(String groupName, String userCriteria, List users, boolean directly);

    /** The group and the groups below it. */
    List getGroupDescendants(String groupName);

    boolean isPrimaryUserGroup(String groupName);

    boolean isVendorStore();

    boolean hasVendorStore();

    /** The user's attributes keyed by UserAttribute; empty when the user is unknown. */
    Map getUserAttributes(String userName, List attributes);

    /** The names of the members of any of the groups that match the filter (null: all). */
    List getUserDirectoryNames(String filter, String[] groups);

    String getUserDn(String userName);
}
