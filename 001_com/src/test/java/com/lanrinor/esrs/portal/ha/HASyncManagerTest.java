/*
 * Checks HASyncManager and the sync-package queries of LanrinorSDKManager together.
 * createSyncPackage writes the XML as MDSync.xml in a folder named from a prefix and a target,
 * beside the package-files root, and stores a named package for a model. deploySyncPackage
 * delivers it to devices named by serial and model name, and the SDK manager then reports per
 * device whether a sync package is pending and when one was last delivered. Every folder starts
 * with "gw-" plus the instance's tag, which is how deleteSyncFiles finds and removes only this
 * test's folders.
 */
package com.lanrinor.esrs.portal.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.entity.scm.DeployedPackage;
import com.lanrinor.drm.entity.scm.PackageType;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.agent.status.Status;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.drm.sdk.scm.NamedPackage;
import com.lanrinor.drm.services.scm.DeployedPackageManager;
import com.lanrinor.drm.services.scm.DeployedPackageSearchCriteria;
import com.lanrinor.drm.services.scm.NamedPackageManager;
import com.lanrinor.esrs.sdk.LanrinorSDKManager;
import com.lanrinor.esrs.sdk.LanrinorSDKManagerException;
import com.lanrinor.esrs.sdk.SDKFacade;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class HASyncManagerTest {

	/**
	 * JUnit 4 builds a new instance for each test method, so every test gets its own tag and with
	 * it its own serials, model names and folders.
	 */
	private final String tag = "i7-" + System.nanoTime();
	private final Context ctx = Context.create();

	@After
	public void deleteSyncFiles() {
		// The sync folders are created next to the package-files root, not inside it, so the
		// parent of the configured root is the folder searched.
		String root = EConfigFactory.getSingleton().getStringProperty("com.lanrinor.drm.scm.package-files.root", null);
		for (File folder : new File(root).getParentFile().listFiles((dir, name) -> name.startsWith("gw-" + tag))) {
			// MDSync.xml is deleted first because File.delete does not remove a folder that still
			// has files in it.
			new File(folder, "MDSync.xml").delete();
			folder.delete();
		}
	}

	@Test
	public void createsThePackageAndDeploysItToTheNamedDevice() throws Exception {
		// A device with the same serial is created under another model first, so the deployment
		// below must choose the device by model as well as serial; the single deployed device
		// being the second one shows it did.
		Model other = SDKFacade.createModel(ctx, "HA-other-" + tag);
		Model model = SDKFacade.createModel(ctx, "HA-model-" + tag);
		SDKFacade.createDevice(ctx, "SN-" + tag, other);
		Device device = SDKFacade.createDevice(ctx, "SN-" + tag, model);
		HASyncManager manager = HASyncManager.getInstance("admin");

		// Arguments: model name, folder prefix "gw", target (the tag), the XML, and a boolean that
		// is passed as true here and to deploySyncPackage below, and as false elsewhere.
		Identifier id = manager.createSyncPackage(model.getName(), "gw", tag, "<sync/>", true);

		String root = EConfigFactory.getSingleton().getStringProperty("com.lanrinor.drm.scm.package-files.root", null);
		File file = new File(new File(root).getParentFile(), "gw-" + tag + "/MDSync.xml");
		// The file is read back as UTF-8 and must equal the XML exactly, with nothing added around
		// it.
		assertEquals("<sync/>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		NamedPackage pack = NamedPackageManager.getInstance(ctx.getContext()).getNamedPackage(id);
		assertEquals(HASyncManager.getPackageName(), pack.getName());
		assertEquals(model.getId(), pack.getModelId());
		assertTrue(pack.getVersion().getNumber() > 0);
		// One instruction is expected, pointing at the written file and placing it in the agent
		// folder "/sync".
		assertEquals(1, pack.getInstructions().size());
		assertEquals(file, pack.getInstructions().get(0).getFile().getAbsoluteFile());
		assertEquals("/sync", pack.getInstructions().get(0).getAgentFolder());

		manager.deploySyncPackage(id, Arrays.asList(new DeviceIdentification("SN-" + tag, model.getName())), true);
		List<DeployedPackage> deployed = deployedTo(device);
		assertEquals(1, deployed.size());
		// assertSame requires the deployed package to hold the very NamedPackage object returned
		// for the id, not an equal copy.
		assertSame(pack, deployed.get(0).getPackage());
		assertEquals(1, deployed.get(0).getDeployedDevices().size());
		assertEquals(device.getId(), deployed.get(0).getDeployedDevices().get(0).getId());
	}

	@Test
	public void lastDeployedAndPendingFollowThisDevicesStatus() throws Exception {
		Model model = SDKFacade.createModel(ctx, "HA-model-" + tag);
		Device device = SDKFacade.createDevice(ctx, "SN-" + tag, model);
		// peer receives the same package, so a COMPLETE status on the peer alone can be shown not
		// to count for device.
		Device peer = SDKFacade.createDevice(ctx, "SN-peer-" + tag, model);
		LanrinorSDKManager sdk = LanrinorSDKManager.getInstance();
		// The pending and last-deployed queries take the raw long id rather than the Identifier.
		long id = device.getId().getValue();
		assertFalse(sdk.hasSyncPackagePending(id));

		deploy(model, "a", device, peer);
		DeployedPackage first = deployedTo(device).get(0);
		setStatus(first, peer, Status.COMPLETE);
		assertTrue(sdk.hasSyncPackagePending(id));
		// While only the peer has finished, device still has the package pending and its
		// last-deployed value is 0.
		assertEquals(0, sdk.getLastDeployedSyncPackage(id));

		setStatus(first, device, Status.COMPLETE);
		assertFalse(sdk.hasSyncPackagePending(id));
		// Once device's own entry is COMPLETE nothing is pending and the last-deployed value is
		// the first package's deploy time in milliseconds.
		long firstTime = first.getDeployTime().getDate().getTime();
		assertEquals(firstTime, sdk.getLastDeployedSyncPackage(id));

		// A newer package still on its way does not replace the last delivered one.
		deploy(model, "b", device);
		assertTrue(sdk.hasSyncPackagePending(id));
		assertEquals(firstTime, sdk.getLastDeployedSyncPackage(id));
	}

	@Test
	public void refusesUnknownUserBadFolderAndMissingModel() throws Exception {
		// An unknown user name must throw USER_NOT_FOUND instead of giving a manager.
		try {
			HASyncManager.getInstance("nobody-" + tag);
			fail();
		} catch (LanrinorSDKManagerException e) {
			assertEquals(LanrinorSDKManagerException.USER_NOT_FOUND, e.getCode());
		}
		Model model = SDKFacade.createModel(ctx, "HA-model-" + tag);
		HASyncManager manager = HASyncManager.getInstance();
		// A target containing ".." or a slash is refused with no cause attached, which tells this
		// refusal apart from the unknown-model case below, whose exception does carry a cause.
		for (String target : new String[] {"../x", "a/b"}) {
			try {
				manager.createSyncPackage(model.getName(), "gw", target, "<sync/>", false);
				fail(target);
			} catch (PackageCreationException e) {
				assertNull(e.getCause());
			}
		}
		try {
			// An unknown model name is also refused, with a NullPointerException as the cause.
			manager.createSyncPackage("HA-missing-" + tag, "gw", tag, "<sync/>", false);
			fail();
		} catch (PackageCreationException e) {
			assertTrue(e.getCause() instanceof NullPointerException);
		}
		// A device named with a model that does not exist is not one of the same serial in another model.
		Device device = SDKFacade.createDevice(ctx, "SN-" + tag, model);
		Identifier id = manager.createSyncPackage(model.getName(), "gw", tag, "<sync/>", false);
		try {
			// Any RuntimeException is accepted here; what the test checks is that the device with
			// the same serial under the real model received nothing.
			manager.deploySyncPackage(id, Arrays.asList(new DeviceIdentification("SN-" + tag, "HA-missing-" + tag)), false);
			fail();
		} catch (RuntimeException e) {
			assertEquals(0, deployedTo(device).size());
		}
	}

	/**
	 * Each call makes its own package, with target tag plus the suffix, so "a" and "b" give
	 * separate folders and packages, and sends it to all given devices, which must share model.
	 */
	private void deploy(Model model, String target, Device... devices) throws Exception {
		HASyncManager manager = HASyncManager.getInstance();
		Identifier id = manager.createSyncPackage(model.getName(), "gw", tag + target, "<sync/>", false);
		DeviceIdentification[] ids = new DeviceIdentification[devices.length];
		for (int i = 0; i < devices.length; i++) {
			ids[i] = new DeviceIdentification(devices[i].getSerialNumber(), model.getName());
		}
		manager.deploySyncPackage(id, Arrays.asList(ids), false);
	}

	/**
	 * Only the deployed-device entry whose id matches is changed; the other devices of the same
	 * deployment keep their status.
	 */
	private static void setStatus(DeployedPackage pack, Device device, Status status) {
		for (com.lanrinor.drm.entity.scm.DeployedDevice d : pack.getDeployedDevices()) {
			if (d.getId().equals(device.getId())) {
				d.setStatus(status);
			}
		}
	}

	/**
	 * Limits the search to user-created deployments of the sync package's name on this one device,
	 * so packages of other names on the same device are not counted.
	 */
	private List<DeployedPackage> deployedTo(Device device) {
		DeployedPackageSearchCriteria criteria = new DeployedPackageSearchCriteria();
		criteria.setName(HASyncManager.getPackageName());
		criteria.setDeviceId(device.getId());
		return DeployedPackageManager.getInstance(ctx.getContext()).findDeployedPackages(PackageType.USER_CREATED, criteria);
	}
}
