/*
 * Runs the platform side of the portal plug-ins once, from a properties file, and prints each
 * result as a line of name and value. main loads the file and starts the two remote-access servers
 * on fixed local ports. It runs the steps and stops both servers whether or not the steps fail.
 * run creates a model and device, then uses them throughout. The device goes through the watch
 * list, an alarm, a remote session and the two rules actions. After those come the clean-up task,
 * the HA request file, found beside the properties file, and the new-agent registration.
 */
package com.lanrinor.esrs.example;

import com.emc.esrs.portal.actions.AssociateGASServersAction;
import com.emc.esrs.portal.actions.ListRemoteServersAction;
import com.lanrinor.common.remote.RemoteInterface;
import com.lanrinor.common.remote.RemoteServer;
import com.lanrinor.drm.custom.devcon.emessage.handlers.PreprocessRegistration;
import com.lanrinor.drm.data.EDataItemXMLInfo;
import com.lanrinor.drm.entity.device.communication.DeviceContext;
import com.lanrinor.drm.entity.scm.PackageType;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.agent.status.Status;
import com.lanrinor.drm.sdk.device.DataItem;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.drm.sdk.rules.ActionContext;
import com.lanrinor.drm.services.alarmevent.AlarmManager;
import com.lanrinor.drm.services.device.ModelType;
import com.lanrinor.drm.services.remote.AccessServerCriteria;
import com.lanrinor.drm.services.remote.RemoteAccessManager;
import com.lanrinor.drm.services.scm.DeployedPackageManager;
import com.lanrinor.drm.services.scm.DeployedPackageSearchCriteria;
import com.lanrinor.drm.services.update.UpdateManager;
import com.lanrinor.esrs.portal.ha.HAManagementRequestFileHandler;
import com.lanrinor.esrs.portal.task.CleanupDeployedPackagesTask;
import com.lanrinor.esrs.sdk.DecoratedRemoteSession;
import com.lanrinor.esrs.sdk.LanrinorSDKManager;
import com.lanrinor.esrs.sdk.SDKFacade;
import com.lanrinor.stubs.remote.RemoteAccessServerStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Does the platform's part for the portal's plug-ins, behind the licence check: calls the SDK, opens
 * and ends a remote session, runs the rules actions, the scheduled clean-up, the file-hint handler
 * and the registration pre-processor, and prints what each gave back. Its input is the properties
 * file named by the first argument.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The first argument must name the properties file; without one, args[0] throws
		// ArrayIndexOutOfBoundsException.
		File inputFile = new File(args[0]);
		Properties input = new Properties();
		try (InputStream in = new FileInputStream(inputFile)) {
			input.load(in);
		}
		// The remote-access server and bridge the settings name, on this machine.
		RemoteAccessServerStandIn server = new RemoteAccessServerStandIn(17431, "ras-local-token", false);
		RemoteAccessServerStandIn bridge = new RemoteAccessServerStandIn(17432, "abs-local-token", true);
		// Both servers are started before any step, since the remote session and GAS steps use the
		// servers the settings name.
		server.start();
		bridge.start();
		try {
			// The parent folder locates the HA request file. For a bare file name it is null, and
			// new File(null, name) then resolves against the working directory.
			run(input, inputFile.getParentFile());
		} finally {
			server.stop();
			bridge.stop();
		}
	}

	private static void run(Properties input, File folder) throws Exception {
		String user = input.getProperty("user");
		// The manager and the context both act for the user named by the user property.
		LanrinorSDKManager manager = LanrinorSDKManager.getInstance(user);
		Context context = Context.create(user);

		Model model = SDKFacade.createModel(context, input.getProperty("model"));
		Device device = SDKFacade.createDevice(context, input.getProperty("serial"), model);
		long deviceId = device.getId().getValue();
		print("device created", device.getSerialNumber() + " of " + model.getName() + ", id " + deviceId);

		manager.addDeviceToWatchList(deviceId);
		print("watch list", Arrays.toString(manager.getDevicesInWatchList()));

		manager.raiseAlarmForDevice(device, input.getProperty("alarm"));
		// Takes the first alarm listed for the device and acknowledges it by id.
		long alarmId = AlarmManager.getInstance(context.getContext()).getAlarmsForDevice(device.getId()).get(0).getId().getValue();
		manager.acknowledgeAlarm(alarmId);
		print("alarm " + alarmId + " acknowledged", String.valueOf(manager.isAlarmAcknowledged(alarmId)));

		// The platform knows the device's remote interfaces.
		RemoteAccessManager.getInstance().addInterface(new RemoteInterface(device.getId(), input.getProperty("interface"),
				device.getSerialNumber(), input.getProperty("interface.ports"), 0, null, false, false, null, null));
		// The session is requested for the interface name registered just above, with the
		// description from session.description.
		DecoratedRemoteSession session = manager.createRemoteSession(device, input.getProperty("interface"),
				input.getProperty("session.description"));
		print("remote session", session.getSessionId() + " on port " + session.getDscPort() + ", secure " + session.isSecure());
		print("session status", manager.getSessionStatus(session.getSessionId()).getDescription());
		// The device's agent accepts the session.
		UpdateManager.setSoapStatus(RemoteAccessManager.getInstance().getRemoteSessionInfo(session.getSessionId()).getSoapId(),
				device.getId(), Status.COMPLETE);
		print("session status once the agent accepted", manager.getSessionStatus(session.getSessionId()).getDescription());
		manager.terminateSession(session.getSessionId());
		print("session status after terminate", manager.getSessionStatus(session.getSessionId()).getDescription());

		// The rules engine runs the two actions on the device's data items.
		new DataItem(context, model, "AvailableGASList").store();
		// This action gets no data items; the second action gets the SelectedGASList item built
		// from the selected.gas property.
		new ListRemoteServersAction().execute(new ActionContext(device, new HashMap()));
		print("AvailableGASList", String.valueOf(SDKFacade.findCurrentDataItemValue(context, device, "AvailableGASList")));
		Map dataItems = new HashMap();
		dataItems.put("SelectedGASList", new EDataItemXMLInfo("SelectedGASList", input.getProperty("selected.gas")));
		new AssociateGASServersAction().execute(new ActionContext(device, dataItems));
		// Criteria holding only the device id list the servers the second action assigned to the
		// device.
		AccessServerCriteria criteria = new AccessServerCriteria();
		criteria.setDeviceId(device.getId());
		for (RemoteServer assigned : RemoteAccessManager.getInstance().getServers(criteria)) {
			print("server assigned to the device", assigned.getHostName() + ":" + assigned.getPort());
		}

		// The scheduler runs the clean-up task.
		new CleanupDeployedPackagesTask().executeTask();
		// Counts the user-created deployed packages that are still present after the task.
		print("deployed packages left after clean-up", String.valueOf(DeployedPackageManager.getInstance(context.getContext())
				.findDeployedPackages(PackageType.USER_CREATED, new DeployedPackageSearchCriteria()).size()));

		// An uploaded HA management request, handed to its file-hint handler.
		new HAManagementRequestFileHandler().handleFile(device.getId(), new File(folder, input.getProperty("ha.request")));
		print("HA management request", "handed to the gateway-cluster handler");

		// A new agent registers.
		boolean accepted = new PreprocessRegistration().preProcessNewAgents(
				new DeviceContext(device.getDevice(), context.getContext()),
				ModelType.getByName(input.getProperty("registration.type")), null);
		print("new agent registration accepted", String.valueOf(accepted));
	}

	private static void print(String what, String result) {
		// Each result is printed as one line of the form what: result.
		System.out.println(what + ": " + result);
	}
}
