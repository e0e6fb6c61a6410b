package com.emc.esrs.portal.actions;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.DataItem;
import com.lanrinor.drm.sdk.device.DataItemFinder;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.rules.Action;
import com.lanrinor.drm.sdk.rules.ActionContext;
import com.lanrinor.esrs.sdk.LanrinorSDKManager;
import com.lanrinor.esrs.sdk.LanrinorSDKManagerException;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This action is intended to list all GAS servers configured on ServiceLink Server.  This list is added to a
 * DataItem of the Agent.  The DataItem name will be hardcoded to AvailableGASList
 * <p>
 * The values for the DataItem are the fully qualified URLs of all remote server configurations.  The delimiter for
 * each URL is the comma ","
 */
public class ListRemoteServersAction implements Action {
		
	public ListRemoteServersAction() {
		
	}
	@Override
	public void execute(ActionContext context) {
		
		String dataItemName = "AvailableGASList";
		String delimiter = ",";
		boolean first = true;
		
		
		boolean useSecure = true;  // https when true, otherwise http
		
		
		LanrinorSDKManager sdkMan = LanrinorSDKManager.getInstance();
		
		List<String> servers = Collections.emptyList();
		try {
			// Retrieve the GAS servers
			servers = sdkMan.listRemoteServerNames();
		} catch (LanrinorSDKManagerException e) {
			logger.error(e);
			return;
		}
		
		// Dispatch the Agent's GAS server list as a single DataItem
		// All the GAS server names will be encoded as a single string
		String uri = sdkMan.getBandwidthTestURI();	
		
		// Construct the data item to send to the Agent on execute method
		StringBuilder availableGASList = new StringBuilder();		
		logger.info("Found list of servers " + servers.size());
		for (String serverName: servers) {
			logger.info("ServerName: " + serverName);
			// Only append required comma between multiple server descriptions
			if (first) {
				first = false;
			} else {
				availableGASList.append(delimiter);
			}
			availableGASList.append(serverName).append(uri);
		}									
		// Send the data item to the Agent
		sendDataItem(dataItemName,availableGASList.toString(), context.getDevice(), sdkMan);
	}	
	
	/**
	 * Convenience method for dispatching a DataItem to the Agent.
	 * 
	 * @param dataItemName Name of dataItem to dispatch
	 * @param dataItemValue Value of dataItem to dispatch
	 * @param device Specific device to address
	 * @param sdkMan Convenience manager of GAS integration
	 */
	private void sendDataItem(String dataItemName, String dataItemValue, Device device, LanrinorSDKManager sdkMan) {
		DataItemFinder dif = new DataItemFinder(Context.create());
		dif.setDataItemName(dataItemName);		
		dif.setModel(device.getModel());

		
		DataItem di = dif.find();
		if (di==null) {
			logger.error("Cannot find DataItem "+ dataItemName +" for GAS server affinity synchronization");			
		} else {
			logger.info("Found the Dataitem");
			try {					
				sdkMan.setAgentDataItem(di, dataItemValue, device);
			} catch (LanrinorSDKManagerException e) {
				logger.error(e);
			}
												
		}		
	}
	
	private static Log logger = LogFactory.getLog(ListRemoteServersAction.class);
}
