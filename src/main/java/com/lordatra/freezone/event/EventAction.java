package com.lordatra.freezone.event;

import java.util.UUID;

/**
 * Ids of reported events.
 */
public final class EventAction {
    private EventAction() {
    }

    /** A new id for each event. */
    public static String getEventId() {
        return UUID.randomUUID().toString();
    }
}
