package com.melvarex.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.stubs.KioskStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start (not part of the test run: surefire's default includes don't match *Start):
 * starts the stand-in server and MainActivity under Robolectric, lets the home screen load from the
 * server, writes it to target/screenshots/home.png and prints the texts it shows.
 * Run: mvn -B test -Dtest=HomeScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h890dp")
public class HomeScreenStart {

    @Test
    public void startTheApp() throws Exception {
        KioskStubServer server = KioskStubServer.shared();
        System.out.println("Stand-in server: " + server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.content_view);
        // The 20-second deadline is on the wall clock, and both the startup flag and at least one
        // content child are required before the loop stops.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end
                && !(GenericMagDataHolder.getSharedInstance().isAppStartupCompleted() && content.getChildCount() > 0)) {
            run(100);
        }
        // The loop also ends when the deadline passes, so this assert is what fails, naming the
        // server in its message.
        assertTrue("the home screen did not load from " + server.baseUrl(), content.getChildCount() > 0);
        // the covers, images and feeds load in the background: let them come in
        for (int i = 0; i < 40; i++) {
            // 40 steps of 100 ms give four seconds of looper time, with a 20 ms real sleep before
            // each one.
            run(100);
        }

        View toolbar = activity.findViewById(R.id.toolbar);
        int width = content.getWidth();
        // For example, content 1080 px wide and 2000 tall under a 150 px toolbar gives a 1080 x
        // 2150 bitmap, with the toolbar drawn at the top and the content shifted down by its
        // height.
        int height = toolbar.getHeight() + content.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int pass = 0; pass < 2; pass++) {
            // the first draw starts Glide's cross-fades; the second shows them finished
            bitmap.eraseColor(Color.WHITE);
            // The bitmap is erased to white on each pass, so the second drawing does not land on
            // top of the first.
            Canvas canvas = new Canvas(bitmap);
            toolbar.draw(canvas);
            canvas.translate(0, toolbar.getHeight());
            content.draw(canvas);
            // Looper time after each draw lets the animations started by that draw move on before
            // the next pass.
            run(1000);
        }
        File file = new File("target/screenshots/home.png");
        // mkdirs creates the directory when it is missing, and a false result from compress fails
        // the test.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Home screen (" + width + "x" + height + ") written to " + file.getAbsolutePath());
        System.out.println("Texts shown:");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree, so only texts on
        // screen are printed, one line each.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void run(long millis) throws InterruptedException {
        // The real sleep gives background threads time to post their results; idleFor then
        // advances the main looper by millis and runs what was posted.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
