/*
 * Drives the remote-session calls of LanrinorSDKManager end to end. createRemoteSession picks a
 * server and a bridge, the ras and abs listeners each keep a map of the sessions they were asked
 * to open, and RemoteAccessManager keeps the session record that getSessionStatus and
 * terminateSession read. Static state is set once in startServers, including one device with the
 * AppOne interface, and each test opens its own session under a distinct name. State changes are
 * driven by setting the SOAP status of the session's soap id through UpdateManager.
 */
package com.lanrinor.esrs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.emc.esrs.portal.actions.AssociateGASServersAction;
import com.emc.esrs.portal.actions.ListRemoteServersAction;
import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.remote.RemoteInterface;
import com.lanrinor.common.remote.RemoteServer;
import com.lanrinor.common.remote.RemoteServerStatus;
import com.lanrinor.common.remote.RemoteSession;
import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.data.EDataItemXMLInfo;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.agent.status.Status;
import com.lanrinor.drm.sdk.device.DataItem;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.drm.sdk.remote.RemoteInterfaceFinder;
import com.lanrinor.drm.sdk.rules.ActionContext;
import com.lanrinor.drm.services.remote.AccessServerCriteria;
import com.lanrinor.drm.services.remote.RemoteAccessManager;
import com.lanrinor.drm.services.remote.RemoteServerConnector;
import com.lanrinor.drm.services.remote.RemoteSessionMapper;
import com.lanrinor.drm.services.update.UpdateManager;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.SystemContextImpl;
import com.lanrinor.drm.user.UserContext;
import com.lanrinor.stubs.remote.RemoteAccessServerStandIn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Remote-access sessions from LanrinorSDKManager to MariaDB and to the server and bridge stand-ins on 127.0.0.1. */
public class RemoteSessionTest {
	/**
	 * Fixed ports and tokens; ras is the listener checked for the session's user name and stopped
	 * to make no server answer, abs the one checked for the device id.
	 */
	private static final RemoteAccessServerStandIn ras = new RemoteAccessServerStandIn(17431, "ras-local-token", false);
	private static final RemoteAccessServerStandIn abs = new RemoteAccessServerStandIn(17432, "abs-local-token", true);
	private static final RemoteAccessManager ram = RemoteAccessManager.getInstance();
	/**
	 * The one server the tests expect sessions on and whose status noServerWithAFreeSlotGives502
	 * switches.
	 */
	private static final Identifier SERVER = new Identifier(1);
	private static UserContext alice;
	private static Context sdk;
	private static Device device;
	private static LanrinorSDKManager manager;

	@BeforeClass
	public static void startServers() throws Exception {
		ras.start();
		abs.start();
		alice = new UserContext("alice", SystemContextImpl.getInstance(null, "alice"));
		sdk = new Context(alice);
		String name = "rs-" + System.nanoTime();
		Model model = SDKFacade.createModel(sdk, name);
		new DataItem(sdk, model, "AvailableGASList").store();
		device = SDKFacade.createDevice(sdk, name, model);
		// AppOne is the interface name every createRemoteSession call below asks for.
		ram.addInterface(new RemoteInterface(device.getId(), "AppOne", "dev-" + name, "C4912C4913", 0, "opt", true, true, null, null));
		manager = LanrinorSDKManager.getInstance(alice);
	}

	@AfterClass
	public static void stopServers() {
		ras.stop();
		abs.stop();
		// Clears the context that login sets so it is not left set for test classes that run after
		// this one.
		AbstractContext.setContext(null);
	}

	@Before
	public void login() {
		// Set before every test so each starts with alice as the current context.
		AbstractContext.setContext(alice);
	}

	private static RemoteSessionInfo info(String ssid) {
		return ram.getRemoteSessionInfo(ssid);
	}

	@Test
	public void createStartsTheSessionOnAServerAndABridge() throws Exception {
		// Three arguments: secure and external from the gas-config callback (true, "external").
		DecoratedRemoteSession secure = manager.createRemoteSession(device, "AppOne", "three");
		assertTrue(secure.isValid());
		// The three-argument session is expected on DSC port 17443; the four-argument plain one
		// below on 17433.
		assertEquals(17443, secure.getDscPort());
		assertEquals("127.0.0.1", secure.getIP());
		// ras saw the session's user name and abs the device id, both under the same session id
		// the manager returned.
		assertEquals("alice", ras.getSessions().get(secure.getSessionId()).get("user-name"));
		assertEquals(device.getId().toString(), abs.getSessions().get(secure.getSessionId()).get("did"));
		RemoteSessionInfo info = info(secure.getSessionId());
		assertEquals(SERVER, info.getServerId());
		assertEquals(new Identifier(1), info.getBridgeId());
		assertEquals("127.0.0.1", info.getAPBIP());
		assertTrue(info.getSoapId().isPopulated());

		// Four arguments: a plain session, so the server's plain DSC port.
		assertEquals(17433, manager.createRemoteSession(device, "AppOne", "four", false).getDscPort());
	}

