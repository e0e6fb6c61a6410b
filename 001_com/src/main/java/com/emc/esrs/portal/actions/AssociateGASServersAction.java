package com.emc.esrs.portal.actions;

import com.lanrinor.drm.data.EDataItemXMLInfo;
import com.lanrinor.drm.sdk.rules.Action;
import com.lanrinor.drm.sdk.rules.ActionContext;
import com.lanrinor.esrs.sdk.LanrinorSDKManager;
import com.lanrinor.esrs.sdk.LanrinorSDKManagerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This action is intended to process a comma delimited list of GAS servers where
 * the Agent is to call back when the update is completed.  This list is read from a
 * DataItem of the Agent.  The DataItem name will be hardcoded to SelectedGASList
 * <p>
 * The values for the DataItem are the fully qualified URLs of all remote server configurations.
 * Once the list of URLs is processed it will yield a list of hostnames that will be
 * associated with this Agent.
 */
public class AssociateGASServersAction implements Action {
	
	// DataItem names used for associating an Agent with a list of GAS servers
	private static final String dataItemName = "SelectedGASList";

	private static final String delimiter = ",";
	
	public AssociateGASServersAction() {
		
	}

	public void execute(ActionContext context) {
		LanrinorSDKManager sdkMan = LanrinorSDKManager.getInstance();
		boolean[] gasConfiguration = sdkMan.getGASConfigurationOptions();
		boolean useSecure = gasConfiguration[0];  // https when true, otherwise http
		boolean useExternalGASHost = gasConfiguration[1]; // internal or external support host names
		
		// Loop through returned data items from trigger action
		Map dataItems = context.getDataItems();				
		logger.info("Found map of DataItems");
		if (dataItems!=null && !dataItems.isEmpty()) {	
			
			logger.info("Found map of size: " + dataItems.size());
			Iterator i = dataItems.values().iterator();
			while (i.hasNext()) {
				EDataItemXMLInfo data = (EDataItemXMLInfo)i.next();						
				logger.info("Found data name" + data.getName());
				if (data != null && data.getName().equals(dataItemName)) {							
					List<String> servers = processGASServerURLs(data.getValue(),useSecure);										
					try {
						sdkMan.associateGASServersWithDevice(context.getDevice().getId(), servers, useExternalGASHost);
					} catch (LanrinorSDKManagerException e) {
						// Log to a file
						logger.error(e);
					}									
				}				
			}								
		}		
	}
	

	/**
	 * Strips the protocol prefix and the port from each URL of the comma delimited list.
	 * 
	 * @param dataItemValue comma delimited list of server URLs
	 * @param useSecure whether the URLs use https
	 * @return the host names of the listed URLs
	 */
	private List<String> processGASServerURLs(String dataItemValue, boolean useSecure) {
		List<String> urls = new ArrayList<String>();
		// Offset of one extra for SSL
		int protocolOffset;
		if (useSecure) {
			protocolOffset = 8;
		} else {
			protocolOffset = 7;
		}
		// Process comma delimited list into distinct URLs
		if (dataItemValue.length() > 0) {
			String[] hosts = dataItemValue.split(delimiter);			
			if (hosts.length > 0) {
				logger.info("Found hosts of size: " + hosts.length);
				for (String host : hosts) {
					logger.info("Adding host: " + host);
					// get host excluding most right part, should be port
					urls.add(host.substring(protocolOffset,host.lastIndexOf(":")));
				}
				
				
			}			
		}
		return urls;
	}
	
	private static Log logger = LogFactory.getLog(ListRemoteServersAction.class);
}
