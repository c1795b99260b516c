package com.obrilio.okey.components;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.model.User;
import com.obrilio.okey.utils.AvatarsBuilder;

/**
 * Full-screen card of one leaderboard player: avatar, name, rank, score, wins, losses and level.
 */
public class UserProfileDialog extends FullScreenDialog {

    /**
     * context must be an Activity. user.rank is the rank the leaderboard row set on click. A width
     * or height of 0 or less falls back to the screen size.
     */
    public UserProfileDialog(Context context, User user, int width, int height) {
        super(context, R.layout.user_profile_dialog, width, height);

        ImageView userImageIV = (ImageView) findViewById(R.id.userImageIV);
        TextView userNameTV = (TextView) findViewById(R.id.userNameTV);
        TextView userRankTV = (TextView) findViewById(R.id.userRankTV);
        TextView userScoreTV = (TextView) findViewById(R.id.userScoreTV);
        TextView userWinTV = (TextView) findViewById(R.id.userWinTV);
        TextView userLoseTV = (TextView) findViewById(R.id.userLoseTV);
        TextView userLevelTV = (TextView) findViewById(R.id.userLevelTV);
        LinearLayout userPercentLL = (LinearLayout) findViewById(R.id.userPercentLL);

        // An index outside the table shows the first avatar, as the leaderboard rows do.
        if (user.avatarIndex >= 0 && user.avatarIndex < AvatarsBuilder.avatarIds.length) {
            userImageIV.setImageResource(AvatarsBuilder.avatarIds[user.avatarIndex]);
        } else {
            userImageIV.setImageResource(AvatarsBuilder.avatarIds[0]);
        }

        // Same name rules as LeaderboardsAdapter.
        String uid = ((OkeyApplication) context.getApplicationContext()).getUid();
        if (uid != null && uid.equals(user.userId)) {
            if (user.name != null && !user.name.equals("")) {
                userNameTV.setText(user.name);
            } else {
                userNameTV.setText(context.getString(R.string.you));
            }
        } else if (user.name != null && !user.name.equals("") && !user.name.equals("Siz") && !user.name.equals("Seviye")) {
            userNameTV.setText(user.name.trim());
        } else if (user.userId != null && user.userId.length() > 6) {
            userNameTV.setText("user" + user.userId.substring(0, 6));
        }

        userRankTV.setText("# " + user.rank);
        userScoreTV.setText(String.valueOf(user.score));
        userWinTV.setText(String.valueOf(user.win));
        userLoseTV.setText(String.valueOf(user.lose));

        Level level = BaseGameActivity.calculateLevel(user.score);
        userLevelTV.setText(BaseGameActivity.setLevel(context, level.level));
        // The bar is the full bar width scaled by level.rate, 4 dp high with 2 dp margins.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) (context.getResources().getDimension(R.dimen.profile_level_bar_width) * level.rate),
                (int) (OkeyApplication.getMetrics(context).density * 4));
        layoutParam.topMargin = (int) (OkeyApplication.getMetrics(context).density * 2);
        layoutParam.leftMargin = (int) (OkeyApplication.getMetrics(context).density * 2);
        layoutParam.rightMargin = (int) (OkeyApplication.getMetrics(context).density * 2);
        userPercentLL.setLayoutParams(layoutParam);

        setCloseButton(R.id.btnClose);
    }
}
