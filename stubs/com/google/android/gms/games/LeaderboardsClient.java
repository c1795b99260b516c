// Stand-in for Google Play Games Services (com.google.android.gms.games.LeaderboardsClient): keeps the
// player's best score per leaderboard; being the only player, the player is ranked 1.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    private static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }

    // the stand-in keeps all-time public scores only, whatever time span and collection are asked
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        final Long best = bestScores.get(leaderboardId);
        if (best == null) {
            return Tasks.forResult(new AnnotatedData<LeaderboardScore>(null));
        }
        return Tasks.forResult(new AnnotatedData<LeaderboardScore>(new LeaderboardScore() {
            @Override
            public long getRawScore() {
                return best;
            }

            @Override
            public long getRank() {
                return 1;
            }
        }));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }
}
