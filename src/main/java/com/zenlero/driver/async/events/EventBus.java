/*
 * Publishes an event on greenrobot's default EventBus, where EventSubcriber listens for
 * DriverLocations.
 */
package com.zenlero.driver.async.events;

public class EventBus {

    public static void publish(EventBase eventBase) {
        de.greenrobot.event.EventBus.getDefault()
                                    .post(eventBase);
    }
}
