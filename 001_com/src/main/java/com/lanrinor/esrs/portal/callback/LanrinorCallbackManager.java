/*
 * Resolves a callback handler from configuration. Each kind of callback has two property keys, one
 * naming a configured class and one naming a default class. getCallbackHandlerByConfig reads both
 * names and loads and instantiates a class reflectively. Callers pass in a key pair, fill a
 * callback's options, and call handle on the returned object. Configuration comes from the EConfig
 * singleton, fetched on first use and kept in this instance.
 */
package com.lanrinor.esrs.portal.callback;

import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LanrinorCallbackManager {
	
	/**
	 * Keys come in pairs: the handler class key and the key holding its default class name.
	 * Callers pass both to getCallbackHandlerByConfig.
	 */
	public static final String DEVICE_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.device.handler";
	public static final String DEFAULT_DEVICE_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.device.handler.default";
	
	public static final String USER_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.user.handler";
	public static final String DEFAULT_USER_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.user.handler.default";
	
	public static final String WEBSERVICE_PASSWORD_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.webservices.password.handler";
	public static final String DEFAULT_WEBSERVICE_PASSWORD_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.webservices.password.handler.default";
	
	public static final String MODELNAME_TRANSLATION_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.modelname.translation.handler";
	public static final String DEFAULT_MODELNAME_TRANSLATION_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.modelname.translation.handler.default";
	
	public static final String REGISTRATION_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.registration.handler";
	public static final String DEFAULT_REGISTRATION_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.registration.handler.default";
	
	public static final String HA_SYNC_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.gateway-cluster.handler";
	public static final String DEFAULT_HA_SYNC_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.gateway-cluster.handler.default";
	
	public static final String GAS_CONFIG_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.gas-config.handler";
	public static final String DEFAULT_GAS_CONFIG_CALLBACK_CLASS_PROPERTY = "com.lanrinor.esrs.portal.callback.gas-config.handler.default";
	
	
	
	private static Log logger = LogFactory.getLog(LanrinorCallbackManager.class);
	
	/**
	 * Null until getEConfig first runs; after that it is reused by this instance only.
	 */
	private EConfig config;
	
	/**
	 * Loads the class named by the config property and builds it through its public no-arg
	 * constructor. Only a missing class falls back to the class the defaultHelperClassNameProperty key names, and any failure there
	 * becomes CLASS_NOT_FOUND; instantiation and access failures are not retried. A class that
	 * does not implement LanrinorCallbackHandler fails the cast with ClassCastException.
	 */
	public LanrinorCallbackHandler getCallbackHandlerByConfig(String helperClassNameProperty, String defaultHelperClassNameProperty) throws LanrinorCallbackException {
		// defaultHelperClassNameProperty is the key of the default handler class, tried when the property is unset or its class is missing.
		String defaultHelperClassName = getEConfig().getStringProperty(defaultHelperClassNameProperty, defaultHelperClassNameProperty);
		// The configured name falls back to the default name. So when the HA key is unset, both
		// names are the same, and a missing class fails twice before CLASS_NOT_FOUND is thrown.
		String helperClassName = getEConfig().getStringProperty(helperClassNameProperty, defaultHelperClassName);
	    logger.info("Found helper class name: " + helperClassName);
		Object helper = null;
		Class clazz = null;

		try {
            clazz = Class.forName(helperClassName);
            helper = clazz.newInstance();            
        } catch (ClassNotFoundException cnfe) {
        	logger.error("Problem locating ServiceHelper class: " + helperClassName, cnfe);
        	logger.error("Trying to load default class: " + defaultHelperClassName);	
        	try {
        		clazz = Class.forName(defaultHelperClassName);
                helper = clazz.newInstance();
			} catch (Exception e) {
				// Only the code reaches the caller. The cause is not attached, and the first
				// failure was already logged above.
				throw new LanrinorCallbackException(LanrinorCallbackException.CLASS_NOT_FOUND);
			}        	
        } catch (InstantiationException ie) {
            logger.error("Problem instantiating ServiceHelper class: " + helperClassName, ie);
            throw new LanrinorCallbackException(LanrinorCallbackException.CLASS_NOT_INSTANTIATED);
        } catch (IllegalAccessException iae) {
            logger.error("Problem accessing ServiceHelper class: " + helperClassName, iae);
            throw new LanrinorCallbackException(LanrinorCallbackException.CLASS_NOT_ACCESSIBLE);
        }
        
        return (LanrinorCallbackHandler) helper;
	}
	
	/**
	 * A new manager per call, as in HAManagementRequestFileHandler, fetches the singleton again on
	 * its first lookup.
	 */
	private EConfig getEConfig() {
		if (config == null) {
			setConfig(EConfigFactory.getSingleton());
		} 
		return config;
	}
	
	private void setConfig(EConfig config) {
		this.config = config;
	}

	
}
