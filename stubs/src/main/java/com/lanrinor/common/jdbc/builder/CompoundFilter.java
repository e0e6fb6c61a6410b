// Stand-in for the device-management platform's class of the same name: two filters joined by an
// operator such as "OR" or "AND".
package com.lanrinor.common.jdbc.builder;

import java.util.ArrayList;
import java.util.List;

public class CompoundFilter implements Filter {

    private final Filter left;
    private final Filter right;
    private final String operator;

    public CompoundFilter(Filter left, Filter right, String operator) {
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    public String getSql() {
        return "(" + left.getSql() + ") " + operator + " (" + right.getSql() + ")";
    }

    public List getValues() {
        List values = new ArrayList(left.getValues());
        values.addAll(right.getValues());
        return values;
    }

    public String toString() {
        return getSql();
    }
}
