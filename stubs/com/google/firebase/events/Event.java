// Stand-in for Firebase's component event.
package com.google.firebase.events;

public class Event<T> {
    private final Class<T> type;

    /**
     * Takes no payload, unlike Firebase's Event, whose constructor also takes one.
     */
    public Event(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
