/*
 * Reads, creates, merges, updates and deletes remote session records over a caller-supplied JDBC
 * Connection, turning rows into RemoteSession and RemoteSessionInfo objects. The SQL constants
 * build on the shared GET_REMOTE_SESSION_INFO join, and every method prepares a statement, binds
 * parameters in placeholder order, maps rows through createSessionFromResultSet or
 * createInfoFromResultSet, and closes the statement in a finally block. Info rows get vendor data
 * added through VendorContactManager for the session's user. createSession and mergeSession call
 * stored procedures that return the new session id in an OUT parameter, then re-read that session
 * through readSession(Identifier, Connection). The class holds no per-instance state; the
 * Connection is never closed here, so its lifetime and transactions stay with the caller.
 */
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.jdbc.ImmutableResultSet;
import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.jdbc.builder.SqlStatement;
import com.lanrinor.common.remote.RemoteSession;
import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.util.ParamUtils;
import com.lanrinor.drm.entity.contact.Organization;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.vendor.Vendor;
import com.lanrinor.drm.services.vendor.VendorContact;
import com.lanrinor.drm.services.vendor.VendorContactManager;
import com.lanrinor.drm.user.AbstractContext;

import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A repository of SQL statements for RemoteSessions and their related info and
 * merge objects.
 */
public class RemoteSessionMapper {
	/**
	 * Maximum stored lengths that update() cuts the matching fields to before binding; for
	 * example, a 620-character tasks string is sent as its first 500 characters.
	 */
	private static final int TASKS_SIZE = 500;
	private static final int PROBLEMS_SIZE = 500;
	private static final int PORTSUSED_SIZE = 100;
	private static final int SITE_SIZE = 250;
	private static final int DEVICE_SIZE = 250;

	private static final int SECURE_VALUE_MOD = 1000000;
	
	/**
	 * A user counts as active when a session info row on the interface has a start_time and no
	 * end_time; DISTINCT returns each name once even if the user holds several such sessions.
	 */
	private static final String GET_ACTIVE_USERS_SQL = 
		"SELECT DISTINCT u.name " +
		"FROM remote_session_info rsi, users u " +
		"WHERE rsi.interface_id = ? " +
		"AND rsi.user_id = u.user_id " +
		"AND rsi.start_time IS NOT NULL " +
		"AND rsi.end_time IS NULL ";
	
	/**
	 * Base join of session info, session and user rows that several queries below extend. It ends
	 * with a space, so a clause appended without a leading space, such as "AND rsi.session_id =
	 * ?", still forms valid SQL. It selects every column that createInfoFromResultSet reads, plus
	 * server_session_id and user_type, which createSessionFromResultSet needs.
	 */
	private static final String GET_REMOTE_SESSION_INFO = "SELECT " +
		"rsi.session_id, rsi.interface_id, rsi.soap_id, rsi.bridge_id, " +
		"rsi.server_id, rsi.user_id, rsi.enterprise_id, rsi.start_time, " +
		"rsi.end_time, rsi.user_ip, rsi.apb_ip, rsi.agent_ip, " +
		"rsi.agent_site, rsi.agent_device, rsi.tasks, rsi.problems, " +
		"rsi.log_file, rsi.ports_used, rsi.termination_cause, " +
		"rsi.data_transfer, rsi.last_transfer, u.name user_name, " +
		"rs.server_session_id, rs.user_type " +
		"FROM remote_session_info rsi, remote_session rs, users u " +
		"WHERE rsi.user_id = u.user_id " +
		"AND rsi.session_id = rs.session_id ";

	/**
	 * Selects only the three columns that createSessionFromResultSet reads.
	 */
	private static final String GET_SESSIONS_SQL = "SELECT " +
		"rs.session_id, rs.server_session_id, rs.user_type " +
		"FROM remote_session rs ";

	private static final String GET_SESSION_BY_ID_SQL = 
		GET_SESSIONS_SQL +
		" WHERE rs.session_id = ? ";
		
