/*
 * Checks that CleanupDeployedPackagesTask removes a deployment and its named package only when the
 * name begins with the configured package name, the age limit allows it and delivery ended with
 * COMPLETE. deploy stores a named package for the test's single device, deploys it and, when given
 * a status, sets it on the delivery; deployed and named then read back what remains. Each test
 * sets the package-name and max-package-age keys before calling executeTask, and restore runs
 * after each test.
 */
package com.lanrinor.esrs.portal.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanrinor.drm.config.TestSettings;
import com.lanrinor.drm.entity.scm.DeployedPackage;
import com.lanrinor.drm.entity.scm.PackageType;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.agent.status.Status;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.drm.sdk.scm.NamedPackage;
import com.lanrinor.drm.sdk.scm.Version;
import com.lanrinor.drm.services.scm.DeployedPackageManager;
import com.lanrinor.drm.services.scm.DeployedPackageSearchCriteria;
import com.lanrinor.drm.services.scm.NamedPackageManager;
import com.lanrinor.esrs.sdk.SDKFacade;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CleanupDeployedPackagesTaskTest {

	/**
	 * Every package name in a test starts with this tag, and the package-name setting is set to
	 * the same tag.
	 */
	private final String tag = "OSM-i7-" + System.nanoTime();
	private final Context ctx = Context.create();
	/**
	 * JUnit makes a new instance per test method, so each test creates its own model and device
	 * through these initializers.
	 */
	private final Model model = SDKFacade.createModel(ctx, "CL-model-" + tag);
	private final Device device = SDKFacade.createDevice(ctx, "SN-" + tag, model);

	@After
	public void restore() {
		TestSettings.restore();
	}

	@Test
	public void purgesFinishedPackagesOfTheConfiguredNameAndTheirNamedPackages() throws Exception {
		NamedPackage done = deploy(tag + "-done", Status.COMPLETE);
		NamedPackage otherName = deploy("OTHER-" + tag, Status.COMPLETE);
		// With a maximum age of "0" the outcome rests on name and status only: tag + "-done" goes,
		// while "OTHER-" + tag, which contains the tag but does not begin with it, stays with its
		// named package.
		TestSettings.set("com.lanrinor.scheduler.package-name", tag, "com.lanrinor.scheduler.max-package-age", "0");

		new CleanupDeployedPackagesTask().executeTask();

		assertEquals(0, deployed(done.getName()).size());
		assertNull(named(done));
		assertEquals(1, deployed(otherName.getName()).size());
		assertNotNull(named(otherName));
	}

	@Test
	public void keepsPackagesTooNewOrNotFinishedOk() throws Exception {
		NamedPackage young = deploy(tag + "-young", Status.COMPLETE);
		// An age limit of 3600 keeps the package just deployed; the same package is expected to be
		// removed by the second run below once the limit is back to 0.
		TestSettings.set("com.lanrinor.scheduler.package-name", tag, "com.lanrinor.scheduler.max-package-age", "3600");
		new CleanupDeployedPackagesTask().executeTask();
		assertEquals(1, deployed(young.getName()).size());

		// A null status leaves the delivery as deploy left it; both that package and the ERROR one
		// must survive, named packages included.
		NamedPackage waiting = deploy(tag + "-waiting", null);
		NamedPackage failed = deploy(tag + "-failed", Status.ERROR);
		TestSettings.set("com.lanrinor.scheduler.package-name", tag, "com.lanrinor.scheduler.max-package-age", "0");
		new CleanupDeployedPackagesTask().executeTask();
		assertEquals(1, deployed(waiting.getName()).size());
		assertNotNull(named(waiting));
		assertEquals(1, deployed(failed.getName()).size());
		assertNotNull(named(failed));
		assertEquals(0, deployed(young.getName()).size());
	}

	/** A named package deployed to this test's device, its delivery moved on to the given status. */
	private NamedPackage deploy(String name, Status status) {
		// Version 1 under the fixture's model; the same name is what deployed later searches by.
		NamedPackage pack = new NamedPackage(ctx, name, model.getId(), new Version(ctx, 1), name);
		pack.store();
		com.lanrinor.drm.sdk.scm.DeployedPackage dp = new com.lanrinor.drm.sdk.scm.DeployedPackage(ctx, pack.getId());
		dp.addDevice(device);
		dp.deploy();
		if (status != null) {
			// The tag makes the name unique, so the search returns one deployment with the test's
			// single device at index 0.
			deployed(name).get(0).getDeployedDevices().get(0).setStatus(status);
		}
		return pack;
	}

	private List<DeployedPackage> deployed(String name) {
		DeployedPackageSearchCriteria criteria = new DeployedPackageSearchCriteria();
		criteria.setName(name);
		return DeployedPackageManager.getInstance(ctx.getContext()).findDeployedPackages(PackageType.USER_CREATED, criteria);
	}

	private NamedPackage named(NamedPackage pack) {
		return NamedPackageManager.getInstance(ctx.getContext()).getNamedPackage(pack.getId());
	}
}
