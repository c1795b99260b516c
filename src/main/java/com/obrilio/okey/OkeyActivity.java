/*
 * Runs one game of okey against three computer opponents. On creation it reads the player's level,
 * counts and game size from the launching intent, binds the table views, draws three distinct
 * opponent avatars, sizes the rack and action buttons, then builds the OkeyGame view and its
 * ranking panel. OkeyGame drives the table by calling the public methods here to update scores,
 * open-status badges and the turn highlight, and it reads avatars, levels and sizes through the
 * getters. Taps on the action buttons run the sort, process, undo and open helpers, and each is
 * followed by a recomputed group value. An AppLovin MAX interstitial, plus a banner-sized MREC on
 * wide screens, is created at start, reloaded with backoff, and reported to Firebase Analytics;
 * the interstitial is shown when the activity finishes unless one was already shown.
 */
package com.obrilio.okey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.components.OkeyAlertDialog;
import com.obrilio.okey.components.RankingLayout;
import com.obrilio.okey.gameplay.GroupStonesAI;
import com.obrilio.okey.gameplay.OpenStonesAI;
import com.obrilio.okey.gameplay.ProcessStonesAI;
import com.obrilio.okey.model.Avatar;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.okey.OkeyGame;
import com.obrilio.okey.utils.AvatarsBuilder;
import com.obrilio.okey.utils.PreferencesUtils;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One onClick serves all eight views registered in setViews and tells them apart by reference
 * equality.
 */
public class OkeyActivity extends BaseGameActivity implements View.OnClickListener {


    /**
     * Created in setGame. finish, onBackPressed and onClick dereference it without a null check,
     * so they rely on onCreate having reached setGame.
     */
    private OkeyGame okeyGame;

    private LinearLayout gameContainer;

    private TextView firstCompetitorNameTV, secondCompetitorNameTV, thirdCompetitorNameTV;
    private TextView firstCompetitorLevelTV, secondCompetitorLevelTV, thirdCompetitorLevelTV;
    private LinearLayout firstCompetitorPercentLL, secondCompetitorPercentLL, thirdCompetitorPercentLL;

    /**
     * The two open buttons are placed above the rack by setButtonsLayoutParams. processLL and
     * backLL keep their layout positions and are exposed through getters.
     */
    private FrameLayout arrayLL,arrayTwinLL, processLL, backLL;

    private FrameLayout rankingLayoutFL, rootFL;
    private RankingLayout rankingLayout;

    private LinearLayout sortLL, ciftSortLL;
    private ImageView rankingImg, soundImg;

    private ImageView firstCompetitorImageIV, secondCompetitorImageIV, thirdCompetitorImageIV;
    private TextView firstCompetitorScoreTV, secondCompetitorScoreTV, thirdCompetitorScoreTV, ownScoreTV;

    private FrameLayout firstPlayerOpenLayout, secondPlayerOpenLayout, thirdPlayerOpenLayout;
    private TextView firstPlayerOpenNumberTV, secondPlayerOpenNumberTV, thirdPlayerOpenNumberTV;
    private ImageView firstPlayerOpenTypeImg, secondPlayerOpenTypeImg, thirdPlayerOpenTypeImg;
    private LinearLayout firstCompetitorProfileLL, secondCompetitorProfileLL, thirdCompetitorProfileLL;

    private LinearLayout ownScoreLL;
    private ImageView woodImg;
    private LinearLayout percentRootLL;

    /**
     * Request codes for onActivityResult. Only FROM_APP_RATE gets a reaction in this class.
     */
    public static final int FROM_SETTINGS = 0;
    public static final int FROM_APP_RATE = 1;

    /**
     * The three competitor levels are computed from avatar scores in setPlayerLevels. ownCompLevel
     * comes from the "level" intent extra and is defaulted lazily by getOwnCompLevel.
     */
    private Level firstCompLevel, secondCompLevel, thirdCompLevel, ownCompLevel;

    /**
     * Game dimensions in pixels, read from the "height" and "width" intent extras. They stay 0
     * when the intent has no extras, and they drive all rack and button sizing as well as the quit
     * dialog size.
     */
    private int gameHeight;
    private int gameWidth;
    private int stoneWidth;
    private int stoneHeight;

    /**
     * Inset of the rack from each side of the game area. It is computed in setButtonsLayoutParams
     * and exposed through getWoodMargin.
     */
    int woodMargin;

    public static final String TAG = "OkeyActivity";

    /**
     * After setPlayerAvatarsAndNames it holds exactly three avatars in seat order: index 0 is the
     * first competitor, 1 the second, 2 the third.
     */
    private ArrayList<Avatar> avatars = new ArrayList<>();

    /**
     * Starts empty and is filled asynchronously by onConnected or synchronously by onDisconnected.
     */
    private String ownPlayerName = "";

    /**
     * Set in onCreate when the screen is wider than 630 dp. When it is false, createMRECAd never
     * runs and maxMRECAd stays null.
     */
    private boolean canShowMREC = false;

    private MaxAdView maxMRECAd;
    /**
     * Kept in step by the MREC listener: true on load, false on load failure, display failure or
     * hide. Other classes can also set it through setMRECAdLoaded.
     */
    public boolean isMRECAdLoaded = false;

    /**
     * Set by showMaxAd just before an interstitial is displayed. finish reads it so it does not
     * try to show a second interstitial.
     */
    private boolean isAdShown = false;

