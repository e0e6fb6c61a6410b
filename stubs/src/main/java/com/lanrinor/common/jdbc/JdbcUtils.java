// Stand-in for the device-management platform's class of the same name: opens connections to the
// configured database and offers null-safe JDBC helpers (bind/read of nullable values, cleanup).
package com.lanrinor.common.jdbc;

import com.lanrinor.common.entity.Entity;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.user.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JdbcUtils {

    private static final Log logger = LogFactory.getLog(JdbcUtils.class);

    public static final String DB_URL = "com.lanrinor.drm.db.url";
    public static final String DB_USER = "com.lanrinor.drm.db.user";
    public static final String DB_PASSWORD = "com.lanrinor.drm.db.password";

    /** The database is reached through MySQL Connector/J (see DRMConfig.properties). */
    private static final String DRIVER_CLASS = "com.mysql.cj.jdbc.Driver";

    private JdbcUtils() {
    }

    /** A new connection to the database named by the settings; the caller closes it with cleanup(). */
    public static Connection getConnection(Context context) throws SQLException {
        EConfig config = EConfigFactory.getSingleton();
        String url = config.getStringProperty(DB_URL, null);
        if (url == null || url.trim().length() == 0) {
            throw new SQLException("Setting " + DB_URL + " is not set");
        }
        try {
            Class.forName(DRIVER_CLASS);
        } catch (ClassNotFoundException e) {
            logger.debug("JDBC driver " + DRIVER_CLASS + " not on the class path; relying on DriverManager");
        }
        return DriverManager.getConnection(url.trim(), config.getStringProperty(DB_USER, null),
            config.getStringProperty(DB_PASSWORD, null));
    }

    public static void rollback(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            if (!conn.isClosed() && !conn.getAutoCommit()) {
                conn.rollback();
            }
        } catch (SQLException e) {
            logger.warn("Rollback failed", e);
        }
    }

    /** Closes the connection; null-safe. */
    public static void cleanup(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            // An uncommitted transaction is rolled back when the connection closes.
            conn.close();
        } catch (SQLException e) {
            logger.warn("Could not close connection", e);
        }
    }

    public static void cleanup(Statement stmt) {
        if (stmt == null) {
            return;
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            logger.warn("Could not close statement", e);
        }
    }

    public static void cleanup(Connection conn, Statement stmt) {
        cleanup(stmt);
        cleanup(conn);
    }

    /** Reads the next value of the named sequence (SELECT seq.nextval FROM dual). */
    public static Identifier getNextIdFromSequence(String sequenceName, Connection conn) throws SQLException {
        if (sequenceName == null || !sequenceName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new SQLException("Not a sequence name: " + sequenceName);
        }
        PreparedStatement stmt = conn.prepareStatement("SELECT " + sequenceName + ".nextval FROM dual");
        try {
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("Sequence " + sequenceName + " gave no value");
            }
            return new Identifier(rs.getLong(1));
        } finally {
            cleanup(stmt);
        }
    }

    /**
     * "column IN (id, ...) " for the ids of the given Identifiers or entities; an empty collection
     * gives "column IN (NULL) ", which matches nothing.
     */
    public static String convertIdentifiablesToInClause(Collection identifiables, String column) {
        StringBuilder clause = new StringBuilder(column).append(" IN (");
        boolean first = true;
        if (identifiables != null) {
            for (Iterator i = identifiables.iterator(); i.hasNext();) {
                Identifier id = toIdentifier(i.next());
                if (Identifier.isPopulated(id)) {
                    clause.append(first ? "" : ", ").append(id.getValue());
                    first = false;
                }
            }
        }
        return clause.append(first ? "NULL" : "").append(") ").toString();
    }

    private static Identifier toIdentifier(Object item) {
        if (item == null || item instanceof Identifier) {
            return (Identifier) item;
        }
        if (item instanceof Entity) {
            return ((Entity) item).getId();
        }
        try {
            Object id = item.getClass().getMethod("getId").invoke(item);
            return id instanceof Identifier ? (Identifier) id : null;
        } catch (Exception e) {
            throw new IllegalArgumentException("No id in " + item, e);
        }
    }

    public static void setString(int index, String value, PreparedStatement stmt) throws SQLException {
        if (value == null) {
            stmt.setNull(index, Types.VARCHAR);
        } else {
            stmt.setString(index, value);
        }
    }

    public static void setTimestamp(int index, Date value, PreparedStatement stmt) throws SQLException {
        if (value == null) {
            stmt.setNull(index, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index, new Timestamp(value.getTime()));
        }
    }

    public static void setInteger(int index, Integer value, PreparedStatement stmt) throws SQLException {
        if (value == null) {
            stmt.setNull(index, Types.INTEGER);
        } else {
            stmt.setInt(index, value);
        }
    }

    public static void setLong(int index, Long value, PreparedStatement stmt) throws SQLException {
        if (value == null) {
            stmt.setNull(index, Types.BIGINT);
        } else {
            stmt.setLong(index, value);
        }
    }

    /** The column as a date with its time of day; NULL gives null. */
    public static Date getDate(ImmutableResultSet rs, String column) throws SQLException {
        Timestamp value = rs.getTimestamp(column);
        return value == null ? null : new Date(value.getTime());
    }

    public static Integer getInteger(ImmutableResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        return rs.wasNull() ? null : Integer.valueOf(value);
    }

    public static Long getLong(ImmutableResultSet rs, String column) throws SQLException {
        long value = rs.getLong(column);
        return rs.wasNull() ? null : Long.valueOf(value);
    }

    public static String getString(ImmutableResultSet rs, String column) throws SQLException {
        return rs.getString(column);
    }
}
