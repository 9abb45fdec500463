/*
 * Covers the verse-of-the-day widget, push messages and the illustration of the day, with the
 * backend kept running across simulated process restarts. verseOfTheDay waits until the widget's
 * like button is enabled, and restart starts a new process, so only stored and server-side state
 * carries over. Likes are checked against the server by restarting, pushes are fed to the
 * messaging service as intents, and the illustration's age is faked by rewriting its stored date.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sylarex.com.bible.Activities.HomeActivity;
import sylarex.com.bible.Activities.LoadingActivity;

public class VerseOfTheDayTest extends AppTest {

    static View verseOfTheDay(HomeActivity home) {
        // The widget is the first child inside layoutVerseOfDay. Waiting for the like button to be
        // enabled lets callers read the count and colour as soon as this returns.
        View widget = ((android.view.ViewGroup) home.findViewById(R.id.layoutVerseOfDay)).getChildAt(0);
        waitFor(() -> widget.findViewById(R.id.bLike).isEnabled());
        return widget;
    }

    static HomeActivity restart() throws Exception {
        restartProcess();
        return startApp();
    }

    @Test
    public void likeAddsOneOnTheServerAndASecondTapTakesItBack() throws Exception {
        View widget = verseOfTheDay(startApp());
        List<String> texts = texts(widget);
        int id = MyPreferences.getVerseOfTheDay().getId();
        assertTrue(id > 0);
        assertTrue(texts.get(0).matches(".+ \\d+:\\d+-\\d+"));
        Button like = widget.findViewById(R.id.bLike);
        TextView count = widget.findViewById(R.id.tvLikesCount);
        assertEquals("0", count.getText().toString());

        // The count and colour change at once, before the server answers. Waiting for the button
        // to be enabled again lets the request finish before the restart.
        like.performClick();
        assertEquals("1", count.getText().toString());
        assertEquals(0xFFCC0000, like.getCurrentTextColor());
        waitFor(like::isEnabled);
        // A new process must read the like back from the server: count 1 and the liked colour.
        widget = verseOfTheDay(restart());
        like = widget.findViewById(R.id.bLike);
        assertEquals("1", ((TextView) widget.findViewById(R.id.tvLikesCount)).getText().toString());
        assertEquals(0xFFCC0000, like.getCurrentTextColor());

        // A second tap takes the like back. After another restart the count is 0, while the
        // passage shown is unchanged.
        like.performClick();
        waitFor(like::isEnabled);
        widget = verseOfTheDay(restart());
        assertEquals("0", ((TextView) widget.findViewById(R.id.tvLikesCount)).getText().toString());
        assertEquals(texts.get(0), texts(widget).get(0));

        widget.findViewById(R.id.bShare).performClick();
        String shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith(texts.get(0) + "\n" + texts.get(1)));
        // The layout inside the widget opens the reader at the passage's first verse.
        widget.findViewById(R.id.layoutVerseOfDay).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyPreferences.getVerseOfTheDay().getVerseStart(), open.getIntExtra("PARAMETER_VERSE_ID", 0));

        // With the backend stopped, the like cannot be sent. The count ends at 0 and the button
        // shows 0xFFAAAAAA, not the liked 0xFFCC0000.
        backend.stop();
        Button unsent = widget.findViewById(R.id.bLike);
        unsent.performClick();
        waitFor(unsent::isEnabled);
        assertEquals("a like that did not reach the server", "0", ((TextView) widget.findViewById(R.id.tvLikesCount)).getText().toString());
        assertEquals(0xFFAAAAAA, unsent.getCurrentTextColor());
    }

    @Test
    public void pushMessageNotifiesTheVerseAndBecomesHomesVerseOfTheDay() throws Exception {
        startApp();
        // Every value arrives as a string extra. Book 43, chapter 3 and verses 16 to 17 give the
        // title "John 3:16-17".
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("Id", "7").putExtra("BibleId", "1")
                .putExtra("BookId", "43").putExtra("ChapterId", "3").putExtra("VerseStart", "16").putExtra("VerseEnd", "17");
        // The service is created and handed the message intent directly, with flags 0 and start id
        // 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("John 3:16-17", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("For God so loved the world"));
        assertEquals(Constants.NOTIFICATIONS_CHANNEL, notification.getChannelId());
        // Tapping the notification starts LoadingActivity rather than the home screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());

        // The pushed passage is kept, so after a restart it heads the home widget.
        assertEquals("John 3:16-17", texts(verseOfTheDay(restart())).get(0));

        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "push-token-1");
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 2);
        // A new messaging token must be passed on to the backend, so the test polls the backend's
        // stored push tokens until it appears.
        waitFor(() -> backend.getPushTokens().contains("push-token-1"));
    }

    @Test
    public void illustrationIsKeptWithin24HoursAndOpensTheReader() throws Exception {
        HomeActivity home = startApp();
        String shown = texts(home.findViewById(R.id.layoutIllustration)).get(0);
        SharedPreferences preferences = home.getSharedPreferences(MyPreferences.PREFERENCE, Context.MODE_PRIVATE);
        // Stored dates use this pattern in the default time zone. Twenty-three hours back falls
        // inside the 24-hour window, and twenty-six hours back falls outside it.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String hoursAgo23 = format.format(new Date(System.currentTimeMillis() - 23 * 3600_000L));
        preferences.edit().putString(Constants.DATE_IMAGE_OF_THE_DAY, hoursAgo23).commit();
        home = restart();
        // Inside the window, the same illustration is shown and its stored date is left as
        // written.
        assertEquals(shown, texts(home.findViewById(R.id.layoutIllustration)).get(0));
        assertEquals(hoursAgo23, preferences.getString(Constants.DATE_IMAGE_OF_THE_DAY, ""));

        home.findViewById(R.id.layoutIllustration).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The opened reader's book name, chapter and verse, written as "Book chapter:verse", must
        // equal the illustration's caption.
        assertEquals(shown, new sylarex.com.bible.Database.DatabaseManager(home).getBookName(open.getIntExtra("PARAMETER_BOOK_ID", 0))
                + " " + open.getIntExtra("PARAMETER_CHAPTER_ID", 0) + ":" + open.getIntExtra("PARAMETER_VERSE_ID", 0));

        String hoursAgo26 = format.format(new Date(System.currentTimeMillis() - 26 * 3600_000L));
        preferences.edit().putString(Constants.DATE_IMAGE_OF_THE_DAY, hoursAgo26).commit();
        restart();
        // Past 24 hours, a start stores a new date in place of the backdated one.
        assertNotEquals(hoursAgo26, preferences.getString(Constants.DATE_IMAGE_OF_THE_DAY, ""));
    }
}
