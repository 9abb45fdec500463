/*
 * Receives push messages whose data payload names a verse, stores it as the verse of the day,
 * looks up its book name and text in the local database, and posts a notification that opens
 * LoadingActivity. New push tokens are forwarded to the server through RestApiManager, with
 * failures only logged.
 */
package sylarex.com.bible;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import sylarex.com.bible.Activities.LoadingActivity;
import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.DataTypes.Verse;
import sylarex.com.bible.Database.DatabaseManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    final String TAG = "FirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        Boolean mine = this.isAppOnForeground(getBaseContext());

        Map<String, String> data = remoteMessage.getData();


        // Every key must be present and numeric: a missing key passes null and a non-numeric value
        // fails, and Integer.valueOf then throws NumberFormatException, so nothing is stored and
        // no notification is shown.
        int id = Integer.valueOf(data.get("Id"));
        int bibleId = Integer.valueOf(data.get("BibleId"));
        int bookId = Integer.valueOf(data.get("BookId"));
        int chapterId = Integer.valueOf(data.get("ChapterId"));
        int verseStart = Integer.valueOf(data.get("VerseStart"));
        int verseEnd = Integer.valueOf(data.get("VerseEnd"));

        FavoriteInfo favoriteInfo = new FavoriteInfo();
        favoriteInfo.setBibleId(bibleId);
        favoriteInfo.setBookNumber(bookId);
        favoriteInfo.setChapterNumber(chapterId);
        favoriteInfo.setVerseStart(verseStart);
        favoriteInfo.setVerseEnd(verseEnd);
        favoriteInfo.setId(id);

        // Saved before the database lookups, so the stored verse of the day changes even if
        // building the notification fails later.
        MyPreferences.setVerseOfTheDay(favoriteInfo);

        Intent intent = new Intent(this.getBaseContext(), LoadingActivity.class);
        // A service has no task of its own, so NEW_TASK is needed to start an activity from it;
        // CLEAR_TASK drops any existing task so the app starts again at LoadingActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0 /* Pending intent flags */);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        DatabaseManager databaseManager = new DatabaseManager(getBaseContext());

        String bookName = databaseManager.getBookName(favoriteInfo.getBookNumber());
        List<Verse> verses = databaseManager.getVerses(favoriteInfo.getBookNumber(), favoriteInfo.getChapterNumber(), favoriteInfo.getVerseStart(), favoriteInfo.getVerseEnd());

        // For example book name Genesis, chapter 1, verses 3 to 5 give Genesis 1:3-5; a single
        // verse still shows both ends, as Genesis 1:3-3.
        String title = bookName + " " + chapterId + ":" + verseStart + "-" + verseEnd;
        // Only the first verse's text is shown; an empty result leaves the body blank.
        String verseText = verses.size() > 0 ? verses.get(0).getText() : "";

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, Constants.NOTIFICATIONS_CHANNEL)
                        .setContentTitle(title)
                        .setContentText(verseText)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(NotificationID.getID(), mBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        RestApiManager restApiManager = new RestApiManager();
        try {
            // Exceptions are caught and logged, so a failed upload is not retried here.
            restApiManager.sendPushToken(s);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }


    /**
     * True only when some running process is at foreground importance and its name equals the
     * package name exactly, so a process named with a colon suffix does not count; a null process
     * list gives false.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
