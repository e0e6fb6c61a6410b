// Stand-in for the device-management platform's interface of the same name: a user store in which
// accounts and group memberships can be created and removed.
package com.lanrinor.common.user;

import java.util.Collection;
import java.util.Map;

public interface AdminUserStore extends ModifiableUserStore {

    void createUser(String userName, String fullName, String password, Map attributes, String[] groups,
                    boolean passwordExpired) throws UserStoreException;

    void deleteUser(String userName) throws UserStoreException;

    void addUserToGroups(String userName, Collection groupNames) throws UserStoreException;

    void removeUserFromGroups(String userName, Collection groupNames) throws UserStoreException;
}
