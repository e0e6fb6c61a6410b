package com.lanrinor.drm.servlet;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.webapp.WebappUtils;
import com.lanrinor.drm.audit.AuditMessage;
import com.lanrinor.drm.audit.Auditor;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.data.reports.ReportContext;
import com.lanrinor.drm.data.reports.ReportContextFactory;
import com.lanrinor.drm.sdk.audit.AuditCategory;
import com.lanrinor.drm.security.AccessDeniedException;
import com.lanrinor.drm.services.reports.ReportManager;
import com.lanrinor.drm.services.users.Preferences;
import com.lanrinor.drm.services.users.PreferencesManager;
import com.lanrinor.drm.services.users.User;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.services.users.UserNotFoundException;
import com.lanrinor.drm.services.vendor.VendorContactManager;
import com.lanrinor.drm.services.webapp.ApplicationManagementException;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.SystemContextImpl;
import com.lanrinor.drm.user.UserContext;
import com.lanrinor.drm.util.LocaleUtils;
import com.lanrinor.drm.webapp.admin.vendor.VendorAccessUtils;
import com.lanrinor.drm.webapp.common.ExceptionUtils;
import com.lanrinor.drm.webapp.service.reports.ContentManagerService;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_Port;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.core.Config;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates an instance of the UserContext for the remote user and stores it on
 * the session. Also sets the locale on the request based on the user's
 * preferences, if specified.
 */
public final class InitializationFilter implements Filter {

	// /////////////////////////////////////////////////////////////////////////
	// Member Variables
	//

	/** contains information about this filter as specified in web.xml */
	private FilterConfig filterConfig = null;

	/**
	 * Error code passed to the error page when the request contains illegal
	 * characters
	 */
	private static final String ILLEGAL_CHARS_MSG = "98734552";

	// /////////////////////////////////////////////////////////////////////////
	// Constructors
	//

	/** Constructor */
	public InitializationFilter() {
	}

	// /////////////////////////////////////////////////////////////////////////
	// Filter Implementation
	//

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws ServletException, IOException {

		HttpServletRequest req = ((HttpServletRequest) request);
		HttpServletResponse res = ((HttpServletResponse) response);

		// check for invalid query string or URI
		if (!queryStringValid(req) || !uriValid(req)) {
			// The error code is passed as a query parameter. The return below keeps the chain from
			// running for the rejected request.
			String forward = "/drm/home/error.jsp?errorCode="
					+ ILLEGAL_CHARS_MSG;
			logger.info(getIllegalCharactersMessage());
			res.sendRedirect(forward);

			return;
		}

		try {
			// initialize the user's context information
			initializeDRMContext(req, res);
			// Remove siteprep indicator
			HttpSession siteprepsession = req.getSession();
			// This runs on every request that passes context setup, not only the first one.
			siteprepsession.removeAttribute("siteprepindicator");
		} catch (UserNotFoundException unfe) {
			String forward = "/drm/home/login_error.jsp";
			logger
					.info("User '"
							+ req.getRemoteUser()
							+ "' attempted to login to ServiceLink "
							+ " but does not belong to the proper SecurityConstraints group");

			// log the user out so that he will be forced to re-login
			WebappUtils.logout(req, res, "");

			res.sendRedirect(forward);
			return;
		}

		// make sure that the JSTL fmt set locale tag will accept the locales
		// stored in the LocaleUtils class
		// otherwise, the parseLocale method may fail during the processing of
		// the current request
		if (request.getAttribute("com.lanrinor.jstl.setResponseLocale") == null) {
			// This is set only when absent, so a value already placed on the request is kept.
			request.setAttribute("com.lanrinor.jstl.setResponseLocale", "true");
		}

		User user = AbstractContext.getContext().getUser();

		// if the user is a vendor contact, make sure he has selected a vendor
		// to act on behalf of
		if (user.getUserStore().isVendorStore()
				|| VendorContactManager.getInstance(AbstractContext.getContext())
						.getVendorContactByUser(user.getId()) != null) {
			// A true result means the request has already been dealt with, so the chain is not
			// run.
			if (VendorAccessUtils.checkVendorContact(
					((HttpServletRequest) request),
					(HttpServletResponse) response)) {
				// there is a problem with the user's vendor contact status, so
				// return
				return;
			}
		}

		try {
			filterChain.doFilter(request, response);
		} catch (Throwable t) {
			// This catches every Throwable, including Errors, from the rest of the chain. Nothing
			// thrown downstream reaches the container.
			ExceptionUtils.checkForStrutsInfo(t, request);

			// ignore by default so that unexpected runtime exceptions in
			// child classes do not prevent this filter from executing
			ExceptionUtils.logAndEat(t);
		}
	}

