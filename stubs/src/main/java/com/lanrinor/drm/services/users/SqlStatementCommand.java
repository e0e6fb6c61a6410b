// Stand-in for the device-management platform's class of the same name: runs a built SqlStatement and
// maps its rows with a mapper.
package com.lanrinor.drm.services.users;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.jdbc.builder.SqlStatement;
import com.lanrinor.drm.services.common.CachingMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SqlStatementCommand {

    private final CachingMapper mapper;
    private final SqlStatement statement;

    public SqlStatementCommand(CachingMapper mapper, SqlStatement statement) {
        this.mapper = mapper;
        this.statement = statement;
    }

    /** The List of entities the statement selects. */
    public Object execute(Connection conn) throws SQLException {
        PreparedStatement stmt = statement.getPreparedStatement(conn);
        try {
            return mapper.readMultipleFromResultSet(stmt.executeQuery(), conn);
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }
}
