/*
 * Decides whether the current user may open a request URI. It builds candidate path patterns from
 * the URI, from the broadest wildcard down to the exact path with its parameters, and checks each
 * pattern that has an access mapping for licensed components, UI-administrator status and required
 * privileges. The first failing mapping ends the check and stores its error path on the request
 * for forwardToErrorPage to redirect to. A session cache of the user's groups and a case-portal
 * flag, tied to the user name, lets flagged users reach a fixed set of service paths even when a
 * mapping denies them.
 */
package com.lanrinor.drm.webapp.security.page;

import com.lanrinor.drm.license.Component;
import com.lanrinor.drm.license.LicenseManager;
import com.lanrinor.drm.security.Privilege;
import com.lanrinor.drm.services.usergroups.UserGroup;
import com.lanrinor.drm.services.usergroups.UserGroupManager;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.UserContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used for URI path security checking against access mappings.
 * <br>
 * <b>NOTE:</b> This class uses static methods and therefore no instance is used or should be created.
 */
public final class UriSecurityProcessor {

	public static final String WILDCARD = "*";
	public static final String PATH_DELIMITER = "/";
	public static final String BASE_PATH = PATH_DELIMITER + WILDCARD;

	public static final String ERROR_PAGE_ATTRIBUTE = "UriSecurityProcessor.ERROR_PAGE";
	public static final String DEFAULT_ERROR_PAGE = "/drm/home/page_access_denied.jsp";

	/**
	 * This method is used to provide authoritative checking of a web app URI and its parameters against the
	 * passed in AccessMapping definitions.
	 * @param request The HttpServletRequest
	 * @return True if the user can access the URI, false otherwise
	 */
	public static boolean checkUriAccess(HttpServletRequest request, AccessMappings accessMappings) {
		
		// access starts true, so a URI none of whose candidate paths has a mapping is allowed; it
		// is not reset per path, so a path without a mapping keeps the previous result.
		boolean access = true;
		HttpSession sesssion=request.getSession();
		String uri = getUri(request);
		Context context =  UserContext.getContext(request);
		
		//check for dashboard case privilege
		List userGroups=(List)sesssion.getAttribute(USER_GROUPS);
		// The cached group list is reloaded when the session has none or when the cached user name
		// differs from the current user (also true before any name is stored), so a session used
		// by another login does not keep old groups.
		if(userGroups==null||!context.getUser().getName().toString().equals(sesssion.getAttribute(USER_NAME_KEY)))
		{
			UserManager userManager = UserManager.getInstance(context);
			userGroups = userManager.getGroupsForUserAccess(context.getUser());
			sesssion.setAttribute(USER_GROUPS,userGroups);
		}
		// hasCasePermission becomes true only when the case-portal flag is set and the request
		// path is a dashboard service path; it later overrides a denied mapping.
		boolean hasCasePermission=false;
		boolean dashboardPermision=false;
		//add privilage to session so donot call again an again.
		if(sesssion.getAttribute(CasePrivilege)!=null&&sesssion.getAttribute(USER_NAME_KEY)!=null&&sesssion.getAttribute(USER_NAME_KEY).equals(context.getUser().getName().toString()))
			dashboardPermision=(Boolean)sesssion.getAttribute(CasePrivilege);
		else
		{	
			// The flag is recomputed when it is missing or cached for another user name, then
			// stored with the current name so later requests skip the group-privilege query.
			dashboardPermision=checkDashboardPrivilage(userGroups,request);
		    //put this on session
	        sesssion.removeAttribute(CasePrivilege);
		    sesssion.setAttribute(CasePrivilege, dashboardPermision); 
		    // The user name key is shared by the group cache and the flag cache, so writing it
		    // here also marks the cached groups as this user's.
		    sesssion.removeAttribute(USER_NAME_KEY);
		    sesssion.setAttribute(USER_NAME_KEY,context.getUser().getName().toString());
		}
		if(dashboardPermision==true)
		{

		   // getRequestPath omits the context path, so the dashboard prefixes match wherever the
		   // application is deployed.
		   if(isDashboardURLPath(getRequestPath(request)))
			   hasCasePermission=true;
		}
		if(logger.isTraceEnabled())logger.trace("Checking access to: " + uri + " for user: " + context.getUserName());
		List pathsList;
		pathsList = getPathsList(request);
		
		com.lanrinor.drm.security.SecurityManager manager = com.lanrinor.drm.security.SecurityManager.getSecurityManager();
		
		Iterator i = pathsList.iterator();
		while (i.hasNext()) {
			Path path = (Path) i.next();
			// mapping is null when no definition exists for this pattern; such a path adds no
			// check.
			AccessMapping mapping = accessMappings.getAccessMapping(path);
			
			// The vendor-session pages lift a privilege off the shared mapping for one check, so one
			// check at a time.
			synchronized (accessMappings) {
			boolean restoreSecurity = preMappingProcessing(request, mapping, manager);
			if (logger.isDebugEnabled()) logger.debug("Mapping for path: " + path + " is: " + mapping);
			if (mapping != null) {
				// Licensing comes first; admin and privilege checks run only when every required
				// component is licensed.
				access = checkMappingLicensing(mapping, context);
				if (access) {
					access = checkMappingAccess(manager, mapping, context);
				}
			}
			
			// Restoring inside the lock, after both checks, returns the mapping to its full
			// privilege set before another request can read it.
			postMappingProcessing(restoreSecurity, mapping);
			}
			if (logger.isDebugEnabled())logger.debug("Got: " + access);
			// access is false here, so negating it lets a case-portal user on a dashboard path
			// through despite the denying mapping.
			if(!access && hasCasePermission)
				access=!access;
			// access can only be false here after a non-null mapping on this path denied it, since
			// any earlier denial would already have ended the loop; the first denial decides the
			// error path.
			if (!access) {
				request.setAttribute(ERROR_PAGE_ATTRIBUTE, mapping.getErrorPath());
				break;
			}
		}
		if (logger.isDebugEnabled()) {
			if (context == null) {
				logger.debug("Context retrieved in checkUriAccess is null: but returning access as " + access);
			}
			else {
				logger.debug("Access to: " + uri + " for user: " + context.getUserName() + " is: " + access);
			}
		}
		return access;
	}
	
