/*
 * Asks the player to rate the app in two ways, each posted to a Handler with a short delay and
 * skipped when the activity is gone or finishing. show starts the Play in-app review flow at most
 * once, on the fifth app start, guarded by a stored flag. showRewarded opens a dialog that offers
 * 500 points for visiting the store listing, and it records the player's answer in stored
 * preferences.
 */
package com.obrilio.okey.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;

public class RateMePopup {
    public static void show(final Context context) {
        // new Handler() binds to the calling thread's Looper, so both methods must be called from
        // a thread that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast requires context to be an Activity. Because of the one-second delay,
                // the activity may already be finishing when this runs.
                if (context != null && !((Activity)context).isFinishing()) {
                    boolean isRatePopupShown = ProfileInfoSharedPreferences.getIsRatePopupShown(context);
                    int appStartCount = ProfileInfoSharedPreferences.getAppStartCount(context);
                    // The check is an equality, not a threshold: the prompt is considered only
                    // when the stored start count is exactly 5, and never once the flag is set.
                    if (!isRatePopupShown && appStartCount == 5) {
                        try {
                            // The flag is saved before the request is made, so a failed or
                            // dismissed review flow is never retried.
                            ProfileInfoSharedPreferences.setIsRatePopupShown(context, true);
                            ReviewManager manager = ReviewManagerFactory.create(context);
                            Task<ReviewInfo> request = manager.requestReviewFlow();
                            request.addOnCompleteListener(task -> {
                                try {
                                    if (task.isSuccessful()) {
                                        ReviewInfo reviewInfo = task.getResult();
                                        Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                                        // launchReviewFlow does not report whether a review was
                                        // left, and this completion callback does nothing.
                                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override public void onComplete(Task<Void> task) {
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, 1000);
    }

    public static void showRewarded(final BaseGameActivity gameActivity, int screenWidth, int screenHeight) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gameActivity != null && !gameActivity.isFinishing()) {
                    try {
                        OkeyAlertDialog rateDialog = new OkeyAlertDialog(gameActivity, "500 PUAN KAZAN", gameActivity.getString(R.string.rateRewardedMessage), new OkeyAlertDialog.OnPositiveButtonListener() {
                            @Override
                            public void click() {
                                // The positive choice is recorded before the store is opened, so
                                // it stays set even if startActivity throws.
                                ProfileInfoSharedPreferences.setIsRewardedRatePopupPositiveButtonClicked(gameActivity, true);
                                try {
                                    gameActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrilio.okey.yuzbir")));

                                    // Runs only if startActivity returns normally; if no app
                                    // handles the store URI, the exception skips the 500-point
                                    // award.
                                    gameActivity.addPlayerPoint(500L);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, gameActivity.getString(R.string.rateNow), new OkeyAlertDialog.OnNegativeButtonListener() {
                            @Override
                            public void click() {
                                // Each decline increments the stored count. The first and second
                                // declines reset the rewarded start counter to 0, while the third
                                // sets the same flag as the positive button. For example, a count
                                // of 2 becomes 3, so the flag is set instead of the counter being
                                // reset.
                                int negativeButtonClickCount = ProfileInfoSharedPreferences.getRewardedRatePopupNegativeButtonClickCount(gameActivity);
                                negativeButtonClickCount++;
                                ProfileInfoSharedPreferences.setRewardedRatePopupNegativeButtonClickCount(gameActivity, negativeButtonClickCount);
                                if (ProfileInfoSharedPreferences.getRewardedRatePopupNegativeButtonClickCount(gameActivity) >= 3) {
                                    ProfileInfoSharedPreferences.setIsRewardedRatePopupPositiveButtonClicked(gameActivity, true);
                                } else {
                                    ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(gameActivity, 0);
                                }
                            }
                        }, gameActivity.getString(R.string.no), screenWidth, screenHeight);
                        rateDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, 100);
    }
}
