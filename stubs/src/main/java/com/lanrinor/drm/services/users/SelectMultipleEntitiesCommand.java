// Stand-in for the device-management platform's class of the same name: runs one SELECT whose
// parameters setup() binds and maps its rows with a mapper.
package com.lanrinor.drm.services.users;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.drm.services.common.CachingMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class SelectMultipleEntitiesCommand {

    private final CachingMapper mapper;
    private final String sql;

    public SelectMultipleEntitiesCommand(CachingMapper mapper, String sql) {
        this.mapper = mapper;
        this.sql = sql;
    }

    /** Binds the statement's parameters. */
    public abstract void setup(PreparedStatement stmt) throws SQLException;

    /** Runs the query and maps every row; the result is a List of entities. */
    protected Object executeStatement(Connection conn, PreparedStatement stmt) throws SQLException {
        return mapper.readMultipleFromResultSet(stmt.executeQuery(), conn);
    }

    public Object execute(Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            setup(stmt);
            return executeStatement(conn, stmt);
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }
}
