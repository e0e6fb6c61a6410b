// Stand-in for the device-management platform's class of the same name: a user's display
// preferences (locale, time zone, table lengths).
package com.lanrinor.drm.services.users;

import java.io.Serializable;

public class Preferences implements Serializable {

    private final String localeId;
    private final String timezone;
    private final int numRowsInLongTable;
    private final int numRowsInShortTable;

    public Preferences(String localeId, String timezone, int numRowsInLongTable, int numRowsInShortTable) {
        this.localeId = localeId;
        this.timezone = timezone;
        this.numRowsInLongTable = numRowsInLongTable;
        this.numRowsInShortTable = numRowsInShortTable;
    }

    public String getLocaleId() {
        return localeId;
    }

    public String getTimezone() {
        return timezone;
    }

    public int getNumRowsInLongTable() {
        return numRowsInLongTable;
    }

    public int getNumRowsInShortTable() {
        return numRowsInShortTable;
    }
}
