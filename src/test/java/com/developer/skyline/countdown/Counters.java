/*
 * Shared helpers for the MainActivity tests. saved seeds the SETTINGS preferences that the
 * activity reads when it starts, so it must run before the activity is built. firstTick waits for
 * the timer to fill the views, and the remaining helpers read the counters back.
 */
package com.developer.skyline.countdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/** What the tests read off MainActivity's counters, and a saved countdown to start from. */
final class Counters {

    private Counters() {
    }

    /**
     * Lists all ten counter views, the first and second view of each unit, from years down to
     * seconds.
     */
    static TextView[] views(MainActivity main) {
        return new TextView[]{main.yearsView, main.yearsView2, main.daysView, main.daysView2,
                main.hoursView, main.hoursView2, main.minutesView, main.minutesView2,
                main.secondsView, main.secondsView2};
    }

    static void assertAllColored(MainActivity main, int colorId) {
        for (TextView view : views(main)) {
            assertEquals(main.getResources().getColor(colorId), view.getCurrentTextColor());
        }
    }

    static long secondsLeft(MainActivity main) {
        // Folds the fields into one total with 365-day years. For example, 0 y 0 d 0 h 50 min 28 s
        // gives 50 × 60 + 28 = 3028.
        return (((main.years * 365 + main.days) * 24 + main.hours) * 60 + main.minutes) * 60 + main.seconds;
    }

    /** Saves a countdown as onPause does, savedAgo milliseconds before now. */
    static void saved(int years, int days, int hours, int minutes, int seconds, long savedAgo) {
        // commit writes synchronously, so the values are stored before the test builds the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean("FirstStart", true).putInt("Years", years).putInt("Days", days)
                .putInt("Hours", hours).putInt("Minutes", minutes).putInt("Seconds", seconds)
                .putLong("Time", System.currentTimeMillis() - savedAgo).commit();
    }

    /** Lets the timer's first tick reach the views. */
    static void firstTick(MainActivity main) throws InterruptedException {
        // Stops once the years view has text, or after 50 rounds of 20 ms (about one second).
        // Idling the main looper runs the view updates the timer posted.
        for (int i = 0; i < 50 && main.yearsView.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
