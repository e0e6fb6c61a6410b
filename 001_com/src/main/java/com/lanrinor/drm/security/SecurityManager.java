package com.lanrinor.drm.security;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.jdbc.builder.CompoundFilter;
import com.lanrinor.common.jdbc.builder.Filter;
import com.lanrinor.common.jdbc.builder.SimpleFilter;
import com.lanrinor.common.jdbc.builder.SqlStatement;
import com.lanrinor.common.jdbc.builder.Table;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.util.ParamUtils;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.services.common.IdleTimeoutCache;
import com.lanrinor.drm.services.users.User;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.SystemContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This class is fundamental to the security model.
 * 
 * In order to manage the efficiency and scalability of security evaluations,
 * the security manager caches information about the user's access rights - 
 * note that all interface references to access rights are in terms of Java
 * interface, not in terms of user interface.
 * 
 * Each SecurityManager is associated with a single principal (user),
 * and caches whatever it needs in term of that user's rights. Because rights
 * are evaluated relative to a Resource, SecurityManager maintains a cache
 * of Capabilities for each ResourceType in a CapabilityMap.
 * 
 * It is expected that principal(s) and the capabilities that they have
 * will be set through the creation of the SecurityManager instance according
 * to the principal(s) associated with the session.
 * 
 */
public final class SecurityManager
implements Serializable {

    private Context context;
    
    private Principal principal;
    
    private boolean isAdministrator;
    
    private Map capabilities;
    private Map admCapabilities;
    
    private List groups;
    
    public static SecurityManager getSecurityManager() {
        Context context = AbstractContext.getContext();
        return getInstance(context);
    }
    
    public static void clearCurrentSecurityManager() {
        Context context = AbstractContext.getContext();
        INSTANCES.remove(context);
    }
    
    /**
     * Removes a cache of the given type for ALL users. 
     * @param type the type to remove cache for
     */
    public static void clearForAllUsers(ResourceType type) {
        ParamUtils.checkNull("type", type);
        // clear the instances
        for (Iterator i = INSTANCES.getValues().iterator(); i.hasNext();) {
            SecurityManager manager = (SecurityManager) i.next();
            manager.clear(type);
        }
    }

    /**
     * @return true if the principal is treated as Administrator (super-user),
     * or if object permissions are disabled
     */
    public boolean isAdministrator() {
        if (USE_OBJECT_PERMISSIONS) {
            return isAdministrator;
        } else {
            logger.debug("Not using object permissions");
            return true;
        }
    }

    public boolean isUIAdministrator(){
        User user = AbstractContext.getContext().getUser();
        if(user != null) {
            if(user.isAdmin()) {
                return true;
            }
            return false;    
        } else {
            logger.warn("User from context is NULL, so not an admin");
            return false;
        }
    }


    public void checkAdministrator() {
        if (!isAdministrator()) {
            throw AccessDeniedException.createNonAdministatorException(context);
        }
    }
    
    /**
     * @return the resources of the given type to which the principal 
     * has access.
     */
    public Collection getResources(ResourceType type) {
        return getResources(type, false);
    }

    /**
     * @return the resources of the given type to which the principal  
     * has access, optionally refreshing the cache first.
     */
    public Collection getResources(ResourceType type,
               boolean refresh) {
        ParamUtils.checkNull("type", type);
        return getCapabilityMap(type, refresh).getAllResources();
    }

    /**
     * Removes all the caches associated with this SecurityManager.
     */
    public void clear() {
        if (logger.isTraceEnabled()) {
            logger.trace("clear()");
        }
        capabilities.clear();
    }
    
    /**
     * Removes the cache for this user for the given ResourceType.
     */
    public void clear(ResourceType type) {
        if (type.equals(ResourceType.USER_GROUP)) {
            groups = null;
        }
        capabilities.remove(type);
   }
    
    /** True if the principal can create some resource of this type.
     * 
     * @return true if the principal has this capability.
     */
    public boolean canCreate(ResourceType type) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = this.isAdministrator() || hasCapability(type, Right.CREATE);
         if (logger.isDebugEnabled()) {
            logger.debug("canCreate(" + type + ") => " + result);
        }
        return result;
    }


    /** True if the principal can create resource.
     * 
     * @return true if the principal has this capability.
     */
    public boolean canCreate(Resource resource) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = this.isAdministrator() || (canCreate(resource.getType()) && hasCapability(resource, Right.CREATE));
        if (logger.isDebugEnabled()) {
            logger.debug("canCreate(" + resource + ") => " + result);
        }
        return result;
    }

    /**
     * Throws an AccessDeniedException if 
     * the  principal  does NOT have the right 
     * to create a resource of this type.
     */
    public void checkCreate(ResourceType type)
        throws AccessDeniedException {
        if (!canCreate(type)) {
            AccessDeniedException ex = new AccessDeniedException(type, Right.CREATE, context);
            logger.error("Access denied for: " + type, ex);
            throw ex;
        }
    }


    /** True if the principal can view some resource of this type.
     * 
     * @return true if the principal has this capability.
     */
    public boolean canView(ResourceType type) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = this.isAdministrator() || hasCapability(type, Right.VIEW);
        if (logger.isDebugEnabled()) {
            logger.debug("canView(" + type + ") => " + result);
        }
        return result;
    }


    /** True if the principal can view the resource.
     * 
     * @param resource specifies the resource in question
     * @return true if the principal has this capability.
     */
    public boolean canView(Resource resource) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = this.isAdministrator() || (canView(resource.getType()) && hasCapability(resource, Right.VIEW));
        if (logger.isDebugEnabled()) {
            logger.debug("canView(" + resource + ") => " + result);
        }
        return result;
    }


    /**
     * Throws an AccessDeniedException if 
     * the  principal  does NOT have the right 
     * to view this resource.
     */
    public void checkView(Resource resource)
        throws AccessDeniedException {
        if (!canView(resource)) {
            throw new AccessDeniedException(resource, Right.VIEW, context);
        }
    }


    /** True if the principal can modify (update) some 
     * resource of this type.
     * 
     * @return true if the principal has this capability.
     */
    public boolean canUpdate(ResourceType type) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = this.isAdministrator() || hasCapability(type, Right.MODIFY);
        if (logger.isDebugEnabled()) {
            logger.debug("canUpdate(" + type + ") => " + result);
        }
        return result;
    }


    /** True if the principal can modify (update) the resource.
     * 
     * @param resource specifies the resource in question
     * @return true if the principal has this capability.
     */
    public boolean canUpdate(Resource resource) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = this.isAdministrator() || (canUpdate(resource.getType()) && hasCapability(resource, Right.MODIFY));
        if (logger.isDebugEnabled()) {
            logger.debug("canUpdate(" + resource + ") => " + result);
        }
        return result;
    }


    /**
     * Throws an AccessDeniedException if 
     * the  principal  does NOT have the right 
     * to update this resource.
     */
    public void checkUpdate(Resource resource)
        throws AccessDeniedException {
        if (!canUpdate(resource)) {
            AccessDeniedException ex = new AccessDeniedException(resource, Right.MODIFY, context);
            logger.error("Access denied for: " + resource, ex);
            throw ex;
        }
    }


    /**
     * Throws an AccessDeniedException if 
     * the  principal  does NOT have the right 
     * to update resources of this type.
     */
    public void checkUpdate(ResourceType type)
        throws AccessDeniedException {
        if (!canUpdate(type)) {
            AccessDeniedException ex = new AccessDeniedException(type, Right.MODIFY, context);
            logger.error("Access denied for: " + type, ex);
            throw ex;
        }
    }


    /** True if the principal can delete some resource of this type.
     * 
     * @return true if the principal has this capability.
     */
    public boolean canDelete(ResourceType type) {
        // check if user is not admin        
        if ((context.getUserId().isPopulated()) && (context.getUser() != null) 
         && ((context.getUser() == null) || !context.getUser().isAdmin())){   
          boolean result = isAdministrator() || hasCapability(type, Right.DELETE);
          if (logger.isDebugEnabled()) {
              logger.debug("canDelete(" + type + ") => " + result);
          }
          return result;
        } else {
          return true;
        }
    }


    /** True if the principal can delete the resource.
     * 
     * @param resource specifies the resource in question
     * @return true if the principal has this capability.
     */
    public boolean canDelete(Resource resource) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = this.isAdministrator() || (canDelete(resource.getType()) && hasCapability(resource, Right.DELETE));
        if (logger.isDebugEnabled()) {
            logger.debug("canDelete(" + resource + ") => " + result);
        }
        return result;
    }


    /**
     * Throws an AccessDeniedException if 
     * the  principal  does NOT have the right 
     * to delete this resource.
     */
    public void checkDelete(Resource resource)
        throws AccessDeniedException {
        if (!canDelete(resource)) {
            AccessDeniedException ex = new AccessDeniedException(resource, Right.DELETE, context);
            logger.error("Access denied for: " + resource, ex);
            throw ex;
        }
    }


    /**
     * Throws an AccessDeniedException if 
     * the  principal  does NOT have the right 
     * to delete resources of this resourcetype.
     */
    public void checkDelete(ResourceType type)
        throws AccessDeniedException {
        if (!canDelete(type)) {
            AccessDeniedException ex = new AccessDeniedException(type, Right.DELETE, context);
            logger.error("Access denied for: " + type, ex);
            throw ex;
        }
    }


    /**
     * Throws an AccessDeniedException if 
     * the  principal  does NOT have this privilege.
     */
    public void checkPrivilege(Privilege privilege)
        throws AccessDeniedException {
        if (!hasPrivilege(privilege)) {
            AccessDeniedException ex = new AccessDeniedException(privilege, context);
            logger.error("Access denied for: " + privilege, ex);
            throw ex;
        }
    }
    
    public boolean canExecute(ResourceType type) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = hasCapability(type, Right.EXECUTE);
        if (logger.isDebugEnabled()) {
            logger.debug("canExecute(" + type + ") => " + result);
        }
        return result;
    }

    /** True if the principal can execute the resource.
     * 
     * @param resource specifies the resource in question
     * @return true if the principal has this capability.
     */
    public boolean canExecute(Resource resource) {
        if (this.isAdministrator()) {
            return true;
        }
        boolean result = this.isAdministrator() || (canExecute(resource.getType()) && hasCapability(resource, Right.EXECUTE));
        if (logger.isDebugEnabled()) {
            logger.debug("canExecute(" + resource + ") => " + result);
        }
        return result;
    }

    //finds out if the user has a particular privilege not specific to the resource...like the ability to update devices, a user group
    public boolean hasPrivilege(Privilege privilege) {
        ParamUtils.checkNull("privilege", privilege);
        boolean result = false;
        List capabilities = privilege.getCapabilities();
        Iterator i = capabilities.iterator();
        while (!result && i.hasNext()) {
            //  stops at the first capability the principal has
            Capability capability = (Capability) i.next();
            result = hasCapability(capability);
        }
        
        if (logger.isTraceEnabled()) {
            logger.trace("hasPrivilege(" + privilege + ") => "  + result);
        }
        return result;
    }

    public boolean hasCapability(Capability capability) {
        return isAdministrator() || hasCapability(capability.getResource(), capability.getRight());
    }
    
    /**
     *  This method takes in a SqlStatement object and adds the appropriate Table and Filter
     *  objects into that Statement to handle Security for that particular use.
     *  The statement object must be configured with the correct Where clause before hand.
     *  This form of addDeviceSecurityFilterClause handles the usual case of
     *  wanting to restrict the query results to only what this particular user has access to.
     * 
     *  @param sqlStmt - this object must be populated with the correct query and table but no filter
     *  @param deviceGroupId - Identifier to a selected device group.
     */
    public void addDeviceSecurityDeviceGroupFilterClause(SqlStatement sqlStmt, Identifier deviceGroupId) {
        addDeviceSecurityDeviceGroupFilterClause(sqlStmt, deviceGroupId, false);
    }
    
    public void addDeviceSecurityDeviceGroupFilterClause(SqlStatement sqlStmt, Identifier deviceGroupId, boolean includeSubGroups) {
        if (!this.isAdministrator()) {
        	// add subselect table for security limit
            sqlStmt.addTable(new Table(getDeviceSecuritySubQryString(), "security_devices"));
            // add a join filter to restrict devices
            sqlStmt.addFilter(new SimpleFilter("d.device_id = security_devices.device_id"));
            // if this is a counting statement distinct count the returned devices
            if (sqlStmt.isCountingStatement()) {
            	sqlStmt.addEnclosureStatment("select count(1) from (" + SqlStatement.ENCLOSURE + ")");
            }
        }
        
        if(Identifier.isPopulated(deviceGroupId)){
			// check access since the root of the device group can be given
        	// dynamically at run-time and the caller needs to be informed if
        	// they don't have rights
        	checkView(new Resource(deviceGroupId, ResourceType.DEVICE_GROUP));
        	// add and grouping table and filter
            sqlStmt.addTable(new Table("devicegroups", "dg"));
            if(!includeSubGroups) {
                sqlStmt.addFilter(new SimpleFilter("(dg.group_id = " + deviceGroupId + ")"));
            } else {
                sqlStmt.addFilter(new SimpleFilter("dg.group_id IN ((SELECT DISTINCT child_group_id FROM grouptogroup"
                                                        + " CONNECT BY parent_group_id = prior child_group_id"
                                                        + " START WITH parent_group_id = " + deviceGroupId
                                                        + ") UNION SELECT (" + deviceGroupId + ") FROM dual)"));
            }
            sqlStmt.addFilter(new SimpleFilter("(d.device_id = dg.id AND dg.identifier = 4)"));
        }
        
		if (!this.isAdministrator()){
		    if (sqlStmt.isCountingStatement()) {
		    	// must drop order by clause and column from counting statements
		        sqlStmt.dropOrderingColumn();
		        sqlStmt.dropOrderingFunction();
		    	// reprocess statement so counting select clause changes
        	    sqlStmt.processForCountStatment();
            }
        }
    }
	
    /***
     *  This method takes in a SqlStatement object and adds the appropriate Table and Filter
     *  objects into that Statement to restrict models to those of devices the user can access.
     *  The statement object must be configured with the correct Where clause before hand.
     *  This form of addModelSecurityDeviceGroupFilterClause handles the usual case of
     *  wanting to restrict the query results to only what this particular user has access to.
     * 
     *  @param sqlStmt - this object must be populated with the correct query and table but no filter
     */
    public void addModelSecurityDeviceGroupFilterClause(SqlStatement sqlStmt) {
        if (!this.isAdministrator()){
            Collection deviceGroups = getResources(ResourceType.DEVICE_GROUP);
            String deviceGroupStatement = JdbcUtils.convertIdentifiablesToInClause(deviceGroups, "gn.group_id");
            
            StringBuilder modelSubQueryBuffer = 
                new StringBuilder(256); 
                modelSubQueryBuffer.append
                  ("((SELECT distinct d.device_type_id ").append
                   ("FROM device d,").append
                   (getDeviceSecuritySubQryString()).append
                   ( " subQry ").append
                   ("WHERE ( (d.device_id = subqry.device_id) ").append
                   (")) ");

            //add models accessible via a device group to the sub query, unless the user has a vendor access code
            if (vendorAccessCode == null) {
                modelSubQueryBuffer.append
                ( "UNION ").append
                ("(SELECT DISTINCT dvt.device_type_id device_type_id ").append
                ("FROM devicetype dvt, ").append
                ("groupname gn, ").append
                ("usergroupdevicegroupprivilege ugpr, ").append
                ("drm_usergroup_attribute_values ugv ").append
                ("WHERE dvt.device_type_id = gn.device_type_id ").append
                ("AND ").append(deviceGroupStatement).append
                ("AND ugv.attr_id = 4 ").append
                ("AND ugv.VALUE = 'TRUE' ").append
                ("AND ugpr.device_group_id = gn.GROUP_ID ").append
                ("AND ugpr.user_group_id = ugv.user_group_id ").append
                (") ");
            }
                    
            modelSubQueryBuffer.append
                  (")");
        
            // add subselect table for security limit
            Table modelSubQueryTable = new Table(modelSubQueryBuffer.toString(), 
            		"modelSubQuery");  
            sqlStmt.addTable(modelSubQueryTable);
            
            // add a join filter to restrict modelSubQueries
            sqlStmt.addFilter(new SimpleFilter("modelSubQuery.device_type_id = dt.device_type_id"));
            
            // if this is a counting statement distinct count the returned devices
			// must drop order by clause and column from counting statements
			if (sqlStmt.isCountingStatement()) {
	            sqlStmt.addEnclosureStatment("select count(1) from (" + SqlStatement.ENCLOSURE + ")");
	            sqlStmt.dropOrderingColumn();
	            sqlStmt.dropOrderingFunction();
				// reprocess statement so counting select clause changes
	    	    sqlStmt.processForCountStatment();
            }
        }
        
    }
    
    /**
     *  This method takes in a SqlStatement object and adds the appropriate Table and Filter
     *  objects into that Statement to handle Security for that particular use.
     *  The statement object must be configured with the correct Where clause before hand.  
     *
     *  This form of the method adds the alternate filter as a compound OR filter to the filter created by the
     *  SecurityManager.  The filter added from this method is OR'd into this filter.
     *
     *  @param sqlStmt - this object must be populated with the correct query and table but no filter
     *  @param altFilter - this Filter object is added as an OR filter to the device security filter
     */
    public void addDeviceSecurityAlternateFilterClause(SqlStatement sqlStmt, Filter altFilter) {
		if (!this.isAdministrator()){
            // add subselect table for security limit
            Table subQryTable = new Table(getDeviceSecuritySubQryString(), "subQry");  
            sqlStmt.addTable(subQryTable);
            
            // add a join filter to restrict devices  
            Filter dgFilter = new SimpleFilter("d.device_id = subQry.device_id");
            
            // compound the alternate filter and this device group filter.
            CompoundFilter comFilter = new CompoundFilter(altFilter, dgFilter, "OR");
    		sqlStmt.addFilter(comFilter);
        }
    }
    
    protected String getSqlClause(ResourceType type, String columnName) {
        Collection collection = getCapabilityMap(type).getAllResources();
        return JdbcUtils.convertIdentifiablesToInClause(collection, columnName);
    } 
    
    private String getDeviceSecuritySubQryString() {
        Collection userGroups = getResources(ResourceType.USER_GROUP);
        String userGroupStmt = JdbcUtils.convertIdentifiablesToInClause(userGroups, "user_group_id");
        
        StringBuilder filter = new StringBuilder(200);
        filter.append(" (select distinct query2.device_id FROM ")
             .append( "(select user_group_id, count(attr_id) count from drm_usergroup_attribute_values ") 
             .append( "WHERE value = 'TRUE' AND ").append( userGroupStmt) 
             .append( " GROUP BY user_group_id) query1, ")               
             .append( "(select user_group_id, device_id, count(module_type) count FROM usergroup_devices usergroupdevices ") 
             .append( "WHERE ").append( userGroupStmt).append( getNonPrivilegedParnterSecuritySubQryString() )
             .append( " GROUP BY user_group_id, device_id) query2 ")
             .append( "WHERE query1.user_group_id = query2.user_group_id ")
             .append( "AND query1.count = query2.count ")
			 .append( "AND query1.").append( userGroupStmt)
			 .append( ")");
        
        return filter.toString();
    }

    private String getNonPrivilegedParnterSecuritySubQryString() {
		// restricts devices to those of the vendor's case, if one is set
        StringBuilder filter = new StringBuilder(200);
        if(Identifier.isPopulated(vendorCaseId)) {
          filter.append( " AND exists ( ")
                .append( " select cd.device_id ")
                .append( "  from  case_device cd ")
                .append( "    where cd.case_id = ").append(vendorCaseId.getValue())
                .append( "    and cd.device_id = usergroupdevices.device_id ) ");  
	    }

	return filter.toString();
    }
    
    /** 
     * Returns the SecurityManager for the current Context.
     */
    private static SecurityManager getInstance(Context context) {
        if (logger.isTraceEnabled()) {
            logger.trace("getInstance(" + context + ")");
        }
        assert context.equals(AbstractContext.getContext());
        SecurityManager result = (SecurityManager) INSTANCES.get(context);
        if (result == null) {
            result = new SecurityManager(context);
            INSTANCES.put(context, result);
        }
        return result;
    }

    private boolean doesUserHaveAdminPrivilege(){
        if(hasAdminPrivilegies == null){
            // requests to admin pages are treated as having admin privilege
            if((context.getRequestURI() != null) && (context.getRequestURI().startsWith("/drm/actions/admin/") || context.getRequestURI().startsWith("/drm/admin/"))){
                hasAdminPrivilegies = new Boolean(true);
            } else {
                hasAdminPrivilegies = new Boolean(false);
            }
        }
        
        return hasAdminPrivilegies.booleanValue();

    }


    private Map getResourceAdaptorMap() {
        if (isAdministrator()) {
            return adminAdaptors;
        }
        if(doesUserHaveAdminPrivilege()){
            return adminPrivAdaptors;
        }
        return adaptors;
    }

    /**
     * Actual capability check against the cached CapabilityMap,
     * refreshing a stale map once if the capability is not found.
     */
    private boolean hasCapability(Resource resource, Right right) {
    	ResourceType type = resource.getType();
    	CapabilityMap map = this.getCapabilityMap(type);
        boolean hasCapability = map.hasCapability(resource, right);
        if (! hasCapability &&
               map.isStale()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Refreshing CapabilityMap for principal: "
                	+ principal.getName()
                	+ ", resource type: "
                	+ resource.getType()
                	+ ", resource id: "
                	+ resource.getId());
            }
            map = this.getCapabilityMap(type, true);
            hasCapability = map.hasCapability(resource, right);
        }
        return hasCapability;
    }
    
    private boolean hasCapability(ResourceType type, Right right) {
        if (logger.isTraceEnabled()) {
            logger.trace("hasCapability(" + type + ", " + right + ")");
        }
		// VIEW on a resource type is always permitted
		if (right.equals(Right.VIEW)) {
			return true;
		}
		return hasCapability(type.asResource(), right);
    }

    private CapabilityMap getCapabilityMap(ResourceType type) {
        return getCapabilityMap(type, false);
    }

    private CapabilityMap getCapabilityMap(ResourceType type, boolean refresh) {
        if (logger.isTraceEnabled()) {
            logger.trace("getCapabilityMap(" + type + ")");
        }
        CapabilityMap result;
        boolean isAdmin = isAdministrator();
        if(!isAdmin && doesUserHaveAdminPrivilege() ) {
           result = (CapabilityMap) admCapabilities.get(type);
        } else {
           result = (CapabilityMap) capabilities.get(type);
        }
        if (refresh || result == null) {
            if (result == null) {
                if (logger.isDebugEnabled() && logger.isDebugEnabled()) {
                    logger.debug("Cache MISS for principal: "
                        + principal.getName()
                        + ", type: "
                        + type);
                }
            }
            // check for refresh
            if (refresh) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Refreshing CapabilityMap for principal: "
                        + principal.getName()
                        + ", type: "
                        + type);
                }
            }
            ResourceAdaptor adaptor = (ResourceAdaptor) getResourceAdaptorMap().get(type);
            if (adaptor == null) {
                logger.warn("No adaptor defined for resource type: " + type);
                result = new CapabilityMap();
            }
            else {
                result = adaptor.getCapabilities(this, context);
            }
            if(!isAdmin && doesUserHaveAdminPrivilege() ) {
                synchronized (admCapabilities) {
                   admCapabilities.put(type, result);
                }
            } else {
                synchronized (capabilities) {
                    capabilities.put(type, result);
                }
            }
        }
        // else, result was found in the cache
        return result;
    }    

	private SecurityManager(Context context) {
	    this.capabilities = new HashMap();
	    this.admCapabilities = new HashMap();
	    
	    this.context = context;
		this.principal = context.getUser();

		assert (this.principal != null || (this.context instanceof SystemContext));
		assert (this.context instanceof SystemContext || this.principal != null);
		
		this.isAdministrator = (this.principal == null 
			 || (context.getUser()).isAdmin() 
			 || (context.getUserId().isPopulated() == false));
		
		if (this.principal != null && !this.isAdministrator) {
		    vendorAccessCode = context.getUser().getVendorAccessCode();
		    vendorCaseId = context.getUser().getVendorCaseId();
		}
	}
	
	private boolean isTimeToUpdateResourceType(
	        ResourceType type) {
	    return true;
	}
	

	class Null {
	}

	private Map resourceTypeUpdateMap
	           = new ConcurrentHashMap();
	
	private static int RESOURCE_UPDATE_INTERVAL;

    private static String USE_OBJECT_PERMISSIONS_PROPERTY;
    private static boolean USE_OBJECT_PERMISSIONS;

	private static Log logger = LogFactory.getLog(SecurityManager.class);

    private static Map adaptors;
    private static Map adminAdaptors;
    private static Map adminPrivAdaptors;
    
	static {
	    
	    adaptors = new HashMap(30);
		adaptors.put(ResourceType.ACTION, new ActionResourceAdaptor());
		adaptors.put(ResourceType.APPLICATION, new PrivilegeResourceAdaptor(false));
		adaptors.put(ResourceType.APPLICATION_COMPONENT, new PrivilegeResourceAdaptor(false));
		adaptors.put(ResourceType.ORGANIZATION, new OrganizationResourceAdaptor(false));
		adaptors.put(ResourceType.DATA_ITEM, new DataItemResourceAdaptor());
		adaptors.put(ResourceType.DATA_ITEM_GROUP, new DataItemGroupResourceAdaptor());
		adaptors.put(ResourceType.DEVICE, new DeviceResourceAdaptor());
		adaptors.put(ResourceType.DEVICE_GROUP, new DeviceGroupResourceAdaptor());
		adaptors.put(ResourceType.MODEL, new ModelResourceAdaptor());
		adaptors.put(ResourceType.NAMED_PACKAGE, new PackageResourceAdaptor());
		adaptors.put(ResourceType.RESOURCE_TYPE, new PrivilegeResourceAdaptor(false));
		adaptors.put(ResourceType.TRIGGER, new TriggerResourceAdaptor());
		adaptors.put(ResourceType.UPLOADED_FILE, new PrivilegeResourceAdaptor(false));
		adaptors.put(ResourceType.USER_GROUP, new UserGroupResourceAdaptor());
		adaptors.put(ResourceType.CONTACT, new ContactResourceAdaptor(false));
		adaptors.put(ResourceType.TASK, new TaskResourceAdaptor(false));
		adaptors.put(ResourceType.LAYOUT, new PrivilegeResourceAdaptor(false));
		adaptors.put(ResourceType.DEFAULT_LAYOUT, new PrivilegeResourceAdaptor(false));
                 
        adaptors.put(ResourceType.MODULE, new PrivilegeResourceAdaptor(false));
        adaptors.put(ResourceType.MAINTENANCE, new MaintenanceItemResourceAdaptor(false));
        UsageResourceAdaptor usageAdaptor = new UsageResourceAdaptor(true);
        adaptors.put(ResourceType.USAGE_ITEM, usageAdaptor);
        adaptors.put(ResourceType.USAGE_RULE, usageAdaptor);
        adaptors.put(ResourceType.USAGE_THRESHOLD, usageAdaptor);
	
        adminPrivAdaptors = new HashMap(30);
        adminPrivAdaptors.put(ResourceType.ACTION, new ActionResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.APPLICATION, new PrivilegeResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.APPLICATION_COMPONENT, new PrivilegeResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.ORGANIZATION, new OrganizationResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.DATA_ITEM, new AdminDataItemResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.DATA_ITEM_GROUP, new DataItemGroupResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.DEVICE, new AdminDeviceResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.DEVICE_GROUP, new AdminDeviceGroupResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.MODEL, new AdminModelResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.NAMED_PACKAGE, new PackageResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.RESOURCE_TYPE, new PrivilegeResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.TRIGGER, new TriggerResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.UPLOADED_FILE, new PrivilegeResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.USER_GROUP, new UserGroupResourceAdaptor());
        adminPrivAdaptors.put(ResourceType.CONTACT, new ContactResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.TASK, new TaskResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.LAYOUT, new PrivilegeResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.DEFAULT_LAYOUT, new PrivilegeResourceAdaptor(false));
                 
        adminPrivAdaptors.put(ResourceType.MODULE, new PrivilegeResourceAdaptor(false));
        adminPrivAdaptors.put(ResourceType.MAINTENANCE, new MaintenanceItemResourceAdaptor(false));
        usageAdaptor = new UsageResourceAdaptor(true);
        adminPrivAdaptors.put(ResourceType.USAGE_ITEM, usageAdaptor);
        adminPrivAdaptors.put(ResourceType.USAGE_RULE, usageAdaptor);
        adminPrivAdaptors.put(ResourceType.USAGE_THRESHOLD, usageAdaptor);
        
		adminAdaptors = new HashMap(30);
		adminAdaptors.put(ResourceType.ACTION, new ActionResourceAdaptor());
		adminAdaptors.put(ResourceType.APPLICATION, new PrivilegeResourceAdaptor(true));
		adminAdaptors.put(ResourceType.APPLICATION_COMPONENT, new PrivilegeResourceAdaptor(true));
		adminAdaptors.put(ResourceType.ORGANIZATION, new OrganizationResourceAdaptor(true));
		adminAdaptors.put(ResourceType.DATA_ITEM, new AdminDataItemResourceAdaptor());
		adminAdaptors.put(ResourceType.DATA_ITEM_GROUP, new AdminDataItemGroupResourceAdaptor());
		adminAdaptors.put(ResourceType.DEVICE, new AdminDeviceResourceAdaptor());
		adminAdaptors.put(ResourceType.DEVICE_GROUP, new AdminDeviceGroupResourceAdaptor());
		adminAdaptors.put(ResourceType.MODEL, new AdminModelResourceAdaptor());
		adminAdaptors.put(ResourceType.RESOURCE_TYPE, new PrivilegeResourceAdaptor(true));
		adminAdaptors.put(ResourceType.UPLOADED_FILE, new PrivilegeResourceAdaptor(true));
		adminAdaptors.put(ResourceType.USER_GROUP, new AdminUserGroupResourceAdaptor());
		adminAdaptors.put(ResourceType.CONTACT, new ContactResourceAdaptor(true));
		adminAdaptors.put(ResourceType.TASK, new TaskResourceAdaptor(true));
        
        adminAdaptors.put(ResourceType.MAINTENANCE, new MaintenanceItemResourceAdaptor(true));
        usageAdaptor = new UsageResourceAdaptor(true);
        adminAdaptors.put(ResourceType.USAGE_ITEM, usageAdaptor);
        adminAdaptors.put(ResourceType.USAGE_RULE, usageAdaptor);
        adminAdaptors.put(ResourceType.USAGE_THRESHOLD, usageAdaptor);

		RESOURCE_UPDATE_INTERVAL = EConfigFactory.getSingleton().getIntegerProperty(
		        "com.lanrinor.drm.resource.update.interval", 
		        120000);

        USE_OBJECT_PERMISSIONS_PROPERTY = "com.lanrinor.security.use-security-manager-for-objects"; 
        USE_OBJECT_PERMISSIONS = EConfigFactory.getSingleton().getBooleanProperty(
		        USE_OBJECT_PERMISSIONS_PROPERTY, 
		        true);
	}

	private String vendorAccessCode = null;
    private Identifier vendorCaseId = Identifier.EMPTY_IDENTIFIER;
	private Boolean hasAdminPrivilegies;
	
	private static final IdleTimeoutCache INSTANCES = new IdleTimeoutCache();

	public List getOwnUserGroups() {
	    UserManager manager = UserManager.getInstance(context);
	    if(groups != null) {
	        groups = manager.getGroupsForUserFromDataBase(context.getUser());
	    } else {
	        groups = manager.getGroupsForUserFromLdap(context.getUser());
	        manager.kickGroupsForUserUpdate(context.getUser());
	    }  
	    return groups;
	}
}
