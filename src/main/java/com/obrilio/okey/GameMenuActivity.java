/*
 * Drives the game's main menu screen: it binds the menu views, fills in the player's score, win
 * and loss counts, rank and level bar, and routes each tap to the game, the leaderboards, the
 * achievements, settings, rules, the avatar editor or a rewarded video. The same views serve two
 * profile modes. When the stored login flag is set, figures come from the Google Play Games
 * clients and the header is locked. Otherwise a local name and avatar can be edited, and
 * leaderboards come from a Retrofit rank service whose result is cached in shared preferences.
 * setProfileInfos is the common refresh point, called from onCreate, after logout, after a game
 * returns and after an ad closes. The AppLovin MAX rewarded ad is created in onCreate, loaded 3 s
 * later, reloaded each time it is hidden, and credits 5 points when it rewards.
 */
package com.obrilio.okey;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obrilio.okey.adapter.LeaderboardsAdapter;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.components.AvatarSelectDialog;
import com.obrilio.okey.components.LeaderboardsDialog;
import com.obrilio.okey.components.OkeyAlertDialog;
import com.obrilio.okey.components.RateMePopup;
import com.obrilio.okey.components.RulesDialog;
import com.obrilio.okey.components.SettingsDialog;
import com.obrilio.okey.components.UserProfileDialog;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.model.Scores;
import com.obrilio.okey.model.User;
import com.obrilio.okey.retrofit.responses.GetUsersRankListResponse;
import com.obrilio.okey.retrofit.services.RankService;
import com.obrilio.okey.utils.AvatarsBuilder;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.obrilio.okey.utils.Utils;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.CustomTarget;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Menu of game
 */

public class GameMenuActivity extends BaseGameActivity implements View.OnClickListener, MaxRewardedAdListener {

    /**
     * Tag for the Log calls made in the sign-in callbacks.
     */
    public static final String TAG = "GameMenuActivity";

    private ImageView googleSignButton;

    /**
     * Each menu action has both a Button and a surrounding LinearLayout, and both lead to the same
     * branch of onClick, so tapping the label or the row does the same thing. Both are disabled
     * together during the 2-second debounce.
     */
    private Button playButton, leaderboardsButton, achievementsButton;
    private LinearLayout playLL, leaderboardsLL, achievementsLL;
    private FrameLayout menuStatsRootFL;
    private LinearLayout menuButtonRootLL;

    private TextView scoreTV, wonCountTV, loseCountTV;
    private TextView levelTV,percentTV;
    private TextView profileNameTV;
    private TextView rankingTV;
    private ImageView profileImg;

    private TextView questsCountTV;
    private RelativeLayout questButtonRL;


    private LinearLayout percentRootLL;
    private LinearLayout percentLL;

    private ImageView editNameImg;

    private ImageView questsButton, settingsButton,rulesButton,okeyDownloadButton;

    private FrameLayout showRewardVideoButton;
    private TextView rewardVideoBadge;

    /**
     * Cached copies of the figures shown in the stats bar. They are refreshed from the
     * application's Scores object or from Play Games, and are passed as extras when a game is
     * started.
     */
    private long score;
    private long win;
    private long lose;

    /**
     * Level progress in percent (0 to 100), as opposed to the 0 to 1 rate that setLevelPercent
     * receives.
     */
    private float percent;

    /**
     * Created lazily by showProgress and reused for every later progress display.
     */
    private ProgressDialog progressDialog;
    /**
     * When true, onDisconnected starts one more sign-in attempt. The flag is cleared before that
     * retry, so one setting yields at most one retry.
     */
    private boolean canAutoSignIn = false;

    /**
     * Set when sign-in was started by a user tap. Both onConnected and onDisconnected clear it.
     */
    private boolean mSignInClicked = false;
    /**
     * Request code for the POST_NOTIFICATIONS permission request; onRequestPermissionsResult
     * matches it in its switch.
     */
    final int notificationRequestCode = 112;

    private boolean isAdmobRewardedVideoStarted = false;

    /**
     * Points granted in onUserRewarded and held until onAdHidden, which shows them in a toast and
     * resets the value to 0. A value of 0 means no toast is shown.
     */
    int pendingRewardPoints = 0;


    /**
     * Interface Methods
     */
    /////////////////////////////////////////////////////////////

