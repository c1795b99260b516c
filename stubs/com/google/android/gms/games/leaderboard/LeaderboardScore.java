// Stand-in for Google Play Games Services (com.google.android.gms.games.leaderboard.LeaderboardScore).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {

    long getRawScore();

    long getRank();
}
