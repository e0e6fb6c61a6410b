package com.lanrinor.drm.services.users;

import com.lanrinor.common.cache.Cache;
import com.lanrinor.common.entity.Entity;
import com.lanrinor.common.jdbc.BatchCommand;
import com.lanrinor.common.jdbc.ImmutableResultSet;
import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.jdbc.builder.SqlStatement;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.user.AbstractUserStore;
import com.lanrinor.common.user.UserAttribute;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.common.user.UserStoreException;
import com.lanrinor.common.util.ListUtils;
import com.lanrinor.common.util.ParamUtils;
import com.lanrinor.drm.server.Server;
import com.lanrinor.drm.server.ServerManagementException;
import com.lanrinor.drm.server.ServerManager;
import com.lanrinor.drm.server.ServerMapper;
import com.lanrinor.drm.services.common.CacheFactory;
import com.lanrinor.drm.services.common.CachingMapper;
import com.lanrinor.drm.services.common.EntityAlreadyExistsException;
import com.lanrinor.drm.services.usergroups.UserGroup;
import com.lanrinor.drm.services.usergroups.UserGroupManager;
import com.lanrinor.drm.user.SystemContext;
import com.lanrinor.drm.user.UserStoreFactory;
import com.lanrinor.drm.user.UserStoreFactoryException;
import com.lanrinor.drm.user.VendorStoreFactory;
import com.lanrinor.drm.util.ServerUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.util.StringUtils;

/**
 * The mapper for User.
 *
 * @see User
 *
 */
public class UserMapper extends CachingMapper {

    private static Log logger = LogFactory.getLog(UserMapper.class);

    private static final String DELETE_USER_TO_USERGROUP_SQL =
        "DELETE from USER_TO_USERGROUP where user_id= ? ";

    private static final String DELETE_USERS_TO_USERGROUP_SQL =
        "DELETE from USER_TO_USERGROUP where user_group_id= ? ";

    private static final String INSERT_USER_TO_USERGROUP_SQL =
        "INSERT INTO USER_TO_USERGROUP (user_id, user_group_id) VALUES (?, ?)";

    private static final String INSERT_USER_STMT = 
    	"INSERT INTO users (user_id, name, server_id, last_logon_date, dn, is_admin) " +
        " VALUES (?, ?, ?, ?, ?, ?) ";

    /**
     * Every update also sets status = 1. Updating an inactive user therefore reactivates it, and
     * synchronizeWithUserStore relies on this to resurrect users.
     */
    private static final String UPDATE_USER_STMT = 
    	"UPDATE users SET last_logon_date = ?, status = 1, is_admin = ?, dn = ? " +
        " WHERE user_id = ? ";
    
    /**
     * Deletion is logical. The row stays and only status becomes 0, so a later update can
     * reactivate it.
     */
    private static final String DELETE_USER_STMT = 
    	"UPDATE users SET status = 0 " +
        " WHERE user_id = ? ";

    private static final String USER_ID_SEQUENCE = "usersseq";
    
    private static final String SELECT_USER_START = 
    	"SELECT " +
        " u.user_id, u.name user_name, u.last_logon_date, " +
        "      u.status, u.server_id, u.dn ";

    /**
     * The name match ignores case. The join also requires the server row to exist in s2s_server.
     */
    private static final String SELECT_USER_BY_NAME_AND_SERVER_STMT = 
        SELECT_USER_START +
        "FROM " +
        " users u, s2s_server s " +
        "WHERE UPPER(u.name) = UPPER(?) AND " +
        "  s.server_id = ? AND " +
        "  s.server_id = u.server_id ";

    private static final String SELECT_USER_BY_ID_STMT = 
        SELECT_USER_START +
        "FROM users u WHERE u.user_id = ? ";

    private static final String SELECT_ALL_ACTIVE_USERS_STMT = 
        SELECT_USER_START +
        "FROM users u WHERE status = 1 ";

    private static final String SELECT_USERS_BY_NAME_START = 
        SELECT_USER_START +
        "FROM users u WHERE ";

    /**
     * The (+) outer join keeps users whose server row is missing. NVL treats such users as local.
     * Rows sort by user name, then local servers first (DESC), then server name.
     */
    private static String GET_ALL_USERS_STMT = 
         "SELECT u.user_id, u.name user_name, u.last_logon_date, u.status, u.server_id, " +
         "s.name server_name, s.local, u.dn, NVL(s.local, 1) server_ordering_1 " +
         "FROM users u, s2s_server s " +
         "WHERE s.server_id (+)= u.server_id " +
         "ORDER BY UPPER(user_name) ASC, server_ordering_1 DESC, UPPER(server_name) ASC ";

    @SuppressWarnings("unused")
    private static final String GET_ADMIN_USER_IDS = 
    	"SELECT DISTINCT user_id FROM users WHERE is_admin = 1 ";

    @SuppressWarnings("unused")
    private static final String GET_USER_IDS_FOR_DEVICE = 
    	"SELECT DISTINCT user_id FROM user_to_devices_security " +
        "WHERE device_id = ? ";

    @SuppressWarnings("unused")
    private static final String GET_ALL_USER_IDS_FOR_DEVICE = 
    	GET_ADMIN_USER_IDS + " UNION " + GET_USER_IDS_FOR_DEVICE;