    /**
     * when user signed in successfully
     *
     * @param googleSignInAccount
     */
    @Override
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): Connection successful");
        // The current-player lookup is asynchronous. The rest of this method, from the flag resets
        // on, runs before the name and image arrive, and the listener fills those in later.
        if (playersClient != null) {
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NonNull Task<Player> task) {
                    if (task.isSuccessful()) {
                        String profileName = "";

                        if (task.getResult() != null) {
                            try {
                                // name
                                profileName = task.getResult().getDisplayName();
                                // A null or empty display name is ignored, which leaves whatever
                                // setProfileInfos had shown.
                                if (profileName != null && !profileName.equals("")) {
                                    ProfileInfoSharedPreferences.setProfileName(GameMenuActivity.this, profileName);
                                    profileNameTV.setText(profileName);
                                    profileNameTV.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This step has its own try block, so a failure in the name step does
                            // not skip it; the image URL is stored for later refreshes and loaded
                            // with Picasso.
                            try {
                                // img url
                                String profileImgUrl = task.getResult().getHiResImageUrl();
                                if (!profileImgUrl.equals("")) {
                                    ProfileInfoSharedPreferences.setProfileImageUrl(GameMenuActivity.this, profileImgUrl);
                                    Picasso.get().load(profileImgUrl).into(profileImg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
        }


        // Both flags are reset so that a later disconnection does not trigger an automatic retry.
        mSignInClicked = false;
        canAutoSignIn = false;

        // set google sign in state to logged in
        ProfileInfoSharedPreferences.setIsLogin(this, true);

        // hide quests button and show rank text view
        questsButton.setVisibility(View.GONE);
        // In signed-in mode the quest entry is hidden and the Play Games rank is shown in its
        // place.
        questButtonRL.setVisibility(View.GONE);
        rankingTV.setVisibility(View.VISIBLE);

        // hide edit icon
        profileImg.setVisibility(View.VISIBLE);
        editNameImg.setVisibility(View.GONE);
        // Removing the listener stops the avatar dialog from opening, because a signed-in profile
        // takes its picture from the account.
        profileImg.setOnClickListener(null);

        // change sign button color
        googleSignButton.setImageResource(R.drawable.google_sign_button_passive);

        // set click listener to null for sign button
        googleSignButton.setOnClickListener(null);

        // load google api
        getScoreFromGamePlayServices();
        // The two loads are independent and asynchronous. Each updates its own part of the stats
        // bar when, and only if, its request succeeds.
        getEventsFromGamePlayServices();
    }


    @Override
    public void onDisconnected() {

        // set profile info when google account signs out
        logout();
        Log.d(TAG, "onDisconnected(): attempting to resolve");
        mSignInClicked = false;
        // logout has already switched the screen to the local profile. The flag is cleared before
        // the retry, so a retry that fails and comes back through here does not loop.
        if (canAutoSignIn) {
            canAutoSignIn = false;
            startSignIn();

        }
    }

    /**
     * Runs when a row in the leaderboards dialog is tapped. It opens that user's profile dialog,
     * sized to the root frame with the longer side passed as the width.
     */
    private LeaderboardsAdapter.OnUserInfoListener onUserInfoListener = new LeaderboardsAdapter.OnUserInfoListener() {
        @Override
        public void getUserInfo(User user) {
            try {
                int rootWidth = rootFL.getWidth();
                int rootHeight = rootFL.getHeight();
                // Swaps the two sizes so the width is always the larger dimension; for example, a
                // 1080 x 2340 root is passed as 2340 x 1080. Every dialog opened in this class is
                // given its size through the same swap.
                if (rootWidth < rootHeight) {
                    rootHeight = rootFL.getWidth();
                    rootWidth = rootFL.getHeight();
                }
                new UserProfileDialog(GameMenuActivity.this, user, rootWidth, rootHeight).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /////////////////////////////////////////////////////////////

    /**
     * Methods
     */
    /**
     * check user in local user list
     */
    private void checkIsUserInLeaderboardData() {
        // Scans the cached leaderboard list for an entry whose userId matches the application's
        // uid. Entries with a null userId are skipped, and the loop does not stop at the first
        // match, so duplicates do no harm.
        ArrayList<User> tempUserList = ProfileInfoSharedPreferences.getLeaderboardsData(this);
        boolean isUserInList = false;

        for (int i = 0; i < tempUserList.size(); i++) {
            if (tempUserList.get(i).userId != null && tempUserList.get(i).userId.equals(((OkeyApplication) getApplication()).getUid())) {
                isUserInList = true;
            }
        }

        // If the player is missing, a row is built from the application's Scores and the locally
        // stored rank and name, appended to the list and written back. The leaderboard dialog then
        // always contains the player.
        if (!isUserInList) {
            User user = new User();

            Scores scores = ((OkeyApplication) getApplication()).getScores();

            user.userId = ((OkeyApplication) getApplication()).getUid();
            user.score = scores.score;
            user.win = scores.win;
            user.lose = scores.lose;
            user.rank = ProfileInfoSharedPreferences.getProfileLocalRank(this);
            user.name = ProfileInfoSharedPreferences.getProfileLocalName(this);
            // The avatar index is set only for local profiles; a signed-in player's row keeps the
            // User default.
            if (!ProfileInfoSharedPreferences.isLogin(this)) {
                user.avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(this);
            }

            tempUserList.add(user);
            ProfileInfoSharedPreferences.setLeaderboardsData(this, tempUserList);
        }
    }


    /**
     * Get win and lose events from Google Play Services
     */
    private void getEventsFromGamePlayServices() {
        // Requests the events with a forced reload. Only the success listener is attached, so a
        // failed request leaves the stats bar and the application scores unchanged.
        try {
            if (isGoogleConnected() && eventsClient != null) {

                // get events info
                eventsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<EventBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<EventBuffer> eventBufferAnnotatedData) {
                        try {
                            EventBuffer eb = eventBufferAnnotatedData.get();

                            // Starts from the cached application scores, so a missing or failing
                            // event entry keeps its previous value instead of dropping to zero.
                            Scores scores = ((OkeyApplication) getApplication()).getScores();
                            long win = scores.win;
                            long lose = scores.lose;

                            // The connection is checked again because the player may have signed
                            // out while the request was pending. In that case the cached counts
                            // are written back unchanged.
                            if(isGoogleConnected()) {
                                try {
                                    // The first event in the buffer is read as the win count and
                                    // the second as the loss count. Each read is guarded on its
                                    // own, so a buffer with one entry still updates the wins.
                                    win = eb.get(0).getValue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    lose = eb.get(1).getValue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            scores.win = win;
                            scores.lose = lose;
                            // The total is derived rather than loaded; for example, 12 wins and 8
                            // losses give 20 games played.
                            scores.totalPlayedCount = win + lose;

                            ((OkeyApplication)getApplication()).setScores(scores);

                            // update won count
                            wonCountTV.setText(win + "");
                            GameMenuActivity.this.win = win;
                            setPlayerWinCount(win);

                            // update lost count
                            loseCountTV.setText(lose + "");
                            GameMenuActivity.this.lose = lose;


                            // check achievements
                            revealBonusAchievements();

                            if(eb!=null){
                                // The event values have already been copied into primitive longs,
                                // so the buffer can be released at this point.
                                eb.release();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Get score from Google Play Services
     */
    private void getScoreFromGamePlayServices() {
        // Loads the player's all-time public score from the leaderboard whose id is in
        // R.string.score_leaderboard. As with the events, only a successful result changes
        // anything.
        try {

            if (isGoogleConnected()  && leaderboardsClient != null) {

                // get score info
                leaderboardsClient.loadCurrentPlayerLeaderboardScore(getResources().getString(R.string.score_leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        try {

                            Scores scores = ((OkeyApplication) getApplication()).getScores();

                            // Fallbacks: if the result or its score entry is null or fails, the
                            // cached score and the stored Play Games rank are redisplayed.
                            long score = scores.score;

                            long rank = ProfileInfoSharedPreferences.getProfileRank(GameMenuActivity.this);
                            if(isGoogleConnected() && leaderboardScoreAnnotatedData != null){
                                try {
                                    if(leaderboardScoreAnnotatedData.get() != null){
                                        score = leaderboardScoreAnnotatedData.get().getRawScore();
                                        rank = leaderboardScoreAnnotatedData.get().getRank();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // update rank info
                            rankingTV.setText(rank + "");
                            GameMenuActivity.this.rank = rank;
                            // The rank is persisted so that setProfileInfos can show it on later
                            // refreshes without a network call.
                            ProfileInfoSharedPreferences.setProfileRank(GameMenuActivity.this, GameMenuActivity.this.rank);


                            // update score info
                            scores.score = score;
                            ((OkeyApplication)getApplication()).setScores(scores);
                            scoreTV.setText(score + "");
                            GameMenuActivity.this.score = score;

                            // calculate level info
                            Level tempLevel = BaseGameActivity.calculateLevel(score);
                            currentLevel = tempLevel;
                            levelTV.setText(BaseGameActivity.setLevel(GameMenuActivity.this, currentLevel.level));
                            setLevelPercent(tempLevel.rate);
                            // This must come after setLevelPercent, because that call is what
                            // writes this.percent.
                            ProfileInfoSharedPreferences.setProfileLevelPercent(GameMenuActivity.this, GameMenuActivity.this.percent);
                            ProfileInfoSharedPreferences.setProfileLevel(GameMenuActivity.this, currentLevel.level);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * set level percent for seek bar
     *
     * @param percent value
     */
    private void setLevelPercent(float percent) {
        // set percent
        this.percent = percent * 100;


        // The track's width is fixed in the layout, so it holds before the first layout pass too.
        int maxWidth = percentRootLL.getLayoutParams().width;

        // The bar width is the fixed track width scaled by the rate. For example, a rate of 0.25
        // on a 200 px track gives a 50 px bar, and this.percent becomes 25.
        int width = (int) (percent * maxWidth);

        // The 6dp height is converted to pixels with the display density; at density 3 it becomes
        // 18 px.
        LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(
                width,
                (int) (6 * OkeyApplication.getMetrics(this).density));

        // The 2dp margins keep the bar inset from the track on three sides; at density 3 each is 6
        // px.
        percentParams.topMargin = (int) (2 * OkeyApplication.getMetrics(this).density);
        percentParams.leftMargin = (int) (2 * OkeyApplication.getMetrics(this).density);
        percentParams.rightMargin = (int) (2 * OkeyApplication.getMetrics(this).density);
        percentLL.setLayoutParams(percentParams);

        // set level text to view
        setLevelToTextView();

        // Runs on every refresh of the level bar, including each call to setProfileInfos and each
        // Play Games score load.
        revealLevelAchievements();

    }

    /**
     * Levels below 5 show whole percents, levels 5 to 7 one decimal and level 8 and up two
     * decimals, so 12.345 shows as %12, %12.3 or %12.35. The percent sign goes before the number,
     * and String.format uses the default locale's decimal separator.
     */
    private void setLevelToTextView(){
        String format = "%.0f";
        if(currentLevel.level<5){
            format = "%.0f";
        }else if(currentLevel.level<8){
            format = "%.1f";
        }else {
            format = "%.2f";
        }
        percentTV.setText("%" + String.format(format,this.percent));
    }

    /**
     * set view objects & variables
     */
    private void setViews() {
        // set text views
        googleSignButton = (ImageView) findViewById(R.id.signinBtn);
        // Every interactive view registers this activity as its listener, and onClick tells them
        // apart by identity.
        googleSignButton.setOnClickListener(this);


        playButton = (Button) findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        leaderboardsButton = (Button) findViewById(R.id.leaderBoardsButton);
        leaderboardsButton.setOnClickListener(this);

        achievementsButton = (Button) findViewById(R.id.achievementsButton);
        achievementsButton.setOnClickListener(this);

        playLL = (LinearLayout) findViewById(R.id.playLL);
        playLL.setOnClickListener(this);
        leaderboardsLL = (LinearLayout) findViewById(R.id.leaderBoardsLL);
        leaderboardsLL.setOnClickListener(this);
        achievementsLL = (LinearLayout) findViewById(R.id.achievementsLL);
        achievementsLL.setOnClickListener(this);

        // The root frame's size is read each time a dialog opens or a game starts, so its width
        // and height must be known by then.
        rootFL = (FrameLayout) findViewById(R.id.rootFL);

        menuButtonRootLL = (LinearLayout)findViewById(R.id.menuButtonRootLL);

        menuStatsRootFL = (FrameLayout) findViewById(R.id.menuStatsRootFL);

        scoreTV = (TextView) findViewById(R.id.scoreTV);
        wonCountTV = (TextView) findViewById(R.id.wonCountTV);
        loseCountTV = (TextView) findViewById(R.id.lostCountTV);

        levelTV = (TextView) findViewById(R.id.levelTV);

        percentRootLL = (LinearLayout) findViewById(R.id.percentRootLL);
        percentLL = (LinearLayout) findViewById(R.id.percentLL);

        percentTV = (TextView) findViewById(R.id.percentTV);

        profileNameTV = (TextView) findViewById(R.id.profileNameTV);
        profileImg = (ImageView) findViewById(R.id.profileImg);
        profileImg.setOnClickListener(this);

        rankingTV = (TextView) findViewById(R.id.rankingTV);

        questsButton = (ImageView) findViewById(R.id.questsButton);
        questsButton.setOnClickListener(this);

        settingsButton = (ImageView) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        rulesButton = (ImageView)findViewById(R.id.rulesButton);
        rulesButton.setOnClickListener(this);

        okeyDownloadButton = (ImageView) findViewById(R.id.yuzbirDownloadButton);
        okeyDownloadButton.setOnClickListener(this);
        // The download button is shown only when the stored flag equals 1; any other value hides
        // it.
        if(ProfileInfoSharedPreferences.getShowOkeyDownloadButton(this)==1){
            okeyDownloadButton.setVisibility(View.VISIBLE);
        }else {
            okeyDownloadButton.setVisibility(View.GONE);
        }


        questsCountTV = (TextView) findViewById(R.id.questsCountTV);
        questsCountTV.setVisibility(View.INVISIBLE);

        questButtonRL = (RelativeLayout) findViewById(R.id.questButtonRL);
        // set avatar img icon and on click listener
        editNameImg = (ImageView) findViewById(R.id.editNameImg);
        editNameImg.setOnClickListener(this);



        showRewardVideoButton = (FrameLayout) findViewById(R.id.showRewardVideoButton);
        showRewardVideoButton.setOnClickListener(this);

        rewardVideoBadge = (TextView) findViewById(R.id.rewardVideoBadge);
        // The badge stays hidden until onAdLoaded makes it visible and starts its pulse animation.
        rewardVideoBadge.setVisibility(View.INVISIBLE);


        // The stored flag controls the reward button: 0 hides it with INVISIBLE, which keeps its
        // space in the layout, and any other value shows it.
        if (ProfileInfoSharedPreferences.getShowRewardedVideoButton(this)==0) {
            showRewardVideoButton.setVisibility(View.INVISIBLE);
        } else {
            showRewardVideoButton.setVisibility(View.VISIBLE);
        }


        try{
            int marginLeft = (int) (10 * OkeyApplication.getMetrics(this).density); // 10dp

            // wider margins on wide screens
            if(((float)((OkeyApplication)getApplication()).getWidth() / ((OkeyApplication)getApplication()).getHeight() > 1.9f)){
                marginLeft = (int) (30 * OkeyApplication.getMetrics(this).density);
            }
            LinearLayout.LayoutParams menuButtonRootLlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            menuButtonRootLlParams.leftMargin = marginLeft;
            menuButtonRootLlParams.rightMargin = marginLeft;
            menuButtonRootLL.setLayoutParams(menuButtonRootLlParams);


            // The stats-bar margins come from dimension resources, with a separate resource for
            // wide screens chosen by the same 1.9 test.
            int padding = (int) getResources().getDimension(R.dimen.menu_stats_bar_margin);

            if(((float)((OkeyApplication)getApplication()).getWidth() / ((OkeyApplication)getApplication()).getHeight() > 1.9f)){
                padding = (int) getResources().getDimension(R.dimen.menu_stats_bar_margin_for_width_screen);
            }

            LinearLayout.LayoutParams menuStatsRootFlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            menuStatsRootFlParams.leftMargin = padding;
            menuStatsRootFlParams.rightMargin = padding;


            menuStatsRootFL.setLayoutParams(menuStatsRootFlParams);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * logout from game
     */
    private void logout() {
        // disconnect google client
        disconnectGoogleClient();

        // clear user data
        ProfileInfoSharedPreferences.clearAllUserData(this);


        // The login flag is read again after the user data is cleared. The FireBase store is
        // initialized only in the local state, before the header is redrawn.
        if (!ProfileInfoSharedPreferences.isLogin(this)) {
            // initialize FireBaseStore
            initializeFireBaseStore();
        }

        // Redraws the header so that it switches to the layout of the current login state.
        setProfileInfos();
    }


    /**
     * methods for show images & texts
     */

    /**
     * show popup for selecting avatar and typing username
     */
    private void showAvatarDialog() {
        // calculate level info
        Level tempLevel = BaseGameActivity.calculateLevel(score);

        try {
            int rootWidth = rootFL.getWidth();
            int rootHeight = rootFL.getHeight();
            if (rootWidth < rootHeight) {
                rootHeight = rootFL.getWidth();
                rootWidth = rootFL.getHeight();
            }
            // The dialog gets the level computed from the cached score. On confirm, the header is
            // first refreshed from preferences, and then the name, avatar index and update time
            // are written under the user's database node.
            new AvatarSelectDialog(this, tempLevel, new AvatarSelectDialog.OnPositiveButtonListener() {
                @Override
                public void click() {

                    setProfileInfos();

                    // Without a uid there is no database node to write to, so only the local
                    // refresh takes place.
                    if (((OkeyApplication) getApplication()).getUid() == null) {
                        return;
                    }

                    // Each database write has its own try block, so one failing write does not
                    // stop the others.
                    try {
                        userDatabase.child(((OkeyApplication) getApplication()).getUid()).child("name").setValue(ProfileInfoSharedPreferences.getProfileLocalName(GameMenuActivity.this));
                    } catch (Exception e) {
                    }


                    try {
                        // set user avatar index
                        userDatabase.child(((OkeyApplication) getApplication()).getUid()).child("avatarIndex").setValue(ProfileInfoSharedPreferences.getAvatarIndex(GameMenuActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // set last update time
                    try {
                        userDatabase.child(((OkeyApplication) getApplication()).getUid()).child("lastUpdateTime").setValue(System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            },rootWidth, rootHeight).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == googleSignButton) {
            // start the asynchronous sign in process.
            if (Utils.checkConnection(this, true)) {
                // Marks the sign-in as started by the user before launching it. The tap does
                // nothing when the connectivity check fails.
                mSignInClicked = true;
                startSignIn();
            }
        } else if (view == playButton || view == playLL) {
            // Debounce: both play listeners are removed and restored after 2000 ms, so repeated
            // taps within 2 seconds start only one game.
            playButton.setOnClickListener(null);
            playLL.setOnClickListener(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playButton.setOnClickListener(GameMenuActivity.this);
                    playLL.setOnClickListener(GameMenuActivity.this);
                }
            }, 2000);

            int rootWidth = rootFL.getWidth();
            int rootHeight = rootFL.getHeight();
            if (rootWidth < rootHeight) {
                rootHeight = rootFL.getWidth();
                rootWidth = rootFL.getHeight();
            }

            // The game receives the current level, score, win and loss counts, and the root size
            // with the longer side as width. Request code 9005 brings control back to
            // onActivityResult, which refreshes the stats.
            Intent intent = new Intent(this, OkeyActivity.class);
            intent.putExtra("level", currentLevel);
            intent.putExtra("score", score);
            intent.putExtra("win", win);
            intent.putExtra("lose", lose);
            intent.putExtra("width", rootWidth);
            intent.putExtra("height", rootHeight);
            // play request
            startActivityForResultSafely(this, intent, 9005);
        } else if (view == leaderboardsButton || view == leaderboardsLL) {

            leaderboardsButton.setOnClickListener(null);
            leaderboardsLL.setOnClickListener(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    leaderboardsButton.setOnClickListener(GameMenuActivity.this);
                    leaderboardsLL.setOnClickListener(GameMenuActivity.this);
                }
            }, 2000);

            // A signed-in player gets the Play Games leaderboards screen with request code 9002.
            // Otherwise the custom rank list from the rank service is used.
            if (isGoogleConnected() && this.leaderboardsClient != null) {
                this.leaderboardsClient.getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                try {
                                    // leaderboard request
                                    startActivityForResultSafely(GameMenuActivity.this, intent, 9002);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                // The rank request is keyed by uid, so without one only an error toast is shown.
                if (getApplication() == null || ((OkeyApplication) getApplication()).getUid() == null) {
                    showToast(this, "Hata Olu\u015ftu", Toast.LENGTH_LONG);
                    return;
                }

                boolean needReset = true;
                long nowTime = System.currentTimeMillis();
                // The cached list is used while the stored next-update time is still in the future
                // and the list is non-empty. Otherwise the next-update time is moved one hour
                // ahead (3600000 ms) before fetching; for example, a current time of 1000000
                // stores 3601000.
                if (ProfileInfoSharedPreferences.getRankUpdateHour(this) >= nowTime && ProfileInfoSharedPreferences.getLeaderboardsData(this) != null && ProfileInfoSharedPreferences.getLeaderboardsData(this).size() != 0) {
                    needReset = false;
                } else {
                    // set next rank data update time to 1 hour later
                    long resetHour = 3600000;
                    long newUpdateTime = nowTime + resetHour;
                    ProfileInfoSharedPreferences.setRankUpdateHour(this,newUpdateTime);
                }


                if (needReset) {
                    // reset leaderboards data
                    Call<GetUsersRankListResponse> call = retrofit.create(RankService.class).getUsersRankList(((OkeyApplication) getApplication()).getUid());
                    // showDialog
                    showProgress("S\u0131ralamalar Y\u00fckleniyor", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissProgress();
                            call.cancel();
                        }
                    });

                    call.enqueue(new Callback<GetUsersRankListResponse>() {
                        @Override
                        public void onResponse(Call<GetUsersRankListResponse> call, Response<GetUsersRankListResponse> response) {
                            try {
                                dismissProgress();
                                if (response != null && response.body() != null) {
                                    GetUsersRankListResponse data = response.body();

                                    // A positive index is taken as the player's local rank,
                                    // stored, and shown through setProfileInfos. Zero or a
                                    // negative index leaves the stored rank unchanged.
                                    int index = data.index;
                                    if (index > 0) {
                                        // set rank
                                        Log.d("Rank", "rank calculated");
                                        GameMenuActivity.this.rank = index;
                                        ProfileInfoSharedPreferences.setProfileLocalRank(GameMenuActivity.this, GameMenuActivity.this.rank);
                                        setProfileInfos();
                                    }

                                    ArrayList<User> tempList = data.userList;

                                    // add local user to list
                                    tempList = withLocalUser(tempList);

                                    // Only a non-empty list replaces the cache. Every outcome,
                                    // including a null body, an exception and a network failure,
                                    // still opens the dialog from whatever is cached.
                                    if (tempList != null && tempList.size() > 0) {
                                        // show leaderboards dialog
                                        ProfileInfoSharedPreferences.setLeaderboardsData(GameMenuActivity.this, tempList);
                                        showLeaderboardsDialog();
                                    } else {
                                        showLeaderboardsDialog();
                                    }
                                } else {
                                    showLeaderboardsDialog();
                                }



                            } catch (Exception e) {
                                showLeaderboardsDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<GetUsersRankListResponse> call, Throwable t) {
                            Log.d("Rank", "leaderboards failed");
                            if (t != null && t.getMessage() != null) {
                                Log.d("Rank", t.getMessage());
                            }
                            dismissProgress();
                            showLeaderboardsDialog();
                        }
                    });
                } else {
                    showLeaderboardsDialog();
                }
            }
        } else if (view == achievementsButton || view == achievementsLL) {

            achievementsButton.setOnClickListener(null);
            achievementsLL.setOnClickListener(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    achievementsButton.setOnClickListener(GameMenuActivity.this);
                    achievementsLL.setOnClickListener(GameMenuActivity.this);
                }
            }, 2000);

            // Without a Play Games connection, tapping achievements starts sign-in instead of
            // opening the achievements screen.
            if (isGoogleConnected() && this.achievementsClient != null) {
                this.achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            // achievement request
                            startActivityForResultSafely(GameMenuActivity.this, intent, 9003);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                mSignInClicked = true;
                // start the asynchronous sign in process.
                startSignIn();
            }

        } else if (view == settingsButton) {

            try {
                int rootWidth = rootFL.getWidth();
                int rootHeight = rootFL.getHeight();
                if (rootWidth < rootHeight) {
                    rootHeight = rootFL.getWidth();
                    rootWidth = rootFL.getHeight();
                }
                // The settings dialog's sign-out callback runs the same logout used after a
                // disconnection.
                SettingsDialog settingsDialog = new SettingsDialog(this, new SettingsDialog.OnGoogleSignOutButtonListener() {
                    @Override
                    public void signOut() {
                        logout();
                    }
                },rootWidth, rootHeight);

                settingsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(view == okeyDownloadButton){
            int rootWidth = rootFL.getWidth();
            int rootHeight = rootFL.getHeight();
            if (rootWidth < rootHeight) {
                rootHeight = rootFL.getWidth();
                rootWidth = rootFL.getHeight();
            }
            // Confirming opens the store listing through startActivitySafely; the negative
            // callback does nothing.
            Dialog okeyDownloadDialog = new OkeyAlertDialog(this, getString(R.string.warning), getString(R.string.okeyPageMessage), new OkeyAlertDialog.OnPositiveButtonListener() {
                @Override
                public void click() {
                    try {
                        Intent safeDKMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrilio.okey"));
                        startActivitySafely(GameMenuActivity.this, safeDKMarketIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, getString(R.string.yes), new OkeyAlertDialog.OnNegativeButtonListener() {
                @Override
                public void click() {

                }
            }, getString(R.string.no),rootWidth, rootHeight);

            try {
                okeyDownloadDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view == rulesButton) {

            try {
                int rootWidth = rootFL.getWidth();
                int rootHeight = rootFL.getHeight();
                if (rootWidth < rootHeight) {
                    rootHeight = rootFL.getWidth();
                    rootWidth = rootFL.getHeight();
                }
                RulesDialog rulesDialog = new RulesDialog(this,rootWidth, rootHeight);
                rulesDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view == questsButton) {

            // quests are not available
            showToast(this, "Bu \u00f6zellik ge\u00e7ici olarak kullan\u0131lamaz.", 2);

        } else if (view == editNameImg) {

            // show type name popup
            showAvatarDialog();

        } else if (view == profileImg) {

            // show avatar selector dialog
            showAvatarDialog();

        } else if (view == showRewardVideoButton) {

            // Readiness is checked before the offer dialog, so the player is not asked to watch an
            // ad that cannot play.
            if(rewardedAd == null || !rewardedAd.isReady()){
                showToast(this, getString(R.string.video_ad_load_error), 2);
                return;
            }

            int rootWidth = rootFL.getWidth();
            int rootHeight = rootFL.getHeight();
            if (rootWidth < rootHeight) {
                rootHeight = rootFL.getWidth();
                rootWidth = rootFL.getHeight();
            }
            // Confirming calls showMaxRewardedVideo, which checks readiness again. The points
            // arrive later through onUserRewarded, and the toast appears in onAdHidden.
            Dialog rewardVideoOfferDialog = new OkeyAlertDialog(this, "Ekstra Puan Kazan", "\u00d6d\u00fcll\u00fc video seyret, 5 ekstra puan kazan!", new OkeyAlertDialog.OnPositiveButtonListener() {
                @Override
                public void click() {
                    showMaxRewardedVideo();
                }

            }, "Video Seyret", new OkeyAlertDialog.OnNegativeButtonListener() {
                @Override
                public void click() {

                }
            }, "Kapat",rootWidth, rootHeight);

            try {
                rewardVideoOfferDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


        /**
     * Set profile info like rank, log, score
     */
    public void setProfileInfos() {
        // check login user
        if (ProfileInfoSharedPreferences.isLogin(this)) /* google log in */{
            // Signed-in layout: the sign button is inactive, the quests are hidden, avatar editing
            // is off, and the image and name come from the stored Play Games values.
            googleSignButton.setImageResource(R.drawable.google_sign_button_passive);
            googleSignButton.setOnClickListener(null);

            questsButton.setVisibility(View.GONE);
            questButtonRL.setVisibility(View.GONE);
            // hide name edit icon and its click listener
            editNameImg.setVisibility(View.GONE);
            profileImg.setOnClickListener(null);

            // set profile image url
            try {
                String profileImageUrl = ProfileInfoSharedPreferences.getProfileImageUrl(this);
                // An empty stored URL keeps whatever image is already in the view.
                if (profileImageUrl != null && !profileImageUrl.equals("")) {
                    Picasso.get().load(profileImageUrl).into(profileImg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // set profile name
                String profileName = ProfileInfoSharedPreferences.getProfileName(this);
                if (profileName != null && !profileName.equals("")) {
                    profileNameTV.setText(profileName);
                    profileNameTV.setVisibility(View.VISIBLE);
                } else {
                    // hide profile name if it is empty
                    profileNameTV.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // get scores

            Scores scores = null;
            // If the application cannot supply scores, the previous win, lose and score fields
            // stay in place and the level is computed from them.
            try {
                scores = ((OkeyApplication)getApplication()).getScores();
            }catch (Exception e) {
                e.printStackTrace();
            }

            if (scores != null) {
                long wonCount = scores.win;
                wonCountTV.setText(wonCount + "");
                win = wonCount;

                long lostCount = scores.lose;
                loseCountTV.setText(lostCount + "");
                lose = lostCount;

                long scr = scores.score;
                scoreTV.setText(scr + "");
                score = scr;
            }


            // rank
            long rank = ProfileInfoSharedPreferences.getProfileRank(this);
            // Shows the Play Games rank that getScoreFromGamePlayServices stored.
            rankingTV.setText(String.valueOf(rank));

            // calculate level info
            Level tempLevel = BaseGameActivity.calculateLevel(score);
            currentLevel = tempLevel;
            levelTV.setText(BaseGameActivity.setLevel(this, currentLevel.level));
            setLevelPercent(tempLevel.rate);
            // The computed level and percent are persisted, then read back and shown again, so the
            // level text and the percent label reflect what is stored in preferences.
            ProfileInfoSharedPreferences.setProfileLevelPercent(this, percent);
            ProfileInfoSharedPreferences.setProfileLevel(this, currentLevel.level);

            // update level percent and level
            currentLevel.level = ProfileInfoSharedPreferences.getProfileLevel(this);
            levelTV.setText(BaseGameActivity.setLevel(this, currentLevel.level));
            percent = ProfileInfoSharedPreferences.getProfileLevelPercent(this);
            setLevelToTextView();


        } else /* normal log in */ {
            // Local layout: sign-in is available, the name can be edited and the avatar is
            // clickable.
            googleSignButton.setImageResource(R.drawable.google_sign_button_selector);
            // set click listener to sign in button
            googleSignButton.setOnClickListener(this);

            // show name edit icon
            editNameImg.setVisibility(View.VISIBLE);

            questsButton.setVisibility(View.GONE);
            questButtonRL.setVisibility(View.GONE);
            questsCountTV.setVisibility(View.GONE);


            // set profile name
            if (ProfileInfoSharedPreferences.getProfileLocalName(this).equals("")||ProfileInfoSharedPreferences.getProfileLocalName(this).equals("Siz")) {
                profileNameTV.setText(getString(R.string.typeName));
            } else {
                profileNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(this));
            }

            rankingTV.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.VISIBLE);

            profileImg.setOnClickListener(this);

            try {
                // set profile img
                Picasso.get().load(AvatarsBuilder.avatarIds[ProfileInfoSharedPreferences.getAvatarIndex(this)]).into(profileImg);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // get scores

            Scores scores = null;
            try {
                scores = ((OkeyApplication)getApplication()).getScores();
            }catch (Exception e) {
                e.printStackTrace();
            }

            if (scores != null) {
                long wonCount = scores.win;
                wonCountTV.setText(wonCount + "");
                win = wonCount;

                long lostCount = scores.lose;
                loseCountTV.setText(lostCount + "");
                lose = lostCount;

                long scr = scores.score;
                scoreTV.setText(scr + "");
                score = scr;

            }


            // rank
            rankingTV.setText(String.valueOf(ProfileInfoSharedPreferences.getProfileLocalRank(this)));

            // calculate level info
            Level tempLevel = BaseGameActivity.calculateLevel(score);
            currentLevel = tempLevel;
            levelTV.setText(BaseGameActivity.setLevel(this, currentLevel.level));
            // Unlike the signed-in branch, this branch does not write the level and percent to
            // preferences.
            setLevelPercent(tempLevel.rate);


        }
    }


    /**
     * override activity result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The superclass handler is wrapped so that a failure there does not stop the
            // request-code handling below.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A cancelled or failed sign-in resets the screen to the local profile and records the
        // rejection in preferences. A successful one takes the account from the result intent and
        // goes through onConnected; an ApiException is treated like a rejection.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != RESULT_OK) {
                // sign in failed, so don't show connect button to player.
                onDisconnected();
                ProfileInfoSharedPreferences.setRejectSignIn(this, true);
            } else {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    onConnected(task.getResult(ApiException.class));
                } catch (ApiException apiException) {
                    onDisconnected();
                    ProfileInfoSharedPreferences.setRejectSignIn(this, true);
                }
            }
        }else if(requestCode == 9005) /* play */ {
            // returned from the game
            if(ProfileInfoSharedPreferences.isLogin(this)){
                // After a game, a signed-in player's figures are reloaded from Play Games after
                // 5000 ms. A local player is refreshed at once from the application's scores.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getScoreFromGamePlayServices();
                        getEventsFromGamePlayServices();
                    }
                },5000);
            }else{
                // initialize FireBaseStore
                if (!ProfileInfoSharedPreferences.isLogin(this)) {
                    initializeFireBaseStore();
                }
                setProfileInfos();
            }

        }else if(requestCode == 9003) /* achievements */ {
            // Result code 10001 from the achievements screen leads to logout.
            if(resultCode == 10001){
                logout();
            }
        }else if(requestCode == 9002) /* leaderboards */ {
            // Result code 10001 from the leaderboards screen is handled the same way.
            if(resultCode == 10001){
                logout();
            }
        }else if(requestCode == 9004) /* settings */ {
            if(resultCode == RESULT_OK){
                // A settings result leads to logout only when it is RESULT_OK and carries a
                // signOut extra set to true.
                if(data!=null) {
                    boolean signOut = data.getBooleanExtra("signOut", false);
                    if(signOut){
                        logout();
                    }
                }
            }
        }
    }

    /**
     * show popup dialog for leader boards items
     */
    protected void showLeaderboardsDialog() {
        try {
            // A cache is required. A non-empty list first gets the player appended if missing,
            // while an empty list is shown as it is. A null cache gives an error toast, and only
            // when the connectivity check passes.
            if (ProfileInfoSharedPreferences.getLeaderboardsData(this) != null) {
                if (ProfileInfoSharedPreferences.getLeaderboardsData(this).size() > 0) {
                    checkIsUserInLeaderboardData();
                }

                Log.d("Rank", "leaderboards show");
                int rootWidth = rootFL.getWidth();
                int rootHeight = rootFL.getHeight();
                if (rootWidth < rootHeight) {
                    rootHeight = rootFL.getWidth();
                    rootWidth = rootFL.getHeight();
                }

                // The cache is read again here because checkIsUserInLeaderboardData may have just
                // rewritten it.
                LeaderboardsDialog leaderboardsDialog = new LeaderboardsDialog(this, ProfileInfoSharedPreferences.getProfileLocalRank(this), ProfileInfoSharedPreferences.getLeaderboardsData(this), onUserInfoListener, rootWidth, rootHeight);
                leaderboardsDialog.show();
            } else {
                if (Utils.checkConnection(this,true)) {
                    showToast(this, "Hata Olu\u015ftu", Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * destroy rewarded ad and destroy activity
     */
    @Override
    protected void onDestroy() {

        // The rewarded ad is destroyed before super.onDestroy so that its listener, this activity,
        // is released with it.
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }


        super.onDestroy();
    }


    private void createMaxRewardedVideoAd() {
        try {
            // The ad instance is tied to this activity, which also receives every ad callback.
            rewardedAd = MaxRewardedAd.getInstance( getString(R.string.applovin_rewarded_video_ad_id), this );
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(final MaxAd ad) {
                    Log.d("APPLOVIN MAX", "onAdRevenuePaid");

                    // Each paid impression is logged twice to Firebase Analytics, as a custom
                    // paid_ad_impression event and as the standard ad impression event. Both carry
                    // the network, format, revenue in USD and the SDK's country code.
                    if(ad!=null){
                        try {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(GameMenuActivity.this);
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "MAX");
                            params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
                            params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
                            params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, "101Okey_Rewarded_Video_Ad");
                            params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
                            params.putString(FirebaseAnalytics.Param.CURRENCY,"USD");
                            params.putString(FirebaseAnalytics.Param.LOCATION_ID, AppLovinSdk.getInstance(GameMenuActivity.this).getConfiguration().getCountryCode());

                            mFirebaseAnalytics.logEvent("paid_ad_impression", params);
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION,params);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadMaxRewardedVideoAd() {
        // Does nothing if creating the ad failed and left no instance.
        if(rewardedAd != null){
            rewardedAd.loadAd();
        }
    }

    private void showMaxRewardedVideo() {
        // Readiness is checked again because the ad may have been consumed or expired since the
        // offer dialog opened.
        if(rewardedAd != null && rewardedAd.isReady()){
            rewardedAd.showAd();
        }
    }

    private void showTutorial() {

        View view6 = null;
        CustomTarget target6 = null;

        // The avatar-edit step is added only for local profiles, because setProfileInfos hides
        // editNameImg when the player is signed in.
        if(!ProfileInfoSharedPreferences.isLogin(this)){
            view6 =  getLayoutInflater().inflate(R.layout.tutorial_layout, null);
            TextView textView6 = view6.findViewById(R.id.tvContent);
            textView6.setText(R.string.tutorialMessage5);
            // The circle radius comes from the view's width at this moment; for example, a 78 px
            // wide icon gives a 60 px radius.
            target6 = new CustomTarget.Builder(this)
                    .setPoint(editNameImg)
                    .setShape(new Circle(editNameImg.getWidth()/1.3f))
                    .setOverlay(view6)
                    .build();
        }

        View view7 = getLayoutInflater().inflate(R.layout.tutorial_layout, null);
        TextView textView7 = view7.findViewById(R.id.tvContent);
        textView7.setText(R.string.tutorialMessage6);
        CustomTarget target7 = new CustomTarget.Builder(this)
            .setPoint(settingsButton)
                .setShape(new Circle(settingsButton.getWidth()/1.5f))
                .setOverlay(view7)
                .build();

        View view8 = getLayoutInflater().inflate(R.layout.tutorial_layout, null);
        TextView textView8 = view8.findViewById(R.id.tvContent);
        textView8.setText(R.string.tutorialMessage7);
        CustomTarget target8 = new CustomTarget.Builder(this)
            .setPoint(questsButton)
                .setShape(new Circle(questsButton.getWidth()/1.5f))
                .setOverlay(view8)
                .build();


        View view9 = getLayoutInflater().inflate(R.layout.tutorial_layout, null);
        TextView textView9 = view9.findViewById(R.id.tvContent);
        textView9.setText(R.string.tutorialMessage8);
        // The reward button's radius is half its width, so a 120 px button gives a 60 px radius.
        CustomTarget target9 = new CustomTarget.Builder(this)
                .setPoint(showRewardVideoButton)
                .setShape(new Circle(showRewardVideoButton.getWidth()/2))
                .setOverlay(view9)
                .build();

        Spotlight currentSpotlight;



        // The sequence is settings, quests and reward video, with the avatar step first when it
        // exists.
        if(target6==null) {
            currentSpotlight = Spotlight.with(this)
                    .setOverlayColor(R.color.tutorial_overlay_background)
                    .setClosedOnTouchedOutside(false)
                    .setAnimation(new DecelerateInterpolator(2f))
                    .setTargets(target7,target8,target9);
        }else {
            currentSpotlight = Spotlight.with(this)
                    .setOverlayColor(R.color.tutorial_overlay_background)
                    .setClosedOnTouchedOutside(false)
                    .setAnimation(new DecelerateInterpolator(2f))
                    .setTargets(target6,target7,target8,target9);
        }

        currentSpotlight.start();


        final Spotlight spotlight = currentSpotlight;

        // Touches outside are disabled, so only Next advances the tutorial. Only the button tagged
        // last stores the shown flag, which onCreate checks before starting the tutorial again.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spotlight.closeCurrentTarget();
                if(v.getTag()!=null && v.getTag().equals("last")) {
                    ProfileInfoSharedPreferences.setIsAvatarTipsShown(GameMenuActivity.this,true);
                }
            }
        };

        if(view6!=null){
            view6.findViewById(R.id.btnNext).setOnClickListener(click);
        }

        view7.findViewById(R.id.btnNext).setOnClickListener(click);
        view8.findViewById(R.id.btnNext).setOnClickListener(click);
        view9.findViewById(R.id.btnNext).setOnClickListener(click);
        // Only the final step's button is tagged, so finishing the sequence is what marks the tips
        // as shown.
        view9.findViewById(R.id.btnNext).setTag("last");

    }


    /**
     * Shows an indeterminate, cancelable progress dialog with the given title. Each call replaces
     * the cancel listener, so only the latest caller's cleanup runs on cancel.
     */
    private void showProgress(String title, DialogInterface.OnCancelListener cancelListener) {
        try {
            // The dialog is built once and reused; each call attaches its own cancel listener.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, 0);
                progressDialog.setMessage("");
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.setTitle(title);
            progressDialog.show();

            if (progressDialog.getWindow() != null) {
                // show the dialog without focus so it keeps the activity's system ui visibility
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                progressDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        try {
                            // make the dialog focusable again once it is shown
                            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            if (windowManager != null) {
                                windowManager.updateViewLayout(progressDialog.getWindow().getDecorView(), progressDialog.getWindow().getAttributes());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        try {
            // Safe to call before any progress dialog exists, because it does nothing when the
            // dialog is null.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The badge appears only once an ad is ready and pulses to draw attention to the reward
        // button.
        rewardVideoBadge.setVisibility(View.VISIBLE);

        Animation blink = AnimationUtils.loadAnimation(GameMenuActivity.this, R.anim.pulse);
        rewardVideoBadge.startAnimation(blink);
    }

    @Override
    public void onAdLoadFailed(String s, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Runs whether or not a reward was earned, and pendingRewardPoints tells the two cases
        // apart. For example, 5 after onUserRewarded gives a toast with 5 points, while 0 gives
        // none.
        if(pendingRewardPoints>0){
            showToast(GameMenuActivity.this,"Tebrikler, "+ pendingRewardPoints + " puan kazandınız!",Toast.LENGTH_SHORT);
        }

        pendingRewardPoints = 0;
        // A fresh ad is requested right away, so the next offer can be ready. The header is
        // refreshed 1000 ms later.
        loadMaxRewardedVideoAd();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProfileInfos();
            }
        },1000);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {

        // A fixed 5 points is granted, whatever the MaxReward object says. It is credited at once
        // through addPlayerPoint, and the toast waits for onAdHidden.
        int earnCount = 5;

        pendingRewardPoints = earnCount;

        addPlayerPoint(earnCount);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case notificationRequestCode: {
                if (grantResults.length > 0) {
                    int grantResultNotification = grantResults[0];
                }
            }
        }

    }

    public  void getNotificationPermission(){
        try{
            // POST_NOTIFICATIONS exists only from API 33, so the request is skipped on older
            // systems.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, notificationRequestCode);

            }
        }catch (Exception e){
        }
    }

    /**
     * Starts an activity for a result after logging a fixed marker through Logger. A null intent
     * is dropped silently instead of being passed on.
     */
    public static void startActivityForResultSafely(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same pattern for an activity started without a result: the marker is logged, and a null
     * intent is ignored.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.menu_activity);

        try {
            // The device is subscribed to the allDevices messaging topic each time the menu is
            // created.
            FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set view objects & variables
        setViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing body, title or type, or a type of 0, suppresses the popup. Type 2 with a
            // non-empty actionLink and button text gives an action popup, and any other type gives
            // an info popup.
            if (extras.getString("body") != null && extras.getString("title") != null &&
                    extras.getString("type") != null && !extras.getString("type").equals("0")) {

                String type = extras.getString("type");
                String title = extras.getString("title");
                String body = extras.getString("body");

                if (type.equals("2")) {
                    String actionLink = extras.getString("actionLink");
                    String positiveButtonText = extras.getString("positiveButtonText");
                    if (actionLink != null && !actionLink.equals("") && positiveButtonText != null) {

                        int rootWidth = rootFL.getWidth();
                        int rootHeight = rootFL.getHeight();

                        if (rootWidth < rootHeight) {
                            rootHeight = rootFL.getWidth();
                            rootWidth = rootFL.getHeight();
                        }

                        BaseGameActivity.showActionPopup(this, title, body, actionLink, positiveButtonText,rootWidth,rootHeight );
                    }
                } else {
                    BaseGameActivity.showInfoPopup(this, title, body);
                }
            }
            try {
                // reset intent
                getIntent().removeExtra("body");
                getIntent().removeExtra("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A local profile initializes the FireBase store before the first header refresh.
        if (!ProfileInfoSharedPreferences.isLogin(this)) {
            // initialize FireBaseStore
            initializeFireBaseStore();
        }


        // update profile info
        setProfileInfos();

        // initiate rate popup
        RateMePopup.show(this);

        // The tutorial starts after 1500 ms, by which time the views have normally been measured,
        // so the width-based spotlight radii are non-zero. It is skipped once the last step has
        // stored the shown flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!ProfileInfoSharedPreferences.isAvatarTipsShown(GameMenuActivity.this)){
                    showTutorial();
                }
            }
        }, 1500);

        // The ad object is created at once, and its first load is delayed by 3000 ms.
        createMaxRewardedVideoAd();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMaxRewardedVideoAd();
            }
        },3000);


        // Notification permission is requested from the third app start on, only on API 33 and up,
        // and only while no rationale is pending.
        if(ProfileInfoSharedPreferences.getAppStartCount(this)>= 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !GameMenuActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                getNotificationPermission();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(getIntent()!=null){
            String action = getIntent().getAction();
            // Only intents whose action is NOTIFICATION_ACTION show a popup here, under the same
            // rules as in onCreate. Removing body and title afterwards keeps later resumes from
            // repeating it.
            if(action!=null && action.equals("NOTIFICATION_ACTION")){

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.getString("body") != null && extras.getString("title") != null &&
                            extras.getString("type") != null && !extras.getString("type").equals("0")) {

                        String type = extras.getString("type");
                        String title = extras.getString("title");
                        String body = extras.getString("body");

                        if (type.equals("2")) {
                            String actionLink = extras.getString("actionLink");
                            String positiveButtonText = extras.getString("positiveButtonText");
                            if (actionLink != null && !actionLink.equals("") && positiveButtonText != null) {

                                int rootWidth = rootFL.getWidth();
                                int rootHeight = rootFL.getHeight();

                                if (rootWidth < rootHeight) {
                                    rootHeight = rootFL.getWidth();
                                    rootWidth = rootFL.getHeight();
                                }

                                BaseGameActivity.showActionPopup(this, title, body, actionLink, positiveButtonText,rootWidth,rootHeight );
                            }
                        } else {
                            BaseGameActivity.showInfoPopup(this, title, body);
                        }
                    }
                    try {
                        // reset intent
                        getIntent().removeExtra("body");
                        getIntent().removeExtra("title");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
