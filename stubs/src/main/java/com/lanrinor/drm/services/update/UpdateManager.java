// Stand-in for the device-management platform's class of the same name: queues messages for device
// agents in memory and keeps each device's delivery status (there is no agent to deliver them to).
package com.lanrinor.drm.services.update;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.agent.status.Status;
import com.lanrinor.drm.sdk.agent.status.StatusType;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.remote.RemoteSessionMessage;
import com.lanrinor.drm.user.Context;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateManager {
    private static final Log logger = LogFactory.getLog(UpdateManager.class);
    private static final AtomicLong IDS = new AtomicLong();
    /** Per update id: the device's update id, per device. */
    private static final Map<Identifier, Map<Identifier, Identifier>> UPDATES = new ConcurrentHashMap<Identifier, Map<Identifier, Identifier>>();
    /** Per device update id: its delivery status. */
    private static final Map<Identifier, Status> STATUSES = new ConcurrentHashMap<Identifier, Status>();

    private final Context context;

    private UpdateManager(Context context) {
        this.context = context;
    }

    public static UpdateManager getInstance(Context context) {
        return new UpdateManager(context);
    }

    /** Queues the message for the device; its status starts as waiting to be delivered to the agent. */
    public UpdateResult insertMessage(RemoteSessionMessage message, Device device, StatusType type) {
        Identifier updateId = new Identifier(IDS.incrementAndGet());
        Identifier deviceUpdateId = new Identifier(IDS.incrementAndGet());
        UPDATES.put(updateId, Collections.singletonMap(device.getId(), deviceUpdateId));
        STATUSES.put(deviceUpdateId, Status.WAITING_TO_DELIVER_TO_AGENT);
        logger.info("Queued " + type + " update " + updateId + " for device " + device.getId() + " by "
                + (context == null ? null : context.getUserName()) + ": " + message);
        return new UpdateResult(updateId, UPDATES.get(updateId));
    }

    /** The delivery status of the update on the device, or null when no such update was queued. */
    public static Status getSoapStatus(Identifier soapId, Identifier deviceId) {
        Identifier deviceUpdateId = deviceUpdateId(soapId, deviceId);
        return deviceUpdateId == null ? null : STATUSES.get(deviceUpdateId);
    }

    /** Plumbing: records what the device's agent reported for the update (there is no agent here). */
    public static void setSoapStatus(Identifier soapId, Identifier deviceId, Status status) {
        Identifier deviceUpdateId = deviceUpdateId(soapId, deviceId);
        if (deviceUpdateId == null) {
            throw new IllegalArgumentException("No update " + soapId + " for device " + deviceId);
        }
        STATUSES.put(deviceUpdateId, status);
    }

    private static Identifier deviceUpdateId(Identifier soapId, Identifier deviceId) {
        Map<Identifier, Identifier> perDevice = soapId == null ? null : UPDATES.get(soapId);
        return perDevice == null ? null : perDevice.get(deviceId);
    }
}
