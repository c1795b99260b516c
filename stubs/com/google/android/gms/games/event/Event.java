// Stand-in for Google Play Games Services (com.google.android.gms.games.event.Event).
package com.google.android.gms.games.event;

public interface Event {

    long getValue();
}
