/*
 * Runs a countdown of years, days, hours, minutes and seconds that is shown in ten text views,
 * ticks once a second on a Timer and is kept across launches in the "SETTINGS" preferences.
 * onCreate schedules a daily 22:00 broadcast to TimeNotification. It then restores the remaining
 * time minus the seconds that passed since the last onPause, or on first start picks a random time
 * and hides the counters behind an agreement that must be scrolled to the end and accepted.
 * Billing is set up in onCreate only when a network is connected. CountdownTask decrements the
 * shared fields on the timer thread and repaints the views on the UI thread, onPause writes the
 * displayed values and the save time back, and the "immortal" product adds 100 years and turns the
 * counters white.
 */
package com.developer.skyline.countdown;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {
    /**
     * Created in onCreate only when a network is connected; it stays null otherwise.
     */
    public BillingProcessor billingProcessor;
    /**
     * Also created only when onCreate finds a connected network.
     */
    public IabHelper mHelper;
    /**
     * Holds the "FirstStart" flag, the five unit counts as ints and "Time", the save moment in
     * epoch milliseconds.
     */
    public SharedPreferences SP;

    public TextView yearsView;
    public TextView yearsView2;
    public TextView daysView;
    public TextView daysView2;
    public TextView hoursView;
    public TextView hoursView2;
    public TextView minutesView;
    public TextView minutesView2;
    public TextView secondsView;
    public TextView secondsView2;
    public NestedScrollView agreementScroll;

    /**
     * Set to true when IabHelper setup reports success in onCreate, not by a purchase callback;
     * onClick and onDestroy both test it.
     */
    public Boolean purchased = false;
    /**
     * Makes the end-of-scroll listener open the terms dialog just once, even if the bottom is
     * reached again.
     */
    public boolean termsAccepted;
    /**
     * Remaining countdown, written by CountdownTask on the timer thread and by the billing
     * callbacks, and read on the UI thread for display.
     */
    public long years, days, hours, minutes, seconds;

    public Random random = new Random();
    /**
     * Created in every onCreate, so onDestroy can cancel it without a null check.
     */
    public Timer timer;

    @Override
    public void onClick(final View v) {
        // Any exception here, for example from billingProcessor when onCreate ran offline and left
        // it null, is caught and only printed.
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Counts a mobile or Wi-Fi link that is connected or still connecting as online.
            if (mobile != null && mobile.isConnectedOrConnecting() || wifi != null && wifi.isConnectedOrConnecting()) {
                // Acts only when one-time purchases are supported, IabHelper setup succeeded and
                // the tapped view is one of the ten counter views; other clicks do nothing.
                if (billingProcessor.isOneTimePurchaseSupported() && purchased && (v.getId() == R.id.textYears || v.getId() == R.id.textYears2 ||
                        v.getId() == R.id.textDays || v.getId() == R.id.textDays2 ||
                        v.getId() == R.id.textHours || v.getId() == R.id.textHours2 ||
                        v.getId() == R.id.textMinutes || v.getId() == R.id.textMinutes2 ||
                        v.getId() == R.id.textSeconds || v.getId() == R.id.textSeconds2)) {
                    billingProcessor.a(this, "immortal");
                }
            } else {
                // Offline: shows a custom short toast at the bottom centre with the internet icon
                // and the no_internet text.
                View view = LayoutInflater.from(this).inflate(R.layout.toast, null);
                ((ImageView) view.findViewById(R.id.imageToast)).setImageResource(R.drawable.ic_internet);
                ((TextView) view.findViewById(R.id.textToast)).setText(getString(R.string.no_internet));
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Today's date at 22:00:00; the milliseconds field is left as it is.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent timeReceiver = new Intent(this, TimeNotification.class);
        // Lets the broadcast reach TimeNotification even if the package is in the stopped state.
        timeReceiver.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each launch, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, timeReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first trigger is the next 22:00 (tomorrow's once 22:00 has passed) and the alarm
        // repeats every 24 h.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);

        SP = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        agreementScroll = findViewById(R.id.scrollAgreement);

        yearsView = findViewById(R.id.textYears);
        yearsView2 = findViewById(R.id.textYears2);
        daysView = findViewById(R.id.textDays);
        daysView2 = findViewById(R.id.textDays2);
        hoursView = findViewById(R.id.textHours);
        hoursView2 = findViewById(R.id.textHours2);
        minutesView = findViewById(R.id.textMinutes);
        minutesView2 = findViewById(R.id.textMinutes2);
        secondsView = findViewById(R.id.textSeconds);
        secondsView2 = findViewById(R.id.textSeconds2);

        yearsView.setOnClickListener(this);
        yearsView2.setOnClickListener(this);
        daysView.setOnClickListener(this);
        daysView2.setOnClickListener(this);
        hoursView.setOnClickListener(this);
        hoursView2.setOnClickListener(this);
        minutesView.setOnClickListener(this);
        minutesView2.setOnClickListener(this);
        secondsView.setOnClickListener(this);
        secondsView2.setOnClickListener(this);

        // The flag is written true by every onPause, so it is false only before the first pause
        // ever.
        boolean stateSaved = SP.getBoolean("FirstStart", false);
        if (stateSaved) {
            years = SP.getInt("Years", 0);
            days = SP.getInt("Days", 0);
            hours = SP.getInt("Hours", 0);
            minutes = SP.getInt("Minutes", 0);
            seconds = SP.getInt("Seconds", 0);
            // Flattens the saved counts into seconds with 365-day years; for example 1 year and 2
            // days is 31536000 + 172800 = 31708800 s.
            long time = years * 365 * 24 * 3600;
            time += days * 24 * 3600;
            time += hours * 3600;
            time += minutes * 60;
            time += seconds;
            long now = new Date().getTime();
            long last = SP.getLong("Time", 0);
            // Whole seconds since the last onPause; with no saved "Time" the default 0 makes this
            // the full epoch age, which zeroes the countdown.
            long difference = (now - last) / 1000;

            // Subtracts the elapsed time and splits the rest back into units, e.g. 3700 s saved
            // and 100 s elapsed leaves 3600 s, which gives 0 years, 0 days, 1 hour, 0 minutes and
            // 0 seconds.
            if (time > difference) {
                difference = time - difference;
                years = difference / (3600 * 24 * 365);
                difference -= years * 3600 * 24 * 365;
                days = difference / (3600 * 24);
                difference -= days * 3600 * 24;
                hours = difference / 3600;
                difference -= hours * 3600;
                minutes = difference / 60;
                difference -= minutes * 60;
                seconds = difference;
            } else {
                // At least as much time has passed as was left, so the countdown ends at zero.
                years = 0;
                days = 0;
                hours = 0;
                minutes = 0;
                seconds = 0;
            }
        }
        else {
            // On first start the counters stay hidden until the terms are accepted, while the
            // timer already runs behind them.
            yearsView.setVisibility(View.INVISIBLE);
            yearsView2.setVisibility(View.INVISIBLE);
            daysView.setVisibility(View.INVISIBLE);
            daysView2.setVisibility(View.INVISIBLE);
            hoursView.setVisibility(View.INVISIBLE);
            hoursView2.setVisibility(View.INVISIBLE);
            minutesView.setVisibility(View.INVISIBLE);
            minutesView2.setVisibility(View.INVISIBLE);
            secondsView.setVisibility(View.INVISIBLE);
            secondsView2.setVisibility(View.INVISIBLE);
            // Years and days are each either 0 or a value from 1–50 and 1–364, because nextInt(2)
            // multiplies by 0 or 1; hours (1–23), minutes and seconds (1–59) are never 0, so the
            // timer always starts.
            years = (random.nextInt(50) + 1) * random.nextInt(2);
            days = (random.nextInt(364) + 1) * random.nextInt(2);
            hours = random.nextInt(23) + 1;
            minutes = random.nextInt(59) + 1;
            seconds = random.nextInt(59) + 1;
            agreementScroll.setVisibility(View.VISIBLE);
            agreementScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    View view = v.getChildAt(0);
                    // The largest possible scrollY is the content height minus the viewport
                    // height.
                    int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());
                    // The terms dialog is shown once the agreement has been scrolled to the end
                    if (scrollY == diff) {
                        if (!termsAccepted) {
                            termsAccepted = true;
                            showTermsDialog();
                        }
                    }
                }
            });

        }

        // Billing is set up only when online; offline, mHelper and billingProcessor stay null for
        // the rest of this activity's life.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnectedOrConnecting() || wifi != null && wifi.isConnectedOrConnecting()) {
            // The license key is kept in two parts and joined at runtime
            char[] merge = {'K', 'E', 'Y', '_', 'P', 'A', 'R', 'T', '_', '1'};
            char[] merge2 = {'K', 'E', 'Y', '_', 'P', 'A', 'R', 'T', '_', '2'};
            char[] key = new char[merge.length + merge2.length];
            System.arraycopy(merge, 0, key, 0, merge.length);
            System.arraycopy(merge2, 0, key, merge.length, merge2.length);
            // The two parts are joined into one string.
            String result = String.valueOf(key);
            mHelper = new IabHelper(this, result);
            merge = new char[]{'K', 'E', 'Y', '_', 'P', 'A', 'R', 'T', '_', '1'};
            merge2 = new char[]{'K', 'E', 'Y', '_', 'P', 'A', 'R', 'T', '_', '2'};
            key = new char[merge.length + merge2.length];
            System.arraycopy(merge, 0, key, 0, merge.length);
            System.arraycopy(merge2, 0, key, merge.length, merge2.length);
            result = String.valueOf(key);
            // Gets the same joined key and this activity as the handler of its callbacks.
            billingProcessor = new BillingProcessor(this, result, this);
            billingProcessor.c();
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // Success only sets purchased and starts the inventory query for "immortal"; a
                    // failed setup leaves purchased false.
                    Boolean success = result.isSuccess();
                    if (success) {
                        purchased = true;
                        try {
                            ArrayList<String> additionalSkuList = new ArrayList<String>();
                            additionalSkuList.add("immortal");
                            mHelper.queryInventoryAsync(true, additionalSkuList, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.toast, null);
            ((ImageView) view.findViewById(R.id.imageToast)).setImageResource(R.drawable.ic_internet);
            ((TextView) view.findViewById(R.id.textToast)).setText(getString(R.string.no_internet));
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        }
        timer = new Timer();
        // Ticks start at once and repeat every 1000 ms for as long as any unit is above zero.
        if (years > 0 || days > 0 || hours > 0 || minutes > 0 || seconds > 0) {
            timer.schedule(new CountdownTask(), 0, 1000);
        } else {
            // Already at zero: each unit shows "00" (the long 0 joined with "0") in red, and no
            // ticking is scheduled.
            yearsView.setTextColor(getResources().getColor(R.color.Red));
            yearsView2.setTextColor(getResources().getColor(R.color.Red));
            yearsView.setText(String.valueOf(years + "0"));

            daysView.setTextColor(getResources().getColor(R.color.Red));
            daysView2.setTextColor(getResources().getColor(R.color.Red));
            daysView.setText(String.valueOf(days + "0"));

            hoursView.setTextColor(getResources().getColor(R.color.Red));
            hoursView2.setTextColor(getResources().getColor(R.color.Red));
            hoursView.setText(String.valueOf(hours + "0"));

            minutesView.setTextColor(getResources().getColor(R.color.Red));
            minutesView2.setTextColor(getResources().getColor(R.color.Red));
            minutesView.setText(String.valueOf(minutes + "0"));

            secondsView.setTextColor(getResources().getColor(R.color.Red));
            secondsView2.setTextColor(getResources().getColor(R.color.Red));
            secondsView.setText(String.valueOf(seconds + "0"));
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Stops CountdownTask so it no longer posts updates to this destroyed activity's views.
        timer.cancel();
        // mHelper is released only when its setup succeeded, which is when purchased is true.
        if (mHelper != null && purchased) {
            mHelper.c();
            mHelper = null;
        }
        if (billingProcessor != null)
            billingProcessor.release();
        super.onDestroy();
    }


    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Adds 100 years to the remaining time and resets every counter from red to white; the
        // next tick shows the new values.
        if (productId.equals("immortal")) {
            years += 100;
            yearsView.setTextColor(getResources().getColor(R.color.White));
            yearsView2.setTextColor(getResources().getColor(R.color.White));
            daysView.setTextColor(getResources().getColor(R.color.White));
            daysView2.setTextColor(getResources().getColor(R.color.White));
            hoursView.setTextColor(getResources().getColor(R.color.White));
            hoursView2.setTextColor(getResources().getColor(R.color.White));
            minutesView.setTextColor(getResources().getColor(R.color.White));
            minutesView2.setTextColor(getResources().getColor(R.color.White));
            secondsView.setTextColor(getResources().getColor(R.color.White));
            secondsView2.setTextColor(getResources().getColor(R.color.White));
        }
    }

    @Override
    public void e() {

    }

    @Override
    public void f() {
        // Same 100-year grant and white colouring as onProductPurchased, applied only when both
        // billingProcessor checks pass.
        if (billingProcessor.a("immortal") && billingProcessor.e()) {
            years += 100;
            yearsView.setTextColor(getResources().getColor(R.color.White));
            yearsView2.setTextColor(getResources().getColor(R.color.White));
            daysView.setTextColor(getResources().getColor(R.color.White));
            daysView2.setTextColor(getResources().getColor(R.color.White));
            hoursView.setTextColor(getResources().getColor(R.color.White));
            hoursView2.setTextColor(getResources().getColor(R.color.White));
            minutesView.setTextColor(getResources().getColor(R.color.White));
            minutesView2.setTextColor(getResources().getColor(R.color.White));
            secondsView.setTextColor(getResources().getColor(R.color.White));
            secondsView2.setTextColor(getResources().getColor(R.color.White));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that billingProcessor does not handle go to the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // Stores what the views show, not the fields, so "00" parses to 0; if one parse fails, the
        // later units are skipped, but the flag and time are still saved.
        SharedPreferences.Editor editor = SP.edit();
        editor.putBoolean("FirstStart", true);
        try {
            editor.putInt("Years", Integer.valueOf(yearsView.getText().toString()));
            editor.putInt("Days", Integer.valueOf(daysView.getText().toString()));
            editor.putInt("Hours", Integer.valueOf(hoursView.getText().toString()));
            editor.putInt("Minutes", Integer.valueOf(minutesView.getText().toString()));
            editor.putInt("Seconds", Integer.valueOf(secondsView.getText().toString()));
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        // Save moment in milliseconds, which onCreate subtracts from the current time on the next
        // launch.
        editor.putLong("Time", new Date().getTime());
        editor.apply();
        super.onPause();
    }

    /**
     * Modal terms dialog that can't be dismissed by back or an outside tap, so one of its two
     * buttons must be used.
     */
    public void showTermsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_of_use);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button cancel = dialog.findViewById(R.id.cancel);
        Button accept = dialog.findViewById(R.id.accept);

        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes all activities of this task and ends the process.
                    finishAffinity();
                    System.exit(0);
                }
            });
        }

        if (accept != null) {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting hides the agreement and reveals the ten counter views.
                    dialog.cancel();
                    agreementScroll.setVisibility(View.GONE);
                    yearsView.setVisibility(View.VISIBLE);
                    yearsView2.setVisibility(View.VISIBLE);
                    daysView.setVisibility(View.VISIBLE);
                    daysView2.setVisibility(View.VISIBLE);
                    hoursView.setVisibility(View.VISIBLE);
                    hoursView2.setVisibility(View.VISIBLE);
                    minutesView.setVisibility(View.VISIBLE);
                    minutesView2.setVisibility(View.VISIBLE);
                    secondsView.setVisibility(View.VISIBLE);
                    secondsView2.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * One tick on the Timer thread: a single unit is decremented, borrowing from the next larger
     * unit when smaller ones are zero, and the views are then updated on the UI thread.
     */
    public class CountdownTask extends TimerTask {

        @Override
        public void run() {
            if (seconds > 0) {
                seconds -= 1;
            } else if (minutes > 0) {
                minutes -= 1;
                seconds = 59;
            } else if (hours > 0) {
                hours -= 1;
                minutes = 59;
                seconds = 59;
            } else if (days > 0) {
                days -= 1;
                hours = 23;
                minutes = 59;
                seconds = 59;
            } else if (years > 0) {
                years -= 1;
                days = 364;
                hours = 23;
                minutes = 59;
                seconds = 59;
            }
            // Views may be touched only on the UI thread, so the repaint is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yearsView.setText(String.valueOf(years));
                    daysView.setText(String.valueOf(days));
                    hoursView.setText(String.valueOf(hours));
                    minutesView.setText(String.valueOf(minutes));
                    secondsView.setText(String.valueOf(seconds));

                    // A unit turns red and shows "00" once it and every larger unit are zero; e.g.
                    // 0 years and 5 days shows years in red, days in the normal colour.
                    if (years == 0) {
                        yearsView.setTextColor(getResources().getColor(R.color.Red));
                        yearsView2.setTextColor(getResources().getColor(R.color.Red));
                        yearsView.setText(String.valueOf(years + "0"));
                    }
                    if (years == 0 && days == 0) {
                        daysView.setTextColor(getResources().getColor(R.color.Red));
                        daysView2.setTextColor(getResources().getColor(R.color.Red));
                        daysView.setText(String.valueOf(days + "0"));
                    }
                    if (years == 0 && days == 0 && hours == 0) {
                        hoursView.setTextColor(getResources().getColor(R.color.Red));
                        hoursView2.setTextColor(getResources().getColor(R.color.Red));
                        hoursView.setText(String.valueOf(hours + "0"));
                    }
                    if (years == 0 && days == 0 && hours == 0 && minutes == 0) {
                        minutesView.setTextColor(getResources().getColor(R.color.Red));
                        minutesView2.setTextColor(getResources().getColor(R.color.Red));
                        minutesView.setText(String.valueOf(minutes + "0"));
                    }
                    if (years == 0 && days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
                        secondsView.setTextColor(getResources().getColor(R.color.Red));
                        secondsView2.setTextColor(getResources().getColor(R.color.Red));
                        secondsView.setText(String.valueOf(seconds + "0"));
                    }
                }
            });
        }
    }
}
