// Stand-in for the device-management platform's interface of the same name: who is acting (a user or
// the system) and the limits that go with it.
package com.lanrinor.drm.user;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.services.users.User;

public interface Context {

    /** The acting user; null for a system context. */
    User getUser();

    /** The acting user's id; EMPTY_IDENTIFIER for a system context. */
    Identifier getUserId();

    String getUserName();

    SystemContext getSystemContext();

    /** Row limit for searches and lists. */
    int getMaxRows();

    /** The same context with another row limit. */
    Context createNewMaxRows(int maxRows);

    /** The URI of the request this context serves, or null. */
    String getRequestURI();
}
