// Stand-in for the device-management platform's class of the same name: the users a search found.
package com.lanrinor.drm.services.users;

import java.util.ArrayList;
import java.util.List;

public class UserList extends ArrayList {

    public UserList(List users) {
        super(users);
    }
}