	public void init(FilterConfig cfg) throws ServletException {
		// This only keeps the configuration; there are no init parameters.
		this.filterConfig = cfg;
	}

	public void destroy() {
	}

	// /////////////////////////////////////////////////////////////////////////
	// Accessors and Mutators
	//

	/** Gets the filter configuration */
	public FilterConfig getFilterConfig() {
		return this.filterConfig;
	}

	/** Sets the filter configuration */
	public void setFilterConfig(FilterConfig cfg) {
		this.filterConfig = cfg;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Implementation Methods
	//

	/**
	 * Initializes the user's context if necessary. The DRM context is persisted
	 * on the HttpSession. The user name is set in the session so it can be
	 * compared with request.getRemoteUser later.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @param response
	 *            the HttpServletResponse
	 */
	protected void initializeDRMContext(HttpServletRequest request,
			HttpServletResponse response) throws UserNotFoundException {
		logger.debug("Entering initializeDRMContext");

		String usernamefromRequest = request.getRemoteUser();
		HttpSession session = request.getSession();
		String usernamefromsession = ((String) session
				.getAttribute(USERNAME_IN_SESSION));

		// The name check is case-insensitive, so "Alice" and "alice" share one context. A
		// different remote user drops the old context here so that the null check below rebuilds
		// it for the new name.
		if (!usernamefromRequest.equalsIgnoreCase(usernamefromsession)) {
			logger.debug("Removing old user from session");
			UserContext.removeContext(request);
		} else {
			logger.debug("No old user found in session");
		}
		// The context is null when the session never had one, or when it was removed just above
		// for a different user.
		if (UserContext.getContext(request) == null) {
			logger.debug("UserContext is null, creating");
			String username = request.getRemoteUser();

			// if the username is null, Tomcat is running w/o security
			// constraints and the user
			// will be denied authentication later if he does not provide a
			// username
			session.setAttribute(USERNAME_IN_SESSION, username);

			if (username != null) {
				logger.debug("Username is not null");

				String dataSourceName = DATA_SOURCE;

				Locale locale = null;
				TimeZone tz = null;

				try {
					UserContext context = new UserContext(username,
							SystemContextImpl.getInstance(dataSourceName,
									username));

					// This is checked only when assertions are enabled. Otherwise a null user
					// surfaces later, in setUserGroupRelationShip.
					assert context.getUser() != null;

					logger.debug("Setting UserContext");
					// register a new user context for the user
					UserContext.setContext(request, context);

					logger.debug("Setting usergroup relationship");
					setUserGroupRelationShip(context);
					logger.debug("Done setting usergroup relationship");

					logger.debug("Getting the preferences");
					// retrieve the user's saved preferences
					Preferences preferences = PreferencesManager.getInstance(
							context).getPreferences(context.getUser());

					// Without saved preferences, locale, time zone and table lengths all keep
					// their defaults.
					if (preferences != null) {
						logger.debug("Found non_NULL preferences");
						String preferredLocaleId = preferences.getLocaleId();
						String preferredTimeZoneId = preferences.getTimezone();
						if (preferredLocaleId != null) {
							// parse the locale from the preferences
							locale = LocaleUtils.parseLocale(preferredLocaleId);
						}
						if (preferredTimeZoneId != null) {
							// TimeZone.getTimeZone returns GMT for an unrecognised ID rather than
							// null, so a bad preference yields GMT, not the default zone.
							tz = TimeZone.getTimeZone(preferredTimeZoneId);
						}
						logger.debug("Setting table preferences");
						// store the preferences in the session
						setTableLengthPreferences(preferences, request);
					}

					logger.info("Setting the report map");
					// store the mapping of application report names to report
					// indices in the session
					setApplicationReportMap(request);
				} catch (UserNotFoundException unfe) {
					// The audit uses the system context, because no user context could be built
					// for this name.
					auditor.audit(new FailedLoginAuditMessage(unfe.getUserId(),
							username), SystemContextImpl.getContext());
					// This rethrows after auditing so that doFilter's UserNotFoundException
					// handler logs the user out and redirects to the login error page.
					throw unfe;
				} catch (Exception e) {
					logger.error("Error initializing context for user: "
							+ username, e);
					UserContext.removeContext(request);
					throw new IllegalStateException(
							"Error initializing context for user: " + username, e);
				}

				// if location or time zone has not yet been set yet use default
				if (locale == null) {
					// The fallback order is: the preferred locale, then the request locale, then
					// the JVM default.
					locale = request.getLocale();
				}
				if (locale == null) {
					locale = Locale.getDefault();
				}
				if (tz == null) {
					tz = TimeZone.getDefault();
				}

				// set the user's locale on the session object
				session.setAttribute("org.apache.struts.action.LOCALE", locale);

				// These JSTL settings are session-scoped, so fmt tags in later requests use the
				// same locale and zone.
				Config.set(session, Config.FMT_LOCALE, locale);
				Config.set(session, Config.FMT_TIME_ZONE, tz);

				// since context has not yet been fully initialized, we must set
				// this
				// via the context instead of the session object above
				UserContext.getContext(request).setUserLocale(locale);

				// set the current report context on the session
				ReportContext report_context = ReportContextFactory
						.getInstance().getReportContext(request, locale, tz);
				// This is stored under "report_context" and built with the final locale and zone
				// resolved above.
				session.setAttribute("report_context", report_context);
				assert UserContext.getContext(request) != null;
				// initialize the Cognos context for this session
				if (logger.isDebugEnabled())
					logger.debug("Before Get Cognos Context");
				// This stores a new ContentManagerService under "CognosPassport".
				// updateCognosSession reads it back from there.
				getCognosContext(request, response);
				if (logger.isDebugEnabled())
					logger.debug("After Get Cognos Context");

				// This must come after UserContext.setContext, because doFilter reads the user
				// through AbstractContext.getContext once this method returns.
				AbstractContext.setContext(UserContext.getContext(request));
				assert AbstractContext.getContext().equals(
						UserContext.getContext(request));
			} else {
				logger.debug("Username is NULL!");
			}
		} else {
			assert UserContext.getContext(request) != null;
			// An existing session context is reused as is. Only AbstractContext is pointed at it
			// again on each request.
			AbstractContext.setContext(UserContext.getContext(request));
			assert AbstractContext.getContext().equals(
					UserContext.getContext(request));
		}

		// periodically execute a Cognos query to keep the session alive
		updateCognosSession(request, response);
	}

	/**
	 * Want to keep the cognos session updated, so run a query every
	 * COGNOS_SESSION_PING minutes.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @param response
	 *            the HttpServletResponse
	 */
	private void updateCognosSession(HttpServletRequest request,
			HttpServletResponse response) {

		Object ts = request.getSession().getAttribute(
				"cognos_session_timestamp");
		long timestamp = System.currentTimeMillis();
		if (ts != null)
			timestamp = ((Long) ts).longValue();
		else
			request.getSession().setAttribute("cognos_session_timestamp",
					Long.valueOf(timestamp));
		// The comparison is strictly greater, so a gap of exactly the interval does not trigger a
		// ping. The session attribute must hold a Long, or the cast above throws.
		if ((System.currentTimeMillis() - timestamp) > COGNOS_SESSION_PING_IN_MILLISECONDS) {
			request.getSession().setAttribute("cognos_session_timestamp",
					Long.valueOf(System.currentTimeMillis()));
			ContentManagerService contentManagerService = (ContentManagerService) request
					.getSession().getAttribute("CognosPassport");
			ContentManagerService_Port cms = null;
			if (contentManagerService != null) {
				cms = contentManagerService.getCms(request, response);
			}
			if (logger.isDebugEnabled())
				logger.debug("CMS Object " + cms);

			if (cms != null) {
				// query the current account to keep the session alive
				BaseClass[] user = new BaseClass[0];
				// indicate the property fields that will be included in the
				// query results
				PropEnum[] props = new PropEnum[] { PropEnum.searchPath,
						PropEnum.userName };
				QueryOptions options = new QueryOptions();

				// run the query
				try {
					StringBuilder querybuilder = new StringBuilder();
					// The query runs only to keep the session active, and it asks just for the
					// searchPath and userName properties.
					querybuilder.append("~//account");
					user = cms
							.query(new SearchPathMultipleObject(querybuilder
									.toString()), props, null, options);
				} catch (RemoteException remoteEx) {
					logger.error("Exception while cognos session ping: "
							+ remoteEx.getMessage());
					// The cached port is cleared before asking for it again, so the next attempt
					// does not reuse the port that failed.
					contentManagerService.setCms(null);
					cms = contentManagerService.getCms(request, response);
				}
			}
		}
	}

	/**
	 * Retrieves a reference to the Cognos cms for the current HttpSession and
	 * store it in the session.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @param response
	 *            the HttpServletResponse
	 */
	private void getCognosContext(HttpServletRequest request,
			HttpServletResponse response) {
		ContentManagerService contentManagerService = new ContentManagerService();
		// The returned port is not kept here. The service object itself is what goes into the
		// session.
		contentManagerService.getCms(request, response);
		request.getSession().setAttribute("CognosPassport",
				contentManagerService);
	}

	/**
	 * Copies the case id from the session into the user's context.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 */
	private void updateContext(HttpServletRequest request) {
		HttpSession session = request.getSession();
		Identifier caseId = Identifier.EMPTY_IDENTIFIER;

		if (logger.isDebugEnabled())
			logger.debug("request.getRequestURI()=" + request.getRequestURI());

		// remove case information if there are further work efforts being done
		// on
		// a device
		if ((request.getRequestURI().indexOf("/actions/") != -1)
				&& (request.getRequestURI().indexOf("/cases") == -1)
				&& (request.getRequestURI().indexOf("/service") == -1)) {
			// This runs only for URIs containing "/actions/" but neither "/cases" nor "/service".
			session.removeAttribute("case_id"); // make sure the caseId is not
												// set into session
			if (logger.isDebugEnabled())
				logger.debug("Removed attribute caseId from the session.");
		}

		// This overwrites the empty identifier set above. After the removal, or when no case was
		// ever stored, it is null.
		caseId = (Identifier) session.getAttribute("case_id");

		if (logger.isDebugEnabled())
			logger.debug("context.setCaseId=" + caseId);

		UserContext.getContext(request).setCaseId(caseId);
	}

	/**
	 * Stores the user's LDAP groups as the user's group memberships.
	 * 
	 * @param context
	 *            the user's context
	 */
	private void setUserGroupRelationShip(UserContext context) {
		logger.debug("Inside setUserGroupRelationShip()");
		logger.debug("Getting Usermanager");
		UserManager manager = UserManager.getInstance(context);
		logger.debug("Getting List of UserGroups");
		// A null list is logged and then passed to insertUserGroupsForUser unchanged.
		List userGroups = manager.getGroupsForUserFromLdap(context.getUser());
		if (userGroups != null) {
			logger.debug("Found non-NULL userGroups of size: "
					+ userGroups.size());
			for (Object o : userGroups) {
				logger.debug("Object in List: " + o);
			}
		} else {
			logger.debug("Found NULL userGroups");
		}
		logger.debug("Inserting UserGroups");
		manager.insertUserGroupsForUser(context.getUser(), userGroups);
		logger.debug("Done inserting UserGroups");
	}

	/**
	 * Stores a mapping between application report catgories and reports in the
	 * session object.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 */
	private void setApplicationReportMap(HttpServletRequest request) {
		Context context = UserContext.getContext(request);

		try {
			Map map = ReportManager.getInstance(context)
					.getApplicationReportMap();

			// store the mapping in the session
			request.getSession().setAttribute("application_report_map", map);
		} catch (ApplicationManagementException ex) {
			logger.error("Error setting application report map", ex);
		} catch (AccessDeniedException ex) {
			logger.error("Error setting application report map", ex);
		}
	}

	/**
	 * Sets the user's session-scoped preferences for table length.
	 * 
	 * @param preferences
	 *            a reference to the user's preferences
	 * @param request
	 *            the HttpServletRequest
	 */
	private void setTableLengthPreferences(Preferences preferences,
			HttpServletRequest request) {
		// set the long table and short table preferences on the session
		request.getSession().setAttribute("long-table.key",
				Integer.toString(preferences.getNumRowsInLongTable()));
		// Both table lengths are stored as strings, not Integers.
		request.getSession().setAttribute("short-table.key",
				Integer.toString(preferences.getNumRowsInShortTable()));
	}

	/**
	 * Checks the query string of a request for an illegal character.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @return true if the query string parameters are valid, false if they are
	 *         not
	 */
	private boolean queryStringValid(HttpServletRequest request) {
		// The raw query string is not URL-decoded, which is why the encoded forms are listed
		// alongside the literal characters. A request without a query string counts as valid.
		List invalid_chars = Arrays.asList(illegal_characters);
		String query_string = request.getQueryString();

		// make sure the query string does not contain any illegal characters
		if (query_string != null) {
			for (Iterator i = invalid_chars.iterator(); i.hasNext();) {
				String curr_char = (String) i.next();
				if (query_string.toUpperCase().indexOf(curr_char) != -1) {
					// query string contains an illegal character
					return false;
				}
			}
		}
		// query string is valid
		return true;
	}

	/**
	 * Checks the URI of a request for an illegal character.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @return true if the request URI is valid, false if it is not
	 */
	private boolean uriValid(HttpServletRequest request) {
		// getRequestURI returns the undecoded path, so the percent-encoded entries are matched as
		// literal text.
		List invalid_chars = Arrays.asList(illegal_characters);
		String uri = request.getRequestURI();

		// make sure the request URI does not contain any illegal characters
		if (uri != null) {
			for (Iterator i = invalid_chars.iterator(); i.hasNext();) {
				String curr_char = (String) i.next();
				if (uri.toUpperCase().indexOf(curr_char) != -1) {
					// request URI contains an illegal character
					return false;
				}
			}
		}
		// request URI is valid
		return true;
	}

	/**
	 * Returns a message indicating what characters are not allowed.
	 * 
	 * @return a message indicating what characters are not allowed
	 */
	private String getIllegalCharactersMessage() {
		StringBuilder msg = new StringBuilder();
		msg.append("The request contains ilegal characters. The following ");
		msg.append("characters or their encoded equivalents are not allowed: ");
		// This walks the array backwards, so the message ends "...allowed: %3E,%3C,<,>." with a
		// period after the last entry only.
		for (int x = illegal_characters.length - 1; x >= 0; x--) {
			msg.append(illegal_characters[x]);
			msg.append((x == 0 ? "." : ","));
		}
		return msg.toString();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Member Classes
	//

	/** Audit message for failed login attempts */
	private static class FailedLoginAuditMessage extends AuditMessage {

		// ///////////////////////////////////////////////////////////////////////
		// Member Variables
		//

		/** the name of the user */
		private final String userName;

		// ///////////////////////////////////////////////////////////////////////
		// Constructors
		//

		/**
		 * Constructor
		 * 
		 * @param id
		 *            identifies the event
		 * @param userName
		 *            the user name
		 */
		public FailedLoginAuditMessage(Identifier id, String userName) {
			// Failed logins are recorded under the USER_ACCESS category.
			super(id, AuditCategory.USER_ACCESS);

			this.userName = userName;
		}

		// ///////////////////////////////////////////////////////////////////////
		// AuditMessage Implementation
		//

		/** Returns the arguments that will be included in the log message */
		protected Object[] getMessageArguments() {
			// The user name is the single argument given to the log message.
			return new Object[] { this.userName };
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Member Variables
	//

	private String[] illegal_characters = { ">", "<", "%3C", "%3E" };

	/** the DRM data source to be used to access the database */
	private static String DATA_SOURCE = EConfigFactory.getSingleton()
			.getStringProperty("com.lanrinor.drm.db.dataSource", null);

	/** defines how often (in minutes) we will ping to keep cognos session alive */
	private static int COGNOS_SESSION_PING = EConfigFactory.getSingleton()
			.getIntegerProperty("com.lanrinor.drm.cognos.ping.session", 10);
	/**
	 * With the default of 10 minutes, this is 60 * 1000 * 10 = 600000 ms. The product is an int,
	 * so a configured value above 35791 minutes no longer fits.
	 */
	private static int COGNOS_SESSION_PING_IN_MILLISECONDS = 60 * 1000
			* COGNOS_SESSION_PING;

	private static Log logger = LogFactory.getLog(InitializationFilter.class);
	private static Auditor auditor = Auditor
			.getAuditor(InitializationFilter.class);

	/* session key holding the name of the user who last logged in */
	private String USERNAME_IN_SESSION = "STORE_LOGIN_USER_NAME_IN_SESSION";
}
