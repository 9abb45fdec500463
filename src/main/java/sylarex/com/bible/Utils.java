/*
 * Static helpers used across the app. They read the install date and user country from the device,
 * map a local hour to a UTC-named notification topic and subscribe to it through Firebase
 * Messaging, and fetch and send the push token. Others throttle a start ad by a stored timestamp,
 * hash text, and show toasts, share text and look up resources. Persisted flags and dates go
 * through MyPreferences or the app's SharedPreferences.
 */
package sylarex.com.bible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    public static final long TIMESTAMP_2007 = 0L;

    /**
     * A shared cached pool: threads are created on demand and idle ones reused, with no upper
     * bound on their number.
     */
    public static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Uses the package's first install time. If the lookup throws, the current time is used
     * instead.
     */
    public static Calendar getInstalledDate(Context context) {
        Calendar calendar = Calendar.getInstance();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            long timestamp = packageInfo.firstInstallTime;
            Date installed = new Date(timestamp);
            calendar.setTime(installed);
        }catch (Exception ex) {
            calendar.setTime(new Date());
        }

        return calendar;
    }

    /**
     * The UTC hour, 0..23, that names the notification topic of a local hour. getRawOffset
     * ignores daylight saving.
     */
    public static int getUtcHour(int localHour) {
        // Integer division truncates toward zero, so UTC+5:30 gives 330 min and then 5 h, dropping
        // the half hour, and UTC-3:30 gives -3.
        final int offsetMillis = new GregorianCalendar().getTimeZone().getRawOffset();
        final int offsetMinutes = offsetMillis / 1000 / 60;
        // Example: local hour 1 at UTC+3 gives (1 - 3) % 24 = -2, then adding 24 and taking % 24
        // gives 22.
        final int offsetHours = offsetMinutes / 60;
        // keep the UTC hour within 0..23 for time zones ahead of UTC
        return ((localHour - offsetHours) % 24 + 24) % 24;
    }

    /**
     * Subscribes to the topic h plus the UTC hour; local 9 at UTC+2 gives h7. Only a successful
     * completion stores subscribed as true. On failure both listeners run: each clears the flag
     * and logs subscribe_fail, and the completion listener also shows a toast.
     */
    public static void subscribeToHour(int localHour, final Context context, FirebaseAnalytics firebaseAnalytics) {
        final int utcHour = getUtcHour(localHour);

        FirebaseMessaging.getInstance().subscribeToTopic("h" + utcHour).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                MyPreferences.setSubscribed(false);

                final Bundle bundle = new Bundle();
                bundle.putString("subscribe_fail", "EN");
                MyPreferences.setSubscribed(false);
                firebaseAnalytics.logEvent("subscribe_fail", bundle);
            }
        }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("subscribe_ok", "EN");
                    MyPreferences.setSubscribed(true);
                    firebaseAnalytics.logEvent("subscribe_ok", bundle);
                } else {
                    Utils.showMessage(context, "subscribe_fail");

                    Bundle bundle = new Bundle();
                    bundle.putString("subscribe_fail", "EN");
                    MyPreferences.setSubscribed(false);
                    firebaseAnalytics.logEvent("subscribe_fail", bundle);
                }
            }
        });
    }

    public static Boolean isNullOrEmpty(String str) {
        return str == null || str.equals("");
    }

    /**
     * Fetches the current instance token and hands it to SendPushTokenAsync. The success listener
     * is scoped to the activity, so it is removed if the activity stops first.
     */
    public static void sendPushToken(Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String mToken = instanceIdResult.getToken();
                        new SendPushTokenAsync().execute(mToken);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("SERVICE", e.getMessage());
                    }
                });
    }

    /**
     * Tries the SIM country first, then the network country unless the phone is CDMA, and returns
     * a lower-case two-letter code such as us. Every other case, including a thrown exception,
     * returns an empty string.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Finds a drawable by resource name. An unknown name resolves to identifier 0, for which
     * getDrawable throws Resources.NotFoundException.
     */
    public static Drawable getDrawable(Context context, String name) {
        Resources res = context.getResources();
        return res.getDrawable(
                res.getIdentifier(name, "drawable", context.getPackageName())
        );
    }

    public static void printBillingResult(Context context, int responseCode) {
        // billing response codes
        switch (responseCode) {
            case 3:
                showMessage(context, "billing unavailable");
                break;
            case 5:
                showMessage(context, "developer error");
                break;
            case 6:
                showMessage(context, "unknown error");
                break;
            case -2:
                showMessage(context, "feature not supported");
                break;
            case 7:
                showMessage(context, "item already owned");
                break;
            case 1:
                showMessage(context, "compra cancelada");
                break;
            default:
                // Unlisted codes show their number, so code 4 shows error desconocido 4.
                showMessage(context, "error desconocido " + responseCode);
                break;
        }
    }

    /**
     * Starts the send intent directly, with no chooser.
     */
    public static void share(Context context, String text) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/html");
        context.startActivity(sharingIntent);
    }

    /**
     * The first call only stores the current time and returns false. Later calls restamp the time
     * and return true once the whole-hour difference exceeds 1: 119 minutes gives 1 and false,
     * while 120 gives 2 and true.
     */
    public static boolean shouldShowStartAd(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MyPreferences.PREFERENCE, Context.MODE_PRIVATE);
        String lastAd = preferences.getString(Constants.DATE_LAST_INTERSTITIAL, "");
        if (lastAd.compareTo("") == 0) {
            MyPreferences.setAdDate(context);
            return false;
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date date = new Date();
            try {
                // If the stored text does not parse, date stays at now, so the difference is near
                // zero and no ad shows.
                date = simpleDateFormat.parse(lastAd);
            } catch (Exception ex) {
                Utils.showException(Bible.getAppContext(), ex);
            }
            final long diff = new Date().getTime() - date.getTime();
            final long seconds = diff / 1000;
            final long minutes = seconds / 60;
            final long hours = minutes / 60;

            if (hours > 1) {
                MyPreferences.setAdDate(context);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the string's bytes in the platform charset,
     * or an empty string if MD5 is unavailable.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps a negative byte into 0..255, so -1 gives ff; the loop
                // then pads single digits, so 10 gives 0a.
                String s = Integer.toHexString(bytes[i] & 0xFF);
                while (s.length() < 2)
                    s = "0" + s;
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException exc) {
            return "";
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showException(Context context, Exception ex) {
        try {
            // Any exception from showing the toast is swallowed.
            Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception exc) {
        }
    }

    public static Locale getLocale() {
        // Always French, whatever the device language.
        return Locale.forLanguageTag("fr");
    }

    public static int getColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = context.getTheme();
        // Resolves the theme attribute, following references; data holds the color when it
        // resolves to one, and stays 0 if the attribute does not resolve.
        theme.resolveAttribute(id, typedValue, true);
        return typedValue.data;
    }
}
