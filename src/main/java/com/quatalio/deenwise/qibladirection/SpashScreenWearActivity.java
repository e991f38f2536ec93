/*
 * Shows a splash layout on the watch for two seconds after it inflates, then opens the Qibla
 * compass screen and closes itself.
 */
package com.quatalio.deenwise.qibladirection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WatchViewStub;

public class SpashScreenWearActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spash_screen_wear);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The delay starts only after the WatchViewStub has inflated its layout, not when onCreate
        // runs.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                Handler splashScreenHandler = new Handler();
                splashScreenHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent qiblaScreenIntent = new Intent(SpashScreenWearActivity.this, QiblaDirectionWearActiivty.class);
                            // FLAG_ACTIVITY_NO_ANIMATION skips the transition animation into the
                            // compass screen.
                            qiblaScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(qiblaScreenIntent);
                            // Finishing removes the splash from the back stack, so pressing Back
                            // on the compass screen does not return to it.
                            finish();
                        } catch (Exception e) {

                        }
                    }
                }, 2000);
            }
        });
    }
}
