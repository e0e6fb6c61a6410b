// Stand-in for the device-management platform's class of the same name: the contacts registry; no contacts
// are stored here, so the list is empty.
package com.lanrinor.drm.services.contact;

import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {

    private static final ContactManager INSTANCE = new ContactManager();

    public static ContactManager getInstance(Context context) {
        return INSTANCE;
    }

    public List getAllContacts() {
        return new ArrayList();
    }
}
