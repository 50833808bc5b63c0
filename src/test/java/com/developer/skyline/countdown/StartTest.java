/*
 * Checks how the app starts under Robolectric. The launcher intent names SplashActivity, which
 * starts MainActivity and finishes. A first start with no saved settings shows the agreement with
 * the counters hidden, while a new countdown already ticks. Scrolling the agreement to its end
 * opens the terms dialog once, and its accept button hides the agreement and shows the counters.
 */
package com.developer.skyline.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, first start with the agreement, and the terms dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashWhichStartsMainAfterOneSecond() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.developer.skyline.countdown");
        // The manifest's launcher entry must name the splash screen.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // Waiting 1.5 s lets the one-second delay pass before the started activity is read.
        Thread.sleep(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartShowsAgreementAndTicksNewCountdown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.agreementScroll.getVisibility());
        for (View counter : Counters.views(main)) {
            assertEquals(View.INVISIBLE, counter.getVisibility());
        }
        // Nothing is saved here, so the countdown starts from a new positive total.
        long left = Counters.secondsLeft(main);
        assertTrue(left > 0);

        // After more than a second the total has dropped. Idling the looper then lets the hours
        // view show a value above zero.
        Thread.sleep(1200);
        assertTrue(Counters.secondsLeft(main) < left);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Integer.parseInt(main.hoursView.getText().toString()) > 0);
    }

    @Test
    public void agreementScrolledToEndOpensTermsOnceAndAcceptShowsCounters() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets layout finish, so the scroll view and its child have measured heights.
        shadowOf(Looper.getMainLooper()).idle();
        NestedScrollView scroll = main.agreementScroll;
        // The scroll range is the child's height minus the visible height; zero or less would mean
        // there is nothing to scroll.
        int end = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
        assertTrue("the agreement must be taller than the screen", end > 0);

        // Halfway down, no dialog opens.
        scroll.scrollTo(0, end / 2);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Reaching the end, going back to the top and reaching the end again still shows only one
        // dialog.
        scroll.scrollTo(0, end);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, end);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        // Accepting closes the dialog, removes the agreement from the layout with GONE, and makes
        // all ten counters visible.
        terms.findViewById(R.id.accept).performClick();
        assertFalse(terms.isShowing());
        assertEquals(View.GONE, scroll.getVisibility());
        for (View counter : Counters.views(main)) {
            assertEquals(View.VISIBLE, counter.getVisibility());
        }
    }
}
