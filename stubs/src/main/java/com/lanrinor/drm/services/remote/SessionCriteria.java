// Stand-in for the device-management platform's class of the same name: a search for remote-session
// infos; a subclass builds the statement, which selects the columns of RemoteSessionMapper's info query.
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.jdbc.builder.SqlStatement;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class SessionCriteria {
    public abstract SqlStatement getStatement(Connection conn) throws SQLException;
}
