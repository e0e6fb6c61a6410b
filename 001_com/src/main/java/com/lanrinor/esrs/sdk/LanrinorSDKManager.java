/*
 * Bundles notification, watch list, alarm, remote session, data item, sync package and gateway
 * operations behind one facade bound to a single Context. Each public method validates its
 * arguments with an overloaded validateParameter helper, resolves SDK objects such as Device and
 * Model into their services-layer counterparts through getServicesDevice and getServicesModel, and
 * then calls the matching manager singleton. Most failures come back as
 * LanrinorSDKManagerException: a NullPointerException maps to NULL_POINTER_EXCEPTION, and other
 * exceptions map to UNKNOWN_EXCEPTION or a code specific to the method. Several methods take an
 * isFromUser flag that picks an SDK context created from the bound user's name or the no-argument
 * system one. Besides the context, an instance keeps only a lazily fetched EConfig, and all
 * instances share one static Auditor.
 */
package com.lanrinor.esrs.sdk;

import com.lanrinor.common.remote.RemoteInterface;
import com.lanrinor.common.remote.RemoteServer;
import com.lanrinor.common.remote.RemoteSession;
import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.util.WrappedDate;
import com.lanrinor.drm.audit.Auditor;
import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.data.EResults;
import com.lanrinor.drm.entity.device.communication.DeviceContext;
import com.lanrinor.drm.entity.scm.DeployedDevice;
import com.lanrinor.drm.entity.scm.DeployedPackage;
import com.lanrinor.drm.entity.scm.PackageType;
import com.lanrinor.drm.sdk.agent.status.Status;
import com.lanrinor.drm.sdk.audit.AuditCategory;
import com.lanrinor.drm.sdk.audit.AuditMessage;
import com.lanrinor.drm.sdk.data.AlarmEntry;
import com.lanrinor.drm.sdk.device.DataItem;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.DeviceFinder;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.drm.sdk.device.ModelType;
import com.lanrinor.drm.sdk.remote.RemoteInterfaceFinder;
import com.lanrinor.drm.services.action.AlarmAction;
import com.lanrinor.drm.services.action.DataEntryAction;
import com.lanrinor.drm.services.alarmevent.AlarmManager;
import com.lanrinor.drm.services.common.EntityNotFoundException;
import com.lanrinor.drm.services.device.Alarm;
import com.lanrinor.drm.services.device.DataItemList;
import com.lanrinor.drm.services.device.DeviceManager;
import com.lanrinor.drm.services.device.DeviceMapper;
import com.lanrinor.drm.services.device.GatewayManagementException;
import com.lanrinor.drm.services.device.GatewayManager;
import com.lanrinor.drm.services.device.ModelAlarm;
import com.lanrinor.drm.services.device.ModelAlarmList;
import com.lanrinor.drm.services.device.ModelList;
import com.lanrinor.drm.services.device.ModelManager;
import com.lanrinor.drm.services.device.MutableModel;
import com.lanrinor.drm.services.notification.Notification;
import com.lanrinor.drm.services.notification.NotificationManager;
import com.lanrinor.drm.services.notification.NotificationService;
import com.lanrinor.drm.services.notification.Recipient;
import com.lanrinor.drm.services.remote.AccessServerCriteria;
import com.lanrinor.drm.services.remote.RemoteAccessManager;
import com.lanrinor.drm.services.remote.RemoteServerConnector;
import com.lanrinor.drm.services.rules.Event;
import com.lanrinor.drm.services.scm.DeployedPackageManager;
import com.lanrinor.drm.services.scm.DeployedPackageSearchCriteria;
import com.lanrinor.drm.services.trigger.ExecutableTrigger;
import com.lanrinor.drm.services.update.UpdateManager;
import com.lanrinor.drm.services.users.UserNotFoundException;
import com.lanrinor.drm.services.watchlist.WatchListManager;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.UserContext;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackHandler;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackManager;
import com.lanrinor.esrs.portal.callback.GASConfigurationCallback;
import com.lanrinor.esrs.portal.ha.HASyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances come only from the getInstance factories, and each call builds a new object rather
 * than returning a shared one. Apart from the lazily cached EConfig, the only per-instance state
 * is the Context, so two managers built over the same context act the same.
 */
public class LanrinorSDKManager {

	/**
	 * Every manager lookup in this class goes through this context, except where a method
	 * explicitly uses AbstractContext.getContext() or a system context instead. User-scoped SDK
	 * contexts also take their user name from it.
	 */
	private
	Context
		context = null;

	/**
	 * Shared by all instances; several methods log at info level on every call, for example
	 * getPortFromString and associateGASServersWithDevice.
	 */
	private static Log
		logger = LogFactory.getLog(LanrinorSDKManager.class);

	/**
	 * Private, so the static getInstance overloads are the only way to obtain a manager.
	 */
	private
	LanrinorSDKManager(
		Context
			context) {

		this.context = context;
	}

	public
	static
	LanrinorSDKManager getInstance() {

		// Binds the manager to whatever AbstractContext.getContext() returns at the moment of the
		// call, not to a context captured earlier.
		Context
			context = AbstractContext.getContext();
		
		return new LanrinorSDKManager(context);
	}

	public
	static
	LanrinorSDKManager getInstance(String username)
	throws LanrinorSDKManagerException {

		// Starts as null and is assigned only when UserContext construction succeeds. Otherwise
		// the method throws, so a manager is never built around a null context here.
		Context
			context = null;

		try {

			// Builds a per-user context on top of the ambient system context, so later calls made
			// through this manager act as the named user.
			context = new UserContext(
				username,
				AbstractContext.getContext().getSystemContext());
		} catch (UserNotFoundException e) {
			// The stack trace goes to standard error, and the exception is then rethrown as
			// USER_NOT_FOUND with the original cause attached.
			e.printStackTrace();
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.USER_NOT_FOUND, e);
		}
		