	@Test
	public void noServerWithAFreeSlotGives502() throws Exception {
		// With the only server DISABLED there is no free slot and the code is 502; finally sets it
		// to OFFLINE so it is not left disabled for later tests.
		ram.setServerStatus(SERVER, RemoteServerStatus.DISABLED);
		try {
			manager.createRemoteSession(device, "AppOne", "none");
			fail();
		} catch (LanrinorSDKManagerException e) {
			assertEquals(502, e.getCode());
		} finally {
			ram.setServerStatus(SERVER, RemoteServerStatus.OFFLINE);
		}
	}

	@Test
	public void noServerAnsweringGives501() throws Exception {
		// With ras stopped no server answers and the code is 501; ras is restarted in finally
		// because every other test needs it.
		ras.stop();
		try {
			manager.createRemoteSession(device, "AppOne", "unanswered");
			fail();
		} catch (LanrinorSDKManagerException e) {
			assertEquals(501, e.getCode());
		} finally {
			ras.start();
		}
	}

	@Test
	public void statusFollowsWhatTheAgentReports() throws Exception {
		String ssid = manager.createRemoteSession(device, "AppOne", "status").getSessionId();
		RemoteAccessSessionStatus status = manager.getSessionStatus(ssid);
		assertEquals(RemoteAccessSessionStatus.WAITING_FOR_DEVICE.getOrdinal(), status.getOrdinal());
		assertEquals(ssid, status.getSessionId());
		// The URL is host and port of ras, since it is the server the session was placed on.
		assertEquals("127.0.0.1:17431", status.getUrl());

		Identifier soap = info(ssid).getSoapId();
		// ASKING is expected to map to WAITING_FOR_AUTHORIZATION, then FINISHED_OK to READY with
		// the IP address filled in.
		UpdateManager.setSoapStatus(soap, device.getId(), Status.ASKING);
		assertEquals(RemoteAccessSessionStatus.WAITING_FOR_AUTHORIZATION.getOrdinal(), manager.getSessionStatus(ssid).getOrdinal());
		UpdateManager.setSoapStatus(soap, device.getId(), Status.FINISHED_OK);
		status = manager.getSessionStatus(ssid);
		assertEquals(RemoteAccessSessionStatus.READY.getOrdinal(), status.getOrdinal());
		assertEquals("127.0.0.1", status.getIpAddress());
	}

	@Test
	public void sessionStatusHoldsTheQueriedSessionOnly() throws Exception {
		String first = manager.createRemoteSession(device, "AppOne", "first").getSessionId();
		String second = manager.createRemoteSession(device, "AppOne", "second").getSessionId();
		// The first status must still carry its own id after the second query, and the
		// WAITING_FOR_DEVICE constant must carry none, so each query is expected to return its own
		// object rather than writing the id into a shared constant.
		RemoteAccessSessionStatus status = manager.getSessionStatus(first);
		manager.getSessionStatus(second);
		assertEquals(first, status.getSessionId());
		assertNull(RemoteAccessSessionStatus.WAITING_FOR_DEVICE.getSessionId());
	}

	@Test
	public void deniedSessionIsReportedAndEnded() throws Exception {
		String ssid = manager.createRemoteSession(device, "AppOne", "denied").getSessionId();
		UpdateManager.setSoapStatus(info(ssid).getSoapId(), device.getId(), Status.DENIED);
		assertEquals(RemoteAccessSessionStatus.DENIED.getOrdinal(), manager.getSessionStatus(ssid).getOrdinal());
		// A DENIED answer is expected to end the session: an end time is stored and ras no longer
		// holds it.
		assertNotNull(info(ssid).getEndTime());
		assertFalse(ras.getSessions().containsKey(ssid));
	}

	@Test
	public void terminateStopsBridgeAndServer() throws Exception {
		String ssid = manager.createRemoteSession(device, "AppOne", "terminate").getSessionId();
		UpdateManager.setSoapStatus(info(ssid).getSoapId(), device.getId(), Status.FINISHED_OK);
		// The session is made READY first, so termination is checked on a running session;
		// afterwards neither listener holds it and the status is STOPPED.
		manager.terminateSession(ssid);
		assertNotNull(info(ssid).getEndTime());
		assertFalse(abs.getSessions().containsKey(ssid));
		assertFalse(ras.getSessions().containsKey(ssid));
		assertEquals(RemoteAccessSessionStatus.STOPPED.getOrdinal(), manager.getSessionStatus(ssid).getOrdinal());
	}

