/*
 * Drives the web tier through real HTTP requests to the embedded server. Each request names its
 * user in a header, which the login filter turns into the remote user. InitializationFilter then
 * creates or stamps that user and fills the session, and the mappings built in start decide
 * access. Accounts are made in the user store under a per-run name prefix. Results are read back
 * from the user and group tables, the audit messages, and the page text or redirect target. One
 * mapping starts a second user's request while its own check runs, to show that the checks of
 * concurrent requests stay apart.
 */
package com.lanrinor.drm.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.drm.audit.AuditMessage;
import com.lanrinor.drm.audit.Auditor;
import com.lanrinor.drm.license.Component;
import com.lanrinor.drm.security.Privilege;
import com.lanrinor.drm.services.users.Preferences;
import com.lanrinor.drm.services.users.PreferencesManager;
import com.lanrinor.drm.services.users.User;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.SystemContextImpl;
import com.lanrinor.drm.user.UserStoreFactory;
import com.lanrinor.drm.webapp.security.page.AccessMapping;
import com.lanrinor.drm.webapp.security.page.AccessMappings;
import com.lanrinor.drm.webapp.security.page.Path;
import com.lanrinor.drm.webapp.security.page.UriSecurityProcessor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.core.Config;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web tier on an embedded Jetty at /drm: the container's login (a filter setting the remote user),
 * InitializationFilter, then the platform's request processor on /actions/* and /admin/* (page security
 * through UriSecurityProcessor) and a page on /home/* that shows what the filter set up.
 */
public class InitializationFilterTest {

