// Stand-in for the device-management platform's class of the same name: a search for active users to
// escalate to, by name pattern ("%" and "_" as in SQL LIKE, case ignored; null: all).
package com.lanrinor.drm.services.users;

import com.lanrinor.common.jdbc.builder.SimpleFilter;
import com.lanrinor.common.jdbc.builder.SqlStatement;
import com.lanrinor.common.jdbc.builder.Table;

public class UserEscalationSearchCriteria {

    private final String namePattern;

    public UserEscalationSearchCriteria(String namePattern) {
        this.namePattern = namePattern;
    }

    public SqlStatement getStatement() {
        SqlStatement statement = new SqlStatement(UserSearchCriteria.USER_COLUMNS);
        statement.addTable(new Table("users", "u"));
        statement.addFilter(new SimpleFilter("u.status = 1"));
        if (namePattern != null) {
            statement.addFilter(new SimpleFilter("UPPER(u.name) LIKE UPPER(?)", namePattern));
        }
        statement.setOrdering(null, "UPPER(u.name) ASC");
        return statement;
    }

    public String toString() {
        return "UserEscalationSearchCriteria[name=" + namePattern + "]";
    }
}
