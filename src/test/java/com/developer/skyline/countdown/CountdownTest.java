/*
 * Checks MainActivity's countdown under Robolectric. Each test writes a saved countdown with
 * Counters.saved, starts the activity, and waits for the first timer tick before reading the
 * public fields and views. The tests cover how a tick borrows from larger units and how restore
 * subtracts the time passed since saving. They also check what pause writes back to the SETTINGS
 * preferences, that destroy stops the timer, and how a countdown that has run out is shown.
 */
package com.developer.skyline.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The countdown's ticks, and its save and restore across starts. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    /**
     * Checks one counter's shown digits and its text color, resolved from the color resource.
     */
    private static void assertShown(TextView view, String text, int colorId) {
        assertEquals(text, view.getText().toString());
        assertEquals(view.getResources().getColor(colorId), view.getCurrentTextColor());
    }

    @Test
    public void tickBorrowsLikeAnOdometerAndReddensZeroUnits() throws Exception {
        // One hour left: the first tick borrows from hours, giving 0 h 59 min and seconds near 59,
        // like an odometer rolling back.
        Counters.saved(0, 0, 1, 0, 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Counters.firstTick(main);

        assertEquals(0, main.hours);
        assertEquals(59, main.minutes);
        // Units at zero show "00" in red, and the others show in white.
        assertShown(main.yearsView, "00", R.color.Red);
        assertShown(main.daysView, "00", R.color.Red);
        assertShown(main.hoursView, "00", R.color.Red);
        assertEquals(main.getResources().getColor(R.color.Red), main.hoursView2.getCurrentTextColor());
        assertShown(main.minutesView, "59", R.color.White);
        assertEquals(main.getResources().getColor(R.color.White), main.minutesView2.getCurrentTextColor());
    }

    @Test
    public void restoreSubtractsTimePassedPauseSavesShownUnitsAndDestroyStopsTimer() throws Exception {
        // Saved at 1 h 0 min 30 s, ten minutes (600000 ms) ago. 3630 s minus 600 s leaves 3030 s,
        // or 0 h 50 min 30 s, and the first tick takes it a little lower.
        Counters.saved(0, 0, 1, 0, 30, 600_000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Counters.firstTick(main);
        assertEquals(0, main.hours);
        assertEquals(50, main.minutes);
        // The range allows one to three seconds for ticks and a slow start.
        assertTrue(main.seconds <= 29 && main.seconds >= 27);
        assertShown(main.minutesView, "50", R.color.White);

        // Taken before pause, so the saved Time stamp can be checked to be no earlier than this
        // moment.
        long before = System.currentTimeMillis();
        controller.pause();
        SharedPreferences saved = main.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("FirstStart", false));
        assertEquals(0, saved.getInt("Hours", -1));
        assertEquals(50, saved.getInt("Minutes", -1));
        // The lower bound is one below the earlier check, which leaves room for one more tick
        // before pause saves.
        assertTrue(saved.getInt("Seconds", -1) <= 29 && saved.getInt("Seconds", -1) >= 26);
        assertTrue(saved.getLong("Time", 0) >= before);

        // Once the screen is destroyed, its timer ticks no more.
        controller.stop().destroy();
        // Reads the remaining seconds, waits longer than one tick, and expects the same value.
        long left = Counters.secondsLeft(main);
        Thread.sleep(1500);
        assertEquals(left, Counters.secondsLeft(main));
    }

    @Test
    public void restoreAfterAllTimePassedShowsRedZerosAndTicksBorrowYears() {
        // 3630000 ms equals the saved 1 h 0 min 30 s exactly, so restore leaves 3630 s minus 3630
        // s, which is 0.
        Counters.saved(0, 0, 1, 0, 30, 3_630_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, Counters.secondsLeft(main));
        for (TextView unit : new TextView[]{main.yearsView, main.daysView, main.hoursView, main.minutesView, main.secondsView}) {
            assertEquals("00", unit.getText().toString());
        }
        Counters.assertAllColored(main, R.color.Red);

        // A tick at zero changes nothing; with a year left it borrows down to the seconds.
        MainActivity.CountdownTask task = main.new CountdownTask();
        task.run();
        assertEquals(0, Counters.secondsLeft(main));
        main.years = 1;
        task.run();
        // Years count as 365 days, so one tick from 1 y 0 d 0 h 0 min 0 s leaves 364 d 23 h 59 min
        // 59 s, which is 31536000 minus 1, or 31535999 s.
        assertEquals(364 * 24 * 3600 + 23 * 3600 + 59 * 60 + 59, Counters.secondsLeft(main));
        // Years is back to zero and shows "00" in red, while days shows three digits.
        assertShown(main.yearsView, "00", R.color.Red);
        assertEquals("364", main.daysView.getText().toString());
    }
}
