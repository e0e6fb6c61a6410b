// Stand-in for the device-management platform's class of the same name: a condition given as SQL
// text, optionally with values for its '?' placeholders.
package com.lanrinor.common.jdbc.builder;

import java.util.Arrays;
import java.util.List;

public class SimpleFilter implements Filter {

    private final String sql;
    private final List values;

    public SimpleFilter(String sql, Object... values) {
        this.sql = sql;
        this.values = Arrays.asList(values);
    }

    public String getSql() {
        return sql;
    }

    public List getValues() {
        return values;
    }

    public String toString() {
        return sql + (values.isEmpty() ? "" : " " + values);
    }
}