    /**
     * Counts consecutive interstitial load failures and sets the backoff delay. It is reset on a
     * successful load and by loadInterstitialAd.
     */
    private int retryAttempt = 0;

    /**
     * Builds the interstitial and attaches its display and revenue listeners. It does not request
     * an ad itself.
     */
    private void createInterstitialAd() {

        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_fullscreen_ad_id), this);

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Log.d("MAX ADS", "onAdLoaded");
                // Resetting here means a later run of failures starts again at the shortest
                // 2-second delay.
                retryAttempt=0;
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                Log.d("MAX ADS", "onAdDisplayed");

                // One second after the ad appears, this re-applies immersive fullscreen flags to
                // whichever activity the application reports as current. The null checks and the
                // catch keep a missing window from crashing the delayed task.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Activity activity = ((OkeyApplication) getApplication()).getCurrentActivity();
                            if (activity != null && activity.getWindow() != null) {
                                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onAdHidden(final MaxAd ad) {

            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {

                if (error != null)
                    Log.d("MAX ADS", "onAdLoadFailed " + error.getCode());

                // Backoff trace: the 1st failure waits 2^1 = 2 s, then 4 s, 8 s and 16 s. On the
                // 5th failure the counter reaches 5 and the method returns, so at most four
                // reloads are scheduled per reset.
                retryAttempt++;
                if (retryAttempt >= 5)
                    return;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {

            }
        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                Log.d("APPLOVIN MAX", "onAdRevenuePaid");

                // Logs each paid impression to Firebase Analytics with the network name, the
                // format label and the revenue value in USD. The location is the country code from
                // the AppLovin SDK configuration.
                if (null != ad) {
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(OkeyActivity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("ad_platform", "MAX");
                        bundle.putString("ad_source", ad.getNetworkName());
                        bundle.putString("ad_format", ad.getFormat().getLabel());
                        bundle.putString("ad_unit_name", "101Okey_Fullscreen_Ad");
                        bundle.putDouble("value", ad.getRevenue());
                        bundle.putString("currency", "USD");
                        bundle.putString("location_id", AppLovinSdk.getInstance(OkeyActivity.this).getConfiguration().getCountryCode());
                        firebaseAnalytics.logEvent("paid_ad_impression", bundle);
                        // The same bundle is logged under both event names. Any exception while
                        // building or logging it is printed and ignored.
                        firebaseAnalytics.logEvent("ad_impression", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void createMRECAd() {

        maxMRECAd = new MaxAdView(getString(R.string.applovin_mrec_ad_id), MaxAdFormat.MREC, this);
        maxMRECAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdDisplayed(@NonNull final MaxAd ad) {
                OkeyApplication.infoLog("101Okey", "DISPLAY MREC");
            }

            @Override
            public void onAdDisplayFailed(@NonNull final MaxAd ad, @NonNull final MaxError error) {
                // Every failure or hide path clears the flag, so isMRECAdLoaded is true only
                // between a successful load and the next failure or hide.
                isMRECAdLoaded = false;
                OkeyApplication.infoLog("101Okey", "DISPLAY FAILED MREC" + error.getMessage());
            }

            @Override
            public void onAdHidden(@NonNull final MaxAd ad) {
                isMRECAdLoaded = false;
                OkeyApplication.infoLog("101Okey", "HIDDEN MREC");
            }

            @Override
            public void onAdClicked(@NonNull final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(@NonNull final String adUnitId, @NonNull final MaxError error) {
                isMRECAdLoaded = false;
                OkeyApplication.infoLog("101Okey", "LOAD FAILED MREC" + error.getMessage());
            }

            @Override
            public void onAdLoaded(@NonNull final MaxAd ad) {
                isMRECAdLoaded = true;
                OkeyApplication.infoLog("101Okey", "LOADED MREC");
            }

            @Override
            public void onAdExpanded(@NonNull final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(@NonNull final MaxAd ad) {
            }
        });

        // Reports MREC revenue to Firebase the same way as the interstitial, using its own ad unit
        // label.
        maxMRECAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull final MaxAd ad) {
                if (null != ad) {
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(OkeyActivity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("ad_platform", "MAX");
                        bundle.putString("ad_source", ad.getNetworkName());
                        bundle.putString("ad_format", ad.getFormat().getLabel());
                        bundle.putString("ad_unit_name", "SpadesFree_MREC_Ad");
                        bundle.putDouble("value", ad.getRevenue());
                        bundle.putString("currency", "USD");
                        bundle.putString("location_id", AppLovinSdk.getInstance(OkeyActivity.this).getConfiguration().getCountryCode());

                        firebaseAnalytics.logEvent("ad_impression", bundle);
                        firebaseAnalytics.logEvent("paid_ad_impression", bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // MREC width and height are 300 and 250 dp
        final int width = AppLovinSdkUtils.dpToPx(this, 300);
        final int height = AppLovinSdkUtils.dpToPx(this, 250);
        // The view is only created and sized here. Adding it to a parent and loading it happen
        // through getMaxMRECAd and loadMRECAd.
        maxMRECAd.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * The interstitial is always created; the MREC only when canShowMREC was set earlier in
     * onCreate.
     */
    private void setAds() {

        createInterstitialAd();
        if (canShowMREC)
            createMRECAd();

    }

    private void setButtonsLayoutParams() {

        // The extra 30 dp applies only to screens wider than 1.9:1. For example, 2160x1080 gives a
        // ratio of 2.0, so it adds 30 * density, which is 90 px at density 3, on top of the
        // woodMargin dimension.
        woodMargin = (int) (getResources().getDimension(R.dimen.woodMargin) +
                (((float) gameWidth / gameHeight) > 1.9f ? 30 * OkeyApplication.getMetrics(this).density : 0));

        // Stone size is derived from the width of the wood rack
        stoneWidth = (int) ((gameWidth - (2 * woodMargin)) / 17.6f);
        // Worked example: gameWidth 1920 and woodMargin 60 give (1920 - 120) / 17.6 = 102.27,
        // truncated to 102. The height is then 102 * 1.285 = 131.07, truncated to 131.
        stoneHeight = (int) (stoneWidth * 1.285f);

        // The rack spans the inset width and is tall enough for two rows of stones plus 10 dp.
        FrameLayout.LayoutParams woodLayoutParams = new FrameLayout.LayoutParams(
                gameWidth - (2 * woodMargin),
                (int) ((stoneHeight * 2) + (10 * OkeyApplication.getMetrics(this).density)));
        woodLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The negative bottom margin pushes the rack 4 dp past the bottom edge of its parent.
        woodLayoutParams.bottomMargin = -(int) (4 * OkeyApplication.getMetrics(this).density);
        woodImg.setLayoutParams(woodLayoutParams);

        FrameLayout.LayoutParams ownScoreLLLayoutParams = (FrameLayout.LayoutParams) ownScoreLL.getLayoutParams();
        ownScoreLLLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The own-score label sits just above the two stone rows (6 dp of clearance), aligned to
        // the right edge inside the rack inset plus the ownScoreRightMargin dimension.
        ownScoreLLLayoutParams.bottomMargin = (int) ((stoneHeight * 2) + (6 * OkeyApplication.getMetrics(this).density));

        ownScoreLLLayoutParams.rightMargin = (int) (woodMargin +
                getResources().getDimension(R.dimen.ownScoreRightMargin));

        ownScoreLL.setLayoutParams(ownScoreLLLayoutParams);

        FrameLayout.LayoutParams arrayLLLayoutParams = new FrameLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.button3_size),
                (int) getResources().getDimension(R.dimen.button3_size));
        arrayLLLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // Measured from the horizontal centre, this steps left past one stone width, 5 dp, two
        // tableStoneMargins and two button widths. That places this button directly left of
        // arrayTwinLL, separated by one tableStoneMargin.
        arrayLLLayoutParams.leftMargin = (int) ((gameWidth / 2) - stoneWidth - (5 * OkeyApplication.getMetrics(this).density) -
                getResources().getDimension(R.dimen.tableStoneMargin) * 2 -
                (int) getResources().getDimension(R.dimen.button3_size) * 2);
        arrayLLLayoutParams.bottomMargin = (int) ((stoneHeight * 2) + (9 * OkeyApplication.getMetrics(this).density));
        arrayLL.setLayoutParams(arrayLLLayoutParams);

        FrameLayout.LayoutParams arrayTwinLLLayoutParams = new FrameLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.button3_size),
                (int) getResources().getDimension(R.dimen.button3_size));
        arrayTwinLLLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // Same formula as arrayLL but with one margin and one button width, so this button ends a
        // stone width plus 5 dp left of centre.
        arrayTwinLLLayoutParams.leftMargin = (int) ((gameWidth / 2) - stoneWidth - (5 * OkeyApplication.getMetrics(this).density) -
                getResources().getDimension(R.dimen.tableStoneMargin) -
                (int) getResources().getDimension(R.dimen.button3_size));
        arrayTwinLLLayoutParams.bottomMargin = (int) ((stoneHeight * 2) + (9 * OkeyApplication.getMetrics(this).density));
        arrayTwinLL.setLayoutParams(arrayTwinLLLayoutParams);
    }

    /**
     * The order matters: the layout pass must set stoneWidth and stoneHeight before OkeyGame is
     * built with them, and createOrders must run before getOrders feeds the ranking panel.
     */
    private void setGame() {

        setButtonsLayoutParams();

        okeyGame = new OkeyGame(this, stoneWidth, stoneHeight);
        gameContainer.addView(okeyGame);

        okeyGame.createOrders();
        rankingLayout = new RankingLayout(this, rankingLayoutFL, okeyGame.getOrders());
    }

    /**
     * Hides all three opponents' open-status badges that setOpenStatusLayouts made visible.
     */
    public void clearOpenLayouts() {

        firstPlayerOpenLayout.setVisibility(View.GONE);
        secondPlayerOpenLayout.setVisibility(View.GONE);
        thirdPlayerOpenLayout.setVisibility(View.GONE);
    }

    /**
     * Draws three different competitor avatars at random, never the player's own, and shows and
     * persists each seat's image and name. It needs at least four avatar ids; with fewer, nextInt
     * on an empty list throws.
     */
    private void setPlayerAvatarsAndNames() {

        ArrayList<Integer> randomNumbers = new ArrayList<>();

        for (int i = 0; i < AvatarsBuilder.avatarIds.length; i++) {
            randomNumbers.add(i);
        }

        avatars.clear();

        // The list is still 0..n-1 in order at this point, so removing by position and removing by
        // value drop the same entry: the player's own avatar.
        randomNumbers.remove(ProfileInfoSharedPreferences.getAvatarIndex(this));


        Random r = new Random();
        // Drawing without replacement. For example, with 5 avatars and own index 2 the pool is
        // [0,1,3,4]. Drawing rnd = 1 picks avatar 1 and leaves [0,3,4] for the next seat.
        int rnd = r.nextInt(randomNumbers.size());
        int index = randomNumbers.get(rnd);
        randomNumbers.remove(rnd);
        // This assumes AvatarsBuilder.getAvatars() lists avatars in the same order as avatarIds,
        // so a drawn index refers to the same avatar in both.
        avatars.add(AvatarsBuilder.getAvatars().get(index));
        try {
            Picasso.get().load(avatars.get(0).avatarIds).into(firstCompetitorImageIV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstCompetitorNameTV.setText(avatars.get(0).avatarName);
        // Each seat's avatar index and name are stored through PreferencesUtils right after being
        // shown.
        PreferencesUtils.setPreferredFirstCompAvatar(this, index);
        PreferencesUtils.setPreferredFirstCompName(this, avatars.get(0).avatarName);

        rnd = r.nextInt(randomNumbers.size());
        index = randomNumbers.get(rnd);
        randomNumbers.remove(rnd);
        avatars.add(AvatarsBuilder.getAvatars().get(index));
        try {
            Picasso.get().load(avatars.get(1).avatarIds).into(secondCompetitorImageIV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        secondCompetitorNameTV.setText(avatars.get(1).avatarName);
        PreferencesUtils.setPreferredSecondCompAvatar(this, index);
        PreferencesUtils.setPreferredSecondCompName(this, avatars.get(1).avatarName);

        rnd = r.nextInt(randomNumbers.size());
        index = randomNumbers.get(rnd);
        randomNumbers.remove(rnd);
        avatars.add(AvatarsBuilder.getAvatars().get(index));
        try {
            Picasso.get().load(avatars.get(2).avatarIds).into(thirdCompetitorImageIV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        thirdCompetitorNameTV.setText(avatars.get(2).avatarName);
        PreferencesUtils.setPreferredThirdCompAvatar(this, index);
        PreferencesUtils.setPreferredThirdCompName(this, avatars.get(2).avatarName);

    }

    /**
     * Must run after setPlayerAvatarsAndNames, because it reads the score of avatars 0 to 2 to
     * compute each competitor's level and the width of the progress bar.
     */
    private void setPlayerLevels() {

        // The difference is truncated to a whole pixel before it is used as a float base width.
        float compDiff = (int) (getResources().getDimension(R.dimen.playerComponentWidth) -
                getResources().getDimension(R.dimen.barDiff));

        int firstCompScore = avatars.get(0).score;
        int secondCompScore = avatars.get(1).score;
        int thirdCompScore = avatars.get(2).score;

        firstCompLevel = BaseGameActivity.calculateLevel(firstCompScore);
        firstCompetitorLevelTV.setText(BaseGameActivity.setLevel(this, firstCompLevel.level));
        // Bar width is compDiff scaled by the level's rate. For example, compDiff 200 and rate
        // 0.35 give a 70 px bar, 4 dp tall, with a 1 dp margin on every side.
        LinearLayout.LayoutParams firstLevelLayoutParams = new LinearLayout.LayoutParams(
                (int) (compDiff * firstCompLevel.rate), (int) (4 * OkeyApplication.getMetrics(this).density));
        firstLevelLayoutParams.topMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        firstLevelLayoutParams.bottomMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        firstLevelLayoutParams.leftMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        firstLevelLayoutParams.rightMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        firstCompetitorPercentLL.setLayoutParams(firstLevelLayoutParams);


        secondCompLevel = BaseGameActivity.calculateLevel(secondCompScore);
        secondCompetitorLevelTV.setText(BaseGameActivity.setLevel(this, secondCompLevel.level));
        LinearLayout.LayoutParams secondLevelLayoutParams = new LinearLayout.LayoutParams(
                (int) (compDiff * secondCompLevel.rate), (int) (4 * OkeyApplication.getMetrics(this).density));
        secondLevelLayoutParams.topMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        secondLevelLayoutParams.bottomMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        secondLevelLayoutParams.leftMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        secondLevelLayoutParams.rightMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        secondCompetitorPercentLL.setLayoutParams(secondLevelLayoutParams);

        thirdCompLevel = BaseGameActivity.calculateLevel(thirdCompScore);
        thirdCompetitorLevelTV.setText(BaseGameActivity.setLevel(this, thirdCompLevel.level));
        LinearLayout.LayoutParams thirdLevelLayoutParams = new LinearLayout.LayoutParams(
                (int) (compDiff * thirdCompLevel.rate), (int) (4 * OkeyApplication.getMetrics(this).density));
        thirdLevelLayoutParams.topMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        thirdLevelLayoutParams.bottomMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        thirdLevelLayoutParams.leftMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        thirdLevelLayoutParams.rightMargin = (int) (1 * OkeyApplication.getMetrics(this).density);
        thirdCompetitorPercentLL.setLayoutParams(thirdLevelLayoutParams);
    }

    /**
     * Every exit goes through here, including the quit dialog and onDestroy when the activity is
     * not already finishing.
     */
    @Override
    public void finish() {
        // The result is set before super.finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK, new Intent());
        super.finish();

        // Leaving while a game is still in progress counts as a loss: the lost event is
        // incremented, the strike count is reset to 0 and bonus achievements are revealed.
        if (okeyGame.isGameResume()) {
            this.incrementPlayerEvent(getString(R.string.lost_event));
            ProfileInfoSharedPreferences.setStrikeCount(this, 0);
            revealBonusAchievements();
        }

        // showMaxAd only shows an interstitial if one is ready, and isAdShown stops a second
        // attempt after one has been shown.
        if (!isAdShown) {
            showMaxAd();
        }
    }

    @Override
    public void onBackPressed() {

        // During a game, back opens a confirmation dialog instead of leaving. Only the positive
        // button leaves, through finish, which records the loss. The negative button does nothing.
        if (okeyGame.isGameResume()) {

            OkeyAlertDialog quitDialog = new OkeyAlertDialog(this,
                    getString(R.string.warning),
                    getString(R.string.quitMessage),
                    new OkeyAlertDialog.OnPositiveButtonListener() {
                        @Override
                        public void click() {
                            finish();
                        }
                    }, getString(R.string.yes),
                    new OkeyAlertDialog.OnNegativeButtonListener() {
                        @Override
                        public void click() {

                        }
                    }, getString(R.string.no),
                    gameWidth, gameHeight);

            // Any exception thrown while showing the dialog is printed, so a failed show leaves
            // the player in the game.
            try {
                quitDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
            super.onBackPressed();
    }

    /**
     * Applies the stored table background and matches the sound icon to the stored sound
     * preference.
     */
    private void setTheme() {

        // The stored theme value is used directly as an index into themeImageResArray.
        rootFL.setBackgroundResource(PreferencesUtils.themeImageResArray[PreferencesUtils.getPreferredTheme(this)]);

        if (PreferencesUtils.getPreferredSoundEffect(this))
            soundImg.setImageResource(R.drawable.volume_on);
        else
            soundImg.setImageResource(R.drawable.volume_off);
    }

    /**
     * Must run first in onCreate, because every later setup step writes to the views bound here.
     */
    private void setViews() {

        firstCompetitorNameTV = findViewById(R.id.firstCompetitorNameTV);
        firstCompetitorImageIV = findViewById(R.id.firstCompetitorImageIV);
        firstCompetitorLevelTV = findViewById(R.id.firstCompetitorLevelTV);
        firstCompetitorPercentLL = findViewById(R.id.firstCompetitorPercentLL);
        firstCompetitorScoreTV = findViewById(R.id.firstCompetitorScoreTV);
        firstCompetitorProfileLL = findViewById(R.id.firstCompetitorProfileLL);
        firstPlayerOpenLayout = findViewById(R.id.firstPlayerOpenLayout);
        firstPlayerOpenNumberTV = findViewById(R.id.firstPlayerOpenNumberTV);
        firstPlayerOpenTypeImg = findViewById(R.id.firstPlayerOpenTypeImg);

        secondCompetitorNameTV = findViewById(R.id.secondCompetitorNameTV);
        secondCompetitorImageIV = findViewById(R.id.secondCompetitorImageIV);
        secondCompetitorLevelTV = findViewById(R.id.secondCompetitorLevelTV);
        secondCompetitorPercentLL = findViewById(R.id.secondCompetitorPercentLL);
        secondCompetitorScoreTV = findViewById(R.id.secondCompetitorScoreTV);
        secondCompetitorProfileLL = findViewById(R.id.secondCompetitorProfileLL);
        secondPlayerOpenLayout = findViewById(R.id.secondPlayerOpenLayout);
        secondPlayerOpenNumberTV = findViewById(R.id.secondPlayerOpenNumberTV);
        secondPlayerOpenTypeImg = findViewById(R.id.secondPlayerOpenTypeImg);

        thirdCompetitorNameTV = findViewById(R.id.thirdCompetitorNameTV);
        thirdCompetitorImageIV = findViewById(R.id.thirdCompetitorImageIV);
        thirdCompetitorLevelTV = findViewById(R.id.thirdCompetitorLevelTV);
        thirdCompetitorPercentLL = findViewById(R.id.thirdCompetitorPercentLL);
        thirdCompetitorScoreTV = findViewById(R.id.thirdCompetitorScoreTV);
        thirdCompetitorProfileLL = findViewById(R.id.thirdCompetitorProfileLL);
        thirdPlayerOpenLayout = findViewById(R.id.thirdPlayerOpenLayout);
        thirdPlayerOpenNumberTV = findViewById(R.id.thirdPlayerOpenNumberTV);
        thirdPlayerOpenTypeImg = findViewById(R.id.thirdPlayerOpenTypeImg);

        rankingLayoutFL = findViewById(R.id.rankingLayoutFL);
        rootFL = findViewById(R.id.rootFL);

        gameContainer = findViewById(R.id.gameContainer);

        ownScoreLL = findViewById(R.id.ownScoreLL);
        ownScoreTV = findViewById(R.id.ownCompetitorScoreTV);

        sortLL = findViewById(R.id.sortLL);
        sortLL.setOnClickListener(this);

        soundImg = findViewById(R.id.soundImg);
        soundImg.setOnClickListener(this);
        rankingImg = findViewById(R.id.rankingImg);
        rankingImg.setOnClickListener(this);

        processLL = findViewById(R.id.processLL);
        processLL.setOnClickListener(this);
        arrayLL = findViewById(R.id.arrayLL);
        arrayLL.setOnClickListener(this);
        arrayTwinLL = findViewById(R.id.arrayTwinLL);
        arrayTwinLL.setOnClickListener(this);
        ciftSortLL = findViewById(R.id.ciftSortLL);
        ciftSortLL.setOnClickListener(this);
        backLL = findViewById(R.id.backLL);
        backLL.setOnClickListener(this);

        // The rack image is bound to the myPlayerLL id.
        woodImg = findViewById(R.id.myPlayerLL);
        percentRootLL = findViewById(R.id.percentRootLL);

        // Both sort buttons are shown only when the auto-sort preference is on.
        if (PreferencesUtils.getPreferredAutoSort(this)) {
            sortLL.setVisibility(View.VISIBLE);
            ciftSortLL.setVisibility(View.VISIBLE);
        } else {
            sortLL.setVisibility(View.GONE);
            ciftSortLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // Sorting is allowed at any time. Unlike the move actions below, it is not limited to the
        // player's own turn or to the drop step.
        if (view == sortLL) {

            // This guard skips the action before the game has created its players.
            if (okeyGame.getPlayers() != null && okeyGame.getPlayers().size() > 0) {

                okeyGame.getPlayers().get(OkeyGame.OWN_TURN).sortStones();

                // After any change to the rack, the grouped value of the player's sections is
                // recomputed with GroupStonesAI and passed to okeyGame.generateTotalValue.
                int score = GroupStonesAI.getTotalValueOfGroups(GroupStonesAI.getMyGroups(okeyGame.getSections(), false));
                okeyGame.generateTotalValue(score);
            }
        } else if (view == ciftSortLL) {

            if (okeyGame.getPlayers() != null && okeyGame.getPlayers().size() > 0) {
                okeyGame.getPlayers().get(OkeyGame.OWN_TURN).sortTwinStones();

                int score = GroupStonesAI.getTotalValueOfGroups(GroupStonesAI.getMyGroups(okeyGame.getSections(), false));
                okeyGame.generateTotalValue(score);
            }

        } else if (view == processLL) {

            if (okeyGame.getPlayers() != null && okeyGame.getPlayers().size() > 0) {

                // Process, undo and both open actions share two checks: it must be the player's
                // turn, and the game must be at the drop step, meaning a stone has been drawn.
                // Otherwise a toast explains the refusal.
                if (okeyGame.getTurn() != OkeyGame.OWN_TURN)
                    BaseGameActivity.showToast(this, "Sıra sizde değil!", Toast.LENGTH_LONG);

                else if (okeyGame.getStep() != OkeyGame.DROP_STEP)
                    BaseGameActivity.showToast(this, "Önce taş çekmelisiniz!", Toast.LENGTH_LONG);
                else {
                    // The drag-and-drop tip is shown once. The stored flag is set before the
                    // toast, so it never appears again.
                    if (!ProfileInfoSharedPreferences.isProcessStonesTipShown(this)) {
                        ProfileInfoSharedPreferences.setProcessStonesTipShown(this, true);
                        BaseGameActivity.showToast(this, "Taşları, sürükle / bırak ile işleyebilirsiniz!", 2);
                    }
                    // Processes the player's stones first, then marks which stones can still be
                    // processed on the updated table.
                    ProcessStonesAI.processMyStones(this, okeyGame, okeyGame.getPlayers().get(OkeyGame.OWN_TURN));
                    ProcessStonesAI.signWhichStonesCanProcess(okeyGame);

                    int score = GroupStonesAI.getTotalValueOfGroups(GroupStonesAI.getMyGroups(okeyGame.getSections(), false));
                    okeyGame.generateTotalValue(score);
                }
            }
        } else if (view == backLL) {

            if (okeyGame.getPlayers() != null && okeyGame.getPlayers().size() > 0) {

                if (okeyGame.getTurn() != OkeyGame.OWN_TURN)
                    BaseGameActivity.showToast(this, "Sıra sizde değil!", Toast.LENGTH_LONG);

                else if (okeyGame.getStep() != OkeyGame.DROP_STEP)
                    BaseGameActivity.showToast(this, "Önce taş çekmelisiniz!", Toast.LENGTH_LONG);
                else {
                    // Tries to undo through ProcessStonesAI, then refreshes the group value like
                    // the other actions.
                    ProcessStonesAI.tryHasUndo(okeyGame);
                    int score = GroupStonesAI.getTotalValueOfGroups(GroupStonesAI.getMyGroups(okeyGame.getSections(), false));
                    okeyGame.generateTotalValue(score);
                }
            }
        } else if (view == arrayLL) {

            if (okeyGame.getPlayers() != null && okeyGame.getPlayers().size() > 0) {

                if (okeyGame.getTurn() != OkeyGame.OWN_TURN)
                    BaseGameActivity.showToast(this, "Sıra sizde değil!", Toast.LENGTH_LONG);

                else if (okeyGame.getStep() != OkeyGame.DROP_STEP)
                    BaseGameActivity.showToast(this, "Önce taş çekmelisiniz!", Toast.LENGTH_LONG);
                else {
                    // Opens the player's stones grouped as straight runs; the twin button below
                    // opens them grouped as pairs.
                    OpenStonesAI.openStraightGroupedStones(this, okeyGame, okeyGame.getPlayers().get(OkeyGame.OWN_TURN));
                    int score = GroupStonesAI.getTotalValueOfGroups(GroupStonesAI.getMyGroups(okeyGame.getSections(), false));
                    okeyGame.generateTotalValue(score);
                }
            }
        } else if (view == arrayTwinLL) {

            if (okeyGame.getPlayers() != null && okeyGame.getPlayers().size() > 0) {

                if (okeyGame.getTurn() != OkeyGame.OWN_TURN)
                    BaseGameActivity.showToast(this, "Sıra sizde değil!", Toast.LENGTH_LONG);

                else if (okeyGame.getStep() != OkeyGame.DROP_STEP)
                    BaseGameActivity.showToast(this, "Önce taş çekmelisiniz!", Toast.LENGTH_LONG);
                else {
                    OpenStonesAI.openTwinGroupedStones(this, okeyGame, okeyGame.getPlayers().get(OkeyGame.OWN_TURN));
                    int score = GroupStonesAI.getTotalValueOfGroups(GroupStonesAI.getMyGroups(okeyGame.getSections(), false));
                    okeyGame.generateTotalValue(score);
                }
            }
        } else if (view == soundImg) {

            // Flips the stored sound preference and then reads it back, so the icon always matches
            // what was saved.
            PreferencesUtils.setPreferredSoundEffect(this, !PreferencesUtils.getPreferredSoundEffect(this));
            if (PreferencesUtils.getPreferredSoundEffect(this))
                soundImg.setImageResource(R.drawable.volume_on);
            else
                soundImg.setImageResource(R.drawable.volume_off);
        } else if (view == rankingImg) {

            // If the ranking panel is missing, it is built on first use, with orders created first
            // as in setGame.
            if (rankingLayout == null) {
                okeyGame.createOrders();
                rankingLayout = new RankingLayout(this, rankingLayoutFL, okeyGame.getOrders());
            }
            // Expects getPlayerPoints to hold four entries, own first, then the three competitors
            // in seat order.
            rankingLayout.sendValues(okeyGame.getPlayerPoints().get(0),
                    okeyGame.getPlayerPoints().get(1),
                    okeyGame.getPlayerPoints().get(2),
                    okeyGame.getPlayerPoints().get(3));
            rankingLayout.show();
        }
    }

    /**
     * Score 0 belongs to the player; scores 1 to 3 belong to the competitors in seat order.
     */
    public void setPlayerScores(int playerScore0, int playerScore1, int playerScore2, int playerScore3) {

        ownScoreTV.setText(playerScore0 + "");
        firstCompetitorScoreTV.setText(playerScore1 + "");
        secondCompetitorScoreTV.setText(playerScore2 + "");
        thirdCompetitorScoreTV.setText(playerScore3 + "");
    }

    /**
     * Shows an opponent's open badge with the given number. Values of user other than the three
     * competitor turn constants change nothing.
     */
    public void setOpenStatusLayouts(int user, int type, int number) {

        switch (user) {
            case OkeyGame.FIRST_COMP_TURN:
                firstPlayerOpenLayout.setVisibility(View.VISIBLE);
                firstPlayerOpenNumberTV.setText(number + "");

                // Type 2 shows the cift image; every other type shows the seri image.
                if (type == 2)
                    firstPlayerOpenTypeImg.setImageResource(R.drawable.cift);
                else
                    firstPlayerOpenTypeImg.setImageResource(R.drawable.seri);
                break;
            case OkeyGame.SECOND_COMP_TURN:
                secondPlayerOpenLayout.setVisibility(View.VISIBLE);
                secondPlayerOpenNumberTV.setText(number + "");

                if (type == 2)
                    secondPlayerOpenTypeImg.setImageResource(R.drawable.cift);
                else
                    secondPlayerOpenTypeImg.setImageResource(R.drawable.seri);
                break;
            case OkeyGame.THIRD_COMP_TURN:
                thirdPlayerOpenLayout.setVisibility(View.VISIBLE);
                thirdPlayerOpenNumberTV.setText(number + "");

                if (type == 2)
                    thirdPlayerOpenTypeImg.setImageResource(R.drawable.cift);
                else
                    thirdPlayerOpenTypeImg.setImageResource(R.drawable.seri);
                break;
        }
    }

    /**
     * All three backgrounds are reset first, so at most one competitor is highlighted. Any other
     * user value leaves all three unhighlighted.
     */
    public void setUserTurnProfileBg(int user) {

        firstCompetitorProfileLL.setBackgroundResource(R.drawable.game_profile_bg);
        secondCompetitorProfileLL.setBackgroundResource(R.drawable.game_profile_bg);
        thirdCompetitorProfileLL.setBackgroundResource(R.drawable.game_profile_bg);

        switch (user) {
            case OkeyGame.FIRST_COMP_TURN:
                firstCompetitorProfileLL.setBackgroundResource(R.drawable.game_profile_green_bg);
                break;
            case OkeyGame.SECOND_COMP_TURN:
                secondCompetitorProfileLL.setBackgroundResource(R.drawable.game_profile_green_bg);
                break;
            case OkeyGame.THIRD_COMP_TURN:
                thirdCompetitorProfileLL.setBackgroundResource(R.drawable.game_profile_green_bg);
                break;
        }
    }

    /**
     * On a games sign-in, fetches the current player asynchronously. A null or empty display name
     * falls back to the localized "you" string.
     */
    @Override
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): Connection successful");

        if (playersClient != null) {
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<com.google.android.gms.games.Player>() {
                @Override
                public void onComplete(@NonNull Task<com.google.android.gms.games.Player> task) {
                    // On an unsuccessful task or a null result, ownPlayerName keeps its previous
                    // value, which is empty unless set earlier.
                    if (task.isSuccessful() && task.getResult() != null)
                        try {
                            String displayName = task.getResult().getDisplayName();
                            if (displayName == null || displayName.equals(""))
                                ownPlayerName = getString(R.string.you);
                            else
                                ownPlayerName = displayName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            });
        }
    }

    /**
     * Without a games connection, uses the locally stored profile name if it is non-empty,
     * otherwise the localized "you" string.
     */
    @Override
    public void onDisconnected() {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
        if (!ProfileInfoSharedPreferences.getProfileLocalName(this).equals(""))
            ownPlayerName = ProfileInfoSharedPreferences.getProfileLocalName(this);
        else
            ownPlayerName = getString(R.string.you);
    }

    /**
     * Reads the intent extras, decides whether the MREC is allowed, runs the setup steps in
     * dependency order, and finally starts background initialisation off the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_okey);

        Bundle extras = getIntent().getExtras();
        // The 640 dp default is used when the width lookup below throws. Since 640 > 630, a failed
        // lookup still enables the MREC.
        float screenWidth = 640f;
        if (extras != null) {

            ownCompLevel = (Level) extras.getSerializable("level");
            winCount = extras.getLong("win");
            loseCount = extras.getLong("lose");
            scoreCount = extras.getLong("score");

            gameHeight = extras.getInt("height");
            gameWidth = extras.getInt("width");
        }

        try {
            // Width in dp is pixels divided by density. For example, 1080 px at density 2.625 is
            // about 411 dp, which is not above 630, so no MREC is created.
            screenWidth = ((OkeyApplication) getApplication()).getWidth() / OkeyApplication.getMetrics(this).density;
        } catch (Exception ignored) {
        }

        if (screenWidth > 630) {
            canShowMREC = true;
        }

        // Views must be bound before the theme and avatars, avatars before levels, and ads before
        // the interstitial load, which needs interstitialAd.
        setViews();
        setTheme();
        setPlayerAvatarsAndNames();
        setPlayerLevels();
        setAds();
        setGame();
        maybeLoadInterstitialAd();
        // A single-thread executor runs backgroundInit once and shuts itself down from inside the
        // task, so no thread is left behind.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                backgroundInit(OkeyActivity.this);
                executor.shutdown();
            }
        });
    }

    /**
     * Falls back to a default Level when the intent carried none, so callers never receive null.
     */
    public Level getOwnCompLevel() {

        if (ownCompLevel == null)
            ownCompLevel = new Level();

        return ownCompLevel;
    }

    /**
     * Both ad objects are destroyed before super.onDestroy. Afterwards the keep-screen-on flag is
     * cleared and a GC is requested.
     */
    @Override
    protected void onDestroy() {

        if (maxMRECAd != null) {
            maxMRECAd.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the system destroys the activity without a finish in progress, finish is called so
        // the loss bookkeeping and the ad attempt still run.
        if (!isFinishing())
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the app-rate request code shows a reward toast. The result code and the data are
        // not checked.
        if (requestCode == FROM_APP_RATE) {
            BaseGameActivity.showToast(this, "Tebrikler, 200 puan kazandınız!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the interstitial only when it exists and reports ready. Before showing, it sets the
     * application-wide shown flag, increments the session show count and sets this activity's
     * isAdShown.
     */
    public void showMaxAd() {
        try {
            try {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    ((OkeyApplication) getApplication()).setAdShown(true);
                    ((OkeyApplication) getApplication()).increaseAdShowCount();
                    setAdShown(true);
                    interstitialAd.showAd();
                }
            } catch (Error e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Avatar> getAvatars() {
        return avatars;
    }

    public Level getFirstCompLevel() {
        return firstCompLevel;
    }

    public Level getSecondCompLevel() {
        return secondCompLevel;
    }

    public Level getThirdCompLevel() {
        return thirdCompLevel;
    }

    public FrameLayout getProcessLL() {
        return processLL;
    }

    public FrameLayout getBackLL() {
        return backLL;
    }

    public String getOwnPlayerName() {
        return ownPlayerName;
    }

    public MaxAdView getMaxMRECAd() {
        return maxMRECAd;
    }

    public void setMRECAdLoaded(boolean MRECAdLoaded) {
        isMRECAdLoaded = MRECAdLoaded;
    }

    /**
     * Posted to the UI thread so it can be called from any thread. It loads only while this
     * session's shown count is below the per-session limit stored in preferences.
     */
    public void loadInterstitialAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (((OkeyApplication) getApplication()).getAdShowCount() < ProfileInfoSharedPreferences.getAdCountInSession(OkeyActivity.this)) {
                    OkeyApplication.infoLog("ADS", "LOADING NEW ADS");

                    try {
                        if (interstitialAd != null) {
                            // Resets the backoff so a fresh request retries from the 2-second
                            // delay. If the interstitial has not been created yet, it is created
                            // instead of loaded.
                            retryAttempt = 0;
                            interstitialAd.loadAd();
                        } else
                            createInterstitialAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public void setAdShown(boolean adShown) {
        isAdShown = adShown;
    }

    public boolean isAdShown() {
        return isAdShown;
    }

    public int getGameHeight() {
        return gameHeight;
    }

    public int getGameWidth() {
        return gameWidth;
    }

    public int getWoodMargin() {
        return woodMargin;
    }

    /**
     * Does nothing when the MREC was never created, for example on narrow screens. Auto-refresh is
     * stopped, with the extra parameter allowing the pause to apply immediately, before each
     * manual load. Any exception is ignored.
     */
    public void loadMRECAd() {
        if (maxMRECAd == null)
            return;
        try {
            maxMRECAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxMRECAd.stopAutoRefresh();
            maxMRECAd.loadAd();

            OkeyApplication.infoLog("101Okey", "LOAD MREC");
        } catch (Exception ignored) {
        }
    }

}
