/*
 * Runs as a scheduled task that removes old user-created package deployments together with their
 * package records. executeTask calls cleanupOldSyncPackages, which gets candidate deployments from
 * findDeployedPackages and keeps those that isPackageExpired accepts for status FINISHED_OK. For
 * each kept deployment it purges the deployment record first and then deletes the named package it
 * was made from. The name pattern and the maximum age are read from the EConfig singleton each
 * time the search and the expiry check run.
 */
package com.lanrinor.esrs.portal.task;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.sdk.scheduler.AbstractScheduledTask;
import com.lanrinor.common.util.WrappedDate;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.entity.scm.DeployedPackage;
import com.lanrinor.drm.entity.scm.PackageType;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.agent.status.Status;
import com.lanrinor.drm.services.scm.DeployedPackageManager;
import com.lanrinor.drm.services.scm.DeployedPackageSearchCriteria;
import com.lanrinor.drm.services.scm.NamedPackageManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CleanupDeployedPackagesTask extends AbstractScheduledTask {
    private static Log logger = LogFactory.getLog(CleanupDeployedPackagesTask.class);
    /**
     * Maximum age, in seconds, that a finished deployment may reach before it is removed; the
     * default is 60.
     */
    private static final String PACKAGE_AGE_PROPERTY = "com.lanrinor.scheduler.max-package-age";
    private static final String PACKAGE_NAME_PROPERTY = "com.lanrinor.scheduler.package-name";

    public void initializeTask() {
	logger.info("Deployed Package Task executing");
    }

    public void executeTask() {
	cleanupOldSyncPackages();
    }

    // Find deployed packages named OSM* that are successfully deployed and
    // delete package and deployment records
    public static void cleanupOldSyncPackages() {

	// Each manager gets its own fresh context: deployment records are purged through the first and
	// package records are deleted through the second.
	DeployedPackageManager manager = DeployedPackageManager
		.getInstance(Context.create().getContext());
	NamedPackageManager packageManager = NamedPackageManager
		.getInstance(Context.create().getContext());

	List<DeployedPackage> packages = findDeployedPackages(manager);

	for (DeployedPackage pack : packages) {
	    WrappedDate deployDate = pack.getDeployTime();
	    logger.debug("Found deployDate: " + deployDate
		    + " for package: " + pack.getId() + " with status "
		    + pack.getStatus().getDisplayedName());
	    long time = deployDate.getDate().getTime();
	    // Only deployments with exactly FINISHED_OK status qualify, so failed or still-running
	    // ones are kept whatever their age.
	    if (isPackageExpired(pack, Status.FINISHED_OK, time)) {
		try {
		    // The named package id is read before the purge, so the second delete has its target
		    // in hand.
		    Identifier namedPackageId = pack.getPackage().getId();
		    logger.debug("Found completed package of id: "
			    + pack.getId() + " on date: " + time);
		    logger.debug("Purging deployed packages");
		    manager.purgeDeployedPackage(pack);

		    logger.debug("Puring named package");
		    packageManager.deleteNamedPackage(namedPackageId);

		} catch (Exception e) {
		    logger.error("Unable to purge package: " + pack.getId(), e);
		}
	    }
	}
    }

    public static List<DeployedPackage> findDeployedPackages(
	    DeployedPackageManager manager) {
	DeployedPackageSearchCriteria dpsc = new DeployedPackageSearchCriteria();
	String packageName = EConfigFactory.getSingleton().getStringProperty(PACKAGE_NAME_PROPERTY, "OSM*");
	// A trailing wildcard is appended to the configured value, and the search covers USER_CREATED
	// packages only.
	dpsc.setName(packageName + "*");
	return manager.findDeployedPackages(
		PackageType.USER_CREATED, dpsc);
    }

    public static boolean isPackageExpired(DeployedPackage dp,
	    Status status, long time) {
	int maxAge = EConfigFactory.getSingleton().getIntegerProperty(PACKAGE_AGE_PROPERTY, 60);
	// maxAge is in seconds
	long expireThreshold = System.currentTimeMillis() - (maxAge * 1000L);
	if (dp.getStatus().equals(status)) {
	    if (time <= expireThreshold) {
		return true;
	    }
	}
	return false;
    }
}