	@Test
	public void connectorTellsWhetherItEndedTheSession() throws Exception {
		String ssid = manager.createRemoteSession(device, "AppOne", "twice").getSessionId();
		RemoteServerConnector connector = RemoteServerConnector.getInstance();
		// terminateRemoteSession answers true only for the call that ended an open session; a
		// second call and an unknown id both give false.
		assertTrue(connector.terminateRemoteSession(ssid));
		assertFalse(connector.terminateRemoteSession(ssid));
		assertFalse(connector.terminateRemoteSession("no-such-ssid-" + System.nanoTime()));
	}

	@Test(expected = LanrinorSDKManagerException.class)
	public void statusOfAnUnknownSessionFails() throws Exception {
		manager.getSessionStatus("no-such-ssid-" + System.nanoTime());
	}

	@Test
	public void mergeJoinsAnOpenSession() throws Exception {
		String ssid = manager.createRemoteSession(device, "AppOne", "primary").getSessionId();
		// A second interface on the same device, to be joined to the already open session.
		RemoteInterface three = ram.addInterface(new RemoteInterface(device.getId(), "AppThree", "dev", "C80", 0, "opt", false, false, null, null));
		// before and the time after the query bracket the merge, so the stored create_date, in
		// epoch milliseconds, must fall between them.
		long before = System.currentTimeMillis();
		RemoteSession merged = RemoteServerConnector.getInstance().mergeRemoteSession(alice.getUserId(), three.getId(), ssid, "merged", false);
		assertEquals(SERVER, merged.getSessionInfo().getServerId());
		assertTrue(merged.getSessionInfo().getSoapId().isPopulated());
		Connection conn = JdbcUtils.getConnection(alice);
		try {
			// The merged session's row must point back to the primary session's id.
			assertEquals(info(ssid).getSessionId(), new RemoteSessionMapper().getPrimarySessionId(merged.getId(), conn));
			PreparedStatement ps = conn.prepareStatement("SELECT create_date FROM remote_session WHERE session_id = ?");
			merged.getId().bindVariable(1, ps);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertTrue(rs.getLong(1) >= before && rs.getLong(1) <= System.currentTimeMillis());
		} finally {
			// The connection is handed back in finally whatever the assertions do.
			JdbcUtils.cleanup(conn);
		}
	}

	@Test
	public void portStringsComeFromTheInterfacesConnection() throws Exception {
		RemoteInterfaceFinder finder = new RemoteInterfaceFinder(sdk, device);
		finder.setName("AppOne");
		com.lanrinor.drm.sdk.remote.RemoteInterface ri = finder.find();
		// The connect string is returned as stored on the interface, while the port form is
		// expected as the comma-separated "4912,4913".
		assertEquals("C4912C4913", manager.getRemoteInterfaceConnectPortString(ri));
		assertEquals("4912,4913", manager.getRemoteInterfacePort(ri));
	}

	@Test
	public void gasServersAreListedAndAssociated() throws Exception {
		// One server is listed; ListRemoteServersAction then writes that server with
		// "/images/testBandwidth.gif" appended into the device's AvailableGASList item.
		assertEquals(Collections.singletonList("https://127.0.0.1:17441"), manager.listRemoteServerNames());
		new ListRemoteServersAction().execute(new ActionContext(device, Collections.emptyMap()));
		assertEquals("https://127.0.0.1:17441/images/testBandwidth.gif",
				SDKFacade.findCurrentDataItemValue(sdk, device, "AvailableGASList").getValue());

		// A single selected server (no comma) is assigned to the device.
		Device other = SDKFacade.createDevice(sdk, "gas-" + System.nanoTime(), SDKFacade.createModel(sdk, "gas-" + System.nanoTime()));
		new AssociateGASServersAction().execute(new ActionContext(other,
				Collections.singletonMap("SelectedGASList", new EDataItemXMLInfo("SelectedGASList", "https://127.0.0.1:17441"))));
		AccessServerCriteria criteria = new AccessServerCriteria();
		criteria.setDeviceId(other.getId());
		// Servers are searched by the other device's id, so only assignments made to it count, and
		// exactly one is expected, server 1.
		List<RemoteServer> assigned = ram.getServers(criteria);
		assertEquals(1, assigned.size());
		assertEquals(SERVER, assigned.get(0).getId());

		// Its model defines no AvailableGASList: another model's item is not written to it.
		new ListRemoteServersAction().execute(new ActionContext(other, Collections.emptyMap()));
		assertNull(SDKFacade.findCurrentDataItemValue(sdk, other, "AvailableGASList"));
	}
}