	/**
	 * Both this query and GET_SESSION_INFO_BY_SESSION_ID_ENTERPRISE_ID_SQL name the enterprise id
	 * twice, so a caller binds the same value at positions 2 and 3. The server session id is always
	 * position 1.
	 */
	private static final String GET_SESSION_BY_SSID_ENTERPRISE_SQL =
		GET_REMOTE_SESSION_INFO +
		" AND rs.server_session_id = ? " +
		"AND ( rsi.enterprise_id = ? OR ( ? is null AND rsi.enterprise_id is null)) ";
	
	/**
	 * Has a single placeholder for the server session id and no enterprise filter; the readSession
	 * and readInfo overloads use it when the enterprise id is null, so a matching row in any
	 * enterprise qualifies.
	 */
	private static final String GET_SESSION_INFO_BY_SSID_SQL =
		GET_REMOTE_SESSION_INFO +
		" AND rs.server_session_id = ? ";

	/**
	 * Eighteen placeholders, filled by update() in a fixed order: seventeen info values followed
	 * by the session id.
	 */
	private static final String UPDATE_REMOTE_SESSION_INFO_SQL = "CALL update_remote_session_info(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static final String GET_INFO_BY_SESSION_ID_SQL = 
		GET_REMOTE_SESSION_INFO +
		"AND rsi.session_id = ? ";

	private static final String GET_SESSION_INFO_BY_SESSION_ID_ENTERPRISE_ID_SQL =
		GET_REMOTE_SESSION_INFO +
		" AND rs.server_session_id = ? " +
		"AND ( rsi.enterprise_id = ? OR ( ? is null AND rsi.enterprise_id is null)) ";

	/**
	 * Parameter 1 is an INTEGER OUT parameter that receives the new session id; parameters 2 to 10
	 * are inputs bound by createSession.
	 */
	private static final String CREATE_SQL = "call create_remote_session(?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Parameter 1 is an INTEGER OUT parameter for the resulting session id; parameters 2 to 6 are
	 * inputs bound by mergeSession.
	 */
	private static final String MERGE_SQL = "call merge_remote_session(?,?,?,?,?,?)";

	/**
	 * The class keeps no instance state; all data comes from the arguments and the database.
	 */
	public RemoteSessionMapper() {
		super();
	}

	//=========================================================================
	// Public methods - RemoteSession
	//=========================================================================

