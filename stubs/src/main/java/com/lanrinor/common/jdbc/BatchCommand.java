// Stand-in for the device-management platform's class of the same name: prepares one statement, lets
// setup() bind and add every batch row, then runs the batch.
package com.lanrinor.common.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class BatchCommand {

    private final String sql;

    public BatchCommand(String sql) {
        this.sql = sql;
    }

    /** Binds the values and calls addBatch() for each row. */
    public abstract void setup(PreparedStatement stmt) throws SQLException;

    /** Returns the update counts of the batch. */
    public Object execute(Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            setup(stmt);
            return stmt.executeBatch();
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }
}