	/**
	 * This method is used in conjunction with the checkUriAccess call to make sure the user is sent to the appropriate error page.
	 * Note that since this call redirects to the error page, no output should be done by the caller to the ServletResponse
	 * stream or undesirable/unknown results may occur.
	 * @param request The HttpServletRequest
	 * @param response The HttpServletResponse
	 * @param accessMappings The access mappings
	 */
	public static void forwardToErrorPage(HttpServletRequest request, HttpServletResponse response, AccessMappings accessMappings) {
		// The attribute is set only when checkUriAccess denied a mapping; otherwise the mappings'
		// default error path is used.
		String errorPage = (String) request.getAttribute(ERROR_PAGE_ATTRIBUTE);
		if (errorPage == null) {
			errorPage = accessMappings.getDefaultErrorPath();
		}
		try {
			// A failed redirect, for example on an already committed response, is logged and not
			// rethrown, so the caller gets no signal.
			response.sendRedirect(errorPage);
		}
		catch (Exception e)	{
			logger.error("Error forwarding to error page", e);
		}
	}
	
	/**
	 * Returns false at the first required component the license lacks; a null or empty component
	 * list counts as licensed.
	 */
	private static boolean checkMappingLicensing(AccessMapping mapping, Context context) {
		
		List components = mapping.getRequiredComponents();
		if (components != null) {
			Iterator i = components.iterator();
			while (i.hasNext()) {
				Component component = (Component) i.next();
				
				if (logger.isDebugEnabled())logger.debug("Checking component: " + component + " for mapping: " + mapping);
				if (!LicenseManager.hasComponent(component)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns true only when it removed VIEW_ADMIN_PORTAL from the mapping, which tells
	 * postMappingProcessing to add it back. The removal needs a mapping that requires that
	 * privilege, a matching vendor-session URI with CREATE_VENDOR_SESSION, or a matching
	 * vendor-contact URI with ADD_VENDOR_CONTACT; the mapping's other privileges still apply.
	 */
	private static boolean preMappingProcessing(HttpServletRequest request, AccessMapping mapping, com.lanrinor.drm.security.SecurityManager manager) {
		boolean restoreSecurity = false;
		if (mapping != null) {
			
			if (mapping.isRequiredPrivilege(Privilege.VIEW_ADMIN_PORTAL)) {   // Do checking only if interested in access to admin portal
				// This is the raw request URI including the context path, unlike getUri, which is
				// why the compared constants carry the context prefix.
				String uri = request.getRequestURI();
				
				if ((CREATE_SESSION_START_URI.equals(uri) || CONFIRM_SESSION_URI.equals(uri) || CREATE_SESSION_URI.equals(uri)) && 
						manager.hasPrivilege(Privilege.CREATE_VENDOR_SESSION)) {
					restoreSecurity = true;
					mapping.removeRequiredPrivilege(Privilege.VIEW_ADMIN_PORTAL);
				}
				
				if ((CHECK_VENDOR_ADMIN_URI.equals(uri) || CREATE_CONTACT_START_URI.equals(uri) || CREATE_CONTACT_CONFIRM_URI.equals(uri) || CREATE_CONTACT_COMMIT_URI.equals(uri) || 
						CREATE_CONTACT_BACK_URI.equals(uri) || CREATE_CONTACT_COMMIT_ACTION_URI.equals(uri) || CREATE_CONTACT_RETURN_REDIRECT_URI.equals(uri)) && 
						manager.hasPrivilege(Privilege.ADD_VENDOR_CONTACT)) {
					restoreSecurity = true;
					mapping.removeRequiredPrivilege(Privilege.VIEW_ADMIN_PORTAL);
				}
			}
		}
		return restoreSecurity;
	}
	
	private static void postMappingProcessing(boolean restoreSecurity, AccessMapping mapping) {
		// Adds the privilege back only when this check removed it, leaving the mapping unchanged
		// otherwise.
		if (restoreSecurity) {
			mapping.addRequiredPrivilege(Privilege.VIEW_ADMIN_PORTAL);
		}
	}
	
	/*
	 * Check whether user has required admin requirements and privileges.
	 */
	protected static boolean checkMappingAccess(com.lanrinor.drm.security.SecurityManager manager, AccessMapping mapping, Context context) {
		boolean access = true;
		/*
		 * Check if mapping is set for admin access
		 */
		logger.debug("Mapping isAdminRequired: "+mapping.isAdminRequired());
		// The admin check runs first; when it fails, the privilege loop below never runs because
		// its condition tests access.
		if (mapping.isAdminRequired()) {
			access = manager.isUIAdministrator(); 
			logger.debug("Found is UI Administrator: "+access);

		}
		
		List requiredPrivileges = mapping.getRequiredPrivileges();
		if(requiredPrivileges!= null ) logger.debug("Found non-NULL required privs");
		else {
			logger.debug("Found NULL required privs");
			// A null privilege list is treated as empty, so access then depends only on the admin
			// requirement.
			requiredPrivileges = new ArrayList();
		}
		logger.debug("Found required priv size: "+requiredPrivileges.size());
		Iterator i = requiredPrivileges.iterator();
		// The loop stops at the first privilege the user lacks, so every listed privilege must be
		// held.
		while (access && i.hasNext()) {
			
			Privilege priv = (Privilege) i.next();
			logger.debug("Found privilege: "+priv.getName());
			
			access = manager.hasPrivilege(priv);			
		}
		
		logger.debug("Returning access: "+access);
		return access;
	}
	
	protected static List getPathsList(HttpServletRequest request) {
		List pathsList = new ArrayList();
		String uri = getUri(request);
		StringTokenizer tokenizer = new StringTokenizer(uri, PATH_DELIMITER);
		StringBuilder lastToken = new StringBuilder();
		while(tokenizer.hasMoreElements()) {
			String pathToken = tokenizer.nextToken();
			// Each wildcard entry is built from the segments before the current one, so the last
			// segment never gets a wildcard of its own.
			pathsList.add(new Path(lastToken.toString() + PATH_DELIMITER + WILDCARD));
			lastToken.append(PATH_DELIMITER).append(pathToken);
		}
		if(!BASE_PATH.equals(lastToken.toString())) {
			pathsList.add(new Path(uri));
			Enumeration e = request.getParameterNames();
			// The parameter path is added only when the request has at least one parameter; a
			// parameter with several values contributes only the first value getParameter returns.
			if(e.hasMoreElements()) {
				Path newPath = new Path(uri);
				while(e.hasMoreElements()) {
					String paramName = (String) e.nextElement();
					newPath.addRequestParameter(paramName, request.getParameter(paramName));
				}
				pathsList.add(newPath);
			}
		}
		if(logger.isTraceEnabled())logger.trace("getPathsList(" + uri + ") => " + pathsList);
		return pathsList;
	}

	private static String getRequestPath(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		// A null servlet path or path info becomes empty, so the result is "" when both are null.
		return (servletPath != null ? servletPath : "") + (pathInfo != null ? pathInfo : "");
	}

	private static String getUri(HttpServletRequest request) {
		String context = request.getContextPath();
		String uri = request.getRequestURI();
		// With context "/drm", "/drm/actions/x" becomes "/actions/x"; the URI is kept as is when
		// the context is empty or not a prefix.
		if ( context.length() > 0 && uri.startsWith(context) ) {
			uri = uri.substring(context.length());
		}
		return uri;
	}

	 /* Dashboard functionality */
	
	    private static boolean checkDashboardPrivilage(List usersGroups,HttpServletRequest request)
	    {
	    	
	    	if(logger.isDebugEnabled())logger.debug("checkDashboardPrivilage("+usersGroups+")");
	    	
		    UserGroupManager ugManager = UserGroupManager.getInstance(UserContext.getContext(request));
		    String groupId = getUserGroupIds(usersGroups,request);
		    boolean dashboardprivilege=false;
		    // An empty ID string, meaning the user has no groups, skips the query and yields
		    // false.
		    if(groupId.length()>0)
		    dashboardprivilege=ugManager.getUserGroupsPrivilege(Privilege.VIEW_CASE_PORTAL.getId(),groupId);
		    
		    if(logger.isDebugEnabled())logger.debug("checkDashboardPrivilage("+usersGroups+") =>"+dashboardprivilege);
			
	    	return dashboardprivilege;
	    }
	    
	    /**
	     * Builds comma-separated IDs of each group followed by its ancestors; group 7 with
	     * ancestors 3 and 1, then group 9, gives "7,3,1,9". IDs shared through common ancestors
	     * are repeated.
	     */
	    private static String getUserGroupIds(List usersGroups,HttpServletRequest request)
	    {
	    	//group IDS
	    	UserGroupManager ugManager = UserGroupManager.getInstance(UserContext.getContext(request));
	    	StringBuilder groupId=new StringBuilder();
	    	for(Iterator i=usersGroups.iterator();i.hasNext();){
	    		UserGroup userGroup = (UserGroup)i.next();
	    		// Only non-first group IDs are preceded by a comma; ancestors always follow at
	    		// least one ID, so they always take one.
	    		if(groupId.length()>=1){
	    			groupId.append(",");
	    			groupId.append(userGroup.getId());
	    		}
	    		else
	    			groupId.append(userGroup.getId());
	    		try
	    		{
	    		  List groups=ugManager.getAncestors(userGroup);
	    		  if(groups!=null){
	    		  for(Iterator j=groups.iterator();j.hasNext();){
	    			  UserGroup ancestor = (UserGroup)j.next();
	    			  groupId.append(",");
	    			  groupId.append(ancestor.getId());
	    		  }
	    		  }
	    		}catch(Exception e){  if(logger.isDebugEnabled())logger.debug("Problem while getting getAncestors IDs ");}	    
	    	}
	    return groupId.toString();
	    }
	    
	    private static boolean isDashboardURLPath(String url)
	    {	
	    	
	    	 //Only following paths are allowed in Dashboard
	    	
	          if(url.trim().startsWith("/actions/service/device"))
	    	     return true;
	    	  else if(url.trim().startsWith("/actions/service/contact"))
	    		 return true;
	    	  else if(url.trim().startsWith("/actions/service/notes"))
	    		 return true;
	    	  else if(url.trim().startsWith("/actions/service/browse"))
	    		 return true;
	    	  else if(url.trim().startsWith("/actions/service/list"))
	    		 return true;
	    	  
	    	 return false;
	    }
	    
	    
	    /**
	     * hidden constructor
	     */
		private UriSecurityProcessor() { }
		
		private static Log logger = LogFactory.getLog(UriSecurityProcessor.class);
		/**
		 * Session attribute names for the case-portal flag, the user name both caches belong to,
		 * and the cached group list.
		 */
		private static String CasePrivilege="CasePrivilege";
		private static String USER_NAME_KEY="userNameCase";
		private static String USER_GROUPS = "currentUserGroups";
		
		// These are create session URL to check for created user privileges
		private static String CREATE_SESSION_START_URI = "/drm/actions/admin/vendor/session/wizard/create/start";
		private static String CONFIRM_SESSION_URI = "/drm/actions/admin/vendor/wizard/create/session/store-information";
		private static String CREATE_SESSION_URI = "/drm/actions/admin/vendor/wizard/commit/create-session";
		
		// Vendor admin check
		private static String CHECK_VENDOR_ADMIN_URI = "/drm/actions/admin/check-vendor-authentication";
		
		// Create contact privileges
		private static String CREATE_CONTACT_START_URI = "/drm/actions/admin/vendor/contact/wizard/create/start";
		private static String CREATE_CONTACT_CONFIRM_URI = "/drm/actions/admin/vendor/wizard/create/contact/store-information";
		private static String CREATE_CONTACT_COMMIT_URI = "/drm/actions/admin/vendor/wizard/commit/create";
		private static String CREATE_CONTACT_BACK_URI = "/drm/actions/admin/vendor/wizard/go-back-to-information-page-create";
		private static String CREATE_CONTACT_COMMIT_ACTION_URI = "/drm/actions/admin/vendor/contact/wizard/commit/create";
		private static String CREATE_CONTACT_RETURN_REDIRECT_URI = "/drm/actions/admin/vendor/contact/wizard/return-redirect";
	
}
