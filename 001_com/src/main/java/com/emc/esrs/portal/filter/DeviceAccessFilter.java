package com.emc.esrs.portal.filter;

import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackException;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackHandler;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackManager;
import com.lanrinor.esrs.portal.callback.DeviceAccessCallback;
import com.lanrinor.esrs.portal.callback.UserNameCallback;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Device based access filter for servlet access from outside sources.  This
 * filter requires the device to be part of the Http query string and
 * for the username to be retrievable from the context of the request
 * 
 */
public class DeviceAccessFilter implements Filter {
	
	private FilterConfig filterConfig;
	private EConfig config;
	private static final String FAILURE_URL = "com.lanrinor.esrs.portal.device.filter.redirect.url";
	
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws ServletException, IOException {
		// Disregard javax.servlet.ServletRequest and javax.servlet.ServletResponse
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response; 
		
		if (!validateRequiredParameters(req,res)) {
			return;
		}
		
		if (isDeviceIdFoundOnRequest(req)) {
			// Determine whether device can be accessed by user
			if (!isDeviceValidForUser(getUsernameFromCallback(), getDeviceIDFromRequest(req))) {
				// Allow for a configurable URL to be used on the failure
				String message = "Username: " + getUsernameFromCallback() + " does not have access to device: " +  getDeviceIDFromRequest(req);
				String redirect = getErrorURL();
				message = URLEncoder.encode(message,"UTF-8");				
				res.sendRedirect(redirect + "?message="+message);
				return;
			} 
			addOrUpdateDeviceIdOnSession(req,getDeviceIDFromRequest(req));
		}	
		try {
			filterChain.doFilter(request, response);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			throw throwable;
		}
		
	}

	/**
	 * Validates that other required parameters were found on the request.
	 * 
	 * @param request Request object to be checked
	 * @param response Response used to redirect to the error URL
	 * @return false when a parameter is missing and the response was redirected
	 */
	private boolean validateRequiredParameters(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (!isUsernameFound() || (!isDeviceIdFoundOnRequest(request) && !isDeviceIdFoundOnSession(request))) {
			StringBuilder missing = new StringBuilder();
			if (!isUsernameFound()) {
				missing.append(" username");
			}
			if (!isDeviceIdFoundOnRequest(request) && !isDeviceIdFoundOnSession(request)) {
				missing.append(" deviceId");
			}
			String redirect = getErrorURL();
			String message = "Unable to find required parameters : " + missing;
			message = URLEncoder.encode(message,"UTF-8");				
			response.sendRedirect(redirect + "?message="+message);
			return false;
		}
		return true;
	}

	/**
	 * Stores the device id on the session.
	 * 
	 * @param request current request
	 * @param deviceId device id to store
	 */
	private void addOrUpdateDeviceIdOnSession(HttpServletRequest request, String deviceId) {		
		request.getSession().setAttribute("device_id", deviceId);		
	}

	/**
	 * 
	 * @param request current request
	 * @return whether a non-empty device id parameter is on the request
	 */
	private boolean isDeviceIdFoundOnRequest(HttpServletRequest request) {
		if (getDeviceIDFromRequest(request)==null || getDeviceIDFromRequest(request).equals("")) {
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * @param request current request
	 * @return whether a non-empty device id is on the session
	 */
	private boolean isDeviceIdFoundOnSession(HttpServletRequest request) {
		if (getDeviceIDFromSession(request)==null || getDeviceIDFromSession(request).equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @return whether a non-empty username is available from the callback
	 */
	private boolean isUsernameFound() {
		String username = getUsernameFromCallback();
		if (username==null || username.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Get the username of the logged in user from the configured user callback handler.
	 * 
	 * @return String username of the logged in user.
	 */
	private String getUsernameFromCallback() {
		LanrinorCallbackManager acm = new LanrinorCallbackManager();
		LanrinorCallbackHandler ach = null;
		try {
			ach = acm.getCallbackHandlerByConfig(LanrinorCallbackManager.USER_CALLBACK_CLASS_PROPERTY, LanrinorCallbackManager.DEFAULT_USER_CALLBACK_CLASS_PROPERTY);
			UserNameCallback unc = new UserNameCallback();
			String[] options = new String[]{};
			unc.setOptions(options);
			ach.handle(unc);
			String[] response = unc.getResponses();
			if (response[0].equals("OK")) {
				if (response[1]!=null && !response[1].equals("")) {
					return response[1];
				}				
			}
		} catch (LanrinorCallbackException e) {
			logger.error(e);
		}
		return null;
	}
	
	
	/**
	 * Make call to custom callback to determine if Device is
	 * in list of Devices visible to user.  
	 * 
	 * @param username user to check
	 * @param deviceID device to check
	 * @return whether the callback answered "OK"
	 */
	private boolean isDeviceValidForUser(String username, String deviceID) {
		// Check to see if device is in the the list of acceptable devices
		// for this user, using the configured device access callback handler
		LanrinorCallbackManager acm = new LanrinorCallbackManager();
		LanrinorCallbackHandler ach = null;
		try {
			ach = acm.getCallbackHandlerByConfig(LanrinorCallbackManager.DEVICE_CALLBACK_CLASS_PROPERTY, LanrinorCallbackManager.DEFAULT_DEVICE_CALLBACK_CLASS_PROPERTY);
			DeviceAccessCallback dac = new DeviceAccessCallback();
			String[] options = new String[]{username,deviceID};
			dac.setOptions(options);
			ach.handle(dac);
			String[] response = dac.getResponses();
			if (response!=null && response.length>0 && response[0].equals("OK")) {
				return true;
			}
		} catch (LanrinorCallbackException e) {
			logger.error(e);
		}		
		return false;
	}

	
	private boolean deviceIdOnRequestMatchesSession(HttpServletRequest request) {
		if (getDeviceIDFromSession(request)==null || getDeviceIDFromRequest(request)==null) {
			return false;
		}		
		return getDeviceIDFromSession(request).equals(getDeviceIDFromRequest(request));
	}

	private String getDeviceIDFromSession(HttpServletRequest request) {		
		return (String) request.getSession().getAttribute("device_id");
	}

	private String getDeviceIDFromRequest(HttpServletRequest request) {		
		return request.getParameter(FilterUtils.DEVICE_ID_PARAM);
	}
	
	public void init(FilterConfig cfg) throws ServletException {
		this.filterConfig = cfg;
	}

	public void destroy() {}

	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	public void setFilterConfig(FilterConfig cfg) {
		this.filterConfig = cfg;
	}
	
	private String getErrorURL() {
		return getEConfig().getStringProperty(FAILURE_URL, "www.vendor.example");
	}

	private EConfig getEConfig() {
		if (this.config==null) {
			setConfig(EConfigFactory.getSingleton());
		}		
		return this.config;
	}

	private void setConfig(EConfig eConfig) {
		config = eConfig;		
	}

	/**
	 * Instance for logging calls to Filter.
	 */
	private static Log logger = LogFactory.getLog(DeviceAccessFilter.class);

	
}
