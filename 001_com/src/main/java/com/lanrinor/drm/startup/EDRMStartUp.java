/*
 * Brings the server up in a fixed order and later stops the parts it started. startup() loads and
 * checks the configuration, checks the license, prepares the user store and local server, and
 * registers bean converters. It then creates timers, action handling and rules engines, optionally
 * syncs groups and users, pre-loads reference data, builds the local and distributed schedulers,
 * and loads plugins and SDK definitions. Last it starts the optional schedule trigger thread and
 * remote-access manager and logs a banner. shutdown() stops that trigger thread if one was started
 * and logs a closing banner; both methods hold the same instance lock, so a startup and shutdown
 * on one object never run at once.
 */
package com.lanrinor.drm.startup;

import com.lanrinor.common.scheduler.SchedulerImpl;
import com.lanrinor.common.scheduler.SchedulerResolver;
import com.lanrinor.common.scheduler.SchedulerResolverFactory;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.sdk.plugin.PluginLoader;
import com.lanrinor.common.util.BooleanConverter;
import com.lanrinor.common.util.InternetAddressConverter;
import com.lanrinor.common.util.memory.HeapProfiler;
import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.license.LicenseManager;
import com.lanrinor.drm.periscope.PSessionMgr;
import com.lanrinor.drm.scheduler.DistributedScheduler;
import com.lanrinor.drm.server.ServerManagementException;
import com.lanrinor.drm.server.ServerManager;
import com.lanrinor.drm.server.communication.ParentServerException;
import com.lanrinor.drm.server.communication.ParentServerManager;
import com.lanrinor.drm.services.action.ActionListener;
import com.lanrinor.drm.services.action.ActionMapper;
import com.lanrinor.drm.services.action.ActionType;
import com.lanrinor.drm.services.action.CustomActionDefinitionManager;
import com.lanrinor.drm.services.agent.TimerManager;
import com.lanrinor.drm.services.contact.ContactManager;
import com.lanrinor.drm.services.contact.LocationManager;
import com.lanrinor.drm.services.contact.OrganizationManager;
import com.lanrinor.drm.services.device.AlarmSeverity;
import com.lanrinor.drm.services.device.ConditionManager;
import com.lanrinor.drm.services.device.DeviceManager;
import com.lanrinor.drm.services.device.ModelManager;
import com.lanrinor.drm.services.device.ModelType;
import com.lanrinor.drm.services.rules.RuleManager;
import com.lanrinor.drm.services.rules.RulesEngine;
import com.lanrinor.drm.services.rules.RulesException;
import com.lanrinor.drm.services.rules.ScheduledRulesEngine;
import com.lanrinor.drm.services.trigger.CustomTriggerDefinitionManager;
import com.lanrinor.drm.services.trigger.schedule.ScheduleTimer;
import com.lanrinor.drm.services.usergroups.UserGroupManager;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.UserStoreFactory;
import com.lanrinor.drm.version.Version;
import com.lanrinor.drm.webapp.tasks.ActionTaskListener;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.mail.internet.InternetAddress;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EDRMStartUp {

	/**
	 * Read through getEnableUserSynchronize; when the property is absent, users are not
	 * synchronized at startup.
	 */
	private static final String ENABLE_USER_SYNC_PROPERTY =
		"com.lanrinor.esrs.portal.userstore.user.sync";

	/**
	 * Read through getEnableGroupSynchronize; when the property is absent, groups are not
	 * synchronized at startup.
	 */
	private static final String ENABLE_GROUP_SYNC_PROPERTY =
		"com.lanrinor.esrs.portal.userstore.group.sync";
	
	private boolean getEnableUserSynchronize(EConfig config) {
		return config.getBooleanProperty(ENABLE_USER_SYNC_PROPERTY, false);
	}

	private boolean getEnableGroupSynchronize(EConfig config) {
		return config.getBooleanProperty(ENABLE_GROUP_SYNC_PROPERTY, false);
	}
	
	
	public EDRMStartUp() {
		super();
	}

	/**
	 * Each step runs only after the ones above it succeed; a StartupException reaches the caller
	 * without the generic error log, while any other escaping exception is logged once and
	 * rethrown. Several later steps catch and log their own failures so that startup still
	 * completes.
	 */
	public synchronized void startup() throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("startup()");
		}
		
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Initializing configuration");
			}
	    EConfig config = EConfigFactory.getSingleton();
			
			// If we get a null EConfig and the initialization exception isn't null, then there should have been a message
			// logged for that exception. We log that message and then rethrow the exception here just to be safe.
			if ((null == config) && (null != EConfigFactory.getInitializationException())) {
				logger.error("Error during initialization", EConfigFactory.getInitializationException());
				throw EConfigFactory.getInitializationException();
			}
			
			// Stops startup with a StartupException naming every required property that is still
			// unset, before the license or any service is touched.
			validateEConfigProperties();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Checking license");
			}
			LicenseManager.checkExpirationDate();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Initializing user store");
			}
			UserStoreFactory.getSingleton();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Registering converters");
			}

			try {
				// Uses the context directly because the local variable is only assigned further
				// down; a ServerManagementException is logged and wrapped so it leaves startup as
				// a StartupException.
				ServerManager.getInstance(AbstractContext.getContext()).initializeLocalServer();
			} catch (ServerManagementException ex) {
				logger.error("Failed to initialize local server", ex);
				throw new StartupException(ex);
			}
			
			// Each register call tells commons-beanutils how to convert a value to the given
			// class, so conversions done through ConvertUtils elsewhere can produce these types.
			ConvertUtils.register(Identifier.CONVERTER, Identifier.class);
			ConvertUtils.register(new InternetAddressConverter(), InternetAddress.class);
			ConvertUtils.register(ModelType.CONVERTER, ModelType.class);
			ConvertUtils.register(AlarmSeverity.CONVERTER, AlarmSeverity.class);
			ConvertUtils.register(ActionType.CONVERTER, ActionType.class);
			ConvertUtils.register(new BooleanConverter(), Boolean.class);
			
			Context context = AbstractContext.getContext();
		
		
			if (logger.isDebugEnabled()) {
				logger.debug("Initializing timers");
			}
			TimerManager.getInstance(context).initializeTimerTypes();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Initializing asynchronous action handler");
			}
			actionListener = new ActionListener();
		
			if (logger.isTraceEnabled()) {
				logger.trace("Starting rules engine");
			}
			rulesEngine = RulesEngine.getInstance();
			
			scheduledRulesEngine = ScheduledRulesEngine.getInstance();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Starting scheduler");
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("Pre-caching objects");
			}
			
	    // Groups are synchronized before users; a failure in either is only logged and startup
	    // goes on.
	    if (getEnableGroupSynchronize(config)) {
			  logger.info("Synchronizing Groups on startup");
			  try {
				 UserGroupManager.getInstance(context).synchronizeWithUserStore();
	      }  catch (Exception ex) {
	        logger.error("Unable to process UserGroupManager.synchronizeWithUserStore", ex);
	      }
	    } else {
	      logger.info("NOT Synchronizing Groups on startup");
	    }
			
	    if (getEnableUserSynchronize(config)) {
	      logger.info("Synchronizing Users on startup");
	      try {
	        UserManager.getInstance(context).synchronizeWithUserStore();
	      }  catch (Exception ex) {
	        logger.error("Unable to process UserManager.synchronizeWithUserStore", ex);
	      }
	    } else {
	      logger.info("NOT Synchronizing Users on startup");
	    }

			// Each pre-loading call has its own try block, so if one manager fails the later ones
			// still run; the returned values are discarded here.
			try {
				LocationManager.getInstance(context).getAllLocations();
			} catch (Exception ex) {
				logger.error("Unable to process getAllLocations()", ex);
			}
			
			try {
				OrganizationManager.getInstance(context).getOrganizations();
			} catch (Exception ex) {
				logger.error("Unable to process getOrganizations()", ex);
			}
		
			try {
				ContactManager.getInstance(context).getAllContacts();
			} catch (Exception ex) {
				logger.error("Unable to process getAllContacts()", ex);
			}
			
			try {
				ModelManager.getInstance(context).getModels(false);
			} catch (Exception ex) {
				logger.error("Unable to process getModels()", ex);
			}
	
			try {
				DeviceManager.getInstance(context).getAllDevices();
			} catch (Exception ex) {
				logger.error("Unable to process getAllDevices()", ex);
			}
			
			try {
				ConditionManager.getInstance(context).getAllConditions();
			} catch (Exception ex) {
				logger.error("Unable to process getAllConditions()", ex);
			}
			
			// The task listener is attached to the action mapper obtained for the system context
			// rather than the plain context.
			ActionMapper.getInstance(context.getSystemContext()).addListener(new ActionTaskListener());

			// Pull the scheduler options from the configuration.
			SchedulerResolver resolver = SchedulerResolverFactory.getInstance();
			// The integer read is widened to long for the scheduler constructors; with the
			// property absent the value is 50.
			long retryFrequency = config.getIntegerProperty("com.lanrinor.drm.scheduler.retry-frequency", DEFAULT_RETRY_FREQUENCY);
			// With the property absent, each scheduler gets a limit of 5.
			int maximumScheduableRunnerThreads = config.getIntegerProperty("com.lanrinor.drm.scheduler.max-threads", DEFAULT_MAX_THREADS);
			
			// Setup our local version of the scheduler implementation
			localScheduler = new SchedulerImpl(LOCAL_SCHEDULER_NAME, retryFrequency, maximumScheduableRunnerThreads);
			// Both schedulers are built from the same retry and thread values and handed to the
			// shared resolver, so other code can reach them through SchedulerResolverFactory.
			resolver.setLocalScheduler(localScheduler);
			
			// Create our distributed scheduler instance.
			DistributedScheduler distributedScheduler = new DistributedScheduler(DISTRIBUTED_SCHEDULER_NAME, retryFrequency, maximumScheduableRunnerThreads);
			resolver.setDistributedScheduler(distributedScheduler);
	      
			try {
				// Both resources sit in one try block: if loading the first throws, the SDK
				// resource is not loaded and the failure is only a warning. The SDK resource is
				// loaded only when its property is set.
				String startupResource = config.getStringProperty("com.lanrinor.drm.instantiator.startup-file.name", null);
				String sdkStartupResource = config.getStringProperty("com.lanrinor.drm.sdk.startup-file", null);
				PluginLoader.load(startupResource);
				if (sdkStartupResource != null) {
					PluginLoader.load(sdkStartupResource);
				}
			} catch (Exception ex) {
				logger.warn("Unable to process a resource with the PluginLoader", ex);
			}
	
			// These run after the plugin loader so that anything loaded there is in place when SDK
			// definitions, scheduled rules and parent-server tasks are registered; each of the
			// last two only logs its own failure.
			initializeSdk();
			registerScheduledRules(context);
			registerParentServerTasks(context);
			
	    startScheduleTimer();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Initializing remote access");
			}
			periscopeManager = new PSessionMgr();

			// Now log that the server has started
			String versionNumber = Version.getBuildVersion();
			String customVersionNumber = config.getStringProperty("com.lanrinor.drm.custom.build-info", null);
			// The customizations line is added only when the custom build-info property is set;
			// otherwise the banner shows just the name, build version and patent notice.
			logger.info("\n\n******************************************************************\n\n"
						+ " Starting " + SERVICELINK_SERVER_NAME + " " + versionNumber + "\n\n "
						+ PATENT + (customVersionNumber != null ? "\n\n Customizations: " + customVersionNumber : "") +
						"\n\n******************************************************************\n");
			
			// Heap profiling is chosen at class load from the tuning bundle and, when on, starts
			// as the final step of startup.
			if (profileHeap) {
				HeapProfiler hp = new HeapProfiler(profileHeapLogFile);
				hp.start();
			}
		} catch (StartupException ex) {
			// Startup exceptions are rethrown as they are, without the generic error log below.
			throw ex;
		} catch (Exception ex) {
			logger.error("Error while initializing " + SERVICELINK_SERVER_NAME, ex);
			throw ex;
		}
	}
		
	/**
	 * Stops the schedule timer, clears the remote-access manager reference and logs the shutdown
	 * banner. Any exception is logged, then rethrown.
	 */
	public synchronized void shutdown() throws Exception {
		// The schedule timer is stopped first; any exception here is logged and rethrown to the
		// caller.
		try {
			stopScheduleTimer();
			periscopeManager = null;

			// Now log that the server has shut down
			logger.info("\n\n******************************************************************\n\n"
					+ " Shutting Down " + SERVICELINK_SERVER_NAME + "\n\n"
					+"******************************************************************");
		} catch (Exception ex) {
			logger.error("Error while shutting down " + SERVICELINK_SERVER_NAME, ex);
			throw ex;
		}
	}
	
	// Initialize the SDK custom actions and triggers.
	private void initializeSdk() {
		CustomActionDefinitionManager.initializeCustomActions();
		CustomTriggerDefinitionManager.initializeCustomRules();
	}

	/**
	 * The flag is read from the configuration singleton again rather than passed in; with it
	 * absent or false no timer is created and the field stays null.
	 */
	private void startScheduleTimer() {
    boolean schedTrigEnable = EConfigFactory.getSingleton().getBooleanProperty(
                                          "com.lanrinor.drm.triggers.schedule.enable", false);
    if(schedTrigEnable) {
      if(logger.isDebugEnabled()) logger.debug("Starting schedulded trigger thread.");
      timer = new ScheduleTimer();
      timer.start();
    }
	}

	/**
	 * The null check lets shutdown run when the schedule trigger was never enabled.
	 */
	private void stopScheduleTimer() {
	  if(timer != null) {
	    if(logger.isDebugEnabled()) logger.debug("Stopping schedulded trigger thread.");
	    timer.shutdown();
	  }
	}
	
	
	/**
	 * A RulesException is logged and not rethrown, so startup continues without scheduled rules.
	 */
	private void registerScheduledRules(Context context) {
		try {
	  	RuleManager.getInstance(context).registerScheduledRules();
		} catch (RulesException rex) {
			logger.error("Error registering scheduled rules with scheduler", rex);
		}
	}
	
	/**
	 * A ParentServerException is logged and not rethrown, so startup continues without those
	 * tasks.
	 */
	private void registerParentServerTasks(Context context) {
	  	try {
			ParentServerManager.getInstance(context).registerAllTasks();
		} catch (ParentServerException ex) {
			logger.error("Failed to register parent server tasks", ex);
		}
	}
	
	/**
	 * Builds one message with each unset property on its own tab-indented line; for two unset
	 * names a and b the list reads "\ta\n\tb\n" between the fixed header and footer text. An empty
	 * list throws nothing.
	 */
	private void validateEConfigProperties() throws StartupException {
		if (logger.isDebugEnabled()) logger.debug("Validating DRMConfig.properties");
		
		List unsetProperties = EConfigFactory.getSingleton().getUnsetRequiredProperties();
		if (unsetProperties.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("\n\nThe following properties must be set for the ServiceLink Server to function propertly:\n\n");
			
			Iterator i = unsetProperties.iterator();
			while (i.hasNext()) {
				buffer.append("\t"+(String) i.next()+"\n");
			}
			
			buffer.append("\nSet these properties in the DRMConfig.properties file.\n");
			
			throw new StartupException(buffer.toString());
		}
		if (logger.isDebugEnabled()) logger.debug("Done validating");
	}

	/**
	 * Loaded when the class initializes; ResourceBundle throws MissingResourceException if the
	 * bundle or either key read below is missing, so the class then cannot load.
	 */
	private static final ResourceBundle res = ResourceBundle.getBundle("DRMTuning");
	
	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; any other text turns
	 * profiling off.
	 */
	private static final boolean profileHeap = Boolean.valueOf(res.getString("profile_heap"));
	private static final String profileHeapLogFile = res.getString("profile_heap_log");
	/**
	 * These fields hold the objects created during startup for the life of this instance.
	 */
	private ActionListener actionListener = null;
	private RulesEngine rulesEngine = null;
	private ScheduledRulesEngine scheduledRulesEngine = null;
	/**
	 * Set only when scheduled triggers are enabled at startup, and read by stopScheduleTimer.
	 */
	private ScheduleTimer timer = null;
	/**
	 * Created at the end of startup and cleared by shutdown.
	 */
	private PSessionMgr periscopeManager = null;
	
	/**
	 * Kept as well as registered with the resolver; the distributed scheduler is held only by the
	 * resolver.
	 */
	private SchedulerImpl localScheduler = null;
	
	private static final String DISTRIBUTED_SCHEDULER_NAME = "Distributed";
	private static final String LOCAL_SCHEDULER_NAME = "Local";
	/**
	 * Used only when com.lanrinor.drm.scheduler.max-threads is absent from the configuration.
	 */
	private static final int DEFAULT_MAX_THREADS = 5;
	/**
	 * Used only when com.lanrinor.drm.scheduler.retry-frequency is absent from the configuration.
	 */
	private static final int DEFAULT_RETRY_FREQUENCY = 50;
	private static final String SERVICELINK_SERVER_NAME = "Lanrinor Enterprise Server";	
	private static final String PATENT = "Protected by US Patent No. 6,757,714.";
	
	private static Log logger = LogFactory.getLog(EDRMStartUp.class);
}
