/*
 * Supplies a dashboard MRU module with remote-access interfaces, fetched either for a list of
 * identifiers or for the single device resolved from the request. Both paths take the user id from
 * the Context and narrow the fetched list through RemoteSessionFilterHelper, so only interfaces
 * the configured filter accepts for that user are returned.
 */
package com.emc.esrs.portal.remote.module;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.sdk.id.IdentifierList;
import com.lanrinor.drm.services.dashboard.MruListModule;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.remote.RemoteAccessManager;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.webapp.service.device.Utils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteModule extends MruListModule {

	/**
	 * Resolves the device from the request; getModuleItems uses the same lookup.
	 */
	protected Identifier getDeviceId(HttpServletRequest request) {
		return Utils.getDevice(request).getId();
	}

	protected String getMruKey() {
		return "MruKey.REMOTE_SESSION_MODULE";
	}    

	protected List getMruItems(IdentifierList ids, HttpServletRequest request,
			Context context) {

		if (logger.isTraceEnabled()) {
			logger.trace("getMruItems(" + ids + ")");
		}         
		logger.info("Inside getMruItems");

		
		// Interfaces for every identifier given, before any per-user filtering.
		List result = RemoteAccessManager.getInstance(context).getInterfaces(ids, true);
		
		long userId = context.getUserId().getValue();   
		// A null or empty result comes back unchanged, and a missing filter turns a non-empty list
		// into an empty one.
		List filteredList = this.filterList(result, userId);
		logger.info("Filtered list of " + filteredList.size() + " elements");
		result = filteredList;
		
		if (logger.isTraceEnabled()) {
			logger.trace("exiting getMruItems() => " + result);
		}
		return result;
	}          

	protected List getModuleItems(HttpServletRequest request, Context context) {
		if (logger.isTraceEnabled()) {
			logger.trace("getModuleItems(" + request + ", " + context + ")");
		}     
		logger.info("Inside getModuleItems");                           
		
		Device device = Utils.getDevice(request);
		RemoteAccessManager ram = RemoteAccessManager.getInstance(context);
		List list = ram.getInterfaces(device.getId(), true);
		logger.info("Received list of " + list.size() + " elements");
		long userId = context.getUserId().getValue();   
		List filteredList = this.filterList(list, userId);
		logger.info("Filtered list of " + filteredList.size() + " elements");
		list = filteredList;

		if (logger.isTraceEnabled()) {
			logger.trace("exiting getModuleItems() => " + list);
		}
		return list;
	}    
	
	/**
	 * A new helper for each call; it holds no per-instance state because its configuration is
	 * static.
	 */
	private List filterList(List applications, long userId){
        return new RemoteSessionFilterHelper().getFilteredList(applications, userId);
	}

	private static Log logger = LogFactory.getLog(RemoteModule.class);
}
