/*
 * NATIVE graphics makes draw produce real pixels. The qualifiers fix a 360x640 dp screen at xhdpi,
 * two pixels per dp, so the saved image always has the same size.
 */
package com.velnotor.naming;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotor.naming.ui.MainActivity;
import com.velnotor.naming.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.naming.NamingServer;

/**
 * Starts the app under Robolectric, its host here: the naming stand-in server, then
 * SplashActivity, whose 3 seconds lead to MainActivity. Prints the texts on that screen and saves
 * it as target/main-screen.png. Run it with the README's start command (the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        NamingServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Just past the splash delay, so the next activity has been started. Robolectric only
        // records that intent, so MainActivity is built from it by hand.
        AppTest.idle(3100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Fragments are committed later on the main looper; waiting for one fragment, then another
        // second, lets the first tab fill in.
        AppTest.waitUntil(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        AppTest.idle(1000);
        View screen = main.getWindow().getDecorView();
        System.out.println("MainActivity shows:");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must exist or FileOutputStream
        // throws.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/main-screen.png");
    }

    /**
     * Walks the view tree depth-first. Only shown TextViews with text are printed, which includes
     * buttons, since Button is a TextView.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
