// Stand-in for the AppLovin MAX SDK: what the interstitial and rewarded ads share.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd {

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected MaxAdListener listener;
    protected MaxAdRevenueListener revenueListener;
    private final MaxAd ad;
    private boolean ready = false;
    private boolean destroyed = false;

    FullscreenAd(MaxAdFormat format) {
        this.ad = new StandInAd(format);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Loads always succeed on the next main-loop turn, unlike the SDK, where a load can fail
     * through onAdLoadFailed.
     */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        // Display, revenue and hide follow at once, with no ad on screen.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                onShown(ad);
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    // between the display and the hide of a shown ad
    void onShown(MaxAd ad) {
    }
}
