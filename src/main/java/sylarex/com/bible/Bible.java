package sylarex.com.bible;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

/**
 * The application. Static helpers reach the app's context through getAppContext().
 */
public class Bible extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // IconDrawable finds its icons in the modules registered here
        Iconify.with(new FontAwesomeModule());
        // MyFirebaseMessagingService posts the verse of the day to this channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATIONS_CHANNEL,
                    getString(R.string.verse_of_the_day), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static Context getAppContext() {
        return context;
    }
}
