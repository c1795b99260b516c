package com.obrilio.okey.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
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
public class LeaderboardsDialog extends Dialog {

    private Context context;
    private long userRank;
    private ArrayList<User> users;
    private LeaderboardsAdapter.OnUserInfoListener onUserInfoListener;
    private int width, height;

    /**
     * context must be an Activity, and users must not be null. A width or height of 0 or less
     * falls back to the screen size.
     */
    public LeaderboardsDialog(Context context, long userRank, ArrayList<User> users,
                              LeaderboardsAdapter.OnUserInfoListener onUserInfoListener,
                              int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.userRank = userRank;
        this.users = users;
        this.onUserInfoListener = onUserInfoListener;
        this.width = width;
        this.height = height;
        if (this.width <= 0 || this.height <= 0) {
            this.width = ((OkeyApplication) context.getApplicationContext()).getWidth();
            this.height = ((OkeyApplication) context.getApplicationContext()).getHeight();
        }
        init();
        if (getWindow() != null) {
            // Not focusable until shown, so the activity's system UI visibility carries over.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(
                    ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (getWindow() != null) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        WindowManager wm = (WindowManager) ((Activity) context)
                                .getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null) {
                            wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
                        }
                    }
                }
            });
        }
    }

    private void init() {
        // Must come before setContentView(), or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.leaderboards_dialog);
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // The adapter compares rows with id.equals(...), so the id must not be null.
        String uid = ((OkeyApplication) context.getApplicationContext()).getUid();
        if (uid == null) {
            uid = "";
        }

        ListView leaderboardsLV = (ListView) findViewById(R.id.leaderboardsLV);
        leaderboardsLV.setAdapter(new LeaderboardsAdapter(uid, context, userRank, users, onUserInfoListener));
        // Row 20 is the player's own row.
        if (users.size() > 20) {
            leaderboardsLV.setSelection(20);
        }

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
