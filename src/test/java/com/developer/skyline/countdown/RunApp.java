/*
 * Walks the real start path as a user would see it. The launcher intent opens the splash screen,
 * and the test waits past the splash delay. It then starts whatever activity the splash asked for,
 * prints which views are visible, and prints five readings of the counters about a second apart.
 */
package com.developer.skyline.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from the manifest's launcher intent and prints what the main
 * screen shows. It asserts nothing: run it by name, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Activity splash = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.developer.skyline.countdown"));
        System.out.println("Started " + splash.getClass().getSimpleName());
        // 1.5 s is longer than the one-second splash delay that StartTest expects, so by now the
        // splash has asked for its next activity.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns the intent the splash fired, and start builds the
        // activity it names.
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        System.out.println("Splash finished: " + splash.isFinishing() + "; now showing " + main.getClass().getSimpleName());
        System.out.println("Agreement visible: " + (main.findViewById(R.id.scrollAgreement).getVisibility() == View.VISIBLE)
                + "; counters visible: " + (main.findViewById(R.id.textYears).getVisibility() == View.VISIBLE));
        // Each round idles the main looper so the timer's updates reach the views before they are
        // printed.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(text(main, R.id.textYears) + " years " + text(main, R.id.textDays) + " days "
                    + text(main, R.id.textHours) + " h " + text(main, R.id.textMinutes) + " min "
                    + text(main, R.id.textSeconds) + " s");
            Thread.sleep(1000);
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // Loads the intent's component class by name and builds it with that same intent.
        // asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Assumes the id names a TextView; any other view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
