/*
 * Stand-in for Crashlytics (not served here; it reports crashes to outside hosts): does nothing.
 * See README, "Stand-ins".
 */
package com.crashlytics.android;

public class Crashlytics {
}