	/**
	 * Read a RemoteSession from the database with the specified Identifier.
	 * 
	 * @param id The Identifier of the RemoteSession to read.
	 * @param conn A Connection to the database.
	 * @return RemoteSession from the database.
	 * @exception SQLException If there is any trouble reading the session from the database.
	 */
	public RemoteSession readSession(Identifier id, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = GET_SESSION_BY_ID_SQL;

		try {
			RemoteSession session;
			if (logger.isDebugEnabled()) {
				logger.debug("readSession(" + id + ") SQL: " + sql);
			}

			stmt = conn.prepareStatement(sql);
			// The session id is the only placeholder in GET_SESSION_BY_ID_SQL.
			id.bindVariable(1, stmt);

			ResultSet rs = stmt.executeQuery();
			// Only the first row is used. A missing row raises SQLException, so this method never
			// returns null.
			if (rs.next()) {
				session = createSessionFromResultSet(new ImmutableResultSet(rs), conn);
			} else {
				throw new SQLException("Could not read Session(" + id + ")");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("readSession(" + id + ") => " + session);
			}
	
			return session;
		} catch (SQLException sqe) {
			if (logger.isDebugEnabled()) {
				logger.debug("ERROR in readSession(" + id + ") SQL: " + sql, sqe);
			}
			throw sqe;
		} finally {
	    	// Closing the statement also closes its ResultSet, as the JDBC standard specifies; the
	    	// Connection stays open for the caller.
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Looks up a session by server session id, optionally limited to one enterprise. It reuses the
	 * info join because that query also returns session_id, server_session_id and user_type. No
	 * row raises SQLException, and if several rows match, the first one returned is used; there is
	 * no ORDER BY.
	 */
	public RemoteSession readSession(Identifier enterpriseId, String ssid, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = GET_SESSION_BY_SSID_ENTERPRISE_SQL;
		// A null enterprise id switches to the one-placeholder query, so positions 2 and 3 must
		// not be bound. Example: enterpriseId null and ssid "x" bind only position 1, while a
		// non-null id binds it at 2 and 3 as well.
		if (enterpriseId == null) {
			sql = GET_SESSION_INFO_BY_SSID_SQL;
		}

		try {
			RemoteSession session;
			if (logger.isDebugEnabled()) {
				logger.debug("readSession(" + enterpriseId + "," + ssid+ ") SQL: " + sql);
			}

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, ssid);
			if ( enterpriseId != null ) {
				enterpriseId.bindVariable(2, stmt);
				enterpriseId.bindVariable(3, stmt);
			}

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				session = createSessionFromResultSet(new ImmutableResultSet(rs), conn);
			} else {
				throw new SQLException("Could not read Session(" + enterpriseId + "," + ssid+ ")");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("readSession(" + enterpriseId + "," + ssid+ ") => " + session);
			}
	
			return session;
		} catch (SQLException sqe) {
			if (logger.isDebugEnabled()) {
				logger.debug("ERROR in readSession(" + enterpriseId + "," + ssid+ ") SQL: " + sql, sqe);
			}
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Read a RemoteSessionInfo from the database with the specified Identifier.
	 * 
	 * @param id The Identifier of the RemoteSession to read.
	 * @param conn A Connection to the database.
	 * @return RemoteSessionInfo from the database.
	 * @exception SQLException If there is any trouble reading the session from the database.
	 */
	public RemoteSessionInfo readInfo(Identifier id, Connection conn) throws SQLException {
		// Unlike readSession, a failure here is logged at error level whatever the debug setting,
		// and is then rethrown.
		PreparedStatement stmt = null;
		String sql = GET_INFO_BY_SESSION_ID_SQL;

		try {
			RemoteSessionInfo info;

			if (logger.isDebugEnabled()) {
				logger.debug("readSession(" + id + ") SQL: " + sql);
			}
			stmt = conn.prepareStatement(sql);
			id.bindVariable(1, stmt);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				// Builds the full info object, including the vendor lookup done in
				// createInfoFromResultSet.
				info = createInfoFromResultSet(new ImmutableResultSet(rs), conn);
			} else {
				throw new SQLException("Could not read Session(" + id + ")");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("readSession(" + id + ") => " + info);
			}
	
			return info;
		} catch (SQLException sqe) {
			logger.error("ERROR in readSession(" + id + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Same query selection and binding as readSession(Identifier, String, Connection), but it maps
	 * the row into a RemoteSessionInfo. With no match it throws SQLException instead of returning
	 * null.
	 */
	public RemoteSessionInfo readInfo(Identifier enterpriseId, String ssid, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = GET_SESSION_BY_SSID_ENTERPRISE_SQL;
		if (enterpriseId == null) {
			sql = GET_SESSION_INFO_BY_SSID_SQL;
		}

		try {
			RemoteSessionInfo info;

			if (logger.isDebugEnabled()) {
				logger.debug("readSession(" + enterpriseId + "," + ssid + ") SQL: " + sql);
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, ssid);
			if ( enterpriseId != null ) {
				enterpriseId.bindVariable(2, stmt);
				enterpriseId.bindVariable(3, stmt);
			}

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				info = createInfoFromResultSet(new ImmutableResultSet(rs), conn);
			} else {
				throw new SQLException("Could not read Session(" + enterpriseId + "," + ssid + ")");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("readSession(" + enterpriseId + "," + ssid + ") => " + info);
			}
	
			return info;
		} catch (SQLException sqe) {
			logger.error("ERROR in readSession(" + enterpriseId + "," + ssid + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
		 * Get the merge status of a specified session
		 * 
		 * @param sessionId The ID of the session to check.
		 * @param conn A Connection to the database.
		 * @return The RemoteSession's merge status.
		 * @exception SQLException If there is any trouble reading the info from the database.
		 */
	public Boolean isMerged(Identifier sessionId, Connection conn) throws SQLException {
		// A session counts as merged only when a remote_session_merge row names it as the merged
		// session and that row's primary id is populated.
		Identifier primaryId = getPrimarySessionId(sessionId, conn);
		return primaryId.isPopulated() ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * Get the primary session id of a specified session
	 * 
	 * @param sessionId The ID of the session to check.
	 * @param conn A Connection to the database.
	 * @return The RemoteSession's primary id or EMPTY_IDENTIFIER if none.
	 * @exception SQLException If there is any trouble reading the info from the database.
	 */
	private static final String GET_PRIMARY_SESSION_ID_SQL = "SELECT primary_session_id FROM remote_session_merge WHERE merged_session_id = ? ";
	/**
	 * Returns EMPTY_IDENTIFIER when no merge row exists rather than null, so isMerged can call
	 * isPopulated() without a null check. If several merge rows exist, only the first one returned
	 * is used.
	 */
	public Identifier getPrimarySessionId(Identifier sessionId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = GET_PRIMARY_SESSION_ID_SQL;

		try {
			Identifier primary = Identifier.EMPTY_IDENTIFIER;
			if (logger.isDebugEnabled()) {
				logger.debug("getPrimarySessionId(" + sessionId + ") SQL: " + sql);
			}
			stmt = conn.prepareStatement(sql);
			sessionId.bindVariable(1, stmt);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				primary = Identifier.createFromDatabase(rs,"primary_session_id");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("getPrimarySessionId(" + sessionId + ") => " + primary);
			}
	
			return primary;
		} catch (SQLException sqe) {
			logger.error("ERROR in getPrimarySessionId(" + sessionId + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Find the currently active users on a specific interface.
	 * 
	 * @param interfaceId The ID of the interface to check.
	 * @param conn A Connection to the database.
	 * @return a List of user names.
	 * @exception SQLException If there is any trouble reading from the database.
	 */
	public List getActiveUsers(Identifier interfaceId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = GET_ACTIVE_USERS_SQL;

		try {

			if (logger.isDebugEnabled()) {
				logger.debug("getActiveUsers(" + interfaceId + ") SQL: " + sql);
			}
			// Uses a raw List of user name Strings; an interface with no active sessions yields an
			// empty list, not null.
			List users = new ArrayList();

			stmt = conn.prepareStatement(sql);
			interfaceId.bindVariable(1, stmt);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				String user = rs.getString("name");
				users.add(user);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("getActiveUsers(" + interfaceId + ") => " + users);
			}
	
			return users;
		} catch (SQLException sqe) {
			logger.error("ERROR in getActiveUsers(" + interfaceId + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Find the users on a specific session
	 * 
	 * @param sessionId The ID of the session to check.
	 * @param conn A Connection to the database.
	 * @return a List of user names.
	 * @exception SQLException If there is any trouble reading from the database.
	 */
	private static final String USERS_IN_SESSION_SQL = "SELECT u.name FROM remote_session_users rsu,users u where session_id = ? "
			+ " AND rsu.user_id = u.user_id";
	/**
	 * Unlike getActiveUsers there is no DISTINCT, so a user with two rows in remote_session_users
	 * appears twice in the result.
	 */
	public List<String> getSessionUsers(Identifier sessionId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = USERS_IN_SESSION_SQL;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("getSessionUsers(" + sessionId + ") SQL: " + sql);
			}
			List<String> users = new ArrayList<String>();

			stmt = conn.prepareStatement(sql);
			sessionId.bindVariable(1, stmt);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				String user = rs.getString("name");
				users.add(user);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("getSessionUsers(" + sessionId + ") => " + users);
			}
	
			return users;
		} catch (SQLException sqe) {
			logger.error("ERROR in getSessionUsers(" + sessionId + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Open sessions on one interface: started but not yet ended. The base query's trailing space
	 * lets this clause start directly with AND.
	 */
	private static final String GET_ACTIVE_SESSION_INFOS_SQL = GET_REMOTE_SESSION_INFO
			+ "AND rsi.interface_id = ? AND rsi.start_time is NOT NULL AND rsi.end_time IS NULL ";
	/**
	 * Find all of the currently active sessions on a specific interface.
	 * 
	 * @param interfaceId The ID of the interface to check.
	 * @param conn A Connection to the database.
	 * @return a List of RemoteSessionInfos.
	 * @exception SQLException If there is any trouble reading from the database.
	 */
	public List getActiveSessions(Identifier interfaceId, Connection conn) throws SQLException {
		// Each row goes through createInfoFromResultSet, so every returned session also triggers
		// one vendor lookup for its user.
		PreparedStatement stmt = null;
		String sql = GET_ACTIVE_SESSION_INFOS_SQL;

		try {

			if (logger.isDebugEnabled()) {
				logger.debug("getActiveSessions(" + interfaceId + ") SQL: " + sql);
			}
			List sessions = new ArrayList();

			stmt = conn.prepareStatement(sql);
			interfaceId.bindVariable(1, stmt);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				sessions.add(createInfoFromResultSet(new ImmutableResultSet(rs),conn));
			}

			if (logger.isDebugEnabled()) {
				logger.debug("getActiveSessions(" + interfaceId + ") => " + sessions);
			}
	
			return sessions;
		} catch (SQLException sqe) {
			logger.error("ERROR in getActiveSessions(" + interfaceId + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Find the currently open sessions of a specific user.
	 * 
	 * @param userId The ID of the user to check.
	 * @param conn A Connection to the database.
	 * @return a List of RemoteSessionInfos.
	 * @exception SQLException If there is any trouble reading from the database.
	 */
	private static final String GET_USERS_OPEN_SESSION_INFO_SQL 
		= GET_REMOTE_SESSION_INFO
		+"AND rsi.end_time IS NULL "
		+"AND rsi.user_id = ? ";
	/**
	 * Unlike getActiveSessions, this filter does not require start_time, so a session that was
	 * created but never started still counts as open for the user.
	 */
	public List getUsersOpenSessions(Identifier userId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = GET_USERS_OPEN_SESSION_INFO_SQL;

		try {

			if (logger.isDebugEnabled()) {
				logger.debug("getUsersOpenSessions(" + userId + ") SQL: " + sql);
			}
			List sessions = new ArrayList();

			stmt = conn.prepareStatement(sql);
			userId.bindVariable(1, stmt);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				sessions.add(createInfoFromResultSet(new ImmutableResultSet(rs),conn));
			}

			if (logger.isDebugEnabled()) {
				logger.debug("getUsersOpenSessions(" + userId + ") => " + sessions);
			}
	
			return sessions;
		} catch (SQLException sqe) {
			logger.error("ERROR in getActiveSessions(" + userId + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Find the RemoteSessionInfos specified by the criteria.
	 * 
	 * @param criteria The SessionCriteria to search for.
	 * @param conn A Connection to the database.
	 * @return a List of RemoteSessionInfo.
	 */
	public List findInfos(SessionCriteria criteria, Connection conn) {
		// Collects results into this list even if a later row fails, so a partial list can be
		// returned.
		List infos = new ArrayList();
		String sql = null;
		
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("findRemoteSessionInfos(" + criteria + ")");
			}
	
			// The criteria object builds both the SQL text and the bound PreparedStatement; the
			// text is kept only for logging.
			SqlStatement sqlStmt = criteria.getStatement(conn);
			sql = sqlStmt.getSqlStatement();
			if (logger.isDebugEnabled()) {
				logger.debug("findRemoteSessionInfos sql=" + sql);
			}

			stmt = sqlStmt.getPreparedStatement(conn);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				RemoteSessionInfo info = createInfoFromResultSet(new ImmutableResultSet(rs),conn);
				infos.add(info);
			}
		} catch (SQLException e) {
			logger.error("ERROR in findRemoteSessionInfos(" + criteria + ") SQL: " + sql, e);
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("findRemoteSessionInfos found " + infos.size() + " sessions");
		}
		return infos;
	}

	/**
	 * Creates a session row through create_remote_session and returns it as stored by re-reading
	 * it with the new id. The secure value is generated before the statement is prepared, so each
	 * call gets a fresh one.
	 */
	public RemoteSession createSession(Device device, Identifier serverId,
			Identifier interfaceId, Identifier userId, Identifier enterpriseId, String serverSession, String description, int userType, Connection conn) throws SQLException {
		
		// TODO use serverId
		String random = getSecureValue();
		String sql = CREATE_SQL;
		CallableStatement stmt = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("createSession(" + device + "," + serverId + ","
						+ interfaceId + "," + userId + ","
						+ serverSession + "," + description + "," + userType
						+ ") SQL: " + sql);
			}
			// A null device is bound as EMPTY_IDENTIFIER rather than causing a
			// NullPointerException on device.getId().
			Identifier deviceId = device == null ? Identifier.EMPTY_IDENTIFIER : device.getId();
			stmt = conn.prepareCall(sql);
			// The OUT parameter must be registered before execute() so that the generated id can
			// be read afterwards at position 1.
			stmt.registerOutParameter(1, java.sql.Types.INTEGER);
			stmt.setInt(2, userType);
			// create_date
			stmt.setLong(3, new Date().getTime());
			interfaceId.bindVariable(4, stmt);
			userId.bindVariable(5, stmt);
			enterpriseId.bindVariable(6, stmt);
			deviceId.bindVariable(7, stmt);
			// first the server session, then the secure val
			JdbcUtils.setString(8, serverSession, stmt);
			JdbcUtils.setString(9, random, stmt);
			JdbcUtils.setString(10, description, stmt);

			stmt.execute();

			// Reading the new id from the OUT parameter and loading the session with readSession
			// returns what the database actually stored. If that row cannot be found, readSession
			// throws and the error is logged below.
			Identifier id = Identifier.createFromDatabase(stmt, 1);
			RemoteSession session = this.readSession(id, conn);

			if (logger.isDebugEnabled()) {
				logger.debug("Exiting createSession() => " + session);
			}
			return session;
		} catch (SQLException sqe) {
			logger.error("ERROR in createSession(" + device + "," + serverId
					+ "," + interfaceId + "," + userId + "," + serverSession
					+ "," + description + "," + userType + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
			JdbcUtils.cleanup(stmt);
		}
	}

	/**
	 * Calls merge_remote_session to fold mergeSessionId into a session on the given interface,
	 * then returns the session whose id the procedure reports. The secure value is placed at
	 * position 5, ahead of the description, an order that differs from createSession.
	 */
	public RemoteSession mergeSession(Identifier interfaceId, Identifier mergeSessionId, String description, Connection conn) throws SQLException {
		String random = getSecureValue();
		String sql = MERGE_SQL;
		CallableStatement stmt = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("mergeSession(" + interfaceId + "," + mergeSessionId + "," + description + ") SQL: " + sql);
			}
			stmt = conn.prepareCall(sql);
			stmt.registerOutParameter(1, java.sql.Types.INTEGER);
			// Merge time as epoch milliseconds, in the same format createSession uses for
			// create_date.
			stmt.setLong(2, new Date().getTime());
			interfaceId.bindVariable(3, stmt);
			mergeSessionId.bindVariable(4, stmt);
			// merge gets secure val first...
			JdbcUtils.setString(5, random, stmt);
			JdbcUtils.setString(6, description, stmt);

			stmt.execute();

			// Position 1 holds the id returned by the procedure; readSession throws if no session
			// row has that id.
			Identifier id = Identifier.createFromDatabase(stmt, 1);
			RemoteSession session = this.readSession(id, conn);
			
			if (logger.isDebugEnabled()) {
				logger.debug("Exiting mergeSession() => " + session);
			}
			return session;
		} catch (SQLException sqe) {
			logger.error("mergeSession(" + interfaceId + "," + mergeSessionId + "," + description + ") SQL: " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}
	
	/**
	 * Writes the mutable fields of an info row through a stored procedure. It returns TRUE on
	 * every normal completion, and failures surface only as SQLException. The result does not show
	 * how many rows changed.
	 */
	public Boolean update(RemoteSessionInfo info, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = UPDATE_REMOTE_SESSION_INFO_SQL;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("update(" + info + ") SQL = " + sql);
			}

			// cut the values that are longer than their columns
			String site = info.getAgentSite();
			// The isPopulated check runs before length(), which guards against calling length() on
			// an absent value. Only strings longer than the limit are cut, so a 250-character site
			// passes unchanged and a 251-character one loses its last character.
			if (ParamUtils.isPopulated(site) && site.length() > SITE_SIZE)
				site = site.substring(0,SITE_SIZE);

			String device = info.getAgentDevice();
			if (ParamUtils.isPopulated(device) && device.length() > DEVICE_SIZE)
				device = device.substring(0,DEVICE_SIZE);

			String tasks = info.getTasks();
			if (ParamUtils.isPopulated(tasks) && tasks.length() > TASKS_SIZE)
				tasks = tasks.substring(0,TASKS_SIZE);

			String problems = info.getProblems();
			if (ParamUtils.isPopulated(problems) && problems.length() > PROBLEMS_SIZE)
				problems = problems.substring(0,PROBLEMS_SIZE);

			String portsUsed = info.getPortsUsed();
			if (ParamUtils.isPopulated(portsUsed) && portsUsed.length() > PORTSUSED_SIZE)
				portsUsed = portsUsed.substring(0,PORTSUSED_SIZE);

			stmt = conn.prepareStatement(sql);
			// Parameters are numbered by a running counter, so inserting or reordering a bind line
			// shifts every later position and must match the procedure's argument order.
			int param	= 1;

			info.getServerId().bindVariable(param++, stmt);
			info.getSoapId().bindVariable(param++, stmt);
			info.getBridgeId().bindVariable(param++, stmt);
			JdbcUtils.setTimestamp(param++, info.getStartTime(), stmt);
			JdbcUtils.setTimestamp(param++, info.getEndTime(), stmt);
			JdbcUtils.setString(param++, info.getUserIP(), stmt);
			JdbcUtils.setString(param++, info.getAPBIP(), stmt);
			JdbcUtils.setString(param++, info.getAgentIP(), stmt);
			JdbcUtils.setString(param++, site, stmt);
			JdbcUtils.setString(param++, device, stmt);
			JdbcUtils.setString(param++, tasks, stmt);
			JdbcUtils.setString(param++, problems, stmt);
			JdbcUtils.setString(param++, info.getLogFile(), stmt);
			JdbcUtils.setString(param++, portsUsed, stmt);
			JdbcUtils.setInteger(param++, info.getTerminationCause(), stmt);
			JdbcUtils.setLong(param++, info.getDataTransfered(), stmt);
			JdbcUtils.setTimestamp(param++, info.getLastTransfer(), stmt);
			
			// The session id is bound last, at position 18, as the key of the row to update.
			info.getSessionId().bindVariable(param++, stmt);
			
			stmt.executeUpdate();

			return Boolean.TRUE;
		} catch (SQLException sqe) {
			logger.error("ERROR in update(" + info + ") SQL = " + sql, sqe);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}
	
	private static final String REMOVE_SESSION_SQL = "DELETE FROM remote_session WHERE session_id = ?";
	/**
	 * Deleting a session id that does not exist still returns TRUE, because execute() is not
	 * checked for an affected-row count.
	 */
	public Boolean remove(Identifier id, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = REMOVE_SESSION_SQL;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("remove(" + id + ") SQL: " + sql);
			}
	
			stmt = conn.prepareStatement(sql);
			id.bindVariable(1, stmt);
	
			stmt.execute();
			return Boolean.TRUE;
		} catch (SQLException sqe) {
			logger.error("ERROR in remove(" + id + ") SQL: " + sql);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	private static final String UPDATE_SSID = "UPDATE remote_session SET server_session_id = ? WHERE session_id = ? ";
	/**
	 * Sets a session's server session id; a missing session id changes no rows and raises no
	 * error.
	 */
	public void updateSSID(Identifier id, String ssid, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String sql = UPDATE_SSID;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("updateSSID(" + id + ") SQL: " + sql);
			}
	
			stmt = conn.prepareStatement(sql);
			// The ssid binds at 1 and the session id at 2, matching the SET-then-WHERE order of
			// the placeholders.
			JdbcUtils.setString(1, ssid, stmt);
			id.bindVariable(2, stmt);
	
			stmt.execute();
		} catch (SQLException sqe) {
			logger.error("ERROR in updateSSID(" + id + ") SQL: " + sql);
			throw sqe;
		} finally {
	    	JdbcUtils.cleanup(stmt);
		}
	}

	//=========================================================================
	// Protected methods
	//=========================================================================

	protected RemoteSession createSessionFromResultSet(ImmutableResultSet rs, Connection conn) throws SQLException {

		// Only id, server session id and user type are read, so this works on any query that
		// returns those three columns. By JDBC rules, a NULL user_type is read as 0.
		RemoteSession result = new LocalRemoteSession(
			Identifier.createFromDatabase(rs,"session_id"),
			rs.getString("server_session_id"),
			rs.getInt("user_type")
		);

		if (logger.isDebugEnabled()) {
			logger.debug("createSessionFromResultSet: " + result);
		}

		return result;
	}

	protected RemoteSessionInfo createInfoFromResultSet(ImmutableResultSet rs, Connection conn) throws SQLException {
		// The user id is read once into a local because it feeds both the info object and the
		// vendor lookup below.
		Identifier userId = Identifier.createFromDatabase(rs,"user_id");
		Date startTime = JdbcUtils.getDate(rs,"start_time");
		Date endTime = JdbcUtils.getDate(rs,"end_time");
		Date lastTransfer = JdbcUtils.getDate(rs,"last_transfer");
		Integer termination = JdbcUtils.getInteger(rs,"termination_cause");
		Long dataTransfer = JdbcUtils.getLong(rs,"data_transfer");

		// The constructor arguments are positional and must follow the constructor's parameter
		// order; a swapped pair of same-typed values, such as two identifiers or two strings,
		// would not cause a compile error.
		RemoteSessionInfo result = new LocalRemoteSessionInfo(
			Identifier.createFromDatabase(rs,"session_id"),
			Identifier.createFromDatabase(rs,"interface_id"),
			Identifier.createFromDatabase(rs,"soap_id"),
			Identifier.createFromDatabase(rs,"bridge_id"),
			Identifier.createFromDatabase(rs,"server_id"),
			userId,
			Identifier.createFromDatabase(rs,"enterprise_id"),
			startTime,
			endTime,
			JdbcUtils.getString(rs,"user_ip"),
			JdbcUtils.getString(rs,"apb_ip"),
			JdbcUtils.getString(rs,"agent_ip"),
			JdbcUtils.getString(rs,"agent_site"),
			JdbcUtils.getString(rs,"agent_device"),
			JdbcUtils.getString(rs,"tasks"),
			JdbcUtils.getString(rs,"problems"),
			JdbcUtils.getString(rs,"log_file"),
			JdbcUtils.getString(rs,"ports_used"),
			termination,
			dataTransfer,
			lastTransfer,
			JdbcUtils.getString(rs,"user_name"),
			JdbcUtils.getString(rs,"server_session_id"),
			rs.getInt("user_type")
		);

		// Vendor fields are set only when the user has a vendor contact; otherwise they are left
		// at whatever LocalRemoteSessionInfo starts with.
		Vendor vendor = getVendor(userId);
		if (vendor != null) {
			Identifier vendorId = vendor.getId();
			result.setVendorId(vendorId);
			String organizationName = getVendorOrganization(vendor);
			result.setVendorOrganizationName(organizationName);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("createInfoFromResultSet: " + result);
		}

		return result;
	}

	/**
	 * Resolves a user to a vendor through the context-wide VendorContactManager. It returns null
	 * when the user has no vendor contact, and createInfoFromResultSet checks for that.
	 */
	private Vendor getVendor(Identifier userId) {
		Vendor vendor = null;
		VendorContactManager vendorContactManager = VendorContactManager.getInstance(AbstractContext.getContext());
		VendorContact contact = vendorContactManager.getVendorContactByUser(userId);
		if (contact != null) {
			vendor = contact.getVendor();
		}
		return vendor;
	}
	
	/**
	 * Returns an empty string when the vendor has no organization, so a null organization is never
	 * dereferenced.
	 */
	private String getVendorOrganization(Vendor vendor) {
		String organizationName = "";
		Organization organization = vendor.getOrganization();
		if (organization != null) {
			organizationName = organization.getName();
		} else {
			organizationName = "";
		}
		return organizationName;
	}

	/**
	 * Prefixes "-" to the value from RemoteSessionUtils.generateRandomPassword(). createSession
	 * and mergeSession pass the result to their stored procedures, and only a fixed message is
	 * logged, never the value itself.
	 */
	private static String getSecureValue() {
		String value = "-"+RemoteSessionUtils.generateRandomPassword();
		logger.info("Returning generated RandomID");
		return value;
	}

	//=========================================================================
	// Static fields
	//=========================================================================

	private static Log logger = LogFactory.getLog(RemoteSessionMapper.class);
	
	private static SecureRandom secureRandom = new SecureRandom();
}
