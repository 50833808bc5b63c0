/*
 * Shows this screen for one second, then a timer thread opens MainActivity and finishes this
 * activity so Back does not return to it.
 */
package com.developer.skyline.countdown;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timer = new Timer();
        timer.schedule(new SplashTimerTask(), 1000);
    }

    public class SplashTimerTask extends TimerTask {

        @Override
        public void run() {
            // The task runs once, so cancelling here ends the timer's thread.
            timer.cancel();
            Intent intent = new Intent(getApplication(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