    /**
     * Device users are all administrators plus the users linked to the device, limited to active
     * ones. The only bind value is the device id.
     */
    private static final String GET_USERS_FOR_DEVICE_ID_STMT =
        "SELECT user_id, name user_name, last_logon_date, status, server_id, dn " +
        " FROM users " +
        " WHERE user_id IN ( " +
        GET_ALL_USER_IDS_FOR_DEVICE +
        " ) " +
        "AND status = 1 ";

    /**
     * Returns an instance of this mapper for the given context.
     *
     * @param context the context
     */
    public static synchronized UserMapper getInstance(SystemContext context) {
        // One mapper is kept per context in INSTANCES and created on first request; later calls
        // with the same context return that same instance.
        UserMapper mapper = (UserMapper)INSTANCES.get(context);
        if (mapper == null) {
            mapper = new UserMapper(context);
            INSTANCES.put(context, mapper);
        }
        return mapper;
    }
    
    /**
     * Creates a new user.
     *
     * @param user the user to create
     *
     * @throws java.sql.SQLException if a database error occurs
     */
    public User create(User user, Connection conn) throws SQLException {
        ParamUtils.checkNull("user", user);

        if (logger.isTraceEnabled()) {
            logger.trace("create(" + user + ")");
        }

        PreparedStatement stmt = null;
        String sql = INSERT_USER_STMT;
        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + sql);
        }

        try {
            // The id comes from the usersseq sequence before the insert. Only the returned User
            // carries it; the argument keeps its old id.
            Identifier userId = JdbcUtils.getNextIdFromSequence(USER_ID_SEQUENCE, conn);
            stmt = conn.prepareStatement(sql);
            userId.bindVariable(1, stmt);
            stmt.setString(2, user.getName());
            user.getServer().getId().bindVariable(3, stmt);
        	// Last logon is stored as epoch milliseconds, and null is written as SQL NULL.
        	if (user.getLastLogon()==null)
        		stmt.setNull(4, java.sql.Types.INTEGER);
        	else
        		stmt.setLong(4, user.getLastLogon().getTime());
            String userDn = user.getDn();
            boolean admin = user.isAdmin();
        	stmt.setString(5, userDn);
        	stmt.setLong(6, admin ? 1 : 0);
            stmt.executeUpdate();

            // The returned user copies the active flag from the argument. The insert itself does
            // not write status.
            User newUser = new User(userId, user.getName(), user.getServer(),
                			        user.getLastLogon(), user.isActive());
            newUser.setDn(userDn);
            newUser.setAdmin(admin);
            if (logger.isTraceEnabled()) {
                logger.trace("create => " + newUser);
            }
            return newUser;
        } catch (SQLException ex) {
            logger.error("Failed to create user " + user + ":" + sql, ex);
            throw ex;
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }
    
    public User read(Identifier userId, Connection conn) throws SQLException {

        if (logger.isTraceEnabled()) {
            logger.trace("read(" + userId + ")");
        }

        User user = (User) readCached(userId, conn);

        if (logger.isTraceEnabled()) {
            logger.trace("read(" + userId + ") => " + user);
        }
        return user;
    }

    /**
     * Get the active users for a device: all administrators plus the users
     * granted access to the device.
     *
     * @param connection the connection to execute on
     *
     * @return the users
     *
     * @exception java.sql.SQLException if an error occurs reading from the
     * database
     */
    @SuppressWarnings("unchecked")
	public List getUsersForDevice(final Identifier deviceId, Connection connection)
        throws SQLException
    {
        ParamUtils.checkNull("deviceId", deviceId);
        ParamUtils.checkNull("connection", connection);

        List<User> users = (List) new SelectMultipleEntitiesCommand(this, GET_USERS_FOR_DEVICE_ID_STMT) {
            @Override
            public void setup(PreparedStatement stmt) throws SQLException {
                deviceId.bindVariable(1, stmt);
            }
        }.execute(connection);

        return users;
    }
    
    @SuppressWarnings("unchecked")
    public List getAllActiveUsers(Connection connection, boolean excludePartnerContacts) throws SQLException {
        PreparedStatement stmt = null;
        String sql = SELECT_ALL_ACTIVE_USERS_STMT;
        // The optional clause must be appended after WHERE status = 1 and before ORDER BY. It
        // drops users who appear as vendor contacts.
        if (excludePartnerContacts) {
        	sql +=
        		"AND NOT EXISTS (" +
                "SELECT * FROM vendor_contact vc WHERE vc.user_id = u.user_id) ";
        }
        sql += "ORDER BY UPPER(user_name)";

        try {
        	stmt = connection.prepareStatement(sql);
        	ResultSet rs = stmt.executeQuery();
        	return readMultipleFromResultSet(rs, connection);
        } catch (SQLException ex) {
            logger.error("Problem getting active users: " + sql, ex);
            throw ex;
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }

    /**
     * Returns the users in the given group, including subgroups.
     * 
     * <p>
     * Note that all references to the username in this library are case-
     * insensitive. That means if two usernames are equal ignoring case
     * but are unequal in a case-sensitive comparison, the two usernames
     * are considered references to the same user.
     *
     * @param groupName the group
     *
     * @return the users in the group and subgroups
     *
     * @exception java.sql.SQLException if an error occurs reading from the
     * database
     */
    @SuppressWarnings("unchecked")
    public List getInGroup(String groupName, Connection conn)
        throws SQLException, UserStoreException
    {
        ParamUtils.checkNull("groupName", groupName);
        if (logger.isTraceEnabled()) {
            logger.trace("getInGroup(" + groupName + ")");
        }

        // With a null filter every user in the group is returned, including those in subgroups.
        List users = getInGroup(groupName, null, conn);

        if (logger.isTraceEnabled()) {
            logger.trace("getInGroup => " + users);
        }
        return users;
    }
    
    /**
     * Returns a list of User objects from the given group in the
     * UserStore. The list is pre-filtered with the given usernameFilter,
     * which may be null or empty for no filter.
     *
     * @param groupName the group
     * @param usernameFilter the filter for usernames (may be null or empty)
     *
     * @return a list of User objects corresponding to the usernames in the group
     *
     * @exception UserStoreException if an error occurs reading from the user store
     * @exception java.sql.SQLException if an error occurs reading from the
     * database
     */
    @SuppressWarnings("unchecked")
	public List getDirectlyInGroup(String groupName, String usernameFilter,
                                    Connection conn)
        throws SQLException, UserStoreException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("getDirectlyInGroup(" + groupName + ", " + usernameFilter + ")");
        }
        // The false flag limits the result to the named group's direct members.
        return getInGroup(groupName, usernameFilter, conn, false);
    }

    /**
     * Returns a list of User objects from the given group in the
     * UserStore, including nested groups. The list is pre-filtered with 
     * the given usernameFilter, which may be null or empty for no filter.
     *
     * @param groupName the group
     * @param usernameFilter the filter for usernames (may be null or empty)
     *
     * @return a list of User objects corresponding to the usernames in the group
     *
     * @exception UserStoreException if an error occurs reading from the user store
     * @exception java.sql.SQLException if an error occurs reading from the
     * database
     */
    @SuppressWarnings("unchecked")
	public List getInGroup(String groupName, String usernameFilter,
                            Connection conn)
        throws SQLException, UserStoreException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("getInGroup(" + groupName + ", " + usernameFilter + ")");
        }
        return getInGroup(groupName, usernameFilter, conn, true);
    }

    public User find(String username, Server server, Connection conn) throws SQLException {
        ParamUtils.checkNull("username", username);
        ParamUtils.checkNull("server", server);

        if (logger.isTraceEnabled()) {
            logger.trace("find(" + username + ", " + server + ")");
        }

        // Unescape the username if it has HTML in it.
        String name = StringUtils.sub(username, "&#39;", "'");
        // The entities are decoded in this order with &amp; last, so text is decoded only once.
        // For example, "&amp;lt;" becomes "&lt;", not "<".
        name = StringUtils.sub(name, "&gt;", ">");
        name = StringUtils.sub(name, "&lt;", "<");
        name = StringUtils.sub(name, "&amp;", "&");

        // Find in the cache.
        User user = (User) getUserCache().get(name, server);

        // Find in the database.
        if (user == null) {
            user = findFromDatabase(name, server, conn);
            if (user != null)
            	getUserCache().put(user.getId(), user);
        }

        if (logger.isTraceEnabled()) {
            logger.trace("find(" + name + ", " + server + ") => " + user);
        }
        return user;
    }


    /**
     * Find any number of users.
     *
     * @param criteria a builder upon which the statement should be based.
     * The User object contains fields which can be populated in order to
     * determine if they are non-null and then constructed for an
     * appropriate statement.
     * @return a list of User objects that match the criteria
     * @exception java.sql.SQLException if an error occurs reading from the
     * database
     */
    public UserList find(UserSearchCriteria criteria, Connection conn)
        throws SQLException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("find(" + criteria + ", " + conn + ")");
        }

        // The criteria supply the whole statement, so this method only runs it and wraps the rows.
        SqlStatement statement = criteria.getStatement();

        @SuppressWarnings("unchecked")
		List list = (List) new SqlStatementCommand(this, statement).execute(conn);
        UserList users = new UserList(list);

        if (logger.isTraceEnabled()) {
            logger.trace("exiting find(" + criteria + ", " + conn + ") => " + users);
        }

        return users;
    }


    public UserList find(UserEscalationSearchCriteria criteria, Connection conn)
    throws SQLException {
        if (logger.isTraceEnabled()) {
            logger.trace("find(" + criteria + ", " + conn + ")");
        }

        SqlStatement statement = criteria.getStatement();

        @SuppressWarnings("unchecked")
		List list = (List) new SqlStatementCommand(this, statement).execute(conn);
        UserList users = new UserList(list);

        if (logger.isTraceEnabled()) {
            logger.trace("exiting find(" + criteria + ", " + conn + ") => " + users);
        }

        return users;
    }
    
    /**
     * Updates a user.
     *
     * @param user the user to update
     *
     * @throws java.sql.SQLException if a database error occurs
     */
    public void update(User user, Connection conn)
            throws SQLException, EntityAlreadyExistsException {
        if (logger.isTraceEnabled()) {
            logger.trace("update(" + user + ")");
        }
        updateCached(user, conn);
    }

    /**
     * Populates the attributes of the given user. A user that cannot be
     * found in the user store is deleted.
     *
     * @param user the user
     */
    public void populate(User user, Connection conn)
        throws SQLException, UserStoreException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("populate(" + user + ")");
        }

        Map attributes = null;
        attributes = getUserAttributes(user);

        // FULL_NAME acts as the marker that the user exists in a user store. Without it the user
        // is logically deleted: the row stays, with status 0.
        if (attributes.containsKey(UserAttribute.FULL_NAME)) {
            user.setAttributes(attributes);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("User " + user + " not found in user store; deleting");
            }
            delete(user, conn);
        }
    }
    
    public Map getUserAttributes(User user) throws UserStoreException {	
		UserStore store = userStore;
		if (logger.isDebugEnabled()) {
			logger.debug("userstore => " + store);
		}
	
	    // Tick marks in the username are escaped before the lookup; the
	    // escaped name is passed on to the user store.
	    String name = StringUtils.sub(user.getName(), "'", "''");
		Map attributes = store.getUserAttributes(name, UserAttribute.VALUES);
	
		// If the lookup fails in the drm user store, try the vendor's user store.
		if (attributes.size() == 0 && store.hasVendorStore()) {
			store = VendorStoreFactory.getSingleton().getUserStore();
			attributes = store.getUserAttributes(name, UserAttribute.VALUES);
		}

		if (attributes.containsKey(UserAttribute.FULL_NAME)) {
			user.setAttributes(attributes);
		}
		// The store recorded on the user is the one asked last. That is the vendor store whenever
		// the fallback ran, even if it found nothing.
		user.setUserStore(store);
		return attributes;
    }


    /**
     * Deletes a user from the cache and database based upon its id.
     *
     * @param user the user to delete
     *
     * @throws java.sql.SQLException if a database error occurs
     */
    public void delete(User user, Connection conn) throws SQLException {
        if (logger.isTraceEnabled()) {
            logger.trace("delete(" + user + ")");
        }
        
        // The in-memory object is marked inactive as well, so callers holding it see the same
        // state as the stored row.
        user.deactivate();
        deleteCached(user.getId(), conn);
    }

    /**
     * Creates new users for names that are found in the directory server
     * and deactivates (logically deletes) users for names that do
     * not appear in the directory server.
     * 
     * <p>
     * Note that all references to the username in this library are case-
     * insensitive. That means if two usernames are equal ignoring case
     * but are unequal in a case-sensitive comparison, the two usernames
     * are considered references to the same user.
     * 
     * @exception UserStoreException if an error occurs reading from the user store
     * @exception SQLException if an error occurs reading from or writing to the 
     * database.
     */

    public void synchronizeWithUserStore(Connection conn)
        throws UserStoreException, SQLException
    {
        if (logger.isTraceEnabled()) {
        	logger.trace("synchronizeWithUserStore()");
        }

		Set usernamesInDirectoryServer = Collections.EMPTY_SET;
		try {
			// Only an AbstractUserStore can reload its authenticators before the names are read.
			// Other stores are read as they are.
			if (userStore instanceof AbstractUserStore)
				((AbstractUserStore)userStore).reloadAuthenticators();
			usernamesInDirectoryServer = 
				new HashSet(getDirectoryNames(null));
		} catch (UserStoreException e) {
			logger.error("Error getting users in group from user store", e);
			throw e;
		}
		
		// convert usernamesInDirectoryServer to be lower case, so we can
		// compare apples to apples later for usernames (since usernames
		// are not case sensitive).
		final Collection lowercaseDirectoryServerUsernames = new HashSet();
		// The lowercase copy is used only for comparison. The create loop below still uses the
		// original spelling from the directory.
		CollectionUtils.collect(usernamesInDirectoryServer, new Transformer() {
			public Object transform(Object o) {
				return o.toString().toLowerCase();
			}
		}, lowercaseDirectoryServerUsernames);

		if (logger.isDebugEnabled()) {
			logger.debug("User store usernames: " + usernamesInDirectoryServer);
			logger.debug("Lowercase usernames: " + lowercaseDirectoryServerUsernames);
		}

		// All users are read, inactive ones included, because the select-all query has no status
		// filter. That lets inactive users be resurrected.
		List usersInDatabase = getEntityListFromDatabase(conn, false);
		Set usernamesInDatabase = new HashSet();
		Iterator i = usersInDatabase.iterator();
		while (i.hasNext()) {
			User user = (User) i.next();

			String username = user.getName().toLowerCase();
			usernamesInDatabase.add(username);
			
			// Resurrect
			if (!user.isActive() && lowercaseDirectoryServerUsernames.contains(username)) {
				if (logger.isDebugEnabled())
					logger.debug("Resurrecting user: " + user);
				update(user, conn);
			} else 

				// Deactivate
				if (user.isActive() && !lowercaseDirectoryServerUsernames.contains(username)) {
					if (logger.isDebugEnabled())
						logger.debug("Deactivating user: " + user);
					delete(user, conn);
				}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Database usernames: " + usernamesInDatabase);
		}

		// Create
		i = usernamesInDirectoryServer.iterator();
		while (i.hasNext()) {
			String username = (String) i.next();

			// Only names with no database user in any case form are created. They go on the local
			// server with no last logon.
			if (!usernamesInDatabase.contains(username.toLowerCase())) {
				if (logger.isDebugEnabled())
					logger.debug("Creating new user: " + username);

		        create(new User(username, localServer, null), conn);
			}
		}
    }
    
    /**
     * The names come from the user group and the admin group in the primary store and, where
     * configured, in the vendor store.
     */
    protected List getDirectoryNames(String filter) {
    	List users = getPrimaryUserNames(filter);
    	List contacts = getVendorUserNames(filter);
    	return (List) ListUtils.merge(users, contacts);
    }
    
    protected List getPrimaryUserNames(String filter) {
    	String[] groups = new String [] {
    			ServerUtils.getUserGroupName(),
    			ServerUtils.getAdminGroupName()};
    	return userStore.getUserDirectoryNames(filter, groups);
    }
    
    protected List getVendorUserNames(String filter) {
    	String[] groups = new String [] {
    			ServerUtils.getUserGroupName(),
    			ServerUtils.getAdminGroupName()};
    	// With no vendor store the result is an empty list. Vendor store failures are logged at
    	// debug level and thrown, so that no caller takes the vendor users for absent.
    	List users = new ArrayList();
    	if (userStore.hasVendorStore()) {
    		try {
    			UserStore vendorStore = VendorStoreFactory.getSingleton().getUserStore();
        		users.addAll(vendorStore.getUserDirectoryNames(filter, groups));
        	}
    		catch (UserManagementException e) {
    			if (logger.isDebugEnabled())
    				logger.debug(e);
    			throw e;
    		} catch (UserStoreFactoryException e) {
    			if (logger.isDebugEnabled())
    				logger.debug(e);
    			throw e;
			} catch (UserStoreException e) {
    			if (logger.isDebugEnabled())
    				logger.debug(e);
    			throw e;
			}
    	}
    	return users; 	
    }

	private final List getEntityListFromDatabase(Connection conn, final boolean populateAttributes)
	    throws SQLException
	{
	    List result = Collections.EMPTY_LIST;
	
	    if (logger.isTraceEnabled()) {
	        logger.trace("getEntityListFromDatabase()");
	    }

	    // executeStatement is overridden so that the populateAttributes flag reaches the per-row
	    // reader.
	    result = (List)
	    		new SelectMultipleEntitiesCommand(this, getSelectAllSql())
	        {
	            public void setup(PreparedStatement stmt) throws SQLException
	            {
	            	// NOP
	            }
	            
	            protected Object executeStatement(Connection conn,
	                                              PreparedStatement stmt)
	                throws SQLException
	            {
	                ResultSet rs = stmt.executeQuery();
	                return readEntityListFromResultSet(rs, conn, populateAttributes);
	            }
	        }.execute(conn);

	    if (logger.isTraceEnabled()) {
	        logger.trace("getEntityListFromDatabase() => " + result);
	    }
	    return result;
	}

    protected final List readEntityListFromResultSet(ResultSet rs, Connection conn, boolean populateAttributes) throws SQLException {
        if (logger.isTraceEnabled()) {
            logger.trace("readEntityListFromResultSet()");
        }
    
        // When there are no rows this returns the immutable empty list, so callers must not add to
        // it.
        List entities = Collections.EMPTY_LIST;
    
        if (rs.next()) {
            entities = new ArrayList();
            do {
                entities.add(readEntityFromResultSet(rs, conn, populateAttributes));
            } while (rs.next());
        }
        
        return entities;
    }

    private final Entity readEntityFromResultSet(ResultSet rs, Connection conn, boolean populateAttributes) throws SQLException {
        if (logger.isTraceEnabled()) {
            logger.trace("readEntityFromResultSet()");
        }

        Entity entity = createEntityFromResultSet(new ImmutableResultSet(rs), conn, populateAttributes);

        if (logger.isTraceEnabled()) {
            logger.trace("readEntityFromResultSet => " + entity);
        }

        return entity;
    }

    private Entity createEntityFromResultSet(ImmutableResultSet rs, Connection conn, boolean populateAttributes) throws SQLException {
        if (logger.isTraceEnabled()) {
            logger.trace("createEntityFromResultSet()");
        }
        
        // Each row reads its server through ServerMapper.
        Identifier serverId = Identifier.createFromDatabase(rs, "server_id");
        Server server =
            ServerMapper.getInstance(getContext()).read(serverId, conn);
        
        // A NULL last logon date reads as 0; keep it as null.
        long lastLogonTime = rs.getLong("last_logon_date");
        Date lastLogon;
        // wasNull must follow getLong directly. A stored value of 0 that is not NULL still yields
        // a Date at the epoch.
        if ((lastLogonTime == 0) && ((rs.wasNull()))) {
        	lastLogon = null;
        }
        else {
        	lastLogon = new Date(lastLogonTime);
        }
        // Only status 1 counts as active; any other value reads as inactive.
        User user = new User(Identifier.createFromDatabase(rs, "user_id"),
                rs.getString("user_name"),
                server,
                lastLogon,
                rs.getInt("status") == 1);
        user.setDn(rs.getString("dn"));
        return user;
    }          
	
    protected void deleteUserGroupsForUser(Identifier userId,
					   Connection conn) 
	throws SQLException {

        if (logger.isTraceEnabled()) {
            logger.trace("deleteUserGroupsForUser(" + userId + ")");
        }
		
		// Removes every group link of the user.
		String sql = DELETE_USER_TO_USERGROUP_SQL;
		CallableStatement callStmt = null;
		try {
			callStmt = conn.prepareCall(sql);
			userId.bindVariable(1, callStmt);
			if (logger.isTraceEnabled()) {
				logger.trace("executing sql=" + sql);
			}
			callStmt.execute();
		} catch (SQLException sqlex) {
            logger.error("Error deleting user_to_usergroup with id: " + userId + "; sql: " + sql, sqlex);
            throw sqlex;
        } finally {
			JdbcUtils.cleanup(callStmt);
		}
		
        if (logger.isTraceEnabled()) {
            logger.trace("exiting delete(" + userId + ")");
	}
    }


    protected void deleteUsersForUserGroup(Identifier userGroupId,
					   Connection conn) 
	throws SQLException {

        if (logger.isTraceEnabled()) {
            logger.trace("deleteUsersForUserGroup(" + userGroupId + ")");
        }
		
		// Removes every user link of the group.
		String sql = DELETE_USERS_TO_USERGROUP_SQL;
		CallableStatement callStmt = null;
		try {
			callStmt = conn.prepareCall(sql);
			userGroupId.bindVariable(1, callStmt);
			if (logger.isTraceEnabled()) {
				logger.trace("executing sql=" + sql);
			}
			callStmt.execute();
		} catch (SQLException sqlex) {
            logger.error("Error deleting user_to_usergroup with id: " + userGroupId + "; sql: " + sql, sqlex);
            throw sqlex;
        } finally {
			JdbcUtils.cleanup(callStmt);
		}
		
        if (logger.isTraceEnabled()) {
            logger.trace("exiting delete(" + userGroupId + ")");
	}
    }

    public void insertUserGroupsForUser(final Identifier userId, final Collection userGroups,
				 Connection conn)
	throws SQLException {
        ParamUtils.checkNull("userId", userId);
        ParamUtils.checkNull("userGroups", userGroups);
        ParamUtils.checkNull("conn", conn);

        if (logger.isTraceEnabled()) {
            logger.trace("insertUserGroupsforUser(" + userId + ", " + userGroups + ", " + conn + ")");
        }

        // An empty id or an empty collection writes nothing.
        if (userId.isEmpty() || userGroups.isEmpty()) {
            return;
        }

        new BatchCommand(INSERT_USER_TO_USERGROUP_SQL) {
        	public void setup(PreparedStatement stmt) throws SQLException {
        		// The user id is bound once. JDBC keeps a bound parameter until it is cleared, so
        		// every batched row reuses it, and only the group id changes per row.
        		userId.bindVariable(1, stmt);

        		Iterator i = userGroups.iterator();
        		while (i.hasNext()) {
        			UserGroup group = (UserGroup) i.next();
                    group.getId().bindVariable(2, stmt);
                    stmt.addBatch();
        		}
        	}
        }.execute(conn);
    }


    public void insertUsersForUserGroup(final Identifier userGroupId, final Collection users,
				    Connection conn)
	throws SQLException {
        ParamUtils.checkNull("userGroupId", userGroupId);
        ParamUtils.checkNull("users", users);
        ParamUtils.checkNull("conn", conn);

        if (logger.isTraceEnabled()) {
            logger.trace("insertUsersForUserGroup(" + userGroupId + ", " + users + ", " + conn + ")");
        }

        if (userGroupId.isEmpty() || users.isEmpty()) {
            return;
	}


        new BatchCommand(INSERT_USER_TO_USERGROUP_SQL) {
        	public void setup(PreparedStatement stmt) throws SQLException {
                // The group id is bound once and reused for every batched row; only the user id is
                // rebound per row.
                userGroupId.bindVariable(2, stmt);
        		
        		Iterator i = users.iterator();
        		while (i.hasNext()) {
        			User user = (User) i.next();

                    logger.debug("Associating user " + user.getName() + " with group " + userGroupId);
                    user.getId().bindVariable(1, stmt);
                    stmt.addBatch();
        		}
        	}
        }.execute(conn);
    }

    
    protected String getIdColumnName() {
        return "user_id";
    }
    
    protected String getSelectByIdSql() {
        return SELECT_USER_BY_ID_STMT;
    }
    
    protected String getSelectAllSql() {
        return GET_ALL_USERS_STMT;
    }

    protected Entity createFromResultSet(ImmutableResultSet rs, Connection conn) throws SQLException {
        if (logger.isTraceEnabled()) {
            logger.trace("createFromResultSet()");
        }
        
        return createEntityFromResultSet(rs, conn, true);
    }          
    
    protected void updateToDatabase(Entity entity, Connection conn) throws SQLException {
        ParamUtils.checkNull("entity", entity);

        if (logger.isTraceEnabled()) {
            logger.debug("updateToDatabase(" + entity + ")");
        }

        User user = (User) entity;
        // Only stored users can be updated. A new user has no row to match by id.
        if (user.isNew()) {
            throw new IllegalArgumentException("New user cannot be updated: " + user);
        }
        
        PreparedStatement stmt = null;
        String sql = UPDATE_USER_STMT;

        try {
            stmt = conn.prepareStatement(sql);
        	if (user.getLastLogon()==null) {
        		stmt.setNull(1, java.sql.Types.INTEGER);
       		}
        	else {
            	stmt.setLong(1, user.getLastLogon().getTime());
        	}
        	long isAdmin = 0L;
        	if (user.isAdmin())
        		isAdmin = 1L;
    		stmt.setLong(2, isAdmin);
    		stmt.setString(3, user.getDn());
            user.getId().bindVariable(4, stmt);

            // A count other than 1 is logged but not thrown, so the caller continues.
            int count = stmt.executeUpdate();
            if (count != 1) {
                logger.error("Updating user affected " + count + " rows");
            }
        } catch (SQLException ex) {
            logger.error("Problem updating user " + user + ": " + sql, ex);
            throw ex;
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }

    protected void deleteFromDatabase(Identifier userId,
				      Connection conn)
	throws SQLException {

        ParamUtils.checkNull("userId", userId);
		// An empty id is rejected before any SQL runs.
		if (userId.isEmpty()) {
            throw new IllegalArgumentException("userId can't be empty: " + userId);
		}

        if (logger.isTraceEnabled()) {
            logger.trace("deleteFromDatabase(" + userId + ")");
        }
		
        PreparedStatement stmt = null;
        String sql = DELETE_USER_STMT;
        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + sql);
        }

        try {
            stmt = conn.prepareStatement(sql);
            userId.bindVariable(1, stmt);
			
            // A count other than 1 is only logged; for example, an unknown id gives 0 and no
            // exception.
            int count = stmt.executeUpdate();
            if (count != 1) {
                logger.error("Deleting user affected " + count + " rows");
            }
        } catch (SQLException ex) {
            logger.error("Error deleting user: " + sql, ex);
            throw ex;
        } finally {
            JdbcUtils.cleanup(stmt);
        }
	}

    protected User findFromDatabase(String username, Server server, Connection conn) throws SQLException {
        if (logger.isTraceEnabled()) {
            logger.trace("findFromDatabase(" + username + ", " + server + ")");
        }

        User user = null;
        PreparedStatement stmt = null;
        String sql = SELECT_USER_BY_NAME_AND_SERVER_STMT;
        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + sql);
        }

        try {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, username);
            server.getId().bindVariable(2, stmt);

            ResultSet rs = stmt.executeQuery();
            // Only the first matching row is used.
            if (rs.next()) {
                user = (User) readCachedFromResultSet(rs, conn);
            }

            if (logger.isTraceEnabled()) {
                logger.trace("findFromDatabase => " + user);
            }
            return user;
        } catch (SQLException ex) {
            logger.error("Problem finding user with name " + username + ": " + sql, ex);
            throw ex;
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }

    protected UserMapper(SystemContext context) {
        super(context);

        if (logger.isTraceEnabled()) {
            logger.trace("new UserMapper(" + context + ")");
        }

        // The default user store comes from the factory singleton and is fixed for the life of
        // this mapper.
        userStore = UserStoreFactory.getSingleton().getUserStore();
	

        // If the local server cannot be read, the error is logged and localServer stays null. The
        // asserts take effect only when assertions are enabled.
        try {
            localServer = ServerManager.getInstance(context).getLocalServer();
            assert localServer != null;
            assert Identifier.isPopulated(localServer.getId());
        } catch (ServerManagementException ex) {
            logger.error("Problem getting local server", ex);
        }
    }

	protected CacheFactory getCacheFactory() {
		// The cache is always a UserCache, which getUserCache depends on when it casts.
		return new CacheFactory() {
			public Cache create() { return new UserCache(); }
		};
	}
    
    private UserCache getUserCache() {
		return (UserCache) getCache();
	}
    
    private List getInGroup(String groupName, String usernameFilter, Connection conn,
            boolean includeSubgroups) throws SQLException {
        ParamUtils.checkNull("groupName", groupName);

        if (logger.isTraceEnabled()) {
            logger.trace("getInGroup(" + groupName + ", " + usernameFilter + ", " + includeSubgroups + ")");
        }

        // Get usernames from the appropriate user store
        List usernames = new ArrayList();
        try {
            UserGroupManager manager = UserGroupManager.getInstance(getContext());
            logger.debug("Getting group from UserGroupManager");
            UserGroup group = manager.findUserGroup(groupName);
            // A group known to the UserGroupManager that has its own user store is answered by
            // that store. Otherwise the mapper's default store is asked. includeSubgroups is
            // passed negated to the store.
            if (group != null && group.getUserStore() != null) {
                logger.debug("Found group from Manager, asking group for its Userstore");
                logger.debug("Group found from user store" + group.getUserStore().getClass().getCanonicalName());
            	group.getUserStore().getUsersInGroup(groupName, usernameFilter, usernames, !includeSubgroups);
            } else {
                logger.debug("Group NOT FOUND from Manager, asking Userstore for users from group " + groupName);
            	userStore.getUsersInGroup(groupName, usernameFilter, usernames, !includeSubgroups);
                if (usernames != null) {
                    logger.debug("Found " + usernames.size() + " users in group " + groupName);
                } else {
                    logger.debug("Found null usernames for group " + groupName);
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Users in group: " + usernames);
            }
        } catch (UserStoreException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Error getting users in group " + groupName + " from user store", ex);
            }
            throw ex;
        }

        // The names may be in upper and lower case; they are compared
        // upper-cased against the database.

        PreparedStatement stmt = null;
        // Names are upper-cased into a set, so "Bob" and "BOB" become one bind value. They are
        // matched with UPPER(u.name), and this query has no status filter, so inactive users are
        // returned too.
        Set upperCaseUserNames = new HashSet();
        if (usernames != null){
        	Iterator i = usernames.iterator();
            while (i.hasNext()) {
                String name = ((String) i.next()).toUpperCase();
                upperCaseUserNames.add(name);
            }
        }

        // batch these, batch size 100
        int pageSize = 100;
        // The query runs in pages of at most 100 bound names. For example, 250 distinct names give
        // three pages of 100, 100 and 50 placeholders, so three queries. The users are collected
        // in page order.
        int pages = ListUtils.countPages(upperCaseUserNames, pageSize);
        List totalUsers = new ArrayList();
        try {
	        for (int i = 0; i < pages; i++) {
	        	List userNames = new ArrayList();
	            // A page that copies no names is skipped, so no statement with an empty IN list is
	            // prepared.
	            ListUtils.copy(upperCaseUserNames, userNames, i * pageSize, pageSize);
	            if (userNames.isEmpty()) {
	                continue;
	            }
	            StringBuilder inclause = new StringBuilder("UPPER(u.name) IN (");
	            for (int j = 0; j < userNames.size(); j++) {
	                if (j > 0) {
	                    inclause.append(", ");
	                }
	                inclause.append("?");
	            }
	            inclause.append(")");
	            String sql = SELECT_USERS_BY_NAME_START + inclause ;

	            if (logger.isDebugEnabled()) {
	                logger.debug("SQL: " + sql);
	            }
	
	            // Close the previous page's statement before preparing the next one.
	            JdbcUtils.cleanup(stmt);
	            stmt = conn.prepareStatement(sql);
	            for (int j = 0; j < userNames.size(); j++) {
	                stmt.setString(j + 1, (String) userNames.get(j));
	            }
	
	            ResultSet rs = stmt.executeQuery();
	            List users = readMultipleFromResultSet(rs, conn);
	            totalUsers.addAll(users);
            }
        } catch (SQLException ex) {
            logger.error("Error selecting users by names: " + ex.getMessage(), ex);
            throw ex;
        } finally {
            JdbcUtils.cleanup(stmt);            
        }
    	if (logger.isTraceEnabled()) {
            logger.trace("getInGroup => " + totalUsers);
        }
       return totalUsers;
    }
    /**
     * Returns list of users names in the given group.
     *
     * @param groupName the group
     * @param usernameFilter the filter for usernames (may be null or empty)
     * @param usernames the list to be populated with usernames
     * @param includeSubgroups true if the groups's subgroups should be expanded; 
     * false if just the group and its explicitly nested groups should be included
     *
     * @exception UserStoreException if an error occurs reading from the user store
     */
    protected void getUsersNamesInGroup(String groupName, String usernameFilter,
            List usernames, boolean includeSubgroups) {
        ParamUtils.checkNull("groupName", groupName);
        ParamUtils.checkNull("usernames", usernames);

        if (logger.isTraceEnabled()) {
            logger.trace("getUsersNamesInGroup(" + groupName + ", " + usernameFilter + ", " + includeSubgroups + ")");
        }

        // Get usernames from the appropriate user store
        try {
            // The group must be known to the UserGroupManager. Its own user store answers; there
            // is no fallback to the mapper's default store.
            UserGroupManager manager = UserGroupManager.getInstance(getContext());
            UserGroup group = manager.findUserGroup(groupName);
            group.getUserStore().getUsersInGroup(groupName, usernameFilter, usernames, !includeSubgroups);
            if (logger.isDebugEnabled()) {
                logger.debug("Users in group: " + usernames);
            }
        } catch (UserStoreException ex) {
            logger.error("getUsersNamesInGroup: Error getting users in group " + groupName + " from user store", ex);
            throw ex;
        }
    }
    
    protected List getUsers(List names, Connection conn) throws SQLException
    {
        // Look up each named user, creating those not yet in the database.
        // Names whose lookup fails are skipped.

        List users = new ArrayList();
        Iterator i = names.iterator();
        while (i.hasNext())
        {
            String userName = (String) i.next();

            User user = null;
            // A name whose lookup throws is skipped. A name not found is created on the local
            // server, and a failure to create propagates.
            try {
                user = find(userName, localServer, conn);
            } catch (Exception e) {
                continue;
            }

            if (user == null) {
                user = create(new User(userName, localServer, null), conn);
            }
            users.add(user);
        }
        return users;
    }

    private static final Map INSTANCES = new HashMap();
    
    private final UserStore userStore;

    private Server localServer;
}
