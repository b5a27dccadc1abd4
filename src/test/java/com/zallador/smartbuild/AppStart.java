/*
 * Launches the app through its launcher intent under Robolectric, then follows each screen the
 * current one starts, up to five hops. Each hop advances the main looper in 200 ms steps for at
 * most five wall-clock seconds, taking the next started activity from the application's queue;
 * when none starts in time, the chain stops. It then prints the visible texts and hints of the
 * last screen and draws it into a PNG file.
 */
package com.zallador.smartbuild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zallador.smartbuild.ui.home.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app from its launcher intent against the in-process backend
 * stand-in, follows the screens it opens, prints the screen reached and saves a PNG of it.
 * Run with `mvn -B test -Dtest=AppStart`; its name keeps it out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Five hops cap the chain, so two screens that keep opening each other cannot loop
        // forever.
        for (int hops = 0; hops < 5; hops++) {
            long end = System.currentTimeMillis() + 5_000;
            Intent next = null;
            while (next == null && System.currentTimeMillis() < end) {
                // Runs main-looper tasks due within the next 200 ms of simulated time.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                // Pops the oldest intent started since the last call; null means no new screen
                // yet.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Real-time pause so work on other threads can progress before the next poll.
                Thread.sleep(20);
            }
            if (next == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        waitUntil(() -> true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView(), "  ");
        View root = screen.getWindow().getDecorView();
        // Width and height are clamped to at least 1 because createBitmap rejects zero, e.g. a
        // root of size 0x0 still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first, printing visible text views; children get the same indent,
     * so the listing is flat.
     */
    private static void printTexts(View view, String indent) {
        // An invisible or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shown text wins; an empty view falls back to its hint in brackets, e.g. an empty
            // field with hint Name prints [Name], and one with neither prints nothing.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint() == null ? null : "[" + text.getHint() + "]";
            if (shown != null) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
            if (view instanceof AutoCompleteTextView && ((AutoCompleteTextView) view).getAdapter() != null) {
                ListAdapter choices = ((AutoCompleteTextView) view).getAdapter();
                // Lists every choice the adapter holds, each printed through its toString.
                for (int i = 0; i < choices.getCount(); i++) {
                    System.out.println(indent + "  - " + choices.getItem(i));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
