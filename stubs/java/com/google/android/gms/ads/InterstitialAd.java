/*
 * Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt here): loadAd reports
 * the ad loaded later on the main looper, as the service answers after the listener is set, and
 * show() reports it closed at once. A test's own call to setNextLoadError makes the next load
 * fail with that error code instead (no fill, no network). See README, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static Integer nextLoadError;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public static void setNextLoadError(int errorCode) {
        nextLoadError = errorCode;
    }

    public void loadAd(AdRequest request) {
        final Integer error = nextLoadError;
        nextLoadError = null;
        handler.post(() -> {
            if (adListener == null)
                return;
            if (error == null)
                adListener.onAdLoaded();
            else
                adListener.onAdFailedToLoad(error);
        });
    }

    public void show() {
        handler.post(() -> {
            if (adListener != null)
                adListener.onAdClosed();
        });
    }
}
