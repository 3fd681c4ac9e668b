package me.actv8.core.util;

import java.util.Date;

/**
 * A logged Gimbal place event: entering or leaving a named place, and when.
 */
public class GimbalEvent {

    public enum TYPE {
        PLACE_ENTER,
        PLACE_EXIT
    }

    private TYPE type;
    private String name;
    /** The time in milliseconds, so the JSON form keeps it exactly. */
    private long time;

    public GimbalEvent(TYPE type, String name, Date date) {
        this.type = type;
        this.name = name;
        this.time = date == null ? 0 : date.getTime();
    }

    public TYPE getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return new Date(time);
    }
}
