package com.emc.esrs.portal.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.emc.esrs.portal.callback.DeviceAccessCallbackHandler;
import com.emc.esrs.portal.callback.UserNameCallbackHandler;
import com.lanrinor.drm.config.TestSettings;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.user.SystemContextImpl;
import com.lanrinor.esrs.portal.callback.LanrinorCallback;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackManager;
import com.lanrinor.esrs.portal.callback.RecordingCallbackHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** DeviceAccessFilter on /device and UserSynchronizationFilter on /sync, each in front of a servlet, in Jetty. */
public class PortalFiltersTest {

	/**
	 * Shared by all tests and never reset, so tests compare it with a value they read first
	 * instead of expecting zero.
	 */
	private static final AtomicInteger served = new AtomicInteger();
	private static Server server;
	/**
	 * Scheme, host and the port Jetty bound; it is put before every request path and every
	 * expected Location value.
	 */
	private static String base;
	/**
	 * Start of the redirect the device filter is expected to send; the URL-encoded message follows
	 * it.
	 */
	private static final String FAILURE_URL = "/esrs/error.jsp?message=";

	/**
	 * Throws when a fail parameter is present, so the 500 path can be tested. Otherwise it counts
	 * the hit and writes "reached", which get() returns as the body.
	 */
	public static class Reached extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
			if (req.getParameter("fail") != null) {
				throw new ServletException("failed");
			}
			// Counted only after the fail check, so a failed request never moves served.
			served.incrementAndGet();
			res.getWriter().print("reached");
		}
	}

	/**
	 * volatile because a Jetty request thread writes it and the JUnit thread reads it.
	 */
	private static volatile Throwable thrown;

	/** Keeps what the filters and servlet behind it throw. */
	public static class Thrown implements Filter {
		/**
		 * Rethrowing the same exception leaves the client's status as the container would set it
		 * without this filter. Tests clear thrown first and then check whether anything passed
		 * through here.
		 */
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			try {
				chain.doFilter(req, res);
			} catch (IOException | ServletException | RuntimeException e) {
				thrown = e;
				throw e;
			}
		}

		public void init(FilterConfig cfg) {}

		public void destroy() {}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// SESSIONS gives the context a session handler, which is what lets a device id stay with a
		// session across requests carrying the cookie.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Added first so it wraps the other filters and the servlet: filters that match a request
		// run in the order they were added.
		context.addFilter(Thrown.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(DeviceAccessFilter.class, "/device", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(UserSynchronizationFilter.class, "/sync", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(Reached.class, "/*");
		server.setHandler(context);
		server.start();
		// Read only after start, because the port Jetty picked is known once the connector is
		// bound.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@After
	public void restoreSettings() {
		// Runs after every test, so a handler class set with TestSettings.set never stays active
		// for the next test.
		TestSettings.restore();
	}

	@Test
	public void deviceRequestGoesDownTheChainWhenTheUserMayReachTheDevice() throws Exception {
		// Only the first three fields are compared, because the fourth is the session cookie and
		// differs on each run: 200, no Location, body "reached".
		String[] reply = get("/device?device_id=D-1", null);
		assertArrayEquals(new String[] {"200", null, "reached"}, Arrays.copyOf(reply, 3));
		// the device id stays on the session for the next request
		assertEquals("200", get("/device", reply[3])[0]);
	}

	@Test
	public void deviceTheUserMayNotReachIsRedirectedWithTheMessage() throws Exception {
		// Device checks now go to the recording handler, which answers RESPONSE_FAIL. The expected
		// message names demo_user and the device id from the query.
		TestSettings.set(LanrinorCallbackManager.DEVICE_CALLBACK_CLASS_PROPERTY, RecordingCallbackHandler.class.getName());
		RecordingCallbackHandler.answer = LanrinorCallback.RESPONSE_FAIL;
		int before = served.get();
		String[] reply = get("/device?device_id=D-2", null);
		assertEquals("302", reply[0]);
		assertEquals(base + FAILURE_URL + encode("Username: demo_user does not have access to device: D-2"), reply[1]);
		// The handler is expected to receive the user name and then the device id.
		assertArrayEquals(new String[] {UserNameCallbackHandler.USERNAME, "D-2"}, RecordingCallbackHandler.options);
		// An unchanged counter shows the redirect ended the request before the servlet.
		assertEquals(before, served.get());
		// the refused device is not kept for the next request of that session
		assertMissing(get("/device", reply[3]), " deviceId");
		// Still unchanged: with no device id in the query or kept on the session, the second
		// request is redirected for a missing deviceId.
		assertEquals(before, served.get());
	}

	@Test
	public void missingUserOrDeviceIdIsRedirectedOnce() throws Exception {
		// Exactly one of the three requests is expected to reach the servlet, the middle one. The
		// first lacks device_id. The third sends the user-name callback to
		// DeviceAccessCallbackHandler, which yields no user name.
		int before = served.get();
		assertMissing(get("/device", null), " deviceId");
		// a user found for an earlier request does not stand in for a missing one
		assertEquals("200", get("/device?device_id=D-3", null)[0]);
		TestSettings.set(LanrinorCallbackManager.USER_CALLBACK_CLASS_PROPERTY, DeviceAccessCallbackHandler.class.getName());
		assertMissing(get("/device?device_id=D-3", null), " username");
		assertEquals(before + 1, served.get());
	}

	@Test
	public void failureBehindTheDeviceFilterReachesTheClient() throws Exception {
		// A ServletException from the servlet is expected to reach the client as 500, not be
		// turned into a redirect.
		assertEquals("500", get("/device?device_id=D-4&fail=1", null)[0]);
	}

	@Test
	public void userSynchronizationCreatesTheMissingUserAndLetsItThrough() throws Exception {
		// The base-36 time suffix gives a user name the shared store does not hold yet, so the
		// assertNull below holds.
		String name = "sync" + Long.toString(System.currentTimeMillis(), 36);
		// The recording handler answers the user-name callback with this new name and RESPONSE_OK.
		TestSettings.set(LanrinorCallbackManager.USER_CALLBACK_CLASS_PROPERTY, RecordingCallbackHandler.class.getName());
		RecordingCallbackHandler.answer = LanrinorCallback.RESPONSE_OK;
		RecordingCallbackHandler.username = name;
		UserManager manager = UserManager.getInstance(SystemContextImpl.getContext());
		assertNull(manager.findUser(name));
		// The filter is expected to create the user and pass the request on, so the servlet
		// answers and the user is then found.
		assertArrayEquals(new String[] {"200", null, "reached"}, Arrays.copyOf(get("/sync", null), 3));
		assertNotNull(manager.findUser(name));
	}

	@Test
	public void userSynchronizationWithoutUserGoesToTheErrorPage() throws Exception {
		// When DeviceAccessCallbackHandler answers the user-name callback, no user is found. The
		// filter is then expected to redirect to FilterUtils.ERROR_URL, not to the message page,
		// and the servlet is not reached.
		TestSettings.set(LanrinorCallbackManager.USER_CALLBACK_CLASS_PROPERTY, DeviceAccessCallbackHandler.class.getName());
		int before = served.get();
		String[] reply = get("/sync", null);
		// Status and Location are compared as one array, so a failure shows both.
		assertArrayEquals(new String[] {"302", base + FilterUtils.ERROR_URL}, new String[] {reply[0], reply[1]});
		assertEquals(before, served.get());
	}

	@Test
	public void userSynchronizationWithoutUserStopsAtTheRedirect() throws Exception {
		TestSettings.set(LanrinorCallbackManager.USER_CALLBACK_CLASS_PROPERTY, DeviceAccessCallbackHandler.class.getName());
		// Cleared first, because thrown is static and may still hold an exception from an earlier
		// test.
		thrown = null;
		assertEquals("302", get("/sync", null)[0]);
		// Null means no exception went through Thrown on this request after the filter sent its
		// redirect.
		assertNull(thrown);
	}

	@Test
	public void emptyDefaultGroupsGiveNoGroups() throws Exception {
		// With the default-group property set to an empty value, loading and then populating the
		// names is expected to give a collection of size 0.
		TestSettings.set(FilterUtils.DEFEAULT_GROUP_PROPERTY, "");
		assertEquals(0, FilterUtils.populateGroupCollection(FilterUtils.loadDefaultGroupNames()).size());
	}

	/**
	 * Expects a 302 to the failure page listing the missing parameter. Callers pass the name with
	 * a leading space, as it appears after the colon in the message.
	 */
	private void assertMissing(String[] reply, String missing) throws Exception {
		assertEquals("302", reply[0]);
		assertEquals(base + FAILURE_URL + encode("Unable to find required parameters : " + missing), reply[1]);
	}

	private static String encode(String message) throws Exception {
		// Form encoding, so spaces become '+'; each expected Location must match the filter's text
		// exactly.
		return URLEncoder.encode(message, "UTF-8");
	}

	/** Status, Location, body and session cookie of a GET sent with that cookie, redirects not followed. */
	private static String[] get(String path, String cookie) throws IOException {
		// Redirects are not followed, so the 302 and its Location header can be read.
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		int status = c.getResponseCode();
		// For status 400 and up HttpURLConnection has the body on the error stream, which can be
		// null; that case reads an empty stream below.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		// The \A delimiter makes next() return the whole body as one token. An empty body has no
		// token, so "" is returned.
		Scanner body = new Scanner(in == null ? new java.io.ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
		// Keeps only the name=value part before the first ';', ready to send back as a Cookie
		// header. When there is no Set-Cookie, the caller's cookie is passed on so the same
		// session continues.
		String setCookie = c.getHeaderField("Set-Cookie");
		return new String[] {String.valueOf(status), c.getHeaderField("Location"), body.hasNext() ? body.next() : "",
				setCookie == null ? cookie : setCookie.split(";")[0]};
	}
}
