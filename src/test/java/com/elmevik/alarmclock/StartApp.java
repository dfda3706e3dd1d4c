/*
 * Starts the app's launcher activity under Robolectric, lets queued work run, then saves the
 * window as a PNG and prints the visible texts. A calendar provider is registered before launch so
 * that calendar queries made during startup find one. The optional start.tab property becomes an
 * int extra on the launch intent. The drawn decor view feeds both the picture and printTexts.
 */
package com.elmevik.alarmclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import unnamed.CalendarProviderStandIn;
import unnamed.TestApp;

/**
 * The start command: runs the app in Robolectric as a launcher tap would, draws the window into
 * target/start.png and prints the texts on screen.
 *
 *     mvn -q -o test -Dtest=StartApp [-Dstart.tab=N]
 *
 * start.tab is put in the launch intent as index_target_tab (4 calendar, 5 stopwatch, 6 timer,
 * 2 the add-alarm editor).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: the calendar provider the device would have.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String tab = System.getProperty("start.tab");
        if (tab != null && !tab.isEmpty()) {
            launch.putExtra("index_target_tab", Integer.parseInt(tab));
        }
        // The activity class comes from the launch intent's resolved component, so whichever
        // activity the manifest marks as launcher is the one built.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, postCreate and resume, then makes the window visible.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Five rounds of TestApp.flush, each followed by one simulated second of main-looper time,
        // five seconds in all. Work scheduled in one round can still run in a later one.
        for (int i = 0; i < 5; i++) {
            TestApp.flush();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        View decor = activity.getWindow().getDecorView();
        // Sized from the decor's own width and height. The qualifiers give a 360x640 dp screen at
        // xxhdpi, three pixels per dp, so roughly 1080 by 1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which for the mvn command shown is the
        // project root.
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
        printTexts(decor);
    }

    /**
     * Walks the tree depth first in child order. A hidden or fully off-screen view is dropped
     * together with all its children, because the check runs before any recursion.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("Text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
