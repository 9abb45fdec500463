package sylarex.com.bible;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import sylarex.com.bible.Activities.HomeActivity;

/**
 * The README's start command: the app from its launcher to Home, against the backend stand-in
 * that the command started (system property bible.serverUrl). Prints the texts on the screen and
 * writes target/home.png and target/home-drawer.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + Global.getInstance().getServerUrl());
        HomeActivity home = startApp();
        // the verse of the day's likes are the last background work Home starts
        VerseOfTheDayTest.verseOfTheDay(home);
        System.out.println("== Home");
        texts(home.findViewById(R.id.content_frame)).forEach(t -> System.out.println("  " + t));
        shot(home, "target/home.png");
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        System.out.println("== Drawer");
        texts(home.findViewById(R.id.rlMenu)).forEach(t -> System.out.println("  " + t));
        shot(home, "target/home-drawer.png");
    }

    private static void shot(HomeActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
