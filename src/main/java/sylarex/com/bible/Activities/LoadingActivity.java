/*
 * Shows a loading screen that decides whether to display an interstitial ad before the app opens
 * HomeActivity. onCreate first initializes the Mobile Ads SDK and Crashlytics, binds the two title
 * texts and the progress wheel, then takes one of three paths: ads disabled in preferences, no
 * start ad due according to Utils.shouldShowStartAd, or an ad request. On the ad path, an
 * AdListener shows the ad once it loads, hides the loading views, and opens HomeActivity when the
 * ad closes or fails to load. Every path that opens HomeActivity clears the current task.
 */
package sylarex.com.bible.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sylarex.com.bible.MyPreferences;
import sylarex.com.bible.R;
import sylarex.com.bible.Utils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.fabric.sdk.android.Fabric;

public class LoadingActivity extends AppCompatActivity {


    /**
     * Created only on the ad path; it stays null when ads are disabled or no start ad is due.
     */
    private InterstitialAd mInterstitialAd;
    private ProgressWheel progressWheel;
    private TextView tvTitle1,tvTitle2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getBaseContext(), "ca-app-pub-0000000000000000~0000000000");

        setContentView(R.layout.activity_loading);

        Fabric.with(this, new Crashlytics());
        tvTitle1 = findViewById(R.id.tvTitle1);
        tvTitle2 = findViewById(R.id.tvTitle2);
        progressWheel = findViewById(R.id.progressWheel);

        if(MyPreferences.areAdsDisabled()){
            Intent intent = new Intent(this.getBaseContext(), HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK removes this activity and everything else in the
            // task, so HomeActivity becomes the root and pressing Back from it does not return to
            // the loading screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }else
        {
            if( Utils.shouldShowStartAd(this.getBaseContext())){
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                loadAd();

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Once the ad is on screen, the loading views are hidden. INVISIBLE keeps
                        // the space of the two titles in the layout, while GONE removes the wheel
                        // completely.
                        mInterstitialAd.show();
                        tvTitle1.setVisibility(View.INVISIBLE);
                        tvTitle2.setVisibility(View.INVISIBLE);
                        progressWheel.setVisibility(View.GONE);

                    }
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The app moves on to HomeActivity once the interstitial is closed, or
                        // when it fails to load (below).
                        Intent intent = new Intent(LoadingActivity.this.getBaseContext(), HomeActivity.class);
                        // Uses the same flags as the other two paths, so the loading screen is
                        // removed whichever way the app reaches HomeActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load is routed through onAdClosed, so the app still reaches
                        // HomeActivity without an ad; the errorCode is not inspected.
                        onAdClosed();
                    }
                });

            }
            else
            {
                Intent intent = new Intent(this.getBaseContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds a default AdRequest and starts loading it into mInterstitialAd, which must already be
     * created. Any exception raised while building or loading is passed to Utils.showException
     * instead of propagating out of onCreate.
     */
    void loadAd(){
        try {
            String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceId = Utils.md5(android_id).toUpperCase();
            AdRequest request = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(request);
        }
        catch (Exception ex){
            Utils.showException(getBaseContext(),ex);
        }
    }

}
