// Stand-in for the reporting server's class of the same name: one object found by a content query,
// holding the properties that were asked for.
package com.cognos.developer.schemas.bibus._3;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseClass implements Serializable {

    private final Map<PropEnum, Object> properties = new HashMap<PropEnum, Object>();

    /** Plumbing: the port fills in each requested property it knows. */
    public void setProperty(PropEnum prop, Object value) {
        properties.put(prop, value);
    }

    public Object getProperty(PropEnum prop) {
        return properties.get(prop);
    }

    public String toString() {
        return "BaseClass" + properties;
    }
}
