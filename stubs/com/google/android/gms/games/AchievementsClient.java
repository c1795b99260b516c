// Stand-in for Google Play Games Services (com.google.android.gms.games.AchievementsClient): records
// unlocked, revealed and incremented achievements.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {

    private static final String TAG = "AchievementsClient";

    /**
     * Kept in memory only, so everything is lost when the process ends.
     */
    private static final Set<String> unlocked = new HashSet<>();
    private static final Set<String> revealed = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        unlocked.add(id);
        revealed.add(id);
        Log.d(TAG, "unlock " + id);
    }

    /**
     * Steps grow without a cap and never unlock, unlike the service, which unlocks at the
     * achievement's total.
     */
    public void increment(String id, int numSteps) {
        Integer current = steps.get(id);
        steps.put(id, (current == null ? 0 : current) + numSteps);
        revealed.add(id);
        Log.d(TAG, "increment " + id + " to " + steps.get(id));
    }

    public void reveal(String id) {
        revealed.add(id);
        Log.d(TAG, "reveal " + id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
