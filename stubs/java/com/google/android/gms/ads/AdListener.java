/*
 * Stand-in for Google Mobile Ads' listener (an ad service, not rebuilt here). See README,
 * "Stand-ins".
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
