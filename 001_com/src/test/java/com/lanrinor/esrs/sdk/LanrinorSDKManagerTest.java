/*
 * Exercises LanrinorSDKManager and SDKFacade against stored models and devices: watch lists,
 * notifications, alarms, data items, gateway links, device lookup and audit messages, each read
 * back through the lower-level manager it writes to. logIn gets a manager for "alice" before every
 * test, while sys is a separate context used to build fixtures. Error cases go through assertCode,
 * which expects a LanrinorSDKManagerException with a given numeric code. unique makes names that
 * cannot collide between tests or runs.
 */
package com.lanrinor.esrs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.audit.AuditCategory;
import com.lanrinor.drm.sdk.audit.AuditMessage;
import com.lanrinor.drm.sdk.contact.Location;
import com.lanrinor.drm.sdk.data.DataValue;
import com.lanrinor.drm.sdk.device.DataItem;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.drm.sdk.device.ModelType;
import com.lanrinor.drm.services.alarmevent.AlarmManager;
import com.lanrinor.drm.services.device.Alarm;
import com.lanrinor.drm.services.device.GatewayManager;
import com.lanrinor.drm.services.notification.Notification;
import com.lanrinor.drm.services.notification.NotificationManager;
import com.lanrinor.drm.services.notification.NotificationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class LanrinorSDKManagerTest {

	/**
	 * Shared by all instances and changed only inside the static synchronized unique, so no
	 * increment is lost.
	 */
	private static int counter;
	private final Context sys = Context.create();
	private LanrinorSDKManager alice;

	@Before
	public void logIn() throws Exception {
		alice = LanrinorSDKManager.getInstance("alice");
	}

	private static synchronized String unique(String prefix) {
		// Example: unique("M") gives "M-", the nanoTime reading, "-" and the counter, so two calls
		// on the same clock reading still differ in their last part.
		return prefix + "-" + System.nanoTime() + "-" + (++counter);
	}

	/**
	 * Models are built directly rather than through SDKFacade.createModel so that the ModelType is
	 * set before store.
	 */
	private Model model(ModelType type) {
		Model model = new Model(sys, unique("M"));
		model.setType(type);
		model.store();
		return model;
	}

	private Device device(Model model) {
		return SDKFacade.createDevice(sys, unique("SN"), model);
	}

	/**
	 * assertThrows returns the exception it caught, so its code can be compared in the same line.
	 */
	private static void assertCode(int code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(LanrinorSDKManagerException.class, call).getCode());
	}

	private static List<Long> ids(List<Device> devices) {
		List<Long> ids = new ArrayList<Long>();
		for (Device d : devices) {
			ids.add(d.getId().getValue());
		}
		return ids;
	}

	@Test
	public void facadeCreatesAndReloadsModelDeviceLocationAndOrganization() {
		String name = unique("Pump");
		Model model = SDKFacade.createModel(sys, name);
		// createModel is expected to store the name followed by " created via SDK" as the
		// description.
		assertEquals(name + " created via SDK", SDKFacade.loadModel(sys, name).getDescription());
		Device device = SDKFacade.createDevice(sys, "SN-1", model);
		assertEquals(device, SDKFacade.loadDevice(sys, device.getId()));
		// The same serial under another model must give null, so lookup by serial is expected to
		// match on the model too.
		assertNull(SDKFacade.loadDevice(sys, "SN-1", SDKFacade.createModel(sys, unique("Other"))));

		String place = unique("HQ");
		Location location = SDKFacade.createLocation(sys, place, "1 Main St", "Floor 2", "Springfield", "IL", "62701",
				"US", true);
		// A lookup with blank or null fields is expected to find the location, while a different
		// street gives null.
		assertEquals(location, SDKFacade.loadLocation(sys, place, "", null, "", "", ""));
		assertNull(SDKFacade.loadLocation(sys, place, "2 Main St", "", "", "", ""));
		String org = unique("Acme");
		SDKFacade.createNewOrganization(sys, org, location);
		assertEquals(Collections.singletonList(location), SDKFacade.loadOrganization(sys, org).getLocations());
	}

	@Test
	public void managerIsBoundToItsUser() throws Exception {
		long id = device(model(ModelType.AGENT)).getId().getValue();
		alice.addDeviceToWatchList(id);
		// A second manager built from the same context sees the entry; managers for "bob" and for
		// getInstance() without a user do not.
		assertTrue(contains(LanrinorSDKManager.getInstance(alice.getContext()).getDevicesInWatchList(), id));
		assertFalse(contains(LanrinorSDKManager.getInstance("bob").getDevicesInWatchList(), id));
		assertFalse(contains(LanrinorSDKManager.getInstance().getDevicesInWatchList(), id));
		// A user name no one has gives code 100.
		assertCode(100, () -> LanrinorSDKManager.getInstance(unique("nobody")));
	}

	private static boolean contains(long[] ids, long id) {
		for (long i : ids) {
			if (i == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void notificationGoesToEachValidAddress() throws Exception {
		Device device = device(model(ModelType.AGENT));
		String name = unique("Overheat");
		NotificationManager.getInstance(alice.getContext()).storeNotification(new Notification(name, "Hot", "Too hot"));
		// Of three addresses "a@b@c" is expected to be skipped, leaving two messages in the order
		// given.
		alice.createAndSendNotification(name, Arrays.asList("ops@example.org", "a@b@c", "lead@example.org"),
				device.getId(), true);
		List<String> sent = new ArrayList<String>();
		// The outbox is shared by all tests, so only messages carrying this test's unique
		// notification name are collected.
		for (NotificationService.Message m : NotificationService.getOutbox()) {
			if (m.getNotificationName().equals(name)) {
				assertEquals(device.getSerialNumber(), m.getSerialNumber());
				sent.add(m.getAddress());
			}
		}
		assertEquals(Arrays.asList("ops@example.org", "lead@example.org"), sent);
	}

	@Test
	public void notificationErrorsKeepTheirCodes() throws Exception {
		Identifier device = device(model(ModelType.AGENT)).getId();
		List<String> to = Collections.singletonList("ops@example.org");
		// Codes in order: 204 for a blank name, 203 for no addresses, 201 for identifier -1, 102
		// for an id no device has, and 209 for a name never stored.
		assertCode(204, () -> alice.createAndSendNotification("", to, device, true));
		assertCode(203, () -> alice.createAndSendNotification("n", Collections.<String>emptyList(), device, true));
		assertCode(201, () -> alice.createAndSendNotification("n", to, new Identifier(-1), true));
		assertCode(102, () -> alice.createAndSendNotification("n", to, new Identifier(Long.MAX_VALUE), false));
		assertCode(209, () -> alice.createAndSendNotification(unique("none"), to, device, true));
	}

	@Test
	public void watchListAddsListsAndRemoves() throws Exception {
		Model model = model(ModelType.AGENT);
		// Three devices of one model, so one can be added singly, two in a batch, and both removal
		// calls can be shown to leave c listed.
		long a = device(model).getId().getValue(), b = device(model).getId().getValue(), c = device(model).getId().getValue();
		alice.addDeviceToWatchList(a);
		alice.addDevicesToWatchList(new long[] {b, c});
		long[] listed = alice.getDevicesInWatchList();
		assertTrue(contains(listed, a) && contains(listed, b) && contains(listed, c));
		alice.removeDeviceFromWatchList(a);
		alice.removeDevicesFromWatchList(new long[] {b});
		listed = alice.getDevicesInWatchList();
		assertTrue(!contains(listed, a) && !contains(listed, b) && contains(listed, c));
		// An empty batch is refused with 201 rather than ignored.
		assertCode(201, () -> alice.addDevicesToWatchList(new long[0]));
	}

	@Test
	public void alarmIsRaisedCreatedWhenAskedAndAcknowledged() throws Exception {
		Device device = device(model(ModelType.AGENT));
		String name = unique("Overheat");
		// Before an alarm of this name exists the five-argument call is refused with 103; after
		// the two-argument call raises one, the same five-argument call succeeds.
		assertCode(103, () -> alice.raiseAlarmForDevice(device, name, false, true, 3));
		alice.raiseAlarmForDevice(device, name);
		int raised = AlarmManager.getInstance(alice.getContext()).getAlarmsForDevice(device.getId()).size();
		assertEquals(1, raised);
		alice.raiseAlarmForDevice(device, name, false, true, 3);
		List<Alarm> alarms = AlarmManager.getInstance(alice.getContext()).getAlarmsForDevice(device.getId());
		assertEquals(raised + 1, alarms.size());
		// The new alarm is expected at index raised, that is after the existing ones; with raised
		// = 1 it is index 1, carrying the name and severity 3.
		Alarm last = alarms.get(raised);
		assertEquals(name, last.getName());
		assertEquals(3, last.getSeverity());

		long first = alarms.get(0).getId().getValue(), lastId = last.getId().getValue();
		alice.acknowledgeAlarm(first);
		assertTrue(alice.isAlarmAcknowledged(first));
		assertFalse(alice.isAlarmAcknowledged(lastId));
		// A batch holding an id no alarm has still acknowledges the real one, and the unknown id
		// is not reported as acknowledged.
		alice.acknowledgeAlarms(new long[] {Long.MAX_VALUE, lastId});
		assertTrue(alice.isAlarmAcknowledged(lastId));
		assertFalse(alice.isAlarmAcknowledged(Long.MAX_VALUE));
	}

	@Test
	public void dataItemValuesAreWrittenAndReadBack() throws Exception {
		Model model = model(ModelType.AGENT);
		Device device = device(model);
		new DataItem(sys, model, "Pressure").store();
		DataItem item = SDKFacade.loadDataItem(sys, model, "Pressure");
		// The enterprise value 3 is written before the agent value 5; the current value is the
		// later one and the history keeps both in write order.
		alice.setEnterpriseDataItem(item, "3", device);
		alice.setAgentDataItem(item, "5", device);
		assertEquals("5", SDKFacade.findCurrentDataItemValue(sys, device, "Pressure").getValue());
		List<String> history = new ArrayList<String>();
		for (DataValue v : SDKFacade.findHistoricalDataItemValue(sys, device, "Pressure")) {
			history.add(v.getValue());
		}
		assertEquals(Arrays.asList("3", "5"), history);
		// A blank value is refused with 204.
		assertCode(204, () -> alice.setAgentDataItem(item, "", device));
	}

	@Test
	public void gatewaysConnectivityPeersAndManagedDevices() throws Exception {
		Model gwModel = model(ModelType.GATEWAY);
		// gw1 serves both devices, gw2 only d1 and gw3 only d2; connectivity is recorded only for
		// d1 to gw1.
		Device gw1 = device(gwModel), gw2 = device(gwModel), gw3 = device(gwModel);
		Model devModel = model(ModelType.AGENT);
		Device d1 = device(devModel), d2 = device(devModel);
		d1.getDevice().addGateway(gw1.getId());
		d1.getDevice().addGateway(gw2.getId());
		d2.getDevice().addGateway(gw1.getId());
		d2.getDevice().addGateway(gw3.getId());
		GatewayManager.getInstance(alice.getContext()).setGatewayConnectivity(d1.getId(), gw1.getId(), true);

		Map<String, Boolean> status = new HashMap<String, Boolean>();
		// getDeviceGatewayConnStatus is expected to key by the gateway id as a decimal string and
		// to list only gw1, the one gateway with a recorded connectivity.
		status.put("" + gw1.getId().getValue(), Boolean.TRUE);
		assertEquals(status, alice.getDeviceGatewayConnStatus(d1.getId().getValue()));
		Map<Identifier, Boolean> offline = new HashMap<Identifier, Boolean>();
		offline.put(gw1.getId(), Boolean.TRUE);
		offline.put(gw2.getId(), Boolean.FALSE);
		// With true, getGatewayConnectivity is expected to key by Identifier and include gw2 as
		// FALSE, so gateways with nothing recorded appear too.
		assertEquals(offline, alice.getGatewayConnectivity(d1.getId().getValue(), true));

		assertEquals(Arrays.asList(gw1, gw2), alice.getGateways(d1.getId()));
		assertEquals(ids(Arrays.asList(d1, d2)), ids(alice.getManagedDevices(gw1.getId())));
		// Peers of gw1 are the other gateways of the devices it serves: gw2 through d1 and gw3
		// through d2.
		assertEquals(Arrays.asList(gw2, gw3), alice.getPeerGateways(gw1.getId(), true));
		// Gateway queries on a device that is not a gateway give 400; an unknown id gives 102.
		assertCode(400, () -> alice.getManagedDevices(d1.getId()));
		assertCode(400, () -> alice.getPeerGateways(d1.getId(), false));
		assertCode(102, () -> alice.getGateways(new Identifier(Long.MAX_VALUE)));
	}

	@Test
	public void devicesAreFoundByIdAndAudited() throws Exception {
		Device device = device(model(ModelType.AGENT));
		String id = "" + device.getId().getValue();
		assertEquals(device, alice.findDeviceById(device.getId().getValue()));
		// The batch lookup keeps positions: the id no device has yields null in its slot rather
		// than being dropped.
		assertEquals(Arrays.asList(device, null), alice.findDevicesById(Arrays.asList(id, "" + Integer.MAX_VALUE)));
		assertCode(102, () -> alice.findDeviceById(Integer.MAX_VALUE));

		String text = unique("rebooted");
		alice.createAuditMessage(text, device, true);
		AuditMessage m = null;
		// Stored messages are scanned for this test's unique text; if several matched, the last
		// would be the one checked.
		for (AuditMessage each : AuditMessage.getStoredMessages()) {
			if (each.getMessages().contains(text)) {
				m = each;
			}
		}
		assertEquals(Collections.singletonList(text), m.getMessages());
		assertEquals("alice", m.getUserName());
		assertEquals(device, m.getDevice());
		assertEquals(AuditCategory.DEVICE_COMMUNICATION, m.getCategory());
	}
}
