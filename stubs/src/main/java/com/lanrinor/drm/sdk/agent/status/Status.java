// Stand-in for the device-management platform's class of the same name: the state of an update or a
// package delivery on a device's agent; one shared instance per state.
package com.lanrinor.drm.sdk.agent.status;

public final class Status {
    public static final Status WAITING_TO_DELIVER_TO_AGENT = new Status(1, "Waiting to deliver to agent", false, false, false);
    public static final Status ASKING = new Status(2, "Asking", false, false, false);
    public static final Status COMPLETE = new Status(3, "Complete", true, false, false);
    public static final Status FINISHED_OK = new Status(4, "Finished OK", true, false, false);
    public static final Status DENIED = new Status(5, "Denied by agent", true, true, false);
    public static final Status ERROR = new Status(6, "Error", true, false, true);

    private final Integer id;
    private final String displayedName;
    private final boolean finished;
    private final boolean deniedByAgent;
    private final boolean error;

    private Status(int id, String displayedName, boolean finished, boolean deniedByAgent, boolean error) {
        this.id = Integer.valueOf(id);
        this.displayedName = displayedName;
        this.finished = finished;
        this.deniedByAgent = deniedByAgent;
        this.error = error;
    }

    public Integer getId() {
        return id;
    }

    public String getDisplayedName() {
        return displayedName;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean getDeniedByAgent() {
        return deniedByAgent;
    }

    public boolean getError() {
        return error;
    }

    public String toString() {
        return displayedName;
    }
}
