package com.emc.esrs.portal.filter;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.user.User;
import com.lanrinor.drm.sdk.user.UserFinder;
import com.lanrinor.drm.server.Server;
import com.lanrinor.drm.server.ServerManager;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackException;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackHandler;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackManager;
import com.lanrinor.esrs.portal.callback.UserNameCallback;

import java.io.IOException;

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
 * Filter that checks the callback user exists in ServiceLink and tries to create it otherwise
 * 
 */
public class UserSynchronizationFilter implements Filter {
	
	private FilterConfig filterConfig;
	
	/**
	 * 
	 * Do the filter processing.
	 * 
	 * @param request a ServletRequest Object that contains the client's request
	 * @param response a ServletResponse Object that contains the filter's response
	 * @param filterChain a FilterChain object provided by the servlet container to the developer
	 *
	 * @throws ServletException thrown if processing error occurs durring the filtering process
	 * @throws IOException thrown if the filter could not perform a redirect
	 */
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws ServletException, IOException {

		// Disregard javax.servlet.ServletRequest and javax.servlet.ServletResponse
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response; 
		
		if (!validateRequiredParameters(req,res)) {
			return;
		}
		
		String username = getUsernameFromCallback();
		if (!isValidServiceLinkUser(username)) {
			// Attemp to create user, exiting if creation fails
			boolean success = createNewUser(username);
			if (!success) {
				// Fail... goto error page
				String redirect = FilterUtils.getErrorURL("Unable to create User in ServiceLink DB: " + username);
				res.sendRedirect(redirect);
				return;
			}			
		}
		filterChain.doFilter(request, response);
	}

	/**
	 * Creates the database row of the user on the local server.
	 * 
	 * @return whether the row was created
	 */
	private boolean createNewUser(String username) {
		try {
			Server localServer = ServerManager.getInstance(AbstractContext.getContext()).getLocalServer();
			UserManager manager = UserManager.getInstance(AbstractContext.getContext());
			return manager.createDatabaseUser(new com.lanrinor.drm.services.users.User(username, localServer, null)) != null;
		} catch (Exception e) {
			logger.error("Unable to create user " + username, e);
			return false;
		}
	}

	private void setUserMetaData(User newUser) {
		
	}

	/**
	 * Validates that the parameters necessary for the filter to function were found on the request.
	 * 
	 * @param request Request object to be checked
	 * @param response Response used to redirect to the error URL
	 * @return false when the username is missing and the response was redirected
	 */	
	private boolean validateRequiredParameters(HttpServletRequest request, HttpServletResponse response) {
		if (!isUsernameFound()) {						
			String redirect = FilterUtils.getErrorURL("Unable to find required parameters on request: username ");
			try {
				response.sendRedirect(redirect);
			} catch (IOException e) {				
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * @return whether a non-empty username is available from the callback
	 */
	private boolean isUsernameFound() {
		if (getUsernameFromCallback()==null || getUsernameFromCallback().equals("")) {						
			return false;
		}
		return true;
	}
	
	/**
	 * Determine if the username of this request context
	 * exists as a ServiceLink user.
	 * 
	 * @return BooleanFlag whether username is found or not
	 */
	private boolean isValidServiceLinkUser(String username) {
		Context context = new Context(AbstractContext.getContext());
		UserFinder uFinder = new UserFinder(context);
		uFinder.setUsername(username);
		if (uFinder.findOne()!=null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the User's name off the callback context.
	 * 
	 * @return String username returned from the context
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
		
	/**
	 * Instance for logging calls to Filter.
	 */
	private static Log logger = LogFactory.getLog(UserSynchronizationFilter.class);
}
