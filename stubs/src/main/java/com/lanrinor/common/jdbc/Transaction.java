// Stand-in for the device-management platform's class of the same name: runs execute(Connection) on a
// fresh connection for a context; a committing transaction commits on success and rolls back on failure.
package com.lanrinor.common.jdbc;

import com.lanrinor.drm.user.Context;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class Transaction {

    public static final boolean COMMITTING = true;
    public static final boolean NON_COMMITTING = false;

    private final boolean committing;

    public Transaction(boolean committing) {
        this.committing = committing;
    }

    /** The work to do on the connection; its result is returned by execute(Context). */
    public abstract Object execute(Connection conn) throws SQLException;

    public Object execute(Context context) throws SQLException {
        Connection conn = null;
        try {
            conn = JdbcUtils.getConnection(context);
            if (committing) {
                conn.setAutoCommit(false);
            }
            Object result = execute(conn);
            if (committing) {
                conn.commit();
            }
            return result;
        } catch (SQLException | RuntimeException e) {
            if (committing) {
                JdbcUtils.rollback(conn);
            }
            throw e;
        } finally {
            JdbcUtils.cleanup(conn);
        }
    }
}
