// Stand-in for Google Play Games Services (com.google.android.gms.games.EventsClient): adds up event
// counts and lists the events sorted by id.
package com.google.android.gms.games;

import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EventsClient {

    private static final Map<String, Long> counts = new TreeMap<>();

    EventsClient() {
    }

    public void increment(String eventId, int incrementAmount) {
        Long current = counts.get(eventId);
        counts.put(eventId, (current == null ? 0 : current) + incrementAmount);
    }

    // the data is always fresh, so forceReload changes nothing
    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        List<Event> events = new ArrayList<>();
        for (final long value : counts.values()) {
            events.add(new Event() {
                @Override
                public long getValue() {
                    return value;
                }
            });
        }
        return Tasks.forResult(new AnnotatedData<>(new EventBuffer(events)));
    }
}
