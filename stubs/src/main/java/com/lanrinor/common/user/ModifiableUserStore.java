// Stand-in for the device-management platform's interface of the same name: a user store whose users'
// attributes and passwords can be changed.
package com.lanrinor.common.user;

import java.util.Map;

public interface ModifiableUserStore extends UserStore {

    void changeAttributes(String userName, Map attributes) throws UserStoreException;

    void changePassword(String userName, String password) throws UserStoreException;
}
