// Stand-in for the device-management platform's class of the same name: a search for users by name
// pattern ("%" and "_" as in SQL LIKE, case ignored; null: all users).
package com.lanrinor.drm.services.users;

import com.lanrinor.common.jdbc.builder.SimpleFilter;
import com.lanrinor.common.jdbc.builder.SqlStatement;
import com.lanrinor.common.jdbc.builder.Table;

public class UserSearchCriteria {

    static final String USER_COLUMNS = "u.user_id, u.name user_name, u.last_logon_date, u.status, u.server_id, u.dn";

    private final String namePattern;

    public UserSearchCriteria() {
        this(null);
    }

    public UserSearchCriteria(String namePattern) {
        this.namePattern = namePattern;
    }

    public SqlStatement getStatement() {
        SqlStatement statement = new SqlStatement(USER_COLUMNS);
        statement.addTable(new Table("users", "u"));
        if (namePattern != null) {
            statement.addFilter(new SimpleFilter("UPPER(u.name) LIKE UPPER(?)", namePattern));
        }
        statement.setOrdering(null, "UPPER(u.name) ASC");
        return statement;
    }

    public String toString() {
        return "UserSearchCriteria[name=" + namePattern + "]";
    }
}
