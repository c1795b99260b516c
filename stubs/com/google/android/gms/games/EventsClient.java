// Stand-in for Google Play Games Services (com.google.android.gms.games.EventsClient): adds up event
// counts and lists every event the game defines, in their order, with 0 for one never incremented.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.obrilio.okey.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsClient {

    private static final Map<String, Long> counts = new HashMap<>();

    // the events set up for the game on the Play Games server
    private final String[] eventIds;

    EventsClient(Activity activity) {
        eventIds = new String[]{activity.getString(R.string.won_event), activity.getString(R.string.lost_event)};
    }

    public void increment(String eventId, int incrementAmount) {
        Long current = counts.get(eventId);
        counts.put(eventId, (current == null ? 0 : current) + incrementAmount);
    }

    // the data is always fresh, so forceReload changes nothing
    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        List<Event> events = new ArrayList<>();
        for (String eventId : eventIds) {
            Long count = counts.get(eventId);
            final long value = count == null ? 0 : count;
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
