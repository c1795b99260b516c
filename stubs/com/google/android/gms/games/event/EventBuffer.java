// Stand-in for Google Play Games Services (com.google.android.gms.games.event.EventBuffer).
package com.google.android.gms.games.event;

import java.util.ArrayList;
import java.util.List;

public class EventBuffer {

    private List<Event> events;

    public EventBuffer(List<Event> events) {
        this.events = events;
    }

    public Event get(int position) {
        return events.get(position);
    }

    public void release() {
        events = new ArrayList<>();
    }
}
