/*
 * Stand-in for Google Mobile Ads' banner (an ad service, not rebuilt here): a plain view that
 * turns grey where a banner was requested. See README, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFFBDBDBD);
    }
}
