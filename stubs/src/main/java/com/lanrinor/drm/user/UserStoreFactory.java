// Stand-in for the device-management platform's class of the same name: hands out the server's user
// store, an in-memory directory seeded from the realm file named by the settings.
package com.lanrinor.drm.user;

import com.lanrinor.common.user.AbstractUserStore;
import com.lanrinor.common.user.AdminUserStore;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.drm.config.EConfigFactory;

public class UserStoreFactory {

    /** Settings key: path of the realm file that seeds the user store. */
    public static final String USER_STORE_FILE = "com.lanrinor.drm.userstore.file";

    private static UserStoreFactory singleton;

    private AbstractUserStore userStore;

    public static synchronized UserStoreFactory getSingleton() {
        if (singleton == null) {
            UserStoreFactory factory = new UserStoreFactory();
            factory.initialize();
            singleton = factory;
        }
        return singleton;
    }

    /** Loads the user store from the realm file. */
    public void initialize() throws UserStoreFactoryException {
        String file = EConfigFactory.getSingleton().getStringProperty(USER_STORE_FILE, null);
        userStore = new AbstractUserStore(file, false) {
        };
    }

    public UserStore getUserStore() {
        return userStore;
    }

    /** The store through which the context may create and change accounts. */
    public AdminUserStore getAdminUserStore(Context context) throws UserStoreFactoryException {
        if (userStore == null) {
            throw new UserStoreFactoryException("The user store is not initialized");
        }
        return userStore;
    }
}
