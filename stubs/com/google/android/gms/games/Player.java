// Stand-in for Google Play Games Services (com.google.android.gms.games.Player).
package com.google.android.gms.games;

public interface Player {

    String getDisplayName();

    String getHiResImageUrl();
}
