/*
 * Checks a launcher start: the home book list, the illustration, the empty favourites, the verse
 * of the day, and the token and verse fetched from the backend. A second test makes the topic
 * subscription fail and checks that it is retried after a process restart.
 */
package sylarex.com.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

import sylarex.com.bible.Activities.HomeActivity;

public class StartTest extends AppTest {

    @Test
    public void launcherLeadsToHomeWithBooksIllustrationAndFavorites() {
        HomeActivity home = startApp();

        assertTrue(texts(home.findViewById(R.id.lvBooks)).contains("Genesis"));
        assertTrue(home.findViewById(R.id.ivIllustration).getVisibility() == View.VISIBLE);
        // Matches references such as "Genesis 1:1" or "2 Kings 4:1": an optional leading 1 to 3, a
        // capitalised book name, and always verse 1.
        assertTrue(texts(home.findViewById(R.id.layoutIllustration)).get(0).matches("([1-3] )?[A-Z][A-Za-z ]+ \\d+:1"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoFavorites).getVisibility());
        assertFalse("a token from the backend", MyPreferences.getToken().isEmpty());
        assertTrue("the server's verse of the day", MyPreferences.getVerseOfTheDay().getId() > 0);
        assertTrue(texts(home.findViewById(R.id.layoutVerseOfDay)).get(0).matches(".+ \\d+:\\d+-\\d+"));
    }

    @Test
    public void aFailedTopicSubscriptionIsTriedAgainOnTheNextStart() throws Exception {
        FirebaseMessaging.getInstance().setReachable(false);
        try {
            startApp();
            assertFalse(MyPreferences.isSubscribed());
        } finally {
            FirebaseMessaging.getInstance().setReachable(true);
        }
        restartProcess();
        startApp();
        assertTrue(MyPreferences.isSubscribed());
    }
}
