/*
 * Checks that the dashboard module lists a device's remote interfaces only as far as the
 * configured remote-session filter allows. One device with three interfaces is set up once for the
 * whole class. Each test builds a module and asks it for items with a request whose deviceId
 * parameter names that device, then keeps just that device's interface names. Tests that need
 * another filter change the settings and clear the filter helper's cached config before asking,
 * then restore both afterwards.
 */
package com.emc.esrs.portal.remote.module;

import static org.junit.Assert.assertEquals;

import com.lanrinor.common.remote.RemoteInterface;
import com.lanrinor.drm.config.TestSettings;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.services.remote.RemoteAccessManager;
import com.lanrinor.drm.user.SystemContextImpl;
import com.lanrinor.drm.user.UserContext;
import com.lanrinor.esrs.portal.remote.RemoteSessionFilter;
import com.lanrinor.esrs.sdk.SDKFacade;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/** The dashboard module's remote interfaces, filtered by the configured RemoteSessionFilter. */
public class RemoteModuleTest {
	/**
	 * The user every request is made for; it is shared by all tests and set once in the class
	 * set-up.
	 */
	private static UserContext alice;
	private static Device device;

	/** A filter that lets the user reach every application it is asked about. */
	public static class AskedApplicationsFilter implements RemoteSessionFilter {
		public String getApplicationLinkUrl(long remoteSessionId, long applicationId) {
			return null;
		}

		public String[] checkApplicationAccess(long userId, String[] requestedApplications) {
			return requestedApplications;
		}
	}

	@BeforeClass
	public static void deviceWithThreeInterfaces() throws Exception {
		alice = new UserContext("alice", SystemContextImpl.getInstance(null, "alice"));
		Context sdk = new Context(alice);
		// A time-based name gives each run a fresh model and device instead of ones left by
		// earlier runs.
		String name = "rm-" + System.nanoTime();
		device = SDKFacade.createDevice(sdk, name, SDKFacade.createModel(sdk, name));
		for (String app : new String[] { "AppOne", "AppTwo", "AppThree" }) {
			RemoteAccessManager.getInstance().addInterface(new RemoteInterface(device.getId(), app, "dev-" + name, "C80", 0, null, false, false, null, null));
		}
	}

	/**
	 * Every session method answers null, and the request answers only getSession and
	 * getParameter("deviceId"). A call the module makes to a method with a primitive return type
	 * would throw NullPointerException, since a proxy cannot hand back null there.
	 */
	private static HttpServletRequest request() {
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(RemoteModuleTest.class.getClassLoader(),
				new Class[] { HttpSession.class }, (proxy, method, args) -> null);
		return (HttpServletRequest) Proxy.newProxyInstance(RemoteModuleTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getSession") ? session
						: method.getName().equals("getParameter") && "deviceId".equals(args[0]) ? device.getId().toString() : null);
	}

	/**
	 * The interface manager is a shared instance, so the module's items may belong to other
	 * devices. Only this device's names are kept, in the order the module gave them.
	 */
	private static List<String> namesOnDevice(List items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			if (((RemoteInterface) item).getDeviceId().equals(device.getId())) {
				names.add(((RemoteInterface) item).getName());
			}
		}
		return names;
	}

	@Test
	public void currentAndRecentDevicesListTheInterfacesTheFilterAllows() {
		RemoteModule module = new RemoteModule();
		// With the settings as they stand, the filter keeps AppOne and AppThree and leaves out
		// AppTwo, for current and recent items alike.
		assertEquals(Arrays.asList("AppOne", "AppThree"), namesOnDevice(module.getCurrentItems(request(), alice)));
		assertEquals(Arrays.asList("AppOne", "AppThree"), namesOnDevice(module.getRecentItems(request(), alice)));
	}

	@Test
	public void filterIsAskedAboutTheInterfaces() throws Exception {
		// A filter that returns whatever it is asked yields all three names, so the module puts
		// each interface's name to the filter.
		assertEquals(Arrays.asList("AppOne", "AppTwo", "AppThree"),
				currentItemsWith(RemoteSessionFilterHelper.REMOTE_SESSION_FILTER_CLASS_PROPERTY, AskedApplicationsFilter.class.getName()));
	}

	@Test
	public void withoutTheFilterSettingTheDefaultSettingNamesTheFilter() throws Exception {
		// With the filter setting given as null, the filter named by the default setting is used,
		// as the three names show.
		assertEquals(Arrays.asList("AppOne", "AppTwo", "AppThree"),
				currentItemsWith(RemoteSessionFilterHelper.REMOTE_SESSION_FILTER_CLASS_PROPERTY, null,
						RemoteSessionFilterHelper.DEFAULT_REMOTE_SESSION_FILTER_CLASS_PROPERTY, AskedApplicationsFilter.class.getName()));
	}

	/** The names of the current device's interfaces that the module lists with these settings. */
	private static List<String> currentItemsWith(String... settings) throws Exception {
		TestSettings.set(settings);
		// Clearing the helper's static config field makes it read the new settings. Clearing it
		// again after the restore keeps the test filter from carrying over into other tests.
		Field cached = RemoteSessionFilterHelper.class.getDeclaredField("config");
		cached.setAccessible(true);
		cached.set(null, null);
		try {
			return namesOnDevice(new RemoteModule().getCurrentItems(request(), alice));
		} finally {
			TestSettings.restore();
			cached.set(null, null);
		}
	}
}
