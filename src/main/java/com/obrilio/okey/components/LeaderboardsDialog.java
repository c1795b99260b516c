package com.obrilio.okey.components;

import android.content.Context;
import android.widget.ListView;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.adapter.LeaderboardsAdapter;
import com.obrilio.okey.model.User;

import java.util.ArrayList;

/**
 * Full-screen leaderboard list: the top ten, then the ten above the player, the player (row 20)
 * and the ten below. Tapping a row goes to onUserInfoListener.
 */
public class LeaderboardsDialog extends FullScreenDialog {

    /**
     * context must be an Activity, and users must not be null. A width or height of 0 or less
     * falls back to the screen size.
     */
    public LeaderboardsDialog(Context context, long userRank, ArrayList<User> users,
                              LeaderboardsAdapter.OnUserInfoListener onUserInfoListener,
                              int width, int height) {
        super(context, R.layout.leaderboards_dialog, width, height);

        String uid = ((OkeyApplication) context.getApplicationContext()).getUid();

        ListView leaderboardsLV = (ListView) findViewById(R.id.leaderboardsLV);
        leaderboardsLV.setAdapter(new LeaderboardsAdapter(uid, context, userRank, users, onUserInfoListener));
        // Row 20 is the player's own row.
        if (users.size() > 20) {
            leaderboardsLV.setSelection(20);
        }

        setCloseButton(R.id.btnClose);
    }
}