    /**
     * The current time in base 36 makes account names new for each run, so the first-login tests
     * always meet users the server has not created yet.
     */
    private static final String P = "i8w" + Long.toString(System.currentTimeMillis(), 36);
    private static final String DENIED = "/drm/home/page_access_denied.jsp";
    /**
     * Page mappings shared by the processor servlet; requests that fail a check are sent to DENIED
     * unless the mapping names its own page.
     */
    private static final AccessMappings MAPPINGS = new AccessMappings(DENIED);
    /** A user and page to ask for while the admin pages' mapping is being checked, and the request's thread. */
    private static final AtomicReference<String[]> DURING_CHECK = new AtomicReference<String[]>();
    /**
     * Set by the second request's thread: its page text, its redirect target, or the IOException's
     * text.
     */
    private static final AtomicReference<String> DURING_CHECK_ANSWER = new AtomicReference<String>();
    private static final AtomicReference<Thread> DURING_CHECK_THREAD = new AtomicReference<Thread>();
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        List admin = Collections.singletonList(Privilege.VIEW_ADMIN_PORTAL);
        // Both the admin pages and the service pages require the admin portal privilege.
        MAPPINGS.addAccessMapping(new Path("/admin/*"), new AccessMapping(null, admin, false, DENIED));
        MAPPINGS.addAccessMapping(new Path("/actions/service/*"), new AccessMapping(null, admin, false, DENIED));
        MAPPINGS.addAccessMapping(new Path("/actions/admin/*"), new AccessMapping(null, admin, false, DENIED) {
            public List getRequiredComponents() {
                final String[] other = DURING_CHECK.getAndSet(null);
                if (other != null) {
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                DURING_CHECK_ANSWER.set(get(other[0], other[1]));
                            } catch (IOException e) {
                                DURING_CHECK_ANSWER.set(e.toString());
                            }
                        }
                    };
                    DURING_CHECK_THREAD.set(thread);
                    thread.start();
                    try {
                        thread.join(2000);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getRequiredComponents();
            }
        });
        // The flag is set and no privileges are named, which the test expects to let an
        // administrator through.
        MAPPINGS.addAccessMapping(new Path("/actions/tools/*"), new AccessMapping(null, null, true, DENIED) {
            public List getRequiredPrivileges() {
                return null;
            }
        });
        // Needs the reports component and sends unlicensed users to their own page. The tests
        // expect an operator to land there, so that component is unlicensed in the test set-up.
        MAPPINGS.addAccessMapping(new Path("/actions/reports/*"),
            new AccessMapping(Collections.singletonList(new Component("reports")), null, false, "/drm/home/unlicensed.jsp"));
        // The wildcard path, with a tab=1 parameter, reuses the reports mapping, so it would send
        // users to the unlicensed page if it were checked as a page with parameters.
        Path tab = new Path("/*");
        tab.addRequestParameter("tab", "1");
        MAPPINGS.addAccessMapping(tab, MAPPINGS.getAccessMapping(new Path("/actions/reports/*")));
        // Sessions must be on, because the home page and the shared-session test rely on
        // req.getSession and the session cookie.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/drm");
        // Filters run in the order they are added, so the remote user is already set when
        // InitializationFilter runs.
        context.addFilter(new FilterHolder(new ContainerLogin()), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(InitializationFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        // When access is refused, the servlet hands over to the error page. The tests read that
        // page as the Location of a 302 answer.
        ServletHolder processor = new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                if (!UriSecurityProcessor.checkUriAccess(req, MAPPINGS)) {
                    UriSecurityProcessor.forwardToErrorPage(req, res, MAPPINGS);
                } else {
                    res.getWriter().print("allowed");
                }
            }
        });
        context.addServlet(processor, "/actions/*");
        context.addServlet(processor, "/admin/*");
        context.addServlet(processor, "/");
        // The home page prints the context's user name, the locale, the time-zone id, the
        // session's long-table.key, and whether the report map and passport attributes are
        // present. The tests expect all of these to have been set by the filter.
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                HttpSession session = req.getSession();
                res.getWriter().print(AbstractContext.getContext().getUserName() + " " + Config.get(session, Config.FMT_LOCALE)
                    + " " + ((java.util.TimeZone) Config.get(session, Config.FMT_TIME_ZONE)).getID() + " "
                    + session.getAttribute("long-table.key") + " " + (session.getAttribute("application_report_map") != null)
                    + " " + (session.getAttribute("CognosPassport") != null));
            }
        }), "/home/*");
        // Port 0 lets the system pick a free port; get reads the bound port from the first
        // connector.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(context);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void firstLoginCreatesTheUserAndLaterLoginsStampIt() throws Exception {
        // The first request carries an encoded angle bracket and is sent to the error page before
        // any user is created.
        String name = account("u", "drm-users", "operators");
        assertTrue(get(name, "/drm/home/x?q=%3Cb%3E").endsWith("/drm/home/error.jsp?errorCode=98734552"));
        UserManager users = UserManager.getInstance(SystemContextImpl.getContext());
        assertNull(users.findUser(name));

        assertTrue(get(name, "/drm/home/x").startsWith(name + " "));
        User user = users.findUser(name);
        long first = (Long) column("SELECT last_logon_date FROM users WHERE user_id = ?", user).get(0);
        long operators = com.lanrinor.drm.services.usergroups.UserGroupManager.getInstance(SystemContextImpl.getContext())
            .findUserGroup("operators").getId().getValue();
        // Of the account's two groups, only operators ends up in the user's group rows.
        assertEquals(Arrays.asList(operators), column("SELECT user_group_id FROM user_to_usergroup WHERE user_id = ?", user));

        // Stored preferences show up in the session on the next login: the locale, time zone and
        // table size 50 appear on the page.
        PreferencesManager.getInstance(SystemContextImpl.getContext()).storePreferences(user,
            new Preferences("fr_FR", "Asia/Tokyo", 50, 10));
        long before = System.currentTimeMillis();
        assertEquals(name + " fr_FR Asia/Tokyo 50 true true", get(name, "/drm/home/y"));
        long later = (Long) column("SELECT last_logon_date FROM users WHERE user_id = ?", user).get(0);
        // Compared with the time taken before the request, so a stamp left over from the first
        // login would fail.
        assertTrue(later >= before && later >= first);
    }

    @Test
    public void aUserOutsideTheServersGroupIsAuditedAndSentToTheLoginError() throws Exception {
        // The account is not in drm-users, so login fails. No user is made, and a failed-login
        // audit message names the account.
        String name = account("out", "field-service");
        assertTrue(get(name, "/drm/home/x").endsWith("/drm/home/login_error.jsp"));
        assertNull(UserManager.getInstance(SystemContextImpl.getContext()).findUser(name));
        boolean audited = false;
        for (AuditMessage message : Auditor.getAuditedMessages()) {
            audited |= message.getClass().getSimpleName().equals("FailedLoginAuditMessage")
                && Arrays.asList(message.getArguments()).contains(name);
        }
        assertTrue(audited);
    }

    @Test
    public void pagesNeedTheirPrivilegesAndLicensedComponents() throws Exception {
        // Operators hold the admin portal privilege and field-service does not, so only the first
        // of these two reaches the admin page.
        assertEquals("allowed", get(account("op", "drm-users", "operators"), "/drm/admin/users"));
        assertTrue(get(account("fs", "drm-users", "field-service"), "/drm/admin/users").endsWith(DENIED));
        assertTrue(get(account("lic", "drm-users", "operators"), "/drm/actions/reports/run").endsWith("/drm/home/unlicensed.jsp"));
        // The dashboard privilege opens the service pages to a group that lacks the mapping's privilege.
        assertEquals("allowed", get(account("dash", "drm-users", "field-service"), "/drm/actions/service/device/view"));
        // The base path is checked as the wildcard only, not again as a page with its parameters.
        assertEquals("allowed", get(account("base", "drm-users", "operators"), "/drm/*?tab=1"));
    }

    @Test
    public void lowerCaseEncodedAngleBracketsAreRefused() throws Exception {
        // Refusal does not depend on the case of the hex digits.
        assertTrue(get(account("lc", "drm-users", "operators"), "/drm/home/x?q=%3cb%3e").endsWith("/drm/home/error.jsp?errorCode=98734552"));
    }

    @Test
    public void theVendorSessionPagesOpenNoAdminPageToAnotherUser() throws Exception {
        // The other user's request for an admin page is sent while the vendor's wizard request is
        // being checked. The vendor page is allowed, but the other user must still be denied.
        DURING_CHECK.set(new String[] { account("other", "drm-users", "field-service"), "/drm/actions/admin/users" });
        assertEquals("allowed", get(account("vendor", "drm-users", "field-service"), "/drm/actions/admin/vendor/session/wizard/create/start"));
        // Waits for the second request to finish before its answer is read.
        DURING_CHECK_THREAD.get().join(10000);
        assertTrue(DURING_CHECK_ANSWER.get().endsWith(DENIED));
    }

    @Test
    public void aPageNamingNoPrivilegesOpensToAnAdministrator() throws Exception {
        assertEquals("allowed", get(account("adm", "drm-users", "drm-admins"), "/drm/actions/tools/run"));
    }

    @Test
    public void aUserSignedInOnAnotherUsersSessionGetsOwnGroups() throws Exception {
        // Holds the cookie from the first user's answer, so the second user's request arrives in
        // the same session.
        String[] session = new String[1];
        assertEquals("allowed", get(account("first", "drm-users", "field-service"), "/drm/actions/service/device/view", session));
        // The second user is only in drm-users and is denied. The groups come from whoever signs
        // in, not from the session's earlier user.
        assertTrue(get(account("second", "drm-users"), "/drm/actions/service/device/view", session).endsWith(DENIED));
    }

    private static String account(String name, String... groups) {
        // The user is created with the prefixed name, password pw and the given groups.
        UserStoreFactory.getSingleton().getAdminUserStore(null).createUser(P + name, null, "pw", null, groups, false);
        return P + name;
    }

    /** The page's text, or where a redirect points. */
    private static String get(String user, String uri) throws IOException {
        // Each call gets its own empty holder, so every request starts a new session.
        return get(user, uri, new String[1]);
    }

    /** As get, in the session whose cookie is held in session[0] (kept from the answer when there is none). */
    private static String get(String user, String uri, String[] session) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:"
            + ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort() + uri).openConnection();
        // Redirects are not followed, so a 302's target can be returned and compared.
        conn.setInstanceFollowRedirects(false);
        // The header that ContainerLogin turns into the remote user.
        conn.setRequestProperty("X-Remote-User", user);
        if (session[0] != null) {
            conn.setRequestProperty("Cookie", session[0]);
        } else if (conn.getHeaderField("Set-Cookie") != null) {
            session[0] = conn.getHeaderField("Set-Cookie").split(";")[0];
        }
        // Only a 302 is taken as a redirect. For other error statuses, getInputStream throws
        // IOException.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            return conn.getHeaderField("Location");
        }
        try (Scanner body = new Scanner(conn.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token.
            return body.useDelimiter("\\A").next();
        }
    }

    private static List column(String sql, User user) throws Exception {
        List values = new ArrayList();
        try (Connection conn = JdbcUtils.getConnection(null); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // The user's id is bound to the query's only parameter.
            user.getId().bindVariable(1, stmt);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // Each row's first column is read as a long, in the order the database returns the
                // rows.
                values.add(rs.getLong(1));
            }
        }
        return values;
    }

    /** What the container's login does: the request carries the authenticated user's name. */
    public static class ContainerLogin implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
                javax.servlet.ServletException {
            // If the request has no such header, the remote user is null.
            final String user = ((HttpServletRequest) request).getHeader("X-Remote-User");
            chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
                public String getRemoteUser() {
                    return user;
                }
            }, response);
        }

        public void destroy() {
        }
    }
}
