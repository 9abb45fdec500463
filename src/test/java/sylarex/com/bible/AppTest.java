package sylarex.com.bible;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import sylarex.com.bible.Activities.HomeActivity;
import sylarex.com.bible.Activities.LoadingActivity;
import sylarex.com.bible.Database.DatabaseHelper;

/**
 * Runs the app as Android would, in Robolectric, against the backend stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        restartProcess();
        // a device has one; the ad requests hash it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c3e8a7d6041");
        // the start command points the app at the stand-in it started itself
        if (System.getProperty("bible.serverUrl") == null) {
            backend = new BackendServer(0);
            System.setProperty("bible.serverUrl", "http://127.0.0.1:" + backend.getPort());
        }
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
            System.clearProperty("bible.serverUrl");
        }
    }

    /** What a new process would start with: the files stay, the shared database helper goes. */
    protected static void restartProcess() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The launcher activity created and resumed, followed to Home, and Home's loading done. */
    protected static HomeActivity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
        Robolectric.buildActivity(LoadingActivity.class, launch).setup();
        HomeActivity home = (HomeActivity) next();
        waitFor(() -> homeLoaded(home));
        return home;
    }

    static boolean homeLoaded(Activity home) {
        return home.findViewById(R.id.tvNoFavorites).getVisibility() == View.VISIBLE
                || ((android.widget.ListView) home.findViewById(R.id.lvFavorites)).getAdapter() != null
                || org.robolectric.shadows.ShadowToast.getLatestToast() != null;
    }

    /** The activity the app started last, created and resumed as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity next() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads and the main looper run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
