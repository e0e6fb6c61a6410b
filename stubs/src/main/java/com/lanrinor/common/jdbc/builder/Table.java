// Stand-in for the device-management platform's class of the same name: a FROM entry, a table name or
// a parenthesised subquery, with its alias.
package com.lanrinor.common.jdbc.builder;

public class Table {

    private final String source;
    private final String alias;

    public Table(String source, String alias) {
        this.source = source;
        this.alias = alias;
    }

    public String getSql() {
        return alias == null ? source : source + " " + alias;
    }

    public String toString() {
        return getSql();
    }
}