		return new LanrinorSDKManager(context);
	}

	public
	static
	LanrinorSDKManager getInstance(Context context) {

		// The given context is stored as is, without any check, so its validity is the caller's
		// responsibility.
		return new LanrinorSDKManager(context);
	}

	/*
	 * Notification Methods
	 */
	public 
	void createAndSendNotification(
		String
			notificationName,
		List<String>
			emails,
		Identifier
			deviceId,
		boolean
			isFromUser)
	throws LanrinorSDKManagerException {

		// All three checks run before any lookup. An empty or null name, a null or empty email
		// list, or a null or negative device id throws before the device or notification is
		// searched.
		validateParameter(notificationName);

		validateParameter(emails);

		validateParameter(deviceId);

		try {
			
			//
			// SDK context for the user or the system
			//
			com.lanrinor.drm.sdk.Context
				sdkContext = null;
			
			// The chosen SDK context is used only for the device lookup. The notification manager,
			// DeviceContext and NotificationService calls below all use this.context regardless of
			// the flag.
			if (isFromUser) {
				
				sdkContext = com.lanrinor.drm.sdk.Context.create(this.context.getUserName());
			} else {
				
				sdkContext = com.lanrinor.drm.sdk.Context.create();
			}
			
			DeviceFinder
				finder = new DeviceFinder(
					sdkContext);
			
			finder.setId(deviceId);
			
			Device
				device = finder.find();

			// A missing device becomes DEVICE_NOT_FOUND, which passes through the outer catch
			// unchanged because LanrinorSDKManagerException is caught and rethrown first.
			if (device == null) {

				logger.error("Device not found: " + deviceId);

				throw new LanrinorSDKManagerException(LanrinorSDKManagerException.DEVICE_NOT_FOUND);
			}
			
			logger.debug("Sending notification using device:" + device.getSerialNumber());

			// Pairs the services-layer device behind the SDK device with this manager's context;
			// notify receives this same DeviceContext for every recipient.
			DeviceContext
				deviceContext = new DeviceContext(
					device.getDevice(),
					this.context);

			NotificationManager
				manager = NotificationManager.getInstance(
					this.context);
			
			Notification
				notification = null;
	
			// Looks the notification up by exact name; an unknown name ends the call with
			// INVALID_NOTIFICATION_NAME before any email is sent.
			notification = manager.findNotification(notificationName);

			if (notification == null) {

				logger.error("Unable to find notification named: " + notificationName);

				throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_NOTIFICATION_NAME);
			}
			
			logger.debug("Using notification:" + notification.getName() + " " + notification.toString());

			// A single Recipient is reused for the whole loop. Its address is overwritten on each
			// pass before notify runs, so each call sees only the current address.
			Recipient
				recipient = new Recipient();

			// Every recipient gets the JVM default locale, read once before the loop.
			Locale
				defaultLocale = Locale.getDefault();

			for (String
				email : emails) {
	
				// The try covers one address only. If InternetAddress rejects an address, only
				// that address is logged and skipped, and the loop goes on to the remaining ones
				// without throwing.
				try {
				
					recipient.setAddress(new InternetAddress(email));

					logger.debug("Sending Notification to " + recipient);
		
					recipient.setPreferredLocale(defaultLocale);
		
					NotificationService.notify(
						recipient,
						notification,
						deviceContext,
						this.context);
					
					logger.debug("Sending Notification Sent to " + recipient);
					
				} catch (AddressException e) {

					logger.error("Invalid email address: " + email);

					logger.error("Not sending notification, no email address found");
				}
			}
		} catch (LanrinorSDKManagerException e) {
			// Keeps the specific codes raised above, such as DEVICE_NOT_FOUND, instead of letting
			// the general catch below replace them.
			throw e;
		} catch (Exception e) {
			// Any other failure, including one thrown by notify for a single recipient, stops the
			// loop, so later addresses are not notified. This wrapper carries no cause.
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION);
		}

		return;
	}
	
	/*
	 * Gateway Methods
	 */

	/**
	 * Returns the connectivity status of each gateway of the device,
	 * keyed by the gateway id.
	 * 
	 * @param deviceId
	 * @throws LanrinorSDKManagerException
	 */

	public HashMap<String, Boolean> getDeviceGatewayConnStatus(long deviceId) throws LanrinorSDKManagerException {
		// Negative ids throw INVALID_IDENTIFIER; zero is accepted.
		validateParameter(deviceId);
		logger.debug("Checking gateway conn status for Gateway: " + deviceId);
		try {

			// The service returns a raw map keyed by Identifier. The loop below copies it into a
			// new map keyed by the identifier's numeric value as a string.
			Map
				gatewayDeviceConnectivity = GatewayManager.getInstance(this.context).getDeviceGatewayConnectivity(new Identifier(deviceId));

			HashMap
				convertedConnectivityMap = new HashMap();

			Iterator
				iterator = gatewayDeviceConnectivity.entrySet().iterator();

			while(iterator.hasNext()) {
				Map.Entry<Identifier, Boolean>
					entry;
				
				// Unchecked cast of a raw entry; the key's actual type is only checked at the
				// assignment below, where a key that is not an Identifier throws
				// ClassCastException, which ends up as UNKNOWN_EXCEPTION.
				entry = (Map.Entry<Identifier, Boolean>) iterator.next();
				
				Identifier
					gatewayId = entry.getKey();
				
				// Concatenating with an empty string gives the decimal text, so a gateway whose
				// identifier value is 42 becomes the key "42". The connectivity flag is copied
				// unchanged.
				String
					strGatewayId = gatewayId.getValue() + "";
				
				convertedConnectivityMap.put(strGatewayId, entry.getValue());
			}
			return convertedConnectivityMap;
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}

	/*
	 * Watch List Methods
	 */
	public void addDeviceToWatchList(
		long
			device_id)
	throws LanrinorSDKManagerException {

		// Zero passes this check and only negative ids are refused. The refusal is logged before
		// INVALID_IDENTIFIER is thrown.
		if (device_id < 0) {
			logger.error("Cannot add Device with id: " + device_id + "");
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_IDENTIFIER);
		}

		// Wraps the single id in a one-element array so the bulk method does the actual
		// assignment.
		long[]
			ids = new long[1];

		ids[0] = device_id;

		addDevicesToWatchList(ids);

		return;
	}

	public
	void addDevicesToWatchList(
		long[]
			device_ids)
	throws LanrinorSDKManagerException {

		// An empty array is refused. The elements themselves are not range-checked here, so each
		// value is converted to an Identifier as given.
		if (device_ids.length == 0) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_IDENTIFIER);
		}

		try {

			WatchListManager
				man = WatchListManager.getInstance(this.context);

			// Converts every id, keeping its position, and assigns the whole batch in one manager
			// call.
			man.assignDevicesToWatchList(
				convertToIdentifierArray(
					device_ids));
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}

	public
	long[] getDevicesInWatchList()
	throws LanrinorSDKManagerException {

		try {

			WatchListManager
				man = WatchListManager.getInstance(this.context);

			EResults
				er = man.getDevicesInWatchList();

			// Starts empty, so an unsuccessful EResults returns a zero-length array rather than
			// null.
			long[]
				returnArray = new long[0];

			if (er.isSuccessful()) {

				// The result object is cast to a list of services-layer devices; any other payload
				// type throws and is reported as UNKNOWN_EXCEPTION.
				List<com.lanrinor.drm.services.device.Device>
					devices = (List<com.lanrinor.drm.services.device.Device>) er.getObject();

				// Sized to the list and filled in list order with each device's numeric id, so
				// index i holds the id of the i-th device returned by the manager.
				returnArray = new long[devices.size()];
	
				int
					i = 0;
	
				for (com.lanrinor.drm.services.device.Device
					device : devices) {
	
					returnArray[i] = device.getId().getValue();
	
					i++;
				}
			}
	
			return returnArray;
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}

	public
	void removeDeviceFromWatchList(
		long
			device_id)
	throws LanrinorSDKManagerException {

		// Same rule as for adding: negative ids throw INVALID_IDENTIFIER, and zero is allowed.
		validateParameter(device_id);

		long[]
			ids = new long[1];

		ids[0] = device_id;

		removeDevicesFromWatchList(ids);

		return;
	}

	public
	void removeDevicesFromWatchList(
		long[]
			device_ids)
	throws LanrinorSDKManagerException {

		// Resolves to the long[] overload, which only checks the array length.
		validateParameter(device_ids);

		try {

			WatchListManager
				man = WatchListManager.getInstance(
					this.context);

			// The ids are converted in order and passed together with the literal 4 as the second
			// argument, unchanged.
			man.removeWatchList(
				convertToIdentifierArray(
					device_ids),
					4);
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}

		return;
	}

	/*
	 * Alarm Methods
	 */
	public void acknowledgeAlarm(
		long
			alarm_id)
	throws LanrinorSDKManagerException {

		// Rejects negative ids, then delegates to the bulk method with a one-element array.
		validateParameter(alarm_id);

		long[]
			ids = new long[1];

		ids[0] = alarm_id;

		acknowledgeAlarms(ids);

		return;
	}

	public void acknowledgeAlarms(
		long[]
			ids)
	throws LanrinorSDKManagerException {

		validateParameter(ids);

		try {

			// One AlarmManager serves the whole loop; every id is looked up separately.
			AlarmManager
				manager = AlarmManager.getInstance(this.context);

			Identifier[]
				identIds = convertToIdentifierArray(
					ids);

			Alarm
				alarm = null;

			for (Identifier
				id : identIds) {

				// Alarms are fetched and acknowledged one at a time. If an exception occurs
				// partway through, earlier alarms stay acknowledged and later ones are not
				// processed.
				alarm = manager.getAlarm(id);

				if (alarm != null) {

					manager.acknowledgeAlarm(alarm);

					alarm = null;
				} else {
					// An unknown id is only logged at warning level. A batch that mixes known and
					// unknown ids acknowledges the known ones and does not throw.
					logger.warn("Alarm ID " + id.getValue() + " is null and cannot be acknowledged");
				}
			}
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}

		return;
	}

	public
	boolean isAlarmAcknowledged(
		long
			id)
	throws LanrinorSDKManagerException {

		validateParameter(id);

		try {

			AlarmManager
				manager = AlarmManager.getInstance(
					this.context);

			Alarm
				alarm = manager.getAlarm(
					new Identifier(id));

			// A missing alarm is reported as false, which looks the same to the caller as an
			// existing alarm that has not been acknowledged yet.
			if (alarm == null) {

				return false;
			}

			return alarm.isAcknowledged();
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}

	/*
	 * START Alarm Action Methods
	 */
	public void raiseAlarmForDevice(
		Device
			device,
		String
			alarmName)
	throws LanrinorSDKManagerException {

		// Default arguments: create the alarm if missing, process triggers, and severity 2. The
		// next overload then adds an empty description and a user-scoped context.
		raiseAlarmForDevice(
			device,
			alarmName,
			true,
			true,
			2);

		return;
	}

	public void raiseAlarmForDevice(
		Device
			device,
		String
			alarmName,
		boolean
			create,
		boolean
			processTriggers,
		int
			severity)
	throws LanrinorSDKManagerException {

		// Fills in an empty description and isFromUser true before reaching the full overload.
		raiseAlarmForDevice(
			device,
			alarmName,
			"",
			create,
			processTriggers,
			severity,
			true);

		return;
	}

	public void raiseAlarmForDevice(
		Device
			device,
		String
			alarmName,
		String
			description,
		boolean
			create,
		boolean
			processTriggers,
		int
			severity,
		boolean
			isFromUser)
	throws LanrinorSDKManagerException {

		//
	    // If the alarm doesn't exist then you have the option
		// to automatically create it via the create argument.
	    //
		if (!doesAlarmExist(
			device.getModel(),
			alarmName)) {

			// When the alarm is missing and create is false, code 103 is thrown before any model
			// or action work. doesAlarmExist runs outside the try below, so its INVALID_MODEL or
			// INVALID_STRING codes reach the caller unchanged.
			if (!create) {

				throw new LanrinorSDKManagerException(103);
			}

			// Stores an alarm entry for the device. The model's alarm list is then searched again
			// at the findAlarm call below.
			createAlarm(
				device,
				alarmName,
				description,
				severity,
				isFromUser);
		}

		// The action name is the alarm name plus a suffix: alarm "Overheat" gives action "Overheat
		// Action", which is also used as the action's description.
		String actionName = alarmName + " Action";
		
		try {
		// The mutable services model is found by the SDK model's name, not its id, and wrapped in
		// a one-element ModelList for the action.
		MutableModel
			servicesModel = getServicesModel(
				device.getModel().getName());

		ModelList
			models = new ModelList();

		models.add(servicesModel);

		// The action raises the alarm with status "UNACKNOWLEDGED", no parent alarm, the caller's
		// severity and description, and the default device group of the device's model.
		AlarmAction
			action = new AlarmAction(
				actionName,            // name
				actionName,              // description
				alarmName,             // alarm name
				description,          // alarm description
				"UNACKNOWLEDGED",  // alarm status
				severity,             // severity
				null,                  // parent alarm
				models,                // device models
				device.getModel().getDefaultDeviceGroup().getId(),   // default device group
				processTriggers        // process triggers
			);

		// A fresh trigger and a null event mean the action runs directly, not in response to a
		// rule event.
		ExecutableTrigger
			trigger = new ExecutableTrigger();
		
		// The result is used only in the debug log below; it does not affect what is executed.
		ModelAlarm
			createdAlarm = findAlarm(device.getModel(), alarmName);

		logger.debug("Found model: " + device.getModel().getName());
		logger.debug("Found alarmName: " + alarmName);
		logger.debug("Created Alarm: " + createdAlarm);
		
		Event
			event = null;

		// Runs against a DeviceContext built on the services device found by serial number and
		// model id, with an empty parameter map.
		action.execute(
			event,
			trigger,
			new DeviceContext(
				getServicesDevice(
					device),
				context),
			context,
			Collections.EMPTY_MAP);

		} catch (NullPointerException npe) {
			// Any failure while building or executing the action ends up here. An alarm created
			// above by createAlarm is left in place.
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
		return;
	}

	protected boolean doesAlarmExist(
		Model
			model,
		String
			alarmName)
	throws LanrinorSDKManagerException {

		// Both the model and the name must be valid, or INVALID_MODEL or INVALID_STRING is thrown
		// before any search.
		validateParameter(model);

		validateParameter(alarmName);

		ModelAlarm
			alarm = findAlarm(
				model,
				alarmName);

		// True exactly when findAlarm returns a match.
		if (alarm != null) {

			return true;
		}

		return false;
	}

	protected ModelAlarm findAlarm(
		Model
			model,
		String
			alarmName)
	throws LanrinorSDKManagerException {

		validateParameter(model);

		validateParameter(alarmName);

		// Resolved outside the try; getServicesModel already wraps its own failures, so they are
		// not wrapped again.
		com.lanrinor.drm.services.device.Model
			servicesModel = getServicesModel(
				model.getName());
		
		try {

			ModelAlarmList
				alarms = servicesModel.getModelAlarms();
	
			Iterator<?>
				iter = alarms.iterator();
	
			ModelAlarm
				alarm = null;
	
			// Linear scan over the model's alarms; null entries are skipped and the first exact,
			// case-sensitive name match is returned.
			while (iter.hasNext()) {
	
				alarm = (ModelAlarm)iter.next();
	
				if ((alarm != null) && alarm.getName().equals(alarmName)) {
	
					return alarm;
				}
			}
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
		
		// Reached when the list is empty or no name matches.
		return null;
	}
	
	protected void createAlarm(
		Device
			device,
		String
			alarmName,
		int
			severity)
	throws LanrinorSDKManagerException {

		// Convenience overload: empty description and a user-scoped SDK context.
		createAlarm(
			device,
			alarmName,
			"",
			severity,
			true);

		return;
	}

	/**
	 * SDK's API requires an Entry value when creating the alarm.
	 * So we create the alarm entry to create the alarm we need.
	 */
	protected void createAlarm(
		Device
			device,
		String
			alarmName,
		String description,
		int
			severity,
		boolean
			isFromUser)
	throws LanrinorSDKManagerException {

		// The device and alarm name are checked before the entry is built; the description is not
		// checked and may be empty.
		validateParameter(device);

		validateParameter(alarmName);

		logger.info("Creating new alarm entry for alarm: " + alarmName);

		try {
		
			AlarmEntry
				entry = null;

			//
			// SDK context for the user or the system
			//				
			com.lanrinor.drm.sdk.Context
				sdkContext = null;			
			
			// Picks the SDK context the entry is stored under: the bound user's, or the system one
			// when isFromUser is false.
			if (isFromUser) {
				
				sdkContext = com.lanrinor.drm.sdk.Context.create(this.context.getUserName());
			} else {
				
				sdkContext = com.lanrinor.drm.sdk.Context.create();
			}			
			
			// The entry is stamped with the current time and carries the caller's severity and
			// description; the remaining arguments are passed as literal values.
			entry = new AlarmEntry(
				sdkContext,
				device,
				alarmName,
				description,
				severity,
				new Date(),
				false,
				null,
				true);
	
			// Persisting the entry is the only side effect of this method.
			entry.store();
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
		
		return;
	}

	private
	com.lanrinor.drm.services.device.Device getServicesDevice(
		Device
			device)
	throws LanrinorSDKManagerException {

		// Invalid or null devices throw INVALID_DEVICE before any manager call.
		validateParameter(device);
		
		try {

			com.lanrinor.drm.services.device.Device
				servicesDevice = null;

			DeviceManager
				deviceMan = DeviceManager.getInstance(
					this.context);
	
			// Matches the device by serial number plus model id, passing false as the third
			// argument. The result is returned without being checked.
			servicesDevice = deviceMan.findDevice(
				device.getSerialNumber(),
				device.getModel().getId(),
				false);
	
			return servicesDevice;
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}

	private
	MutableModel getServicesModel(
		String
			modelName)
	throws LanrinorSDKManagerException {

		validateParameter(modelName);

		try {
		
			MutableModel
				servicesModel = null;

			ModelManager
				modMan = ModelManager.getInstance(this.context);
	
			// Two steps: find the model by name, then ask the same manager for its mutable form.
			// Lookup errors come back as UNKNOWN_EXCEPTION.
			servicesModel = modMan.getMutableModel(
				modMan.findModel(
					modelName));
	
			return servicesModel;
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}

	private
	Alarm getServicesAlarm(
		com.lanrinor.drm.sdk.data.Alarm
			alarm)
	throws LanrinorSDKManagerException {

		validateParameter(alarm);

		try {
		
			AlarmManager
				alarmMan = AlarmManager.getInstance(this.context);
	
			// Maps an SDK alarm to the services alarm with the same identifier.
			return alarmMan.getAlarm(alarm.getId());
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * END Alarm Action Methods
	 */

	/**
	 * Convenience method to convert an array of long to an array of Identifiers.
	 *
	 * @param ids
	 * @return
	 * Identifier[]
	 */
	public
	static
	Identifier[] convertToIdentifierArray(
		long[]
			ids) {

		// The output has the same length and order as the input: [5, 9] gives [Identifier(5),
		// Identifier(9)]. An empty array gives an empty array, and no range check is made.
		Identifier[]
			identIds = new Identifier[ids.length];

		for (int
			i = 0; i < ids.length; i++) {

			identIds[i] = new Identifier(ids[i]);
		}

		return identIds;
	}

	/**
	 * To find a device by ID
	 * @param id
	 * @return
	 * @throws LanrinorSDKManagerException
	 * Device
	 */
	public
	Device findDeviceById(
		long
			id)
	throws LanrinorSDKManagerException {
	
		// The id is passed as a decimal string and parsed back with Long.parseLong.
		List<String>
			deviceIds = new ArrayList<String>();
		
		// Delegates to the list version with a single element, so the user-scoped lookup and its
		// error wrapping apply here as well.
		deviceIds.add("" + id);
		
		List<Device>
			devices = findDevicesById(
				deviceIds);
		
		// All three conditions guard the single lookup result: a null list, an empty list or a
		// null first entry all end in DEVICE_NOT_FOUND below.
		if (devices != null && devices.size() > 0 && devices.get(0) != null) {
		
			return devices.get(0);
		}
	
		// Reached when no device has that id.
		throw new LanrinorSDKManagerException(LanrinorSDKManagerException.DEVICE_NOT_FOUND);
	}
	
	/**
	 * Looks each id up with the user's SDK context and returns one entry per input id, in the same
	 * order. Entries for missing ids are whatever find() returns. Ids must be decimal strings
	 * within long range.
	 */
	public
	List<Device> findDevicesById(
		List<String>
			ids)
	throws LanrinorSDKManagerException {

		// A null or empty list throws INVALID_LIST before a finder is created.
		validateParameter(ids);

		try {
			
			// Always uses the bound user's SDK context. One finder is reused, and its id is reset
			// before each lookup.
			DeviceFinder
				finder = new DeviceFinder(com.lanrinor.drm.sdk.Context.create(this.context.getUserName()));
		
			List<Device>
				devices = new ArrayList<Device>();
			
			Device
				newDevice = null;
			
			for(String id : ids) {
				
				// A string that is not a valid decimal long throws NumberFormatException, which
				// becomes UNKNOWN_EXCEPTION and discards the devices already found in this batch.
				Identifier
					deviceId = new Identifier(Long.parseLong(id));
				
				finder.setId(deviceId);
				
				newDevice = finder.find();
				
				// Every lookup result is appended, so the output list has the same size and order
				// as the input ids.
				devices.add(newDevice);
				
				newDevice = null;
			}
			
			return devices; 
	
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}

	public
	void terminateSession(
		String
			sessionId)
	throws LanrinorSDKManagerException {

		// Only the session id is checked; every later step depends on the session, its info and
		// its interface all being found.
		validateParameter(sessionId);
		
		try {
	
			// Session lookup uses the ambient AbstractContext rather than this manager's context.
			RemoteAccessManager
				ram = RemoteAccessManager.getInstance(AbstractContext.getContext());
	
			// Walks from the session to its info, then to its remote interface, to get back to the
			// owning device's id.
			RemoteSession
				rs = ram.getSession(sessionId);
	
			RemoteSessionInfo
				info = rs.getSessionInfo();
	
			RemoteInterface
				ri = info.getRemoteInterface();
	
			//
			// Get back to the Device
			//
			Identifier
				deviceId = ri.getDeviceId();
	
			// Uses this manager's user context. If the device is not found, the DEVICE_NOT_FOUND
			// thrown here is caught by the general clause below and comes back as
			// UNKNOWN_EXCEPTION.
			Device
				device = findDeviceById(deviceId.getValue());
			
			com.lanrinor.drm.services.device.Device
				servicesDevice = getServicesDevice(
					device);
	
			// Ending the session on the remote server comes before the audit, so a failure while
			// auditing still leaves the session terminated but makes the call throw.
			RemoteServerConnector
				rsc = RemoteServerConnector.getInstance();
	
			//
			// End the session on the remote server
			//
			rsc.terminateRemoteSession(sessionId);
			// These logs read context.getUser(), which must be non-null; the audit message below
			// takes the user id from the same call.
			logger.info("Found context: " + context);
			logger.info("Found user: " + context.getUser());
			logger.info("Found id: " + context.getUser().getId());
			if (auditor == null) {
				logger.error("Unable to audit as auditor is null");
			}
			//
			// Audit termination
			//
			auditor.audit(
				new SDKEndRemoteSessionAuditMessage(
					context.getUser().getId(),
					deviceId,
					rs.getId(),
					rs.getServerSessionId(),
					info.getInterfaceId(),
					""),
				context);
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}

		return;
	}
	
	/**
	 * Loads the secure and external hostname settings from the GAS Configuration callback
	 * then passes the values to the createRemoteSession method
	 */
	
	public DecoratedRemoteSession createRemoteSession(
			Device device,
			String interfaceName,
			String description)
		throws LanrinorSDKManagerException {
		
		// The callback answer fills the last two arguments: gasOptions[0] is secure and
		// gasOptions[1] is external hostname. When the callback fails, both default to true.
		boolean
			gasOptions[] = getGASConfigurationOptions();
		
		// Always draws from every remote server rather than the device's associated ones.
		return createRemoteSession(
			device,
			interfaceName,
			description,
			false,
			gasOptions[0],
			gasOptions[1]);
	}
	
	public DecoratedRemoteSession createRemoteSession(
		Device
			device,
		String
			interfaceName,
		String
			description,
		boolean
			useDeviceAssociatedRemoteServers)
	throws LanrinorSDKManagerException {
		
		// Uses fixed settings, secure false and external hostname true, and does not consult the
		// GAS callback.
		return createRemoteSession(
			device,
			interfaceName,
			description,
			useDeviceAssociatedRemoteServers,
			false,
			true);
	}
	
	/**
	 * Creates a remote session on the named interface of the device.
	 */
	
	public DecoratedRemoteSession createRemoteSession(
			Device
				device,
			String
				interfaceName,
			String
				description,
			boolean 
				useDeviceAssociatedRemoteServers,
			boolean
				secure,
			boolean
				useExternalGASHostname)
		throws LanrinorSDKManagerException {
		
		// The device and interface name must be valid; the description may be empty but not null,
		// because checkNull only refuses null.
		validateParameter(device);

		validateParameter(interfaceName);

		checkNull(description);
		
		//
	    // Make sure we have enabled and available
		// Remote Servers
	    //
		if (useDeviceAssociatedRemoteServers) {
			
			// Throws when no enabled server of the device has a free session slot, before any
			// session is created.
			verifyRemoteServers(device.getId());
		} else {
			
			// Any enabled server with a free session slot lets the call continue; when none
			// qualifies, REMOTE_SERVERS_UNAVAILABLE is thrown before any session exists.
			verifyRemoteServers();
		}

		com.lanrinor.drm.sdk.remote.RemoteSession
			remoteSession = null;

		DecoratedRemoteSession
			decoratedSession = null;
		
		try {
	
			// The interface is found by name on this device under the bound user's SDK context.
			RemoteInterfaceFinder
				remoteInterfaceFinder = new RemoteInterfaceFinder(
					com.lanrinor.drm.sdk.Context.create(this.context.getUserName()),
					device);
	
			remoteInterfaceFinder.setName(interfaceName);
	
			// The createSession call below gets the description, false, the secure flag and the
			// inverse of useExternalGASHostname, so an external hostname is requested by passing
			// false.
			com.lanrinor.drm.sdk.remote.RemoteInterface
				remoteInterface = remoteInterfaceFinder.find();
	
			// 	Create the remote session.
			remoteSession = remoteInterface.createSession(
				description,
				false,
				secure,
				!useExternalGASHostname);
	
			// A session that reports itself invalid becomes INVALID_REMOTE_SESSION, which the
			// first catch rethrows unchanged.
			if (!remoteSession.isValid()) {
	
				throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_REMOTE_SESSION);
			}
	
			// Retrieve the port used for DSC communication.
			int
				port = this.getDirectRemoteSessionPort(
					remoteSession.getSessionId(),
					secure);
	
			// The wrapper records the DSC port that matches the secure flag, so the same flag
			// decides both the port and the session's security.
			decoratedSession = new DecoratedRemoteSession(
				remoteSession,
				port,
				secure);
		} catch (LanrinorSDKManagerException e) {
			throw e;
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
		
			// Any other exception is logged with the device id and reported as INVALID_SESSION
			// without the cause; a NullPointerException is caught separately just above.
			logger.error(
				"Error creating remote session for device(" + device.getId() + ")",
				e);
	
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_SESSION);
		}
			
		return decoratedSession;
	}

	/**
	 * Retrieve the port used for DSC communication.
	 *
	 * @param sessionID
	 * @return
	 */
	private int getDirectRemoteSessionPort(
		String sessionID,
		boolean secure) {

		// The -1 start value is overwritten in both branches below.
		int
			port = -1;

		// Reads the session info with the system context, so the lookup does not depend on the
		// bound user.
		RemoteAccessManager
			manager = RemoteAccessManager.getInstance(context.getSystemContext());

		RemoteSessionInfo
			info = manager.getRemoteSessionInfo(
				sessionID);

		// Plain sessions use the server's DSC port and secure ones its SSL DSC port. A null info
		// or server throws NullPointerException, which createRemoteSession turns into
		// NULL_POINTER_EXCEPTION.
		if (!secure) {

			port = info.getRemoteServer().getDSC();
		} else {

			port = info.getRemoteServer().getSSLDSC();
		}

		return port;
	}
	
	/**
	 * Returns the status of the remote session, derived from the SOAP status
	 * of the session. Sessions denied by the agent or in error are terminated.
	 *   
	 * @param sessionId
	 * @return RemoteAccessSessionStatus.
	 * @throws LanrinorSDKManagerException
	 */
	
	public RemoteAccessSessionStatus getSessionStatus(
			String
				sessionId)
		throws LanrinorSDKManagerException {
		
		validateParameter(sessionId);
		
		// Stays empty unless the SOAP status is finished.
		String
			ipAddress = "";
		
		// Default result when the info exists but its SOAP status matches none of the branches
		// below.
		RemoteAccessSessionStatus
			rss = RemoteAccessSessionStatus.WAITING_FOR_DEVICE;
		
		try {

			RemoteAccessManager
				ram = RemoteAccessManager.getInstance();
	
			RemoteSessionInfo
				info = null;
	
			// The caller passes the external session id; the info is then fetched by the session's
			// own getId() value.
			RemoteSession
				session = ram.getSession(sessionId);
	
			info = ram.getRemoteSessionInfo(session.getId());
	
			if (info != null) {
				
				boolean
					endSession = false;				
					
				RemoteInterface
					ri = info.getRemoteInterface();
	
				// Get the SOAP status of the SOAP Session
				Status
					soapStatus = UpdateManager.getSoapStatus(
						info.getSoapId(),
						ri.getDeviceId());
				
				// Order of the checks matters: ASKING is tested first, then denied, then error,
				// then finished. A status that is both denied and in error reports DENIED.
				if (soapStatus.getId().equals(Status.ASKING.getId())) {
	
					rss =  RemoteAccessSessionStatus.WAITING_FOR_AUTHORIZATION;
				} else if (soapStatus.getDeniedByAgent()){
	
					if (logger.isDebugEnabled()) {
						logger.debug("Session: " + sessionId + " has SOAPStatus DENIED.");
					}
					
					rss =  RemoteAccessSessionStatus.DENIED;
					
					endSession = true;
				} else if (soapStatus.getError()){
					
					if (logger.isDebugEnabled()) {
						logger.debug("Session: " + sessionId + " has SOAPStatus ERROR.");
					}

					rss =  RemoteAccessSessionStatus.ERROR;

					endSession = true;
				} else if (soapStatus.isFinished()){
	
					// The IP address is filled only for finished sessions.
					ipAddress = info.getAPBIP();
	
					// A finished session with an end time is STOPPED, or
					// SESSION_TIMEOUT_PRIOR_TO_START when its termination cause is 11; without an
					// end time it is READY.
					if (info.getEndTime() != null) {
	
						int
							cause = info.getTerminationCause();
	
						if (cause == 11) {
	
							rss = RemoteAccessSessionStatus.SESSION_TIMEOUT_PRIOR_TO_START;
						} else {
	
							rss = RemoteAccessSessionStatus.STOPPED;
						}
					} else {
	
						rss = RemoteAccessSessionStatus.READY;
					}
				}
	
				//
				// Terminate a denied or failed session
				// that has not ended yet.
				//
				if (endSession && info.getEndTime() == null) {
	
					if (logger.isDebugEnabled()) {
						logger.debug("Session: " + sessionId + " is being terminated.");
					}
	
					// Calls the public terminateSession, which also writes an audit record. If it
					// fails, its exception is caught by the general clause and reported as
					// INVALID_SESSION.
					terminateSession(sessionId);
				}
			} else {
				
				// A session with no info is reported as INVALID_SESSION, and the server lookup
				// below is skipped.
				rss = RemoteAccessSessionStatus.INVALID_SESSION;
			}
	
			//
			// Look up the server only for a valid session
			//
			RemoteServer
				server = null;
	
			// The server is looked up only when info exists, since this state is INVALID_SESSION
			// exactly when info is null.
			if (rss != RemoteAccessSessionStatus.INVALID_SESSION) {
	
				server = ram.getServer(info.getServerId());
			}
	
			// Each call fills its own copy of the status, so the shared constants hold no session.
			rss = new RemoteAccessSessionStatus(rss.getName(), rss.getOrdinal());
	
			// The description repeats the state name, and the numeric status repeats its ordinal.
			rss.setDescription(rss.getName());
	
			rss.setIpAddress(ipAddress);
	
			rss.setSessionId(sessionId);
	
			rss.setStatus(rss.getOrdinal());
			
			if (server != null) {
			
				// Host and port joined by a colon: host "hostA" on port 8080 gives "hostA:8080".
				// The URL stays unset when no server was found.
				String
					serverUrl = server.getHostName() + ":" + server.getPort();
				
				rss.setUrl(serverUrl);
			}
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			
			logger.error(
				"Error getSessionStatus(" + sessionId + ")",
				e);
			
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_SESSION);
		}
	
		return rss;
	}

	/**
	 * Extracts the cport from a string of cport & lport. Ie C4912None.
	 *
	 * @param ri
	 * @return
	 * @throws LanrinorSDKManagerException
	 * String
	 */
	public String getRemoteInterfacePort(
		com.lanrinor.drm.sdk.remote.RemoteInterface
			ri)
	throws LanrinorSDKManagerException {

		try {
		
			// The raw connection string comes from the services interface with the same id.
			String
				conn = getRemoteInterfaceConnectPortString(ri);
	
			// Drops only the first character, whatever it is, and keeps the rest.
			conn = conn.substring(
				1,
				conn.length());
	
			// Turns every remaining "C" into a comma: "C903LNoneC904C958" becomes
			// "903LNoneC904C958" and then "903LNone,904,958", while "C4912None" gives "4912None".
			// An empty string fails at the substring step and ends as INVALID_INTERFACE.
			conn = conn.replace(
				"C",
				",");
	
			return conn;
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_INTERFACE);
		}
	}

	/**
	 * Gets the port from the RemoteInterface object. The format
	 * will be one continuous string with no spaces.
	 *
	 * Ex. C903LNoneC904C958
	 *
	 * @param ri
	 * @return
	 * @throws LanrinorSDKManagerException
	 * String
	 */
	public String getRemoteInterfaceConnectPortString(
		com.lanrinor.drm.sdk.remote.RemoteInterface
			ri)
	throws LanrinorSDKManagerException {

		validateParameter(ri);

		try {
		
			// Goes from the SDK interface to the services interface by id, using the no-argument
			// RemoteAccessManager.
			Identifier
				remoteInterfaceId = ri.getId();
	
			RemoteAccessManager
				ram = RemoteAccessManager.getInstance();
	
			RemoteInterface
				newRi = ram.getInterface(remoteInterfaceId);
	
			// Returned as stored; any port parsing is left to getRemoteInterfacePort or
			// getPortFromString.
			return newRi.getConnection();
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_INTERFACE);
		}
	}

	/**
	 *  This method will call setDataItem() with sendToEnterprise set to true.
	 *  @see setDataItem()
	 *
	 * @param di
	 * @param dataItemValue
	 * @param device
	 * @throws LanrinorSDKManagerException
	 * void
	 *
	 */
	public
	void setEnterpriseDataItem(
		DataItem
			di,
		String
			dataItemValue,
		Device
			device)
	throws LanrinorSDKManagerException {

		// The data item is not checked by validateParameter here or in setDataItem; a null item
		// shows up there as NULL_POINTER_EXCEPTION.
		validateParameter(dataItemValue);

		validateParameter(device);

		//
		// Set value
		//
		setDataItem(
			di,
			dataItemValue,
			device,
			true);

		return;
	}

	
	public
	int[] getPortFromString(
		String portString,
		String type)
	throws LanrinorSDKManagerException {

		validateParameter(portString);

		validateParameter(type);

		int
			portCounter = 0;

		// A type letter missing from the string returns an empty array without parsing anything.
		if (portString.indexOf(type) < 0) {

			logger.info("No " + type + " ports found in portString " + portString);

			return new int[0];
		}

		String
			returnPorts = portString;

		// With both letters present, C entries are taken as everything before the first L, and L
		// entries as everything from that L to the end.
		if (portString.contains("L") && portString.contains("C")) {

			logger.info("Port string contains both types");

			if (type.equals("C")) {

				// For "C903C904L22" and type "C", this keeps "C903C904".
				returnPorts = portString.substring(
					0,
					portString.indexOf("L"));
			} else if (type.equals("L")) {

				// For "C903C904L22" and type "L", this keeps "L22".
				returnPorts = portString.substring(
					portString.indexOf("L"),
					portString.length());
			}
		} else {

			logger.info("Port string contains only one type");
		}

		// Stays 1 when the segment holds a single port, that is, when its type letter occurs only
		// at index 0.
		int
			portCount = 1;

		String
			strPorts[] = null;

		if (type.equals("C")) {

			logger.info("Splitting up C port string from " + returnPorts);

			// The letter also appears after index 0, so there are several ports. "C903C904" splits
			// into ["", "903", "904"]; the leading empty piece is why the count is the length
			// minus one, giving 2.
			if (returnPorts.lastIndexOf("C") > 0) {
				
				strPorts = returnPorts.split("C");
				
				portCount = strPorts.length-1;
			} else {

				// One port: "C4912" keeps "4912" after the leading letter is dropped.
				strPorts = new String[1];

				logger.info("Adding report: " + returnPorts.substring(1, returnPorts.length()));

				strPorts[0] = returnPorts.substring(
					1,
					returnPorts.length());
			}
		} else if (type.equals("L")) {

			logger.info("Splitting up L port string");

			if (returnPorts.lastIndexOf("L") > 0) {

				strPorts = returnPorts.split("L");

				portCount = strPorts.length-1;
			} else {

				// Same single-port case for L: "L22" gives "22".
				strPorts = new String[1];

				strPorts[0] = returnPorts.substring(
					1,
					returnPorts.length());
			}
		}

		int
			ports[] = new int[portCount];

		logger.info("Creating new port String of size: " + strPorts.length);

		for (String
			p : strPorts) {

			logger.info("Found port: " + p + "." );

			// Blank pieces such as the leading "" from split are skipped without using a slot, so
			// "C903C904" fills ports with [903, 904].
			if (!p.trim().equals("")) {

				ports[portCounter] = Integer.parseInt(p);

				portCounter++;
			}
		}

		logger.info("returning " + ports.length + " Ports");

		return ports;
	}

	/**
	 *  This method will call setDataItem() with sendToEnterprise set to false.
	 *
	 * @param di
	 * @param dataItemValue
	 * @param device
	 * @throws LanrinorSDKManagerException
	 * void
	 */
	public void setAgentDataItem(
		DataItem
			di,
			String
				dataItemValue,
			Device
				device)
	throws LanrinorSDKManagerException {

		// Same checks as the enterprise variant; only the flag passed on differs.
		validateParameter(dataItemValue);

		validateParameter(device);

		//
		// Set value
		//
		setDataItem(
			di,
			dataItemValue,
			device,
			false);

		return;
	}

	public void setDataItem(
		DataItem
			di,
			String
				dataItemValue,
			Device
				device,
			boolean
				sendToEnterprise)
	throws LanrinorSDKManagerException {

		validateParameter(dataItemValue);

		validateParameter(device);

		try {
		
			//
			// Gets our model
			//
			ModelList
				ml = new ModelList();

			// The model list comes from the data item's own model, not from the device's.
			ml.add(di.getModel().getModel());

			//
			// Grabs the data item
			//
			DataItemList
				dl = new DataItemList();

			// A one-element list holding the raw data item that the value below is written to.
			dl.add(di._getDataItem());

			//
			// Sets all necessary values
			//
			DataEntryAction
				deAction = new DataEntryAction(
				
					"DataItemAction: " + di.getName(),
					
					"Auto-generated via LanrinorSDKManager",
					
					dl,
					
					ml,
					
					!sendToEnterprise,
					
					sendToEnterprise,
					
					Collections.EMPTY_MAP);
	
			// The new-value map is reset to empty before the device and the single value are set,
			// so only the value given below is applied.
			deAction.setNewValuesForDataItems(Collections.EMPTY_MAP);
	
			// The target device is set on the action before the value is registered and the action
			// runs.
			deAction.setCurrentDevice(
				this.context,
				device.getDevice());
	
			//
			// Set Raw value
			//
			deAction.setValueForDataItem(
				di._getDataItem(),
				dataItemValue);
	
			// The last step; it runs with the same context and device as the setup above.
			deAction.executeManually(
				this.context,
				device.getDevice());
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}

		return;
	}
	
	public long getLastDeployedSyncPackage(
			long
				deviceId)
		throws LanrinorSDKManagerException {
		
		// Only negative ids are refused.
		validateParameter(deviceId);
	
		try {
		
			// Looks only at sync packages, found by the HASyncManager package name and filtered by
			// this device.
			List<DeployedPackage>
				packages = findDeployedPackages(deviceId);
			
			// Returned as 0 when no package qualifies.
			long
				recentTime = 0;
		
			DeployedPackage
				pack = null;
			
			Identifier
				packageId = null;
			
			for (Iterator<DeployedPackage>
				iter = packages.iterator(); iter.hasNext();) {
				
				pack = iter.next();
				
				WrappedDate
					deployDate = pack.getDeployTime();
				
				logger.info("Found deployDate: " + deployDate + " for package: " + pack.getId() + " with status " + pack.getStatus().getDisplayedName());
				
				long
					time = deployDate.getDate().getTime();
				
				// Keeps the latest deploy time among packages whose entry for this device is
				// COMPLETE. With packages deployed at 100 (complete) and 200 (not complete) the
				// result is 100, whatever the iteration order.
				if (time > recentTime) {
					
					if (checkDeployedStatusForDevice(
							deviceId,
							pack.getDeployedDevices(),
							Status.COMPLETE,
							time)) {
					
						recentTime = time;
					
						packageId = pack.getId();
					} 
				}
			}		
			return recentTime;
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}
	
	private
	boolean checkDeployedStatusForDevice(
		long
			deviceId,
		List<DeployedDevice>
			devices,
		Status
			expectedStatus,
		long
			timeStamp) {
		
		// Returns true if any entry matches both the device id and the expected status, and has
		// either no completion date or a completion at or after the deploy time.
		for (DeployedDevice
			device : devices) {
			
			if ((deviceId == device.getId().getValue())
				&& device.getStatus().getId().equals(expectedStatus.getId())) {
				
				if (device.getCompletionTime().getDate()!=null){
					// Example: deployed at 1000 and completed at 999 fails this check, while
					// completed at 1000 passes.
					if(device.getCompletionTime().getDate().getTime()>=timeStamp){
						return true;	
					}
				} else {
					// A matching entry without a completion date counts as a match.
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean hasSyncPackagePending(
			long
				deviceId)
		throws LanrinorSDKManagerException {
		
		try {
		
			// No validateParameter call here; an id of 0 or below reaches findDeployedPackages,
			// which then drops the device filter.
			List<DeployedPackage>
				packages = findDeployedPackages(deviceId);
		
			long
				recentTime = 0;
		
			for (Iterator<DeployedPackage>
				iter = packages.iterator(); iter.hasNext();) {
				
				DeployedPackage
					pack = iter.next();
				
				WrappedDate
					deployDate = pack.getDeployTime();
				
				long
					time = deployDate.getDate().getTime();
				
				// recentTime is never updated in this loop, so every package with a positive
				// deploy time is checked.
				if (time > recentTime) {
					
					if (checkDeployedStatusForDevice(
							deviceId,
							pack.getDeployedDevices(),
							Status.WAITING_TO_DELIVER_TO_AGENT,
							time)) {
						
						// Stops at the first package that has an entry for this device waiting to
						// be delivered to the agent.
						return true;
					} 
				}
			}		
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
		
		return false;
	}
	
	private
	List<DeployedPackage> findDeployedPackages(
			long
				deviceId) {
	
		// find the sync packages deployed to the device
		DeployedPackageManager
			manager = DeployedPackageManager.getInstance(context);
	
		DeployedPackageSearchCriteria
			dpsc = new DeployedPackageSearchCriteria();
		
		// Restricts the search to packages named after the HASyncManager sync package.
		dpsc.setName(HASyncManager.getPackageName());
		
		// Only positive ids add a device filter; for 0 or below the search spans every device.
		if (deviceId > 0) {
		
			dpsc.setDeviceId(new Identifier(deviceId));
		}
		
		// Searches only user-created packages.
		return manager.findDeployedPackages(
				PackageType.USER_CREATED,
				dpsc);
	}
	
	private
	void purgeDeployedPackageForDevice(
			DeployedPackage
				deployedPackage) {
	 	
		DeployedPackageManager
			manager = DeployedPackageManager.getInstance(context);
		
		// Delegates the purge to the manager bound to this context.
		manager.purgeDeployedPackage(deployedPackage);		
	}
	
	/**
	 * Fill in redundantGateways map with any gateways associated directly with the device.
	 * 
	 * @param deviceId
	 * @return redundantGateways
	 */
	
	public Map
		getGatewayConnectivity(
			long
				deviceId,
			boolean
				isFromUser)
		throws LanrinorSDKManagerException {
		
		// Returns the device's gateways mapped to a connectivity flag, or an empty map when the
		// device has no registration date. Loading the device happens outside the try, so its
		// errors propagate. Errors inside the try give 302.
		validateParameter(deviceId);
		
		//
		// SDK context for the user or the system
		//				
		com.lanrinor.drm.sdk.Context
			sdkContext = null;
		
		// The chosen SDK context is used only to load the device; the gateway manager below uses
		// this.context.
		if (isFromUser) {
			
			sdkContext = com.lanrinor.drm.sdk.Context.create(this.context.getUserName());
		} else {
			
			sdkContext = com.lanrinor.drm.sdk.Context.create();
		}				
	
		// Returned unchanged for a device with no registration date.
		Map
			redundantGateways = Collections.EMPTY_MAP;
	
		Device
			sdkDevice = SDKFacade.loadDevice(
				sdkContext,
				new Identifier(deviceId));
		
		com.lanrinor.drm.services.device.Device
			device = getServicesDevice(
				sdkDevice);
		// Gateway data is read only for devices that have a registration date.
		if (device.getDateRegistered() != null) {
			try {
				// The gateway map's values are overwritten with connectivity flags; its keys stay
				// as returned by getGateways.
				redundantGateways = device.getGateways();
				Map gatewayDeviceConnectivity = GatewayManager.getInstance(this.context).getDeviceGatewayConnectivity(
						device.getId());
	
				Iterator
					iterator = redundantGateways.entrySet().iterator();
	
				if(iterator.hasNext()) {
					while (iterator.hasNext()) {
						Map.Entry<Identifier, Boolean>
							entry = (Map.Entry<Identifier, Boolean>) iterator.next();
						
						Identifier
							gatewayId = entry.getKey();
						// Looks each gateway up by its Identifier in the connectivity map.
						Boolean
							offline = (Boolean)gatewayDeviceConnectivity.get(gatewayId);
						// A missing flag is logged and stored as false. Example: gateways {7, 9}
						// with connectivity {7: true} give {7: true, 9: false}.
						if (offline == null){
							logger.error("Error getting offline status for gateway " + gatewayId + " and device " + 
									device.getId() + ". Showing as online...");
							redundantGateways.put(gatewayId, new Boolean(false));
						} else {
							redundantGateways.put(gatewayId, offline);
						}				
					}
				}
			} catch (Exception e){
				throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
			}
		}
		return redundantGateways;
	}
	
	public
	List<Device> getGateways(
			Identifier
				deviceId)
		throws LanrinorSDKManagerException {
		
		validateParameter(deviceId);
		
		try {
		
			// Uses the ambient context. Only the keys of the redundant-gateway map are used; each
			// becomes an SDK device.
			Map
				gwIds = GatewayManager.getInstance(
					AbstractContext.getContext()).getRedundantGateways(
						deviceId);
			
			return convertdIdMapToDevices(gwIds);
		} catch (GatewayManagementException ex){
			// Gateway service errors are logged and become GATEWAY_NOT_FOUND, without the cause
			// attached to the thrown exception.
			logger.error("Error retrieving gateway for device: " + this, ex);
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.GATEWAY_NOT_FOUND);
		} catch (EntityNotFoundException enfe) {
			// Clears the cached entry for this device through the system context, then reports
			// DEVICE_NOT_FOUND.
			DeviceMapper.getInstance(AbstractContext.getContext().getSystemContext()).clearFromCache(deviceId);
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.DEVICE_NOT_FOUND, enfe);		
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}
	
	public List<Device>
		getPeerGateways(
			Identifier
				gatewayId,
			boolean
				isFromUser)
		throws LanrinorSDKManagerException {
		
		validateParameter(gatewayId);
	
		// Collects the other gateways that serve any device managed by the given gateway, with no
		// duplicates.
		List<Device>
			peerGateways = new ArrayList<Device>();
	
		Device
			gateway = null;
		
		//
		// SDK context for the user or the system
		//
		com.lanrinor.drm.sdk.Context
			sdkContext = null;
		
		// Applies only to loading the gateway itself; getManagedDevices gets the same flag, while
		// getGateways uses the ambient context.
		if (isFromUser) {
			
			sdkContext = com.lanrinor.drm.sdk.Context.create(this.context.getUserName());
		} else {
			
			sdkContext = com.lanrinor.drm.sdk.Context.create();
		}
		
		try {
		
			List<Device>
				devices = getManagedDevices(
					gatewayId,
					isFromUser);
			
			// Returns the shared Collections.EMPTY_LIST, not the list built above, when the
			// gateway manages nothing.
			if(devices == null || devices.size() == 0){
				logger.warn("Gateway " + gatewayId.toString() + "is currently not managing any devices");
				return Collections.EMPTY_LIST;
			}
			gateway = SDKFacade.loadDevice(sdkContext, gatewayId);
			// Seeding the list with the gateway means the contains() check skips it during the
			// merge, so the single remove at the end takes it out.
			peerGateways.add(gateway);
			
			
			// Example: gateway G manages D1 and D2, where D1 has gateways {G, H} and D2 has {G, K,
			// H}. The list becomes [G, H, K], then [H, K] once G is removed.
			for(Device d : devices){		
				List<Device>
					gateways = getGateways(d.getId());				
				for(Device gw : gateways) {
					// Duplicates are detected with equals() on Device.
					if(!peerGateways.contains(gw)){
						peerGateways.add(gw);
					}
				}
			}
			
			peerGateways.remove(gateway);
			
			return peerGateways;
		} catch (EntityNotFoundException enfe) {
			// Clears the cached gateway entry through the system context before reporting
			// DEVICE_NOT_FOUND.
			DeviceMapper.getInstance(AbstractContext.getContext().getSystemContext()).clearFromCache(gatewayId);
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.DEVICE_NOT_FOUND, enfe);		
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (LanrinorSDKManagerException e) {
			// Rethrows codes from getGateways or getManagedDevices unchanged, so they are not
			// turned into UNKNOWN_EXCEPTION.
			throw e;
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}
	
	public List<Device>
		getManagedDevices(
				Identifier
					gatewayId)
			throws LanrinorSDKManagerException {
		
		// Defaults to the bound user's SDK context.
		return getManagedDevices(
			gatewayId,
			true);		
	}
	
	public
	List<Device> getManagedDevices(
			Identifier
				gatewayId,
			boolean
				isFromUser)
		throws LanrinorSDKManagerException {
		
		validateParameter(gatewayId);
	
		Device
			gateway = null;
		
		try {
		
			//
			// SDK context for the user or the system
			//				
			com.lanrinor.drm.sdk.Context
				sdkContext = null;
			
			if (isFromUser) {
				
				sdkContext = com.lanrinor.drm.sdk.Context.create(this.context.getUserName());
			} else {
				
				sdkContext = com.lanrinor.drm.sdk.Context.create();
			}				
			
			DeviceFinder
				finder = new DeviceFinder(sdkContext);
			
			finder.setId(gatewayId);
			
			// A gateway that is not found leaves gateway null, and the type check below then fails
			// with NullPointerException, reported as NULL_POINTER_EXCEPTION.
			gateway = finder.find();
		
			// Ids of devices whose model is not GATEWAY are refused with DEVICE_NOT_GATEWAY, which
			// the catch below rethrows unchanged.
			if(gateway.getModel().getType() != ModelType.GATEWAY) {
		
				logger.error("Supplied Device ID: " + gatewayId.toString() + " is not a Gateway");
				
				throw new LanrinorSDKManagerException(LanrinorSDKManagerException.DEVICE_NOT_GATEWAY);
			}
			
			// A fresh finder means the id set for the first lookup is not part of the
			// managed-device search.
			finder = new DeviceFinder(sdkContext);
			
			finder.setGateway(gateway);
		
			return finder.findAll();
		} catch (EntityNotFoundException enfe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.DEVICE_NOT_FOUND, enfe);		
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (LanrinorSDKManagerException e) {
			throw e;
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}
		
	private List<Device> convertdIdMapToDevices(Map gateways) {
		
		List<Device>
			sdkGateways = new ArrayList<Device>();
		
		// Builds the SDK context by wrapping this.context directly, rather than through
		// Context.create.
		DeviceFinder
			finder = new DeviceFinder(new com.lanrinor.drm.sdk.Context(this.context));
		
		// A null map gives an empty list. The map's values are ignored, and devices follow the key
		// iteration order.
		if (gateways != null) {
			
			Iterator iter = gateways.keySet().iterator();		
			while(iter.hasNext()){
				Identifier
					id = (Identifier) iter.next();
				
				finder.setId(id);
				
				sdkGateways.add(finder.find());
			}
		}
		
		return sdkGateways;
	}
	
	private List<Device> convertdIdListToDevices(List<Identifier> ids) {
		
		List<Device>
			deviceList = new ArrayList<Device>();
		
		DeviceFinder
			finder = new DeviceFinder(new com.lanrinor.drm.sdk.Context(this.context));
		
		// A null list gives an empty list; otherwise the result keeps the input order, one entry
		// per id.
		if (ids != null) {
			
			for(Identifier
				id : ids) {
				
				finder.setId(id);
				
				deviceList.add(finder.find());
			}
		}
		
		return deviceList;
	}
	
	public void associateGASServersWithDevice(
		Identifier
			deviceId,
		List<String>
			selectedServers,
		boolean
			useExternalGASHostname)
		throws LanrinorSDKManagerException {
		
		validateParameter(deviceId);
		validateParameter(selectedServers);
		
		try {
		
			List<RemoteServer>
				newServersList = new ArrayList<RemoteServer>();
			
			// Starts from every remote server, not only those already linked to the device.
			List<RemoteServer>
				servers = listRemoteServers();
			
			logger.info("Found remote server list of size: " + servers.size());
			
			String
				hostname;
			
			for (RemoteServer
				server : servers) {
				
				// Compares either the external or the internal hostname in lower case; the choice
				// is made for every server by the same flag.
				if (useExternalGASHostname) {
					
					hostname = server.getExtHostName().toLowerCase();
				} else {
					
					hostname = server.getHostName().toLowerCase();
				}
				
				logger.info("Comparing server internal: " + server.getHostName() + ", ext: " + server.getExtHostName());
				
				for(String
					host : selectedServers) {
					
					logger.info(" to Host: " + host.trim().toLowerCase());
					
					// Selected names are trimmed and lowercased, so " HostA " matches "hosta". A
					// server is added once per matching entry, so a name listed twice adds the
					// server twice.
					if (host.trim().toLowerCase().equals(hostname)) {
						
						newServersList.add(server);
					}
				}
			}
			
			RemoteAccessManager
				ram = RemoteAccessManager.getInstance(this.context);
			
			// The assignment receives whatever matched, including an empty list when no selected
			// name matched a server.
			ram.assignRemoteServersToDevice(
				deviceId,
				newServersList);
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
		
		return;
	}
	
	/*
	 * Returns all remote servers.
	 */
	
	private List<RemoteServer> listRemoteServers() {

		return listRemoteServers(null);
	}
	
    private List<RemoteServer> listRemoteServers(Identifier deviceId) {
        RemoteAccessManager ram = RemoteAccessManager.getInstance(this.context);
        
        AccessServerCriteria criteria = new AccessServerCriteria();
        
		// The device filter is applied only for a non-null, non-empty id with a value of 0 or
		// more; otherwise the criteria stay empty and every server is listed.
		if (deviceId != null && deviceId.getValue()>-1 && !deviceId.isEmpty()){
			criteria.setDeviceId(deviceId);
		}
        
        return ram.getServers(criteria);
        
    }
	
    /*
     * Return a user friendly list of servers
     * Syntax: https://remoteserverhostname:port
     */
    
	public
	List<String> listRemoteServerNames()
	throws LanrinorSDKManagerException {

		List<String>
			serverHosts = new ArrayList<String>();

		// Placeholder; it is replaced by the callback result inside the try.
		boolean
			gasConfiguration[] = new boolean[2];

		try {
		
			List<RemoteServer>
				servers = listRemoteServers();
	
			String
				hostname,
				serverURL;
	
			//
			// Allows us to utilize the callback and automatically switch
			// between internal and external.
			//
			gasConfiguration = getGASConfigurationOptions(); 
	
			boolean
				useSecure = gasConfiguration[0],
				useExternalGASHost = gasConfiguration[1];
	
			for (RemoteServer
				server : servers) {
	
				if (useExternalGASHost) {
	
					hostname = server.getExtHostName();
				} else {
	
					hostname = server.getHostName();
				}
	
				if (useSecure) {
	
					serverURL = "https://" + hostname + ":" + server.getSSLPort();
				} else {
	
					serverURL = "http://" + hostname + ":" + server.getPort();
				}
				
				// Removes duplicates and keeps the order in which they first appear; two servers
				// sharing a host and port produce one entry.
				if (!serverHosts.contains(serverURL)) {
	
					serverHosts.add(serverURL);
				}
			}
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}

		return serverHosts;
		
	}

	public
	boolean[]
		getGASConfigurationOptions() {
	
		boolean
			gasConfiguration[] = new boolean[2];
	
	
		// Sends no options; the handler class is chosen from the configured property, or the
		// default one.
		String[]
			responses = executeCallback(
				new String[0],
				LanrinorCallbackManager.GAS_CONFIG_CALLBACK_CLASS_PROPERTY,
				LanrinorCallbackManager.DEFAULT_GAS_CONFIG_CALLBACK_CLASS_PROPERTY);
	
	
		// Needs exactly two answers: element 0 must read "true" and element 1 must read
		// "external", ignoring case and surrounding spaces. [" TRUE ", "internal"] gives [true,
		// false], and any other text gives false.
		if ((responses != null) && (responses.length == 2)) {
	
			if (responses[0].toLowerCase().trim().equals("true")) {
	
				gasConfiguration[0] = true;
			} else {
	
				gasConfiguration[0] = false;
			}
	
			if (responses[1].toLowerCase().trim().equals("external")) {
	
				gasConfiguration[1] = true;
			} else {
	
				gasConfiguration[1] = false;
			}
		} else {
	
			//
			// Fall back to secure and external
			//
			logger.warn("Unable to obtain GAS configuration from callback, using secure and external");
	
			// Any other number of answers, including the empty array executeCallback returns on
			// failure, gives secure and external together.
			gasConfiguration[0] = true;
			gasConfiguration[1] = true;
		}
	
		return gasConfiguration;
	}
	
    private boolean
	verifyRemoteServers()
	throws LanrinorSDKManagerException {

		// Checks across all servers without a device filter.
		return verifyRemoteServers(null);
	}

    private boolean
	verifyRemoteServers(
		Identifier
			deviceId)
    throws LanrinorSDKManagerException {

		try {
		
			List<RemoteServer>
				servers = null;
	
			// Uses the same id rule as listRemoteServers, so an id it refuses falls back to all
			// servers.
			if (deviceId != null && deviceId.getValue()>-1 && !deviceId.isEmpty()){
				servers = listRemoteServers(deviceId);
			} else {			
				servers = listRemoteServers();
			}
			for (RemoteServer
				server : servers) {
	
				// Returns true at the first enabled server whose active sessions are below its
				// maximum. Servers (enabled, 5 of 5) and (disabled, 0 of 5) leave none, so the
				// code below throws.
				if (server.isEnabled()) {
					
					// don't get a connection if server does not have available remote access session
					if (server.getActiveSessions() < server.getMaximumSessions() ){
						return true;
					}
				}
			}
	
			// Also reached for an empty server list, so the method either returns true or throws.
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.REMOTE_SERVERS_UNAVAILABLE);
		} catch (LanrinorSDKManagerException e) {
			// Keeps REMOTE_SERVERS_UNAVAILABLE from being rewrapped by the general catch below.
			throw e;
		} catch (NullPointerException npe) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.NULL_POINTER_EXCEPTION, npe);
		} catch (Exception e) {
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.UNKNOWN_EXCEPTION, e);
		}
	}
    
    public String
	getBandwidthTestURI() {

		// Read from the configuration on each call, falling back to the bundled default path when
		// the property is unset.
		String
			property = "com.lanrinor.esrs.portal.remote.gas.image.url",
			testURL = getEConfig().getStringProperty(
				property,
				"/images/testBandwidth.gif");
	
		logger.info("Found bandwidth test URL: " + testURL);
	
		return testURL;
	}
    
	public
	void createAuditMessage(
		String
			message,
		Device
			device,
		boolean
			isFromUser) {
		
		// The single message is wrapped in a list for AuditMessage.
		List<String>
			messageList = new ArrayList<String>();
		
		messageList.add(message);
		
		//
		// SDK context for the user or the system
		//				
		com.lanrinor.drm.sdk.Context
			sdkContext = null;
		
		if (isFromUser) {
			
			sdkContext = com.lanrinor.drm.sdk.Context.create(this.context.getUserName());
		} else {
			
			sdkContext = com.lanrinor.drm.sdk.Context.create();
		}		

		// Stored under the device communication category with a fixed message class name, using
		// the user or system SDK context chosen above. Errors from store() are not wrapped in
		// LanrinorSDKManagerException.
		AuditMessage
			m = new AuditMessage(
				sdkContext,
				"com.lanrinor.drm.services.action.ExecuteActionAuditMessage",
				AuditCategory.DEVICE_COMMUNICATION,
				device,
				messageList);
		
		m.store();
	}
	
	private String[]
	executeCallback(
		String
			options[],
		String
			callbackName,
		String
			defaultCallbackName) {
	
		String[]
			responses = new String[0];
	
		// A new manager and callback object are created on every call; nothing is cached between
		// calls.
		LanrinorCallbackManager
			callbackManager = new LanrinorCallbackManager();
	
		LanrinorCallbackHandler
			callbackHandler = null;
	
		GASConfigurationCallback
			callback = new GASConfigurationCallback();
	
		callback.setOptions(options);
	
		try {
		
		    // The names are configuration property keys; the manager resolves the handler from the
		    // first one, falling back to the second.
		    callbackHandler = callbackManager.getCallbackHandlerByConfig(
		    	callbackName,
		    	defaultCallbackName);
	
		    callbackHandler.handle(callback);
	
		    // Turns a null answer into an empty array, so the method never returns null.
		    if (callback.getResponses() == null) {
	
		    	return responses;
		    }
	
		    return callback.getResponses();
		} catch (Exception e) {
	
			// Any failure, including a missing handler, is printed and produces the empty array
			// below.
			e.printStackTrace();
		}
	
		return responses;
	}
		
	/**
	 * Our current context.
	 */
	
	public Context getContext() {
		// The same context the manager was built with; the manager never replaces it.
		return this.context;
	}

	/**
	 * A non-static inner class, so each message is tied to the manager that created it.
	 * terminateSession builds one per terminated session, with an empty enterprise name.
	 */
	public class SDKEndRemoteSessionAuditMessage extends com.lanrinor.drm.audit.AuditMessage {
		private Identifier
			sessionId,
			interfaceId;

		private String
			ssid,
			enterpriseName;

		public
		SDKEndRemoteSessionAuditMessage(
			Identifier
				user,
			Identifier
				deviceId,
			Identifier
				sessionId,
			String
				ssid,
			Identifier
				interfaceId,
			String
				enterpriseName) {
		
		    // Records the user and device ids under the remote access category; the other four
		    // values are kept for the message arguments.
		    super(
		    	user,
		        deviceId,
		        AuditCategory.REMOTE_ACCESS);
		
		    this.sessionId = sessionId;
		    this.ssid = ssid;
		    this.interfaceId = interfaceId;
		    this.enterpriseName = enterpriseName;
		}
		
		/**
		 * The index order is fixed: session id, ssid, interface id, then enterprise name.
		 * Reordering changes which value each consumer of getMessageArguments sees.
		 */
		protected Object[] getMessageArguments() {

			Object[]
				arguments = new Object[4];

			arguments[0] = this.sessionId;
			arguments[1] = this.ssid;
			arguments[2] = this.interfaceId;
			arguments[3] = this.enterpriseName;

			return arguments;
		}
	}
	
	//
	// We use this so that we can validate our parameters without having
	// to deal with a null pointer coming up.
	// 
	//

	private void validateParameter(
		long
			id)
	throws LanrinorSDKManagerException {

		// Only negative values are refused; zero is a valid identifier throughout this class.
		if (id < 0) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_IDENTIFIER);
		}

		return;
	}
	
	private void validateParameter(
		long[]
			ids)
	throws LanrinorSDKManagerException {

		if (ids.length < 0) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_IDENTIFIER);
		}
		
		return;
	}
	
	private void validateParameter(
		Identifier
			id)
	throws LanrinorSDKManagerException {

		// Refuses a null identifier or a negative value.
		if (id == null || id.getValue() < 0) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_IDENTIFIER);
		}

		return;
	}
	
	private void validateParameter(
		Device
			device)
	throws LanrinorSDKManagerException {

		// Refuses a null device or a negative id, with INVALID_DEVICE.
		if (device == null || device.getId().getValue() < 0 || !(device instanceof Device)) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_DEVICE);
		}

		return;
	}

	private void validateParameter(
		List
			list)
	throws LanrinorSDKManagerException {

		// A null list and an empty list both give INVALID_LIST.
		if (list == null || list.size() == 0) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_LIST);
		}

		return;
	}

	private void validateParameter(
		String
			str)
	throws LanrinorSDKManagerException {

		// Refuses null and the empty string; whitespace-only text passes.
		if (str == null || str.equals("")) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_STRING);
		}

		return;
	}

	private void validateParameter(
		Model
			model)
	throws LanrinorSDKManagerException {

		// Refuses a null model or a negative id, with INVALID_MODEL.
		if (model == null || model.getId().getValue() < 0 || !(model instanceof Model)) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_MODEL);
		}

		return;
	}
	
	private void validateParameter(
		com.lanrinor.drm.sdk.data.Alarm
			alarm)
	throws LanrinorSDKManagerException {

		// Refuses a null alarm or a negative id, with INVALID_ALARM.
		if (alarm == null || alarm.getId().getValue() < 0 || !(alarm instanceof com.lanrinor.drm.sdk.data.Alarm)) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_ALARM);
		}

		return;
	}

	private void validateParameter(
		com.lanrinor.drm.sdk.remote.RemoteInterface
			ri)
	throws LanrinorSDKManagerException {

		// Refuses a null interface or a negative id, with INVALID_INTERFACE.
		if (ri == null || ri.getId().getValue() < 0 || !(ri instanceof com.lanrinor.drm.sdk.remote.RemoteInterface)) {

			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_INTERFACE);
		}
		
		return;
	}
	
	private void validateParameter(
		DataItem
			di)
	throws LanrinorSDKManagerException {

		//
		// DataItem instance check
		//
		if (di == null || di.getId().getValue() < 0 || !(di instanceof DataItem)) {

			// A null data item or a negative id gives INVALID_DATAITEM.
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.INVALID_DATAITEM);
		}

		return;
	}

	private void checkNull(
		String
			checkString)
	throws LanrinorSDKManagerException {

		// Only null is refused, with code 207; unlike validateParameter(String), an empty string
		// passes.
		if(checkString == null) {

			throw new LanrinorSDKManagerException(207);
		}
		
		return;
	}
	private EConfig getEConfig(){
		// Fetches the EConfig singleton on first use and caches it on this instance.
		if (config == null) {

			setConfig(EConfigFactory.getSingleton());
		}

		return config;
	}
	
	private void setConfig(
		EConfig
			eConfig) {
		
		this.config = eConfig;
	}
	
	/**
	 * Stays null until getEConfig first runs.
	 */
	private
	EConfig
		config;
	
	/**
	 * One auditor for the class, shared by every instance; terminateSession writes its audit
	 * records through it.
	 */
	private final static Auditor auditor = Auditor.getAuditor(LanrinorSDKManager.class);
	
}
