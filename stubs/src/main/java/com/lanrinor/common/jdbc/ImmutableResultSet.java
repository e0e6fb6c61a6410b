// Stand-in for the device-management platform's class of the same name: a read-only view of the
// current row of a ResultSet; it reads the row's columns and never moves the cursor.
package com.lanrinor.common.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ImmutableResultSet {

    private final ResultSet rs;

    public ImmutableResultSet(ResultSet rs) {
        this.rs = rs;
    }

    public String getString(String column) throws SQLException {
        return rs.getString(column);
    }

    public int getInt(String column) throws SQLException {
        return rs.getInt(column);
    }

    public long getLong(String column) throws SQLException {
        return rs.getLong(column);
    }

    public Timestamp getTimestamp(String column) throws SQLException {
        return rs.getTimestamp(column);
    }

    public boolean wasNull() throws SQLException {
        return rs.wasNull();
    }
}
