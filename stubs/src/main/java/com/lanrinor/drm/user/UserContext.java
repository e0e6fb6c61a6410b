// Stand-in for the device-management platform's class of the same name: the context of a logged-in
// user; building one logs the user in (first login creates the user's row), and the web tier keeps it
// in the HTTP session.
package com.lanrinor.drm.user;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.services.users.User;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.services.users.UserNotFoundException;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UserContext extends AbstractContext {

    private static final String SESSION_KEY = UserContext.class.getName();

    private final SystemContext systemContext;
    private final User user;
    private Locale userLocale;
    private Identifier caseId = Identifier.EMPTY_IDENTIFIER;
    private String requestURI;

    /** Logs the user in; an unknown or inactive user gives UserNotFoundException. */
    public UserContext(String userName, SystemContext systemContext) throws UserNotFoundException {
        this.systemContext = systemContext;
        this.user = UserManager.getInstance(systemContext).loginUser(userName);
    }

    private UserContext(UserContext other, int maxRows) {
        super(maxRows);
        this.systemContext = other.systemContext;
        this.user = other.user;
        this.userLocale = other.userLocale;
        this.caseId = other.caseId;
        this.requestURI = other.requestURI;
    }

    /** The context kept in the request's session, or null; it takes note of the request's URI. */
    public static UserContext getContext(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        UserContext context = session == null ? null : (UserContext) session.getAttribute(SESSION_KEY);
        if (context != null) {
            context.requestURI = request.getRequestURI();
        }
        return context;
    }

    public static void setContext(HttpServletRequest request, UserContext context) {
        context.requestURI = request.getRequestURI();
        request.getSession().setAttribute(SESSION_KEY, context);
    }

    public static void removeContext(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.removeAttribute(SESSION_KEY);
        }
    }

    public User getUser() {
        return user;
    }

    public Identifier getUserId() {
        return user.getId();
    }

    public String getUserName() {
        return user.getUserName();
    }

    public SystemContext getSystemContext() {
        return systemContext;
    }

    public Context createNewMaxRows(int maxRows) {
        return new UserContext(this, maxRows);
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setUserLocale(Locale userLocale) {
        this.userLocale = userLocale;
    }

    public void setCaseId(Identifier caseId) {
        this.caseId = caseId == null ? Identifier.EMPTY_IDENTIFIER : caseId;
    }

    public boolean equals(Object other) {
        return other instanceof UserContext && ((UserContext) other).user.getId().equals(user.getId())
            && ((UserContext) other).getMaxRows() == getMaxRows();
    }

    public int hashCode() {
        return user.getId().hashCode() * 31 + getMaxRows();
    }

    public String toString() {
        return "UserContext[" + user.getUserName() + ", id=" + user.getId() + "]";
    }
}
