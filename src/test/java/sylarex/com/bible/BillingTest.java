/*
 * Tests the purchase that turns ads off, and the interstitial shown at start. The tests drive the
 * app through the drawer's remove-ads entry. They set the result of the next purchase flow or ad
 * load beforehand, then check the toast, the saved preference and the ad views. When no result is
 * set, the flow ends as a cancellation, which the first test relies on.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import sylarex.com.bible.Activities.HomeActivity;
import sylarex.com.bible.Activities.LoadingActivity;

public class BillingTest extends AppTest {

    /**
     * Taps the drawer's remove-ads entry. The idle lets the purchase callback post its toast and
     * update the preferences before the assertions read them.
     */
    private static void removeAds(Activity home) {
        home.findViewById(R.id.tvRemoveAdsText).performClick();
        idle();
    }

    @Test
    public void unpaidErrorAndAlreadyOwnedFlows() {
        HomeActivity home = startApp();
        removeAds(home);
        assertEquals("The purchase was cancelled, ads stay on", ShadowToast.getTextOfLatestToast());
        assertFalse(MyPreferences.areAdsDisabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutAd).getVisibility());

        BillingClient.setNextFlowResult(6);
        removeAds(home);
        assertEquals("unknown error", ShadowToast.getTextOfLatestToast());
        assertFalse(MyPreferences.areAdsDisabled());

        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        removeAds(home);
        assertEquals("Your purchase was restored, ads are off", ShadowToast.getTextOfLatestToast());
        assertTrue(MyPreferences.areAdsDisabled());
    }

    @Test
    public void purchaseIsAcknowledgedAndHomeRestartsWithoutAds() {
        HomeActivity home = startApp();
        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.OK);
        removeAds(home);
        assertTrue(MyPreferences.areAdsDisabled());
        Activity restarted = next();
        assertTrue(restarted instanceof HomeActivity);
        assertEquals(View.GONE, restarted.findViewById(R.id.layoutAd).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.layoutAdsMenu).getVisibility());

        Robolectric.buildActivity(LoadingActivity.class).create();
        assertNotNull("straight to Home", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void startInterstitialIsShownOnlyHoursAfterTheLastOne() {
        startApp();
        String threeHoursAgo = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 3 * 3600_000L));
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(MyPreferences.PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString(Constants.DATE_LAST_INTERSTITIAL, threeHoursAgo).commit();

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).create().get();
        // Right after create, no activity has been started: the screen waits for the ad to load.
        assertNull("waits for the ad", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle();
        assertEquals(View.INVISIBLE, loading.findViewById(R.id.tvTitle1).getVisibility());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        Robolectric.buildActivity(LoadingActivity.class).create();
        assertNotNull("within the hour: straight to Home", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Resets the time so that the ad is due again; only the load error then differs.
        preferences.edit().putString(Constants.DATE_LAST_INTERSTITIAL, threeHoursAgo).commit();
        InterstitialAd.setNextLoadError(3);
        Robolectric.buildActivity(LoadingActivity.class).create();
        idle();
        assertNotNull("no ad to show: on to Home", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
