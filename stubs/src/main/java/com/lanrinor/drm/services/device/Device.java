// Stand-in for the device-management platform's class of the same name: a device as the device
// registry holds it (serial number, model, gateways, data item values).
package com.lanrinor.drm.services.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.data.DataValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Device {
    Identifier id = Identifier.EMPTY_IDENTIFIER;
    Date dateRegistered;
    private final String serialNumber;
    private final Model model;
    private final Map<Identifier, Boolean> gateways = new LinkedHashMap<Identifier, Boolean>();
    private final Map<String, List<DataValue>> values = new HashMap<String, List<DataValue>>();

    public Device(String serialNumber, Model model) {
        this.serialNumber = serialNumber;
        this.model = model;
    }

    public Identifier getId() {
        return id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Model getModel() {
        return model;
    }

    /** The time the device was registered; null before. */
    public Date getDateRegistered() {
        return dateRegistered;
    }

    /** The device's gateways, a fresh map keyed by gateway id (values false). */
    public synchronized Map getGateways() {
        return new LinkedHashMap<Identifier, Boolean>(gateways);
    }

    /** Records that the device is reached through that gateway. */
    public synchronized void addGateway(Identifier gatewayId) {
        gateways.put(gatewayId, Boolean.FALSE);
    }

    public synchronized boolean hasGateway(Identifier gatewayId) {
        return gateways.containsKey(gatewayId);
    }

    /** The device's own time zone: not known here, as no agent reports it to this stand-in. */
    public TimeZone getExactTimeZone() {
        return null;
    }

    /** The agent's connector version, such as "384": not known here, as no agent reports it. */
    public String getConnector() {
        return null;
    }

    /** Records a new value of a data item; it becomes the current value. */
    public synchronized void recordValue(String dataItemName, String value) {
        List<DataValue> history = values.get(dataItemName);
        if (history == null) {
            history = new ArrayList<DataValue>();
            values.put(dataItemName, history);
        }
        history.add(new DataValue(dataItemName, value, new Date()));
    }

    /** The current value of a data item, or null when none was recorded. */
    public synchronized DataValue getCurrentValue(String dataItemName) {
        List<DataValue> history = values.get(dataItemName);
        return history == null ? null : history.get(history.size() - 1);
    }

    /** Every recorded value of a data item, oldest first. */
    public synchronized List<DataValue> getValueHistory(String dataItemName) {
        List<DataValue> history = values.get(dataItemName);
        return history == null ? new ArrayList<DataValue>() : new ArrayList<DataValue>(history);
    }

    public String toString() {
        return serialNumber + " (" + model + ", id " + id + ")";
    }
}
