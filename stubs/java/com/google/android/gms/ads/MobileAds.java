/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): there is nothing to set up.
 * See README, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
