/*
 * Narrows a list of remote interfaces to those a pluggable RemoteSessionFilter allows for a given
 * user. The filter's class name comes from configuration, with a second property supplying the
 * default, and the class is instantiated by reflection on every getFilteredList call. The
 * interface names go to the filter as an array, and the names it returns select which interfaces
 * are kept, in their original order. Configuration is fetched from the EConfig singleton on first
 * use and cached in a static field shared by all instances.
 */
package com.emc.esrs.portal.remote.module;

import com.lanrinor.common.remote.RemoteInterface;
import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.esrs.portal.remote.RemoteSessionFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteSessionFilterHelper {

		
	private static Log logger = LogFactory.getLog(RemoteSessionFilterHelper.class);

	// properties
	public static final String REMOTE_SESSION_FILTER_CLASS_PROPERTY = "com.lanrinor.esrs.portal.remote.filter";
	public static final String DEFAULT_REMOTE_SESSION_FILTER_CLASS_PROPERTY = "com.lanrinor.esrs.portal.remote.filter.default";
	public static final String BASE_URL_PROPERTY = "com.lanrinor.esrs.portal.remote.base.remote-application.url";

	// lazily loaded configuration
	private static EConfig config;


	public static String getBaseUrlProperty() {
		return getEConfig().getStringProperty(BASE_URL_PROPERTY, "http://www.foo.com");
	}
	
	public List getFilteredList(List applications, long userId) {

		RemoteSessionFilter filter = this.getFilterClass();
		
        // filter list of interfaces with filter class specified in property
        String[] validApplicationNames = filter == null ? null : filter.checkApplicationAccess(userId, convertListToStringArray(applications));   
		
        // A null filter leaves validApplicationNames null, which filterList turns into an empty
        // list for any non-empty input.
        return this.filterList(applications, validApplicationNames);
    }

		
	private List filterList(List applications, String[] validApplicationNames) {
		
		List filteredApplications = new ArrayList();
		
		// Null or empty input is returned as is, so a null list stays null.
		if (applications != null && applications.size() > 0) {
			// No permitted names means nothing is kept, and the shared immutable empty list is
			// returned.
			if (validApplicationNames != null && validApplicationNames.length > 0) {
				
				List remoteInterfaces = applications;
				List validNames = Arrays.asList(validApplicationNames);
				List validApplications = new ArrayList();
				Iterator itr = remoteInterfaces.iterator();
				while (itr.hasNext()) {
					RemoteInterface remote = (RemoteInterface) itr.next();
					// Matches by exact name and keeps duplicates; for example, interfaces A, B, C
					// with permitted names C, A give A, C.
					if (validNames.contains(remote.getName())) {
						validApplications.add(remote);
					}
				}
				filteredApplications = validApplications;				
			} else {
				return Collections.EMPTY_LIST;
			}

		}else{
			//applications are null or empty
			return applications;
		}
		return filteredApplications;
	}
	
    private RemoteSessionFilter getFilterClass(){
    	
        // The fresh instance makes no difference, since getFilter reads only static configuration.
        return new RemoteSessionFilterHelper().getFilter();
    }
    
    /**
     * Returns null for a null or empty list. Otherwise it holds one interface name per interface, in
     * list order.
     */
    private String[] convertListToStringArray(List interfaces){
        String [] interfaceNames = null;
        int counter = 0;
        List remoteInterfaces = interfaces;
        if(interfaces != null && interfaces.size() > 0){
            interfaceNames = new String[interfaces.size()];
            Iterator itr = remoteInterfaces.iterator();
            while(itr.hasNext()){
                RemoteInterface remote = (RemoteInterface) itr.next();
                interfaceNames[counter] = remote.getName();
                counter++;
            }
        }
        return interfaceNames;
    }
    
    public RemoteSessionFilter getFilter(){
        return getFilterByConfig(REMOTE_SESSION_FILTER_CLASS_PROPERTY, getEConfig().getStringProperty(DEFAULT_REMOTE_SESSION_FILTER_CLASS_PROPERTY, null));
    }

	private RemoteSessionFilter getFilterByConfig(String filterClassNameProperty, String defaultFilterClassName) {
        // The filter-specific property wins; otherwise the default property's value is used, and
        // if both are absent the name is null.
        String filterClassName = getEConfig().getStringProperty(filterClassNameProperty, defaultFilterClassName);
        logger.info("Found filter class name: " + filterClassName);
        Object filter = null;
        try{
            // A null or unknown class name, or a class without an accessible no-argument
            // constructor, is caught and logged, leaving filter null.
            Class clazz = Class.forName(filterClassName);
            filter = clazz.newInstance();
        }catch(Exception e){
            logger.error("Problem instantiating RemoteSessionFilter class: " + filterClassName, e);
        }      
        // An instantiated class that is not a RemoteSessionFilter fails here with a
        // ClassCastException, outside the catch.
        return (RemoteSessionFilter) filter;
    }
	
    
    private static EConfig getEConfig() {
		if(config == null ) {
			setConfig(EConfigFactory.getSingleton());
		}
		return config;
	}

	private static void setConfig(EConfig eConfig) {
		config = eConfig;
	}
}
