/*
 * Drives MainActivity under Robolectric to check its billing paths. With no network, the start
 * shows a custom toast and builds neither billing object. With the network up, the product
 * "immortal" adds a hundred years only after BillingProcessor.setPaid marks it owned.
 * BillingProcessor keeps owned products in a static set shared by every test in the run, so
 * setPaid must be called before the start or tap it is meant to affect.
 */
package com.developer.skyline.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The offline toast and the "immortal" purchase through the billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Runs after each test, so a product paid in one test does not carry into the next through the
     * shared static set.
     */
    @After
    public void unpay() {
        BillingProcessor.setPaid("immortal", false);
    }

    @Test
    public void offlineStartShowsToastAndMakesNoBillingAndClickShowsItAgain() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the wifi and mobile network infos makes the activity see no connection
        // when it starts.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(1, ShadowToast.shownToastCount());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.textToast);
        assertEquals(main.getString(R.string.no_internet), text.getText().toString());
        ImageView image = ShadowToast.getLatestToast().getView().findViewById(R.id.imageToast);
        assertEquals(R.drawable.ic_internet, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Offline, neither billing object is created, so both fields stay null.
        assertNull(main.billingProcessor);
        assertNull(main.mHelper);

        // Tapping the years counter while offline shows the same toast again, raising the count
        // from 1 to 2.
        main.yearsView.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void counterClickBuysImmortalOnlyWhenPaid() throws Exception {
        Counters.saved(0, 0, 5, 0, 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Counters.firstTick(main);
        // No toast confirms that the start ran with a connection, unlike the offline test.
        assertEquals(0, ShadowToast.shownToastCount());

        // Unpaid, BillingProcessor's purchase call reports a user-cancel error instead of a
        // purchase, so years stay 0 and the zero years counter stays red.
        main.secondsView2.performClick();
        assertEquals(0, main.years);
        assertEquals(main.getResources().getColor(R.color.Red), main.yearsView.getCurrentTextColor());

        // Once the product is paid, the same tap reaches onProductPurchased: years go from 0 to
        // 100, and all ten counter views are expected white.
        BillingProcessor.setPaid("immortal", true);
        main.secondsView2.performClick();
        assertEquals(100, main.years);
        Counters.assertAllColored(main, R.color.White);
    }

    @Test
    public void immortalPaidBeforeStartAddsHundredYearsWhenBillingInitializes() {
        // Paid before setup: the test expects the hundred years right after setup, with no tap,
        // once billing reports itself initialized.
        BillingProcessor.setPaid("immortal", true);
        Counters.saved(0, 0, 5, 0, 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(100, main.years);
        Counters.assertAllColored(main, R.color.White);
    }
}
