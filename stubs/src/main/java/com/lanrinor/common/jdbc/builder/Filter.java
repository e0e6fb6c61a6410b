// Stand-in for the device-management platform's class of the same name: one WHERE condition of a
// SqlStatement, with the values bound to its '?' placeholders in order.
package com.lanrinor.common.jdbc.builder;

import java.util.List;

public interface Filter {

    /** The condition's SQL text. */
    String getSql();

    /** The values for the condition's '?' placeholders, in order. */
    List getValues();
}
