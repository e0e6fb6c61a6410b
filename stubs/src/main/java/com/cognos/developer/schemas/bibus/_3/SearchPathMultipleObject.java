// Stand-in for the reporting server's class of the same name: a search path given to a content query.
package com.cognos.developer.schemas.bibus._3;

import java.io.Serializable;

public class SearchPathMultipleObject implements Serializable {

    private final String value;

    public SearchPathMultipleObject(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
