package com.lanrinor.drm.servlet;

import com.lanrinor.drm.startup.EDRMStartUp;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the server when the web application starts and shuts it down when it stops. A failed
 * start-up stops the web application.
 */
public class EDRMStartUpListener implements ServletContextListener {

	private final EDRMStartUp startUp = new EDRMStartUp();

	public void contextInitialized(ServletContextEvent event) {
		try {
			startUp.startup();
		} catch (Exception e) {
			logger.fatal("Start-up failed, the web application stops: " + e.getMessage());
			throw new IllegalStateException("Start-up failed", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			startUp.shutdown();
		} catch (Exception e) {
			logger.error("Shutdown failed", e);
		}
	}

	private static Log logger = LogFactory.getLog(EDRMStartUpListener.class);
}
