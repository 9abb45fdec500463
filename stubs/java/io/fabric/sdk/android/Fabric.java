/*
 * Stand-in for Fabric (not served here), which starts Crashlytics: does nothing. See README,
 * "Stand-ins".
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
