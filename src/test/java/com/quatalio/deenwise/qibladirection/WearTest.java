/*
 * Checks the watch app: the splash opening the Qibla screen, the watch asking the phone for a
 * location through the two WearListeningService classes, and the needle pointing from what was
 * stored. The utils class is the phone bridge and the one in this package is the watch listener.
 * Messages are fed to them directly as lambdas, and Start supplies sensors, preferences and
 * settling.
 */
package com.quatalio.deenwise.qibladirection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quatalio.deenwise.qibladirection.utils.DialogCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The watch app, and the phone's side of the watch bridge. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {
    /** The phone's stored location, and what the watch stores of it once sent as JSON floats. */
    private static final double LAT = 40.71277612345, LNG = -74.00597412345;
    private static final String SENT_LAT = "40.712776", SENT_LNG = "-74.005974";

    private static QiblaDirectionWearActiivty start() throws Exception {
        QiblaDirectionWearActiivty activity = Robolectric.buildActivity(QiblaDirectionWearActiivty.class).setup().get();
        Start.settle();
        return activity;
    }

    @Test
    public void splashOpensTheQiblaScreenAfter2000msWithoutAnimation() throws Exception {
        // The splash is only created, so the 2000 ms delay is measured from here; idle first runs
        // work posted with no delay.
        SpashScreenWearActivity splash = Robolectric.buildActivity(SpashScreenWearActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // After 1999 ms nothing has started; one more millisecond reaches 2000 and the start
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QiblaDirectionWearActiivty.class.getName(), next.getComponent().getClassName());
        // The mask keeps only the no-animation bit, so other flags on the intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void watchAsksThePhoneForTheLocationOnConnectingAndPointsTheNeedle() throws Exception {
        Start.addSensors();
        Start.store(LAT, LNG);
        // The bridge is set up and settled before the watch listener exists; the activity's
        // request then reaches it.
        Robolectric.setupService(com.quatalio.deenwise.qibladirection.utils.WearListeningService.class);
        Start.settle();
        Robolectric.setupService(WearListeningService.class);
        QiblaDirectionWearActiivty activity = start();
        // The watch's "GPS" went to the phone's bridge, whose answer the watch's listener stored.
        assertEquals(SENT_LAT, Start.prefs().getString("device_lat", null));
        assertEquals(SENT_LNG, Start.prefs().getString("device_lng", null));
        Start.turn(Start.NORTH);
        assertEquals(58, Start.needle(activity).oldDirection % 360);
    }

    @Test
    public void watchWithoutSensorsAlertsAndWithoutLocationShowsTheDialog() throws Exception {
        // No sensors are added and no location is stored here, so both the error alert and the
        // location dialog appear.
        QiblaDirectionWearActiivty activity = start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error!", shadowOf(alert).getTitle().toString());
        DialogCommon dialog = (DialogCommon) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.location_being_update),
                ((TextView) dialog.findViewById(R.id.textview_popup_message)).getText().toString());
    }

    @Test
    public void watchListenerStoresAJsonLocationAndTheOpenScreenRecomputes() throws Exception {
        Start.addSensors();
        Start.store(40.7128, -74.006);
        WearListeningService listener = Robolectric.setupService(WearListeningService.class);
        QiblaDirectionWearActiivty activity = start();
        Start.turn(Start.NORTH);
        DirectionView needle = Start.needle(activity);
        // The needle stores 418, which is 58 degrees plus a full turn.
        assertEquals(418, needle.oldDirection);

        // The watch listener leaves a plain GPS message unanswered, so the stored latitude stays
        // "40.7128".
        listener.onMessageReceived(() -> "GPS");
        Start.settle();
        assertEquals("40.7128", Start.prefs().getString("device_lat", null));

        // New Orleans: 49.3 degrees.
        listener.onMessageReceived(() -> "{\"lat\":30,\"lng\":-90}");
        Start.settle();
        // The JSON number 30 is stored as "30.0".
        assertEquals("30.0", Start.prefs().getString("device_lat", null));
        Start.turn(Start.NORTH);
        // The open screen recomputes from the new location; the needle is polled for up to 2
        // seconds until it reaches 409, which is 49 plus 360.
        for (int i = 0; i < 100 && needle.oldDirection != 409; i++) {
            Thread.sleep(20);
        }
        assertEquals(409, needle.oldDirection);
    }

    @Test
    public void phoneBridgeAnswersGpsWithTheStoredLocationAndIgnoresOtherPaths() throws Exception {
        Start.store(LAT, LNG);
        com.quatalio.deenwise.qibladirection.utils.WearListeningService bridge =
                Robolectric.setupService(com.quatalio.deenwise.qibladirection.utils.WearListeningService.class);
        Start.settle();
        Robolectric.setupService(WearListeningService.class);
        // A LOCATION message leaves the stored full-precision latitude as it was.
        bridge.onMessageReceived(() -> "LOCATION");
        Start.settle();
        assertEquals(String.valueOf(LAT), Start.prefs().getString("device_lat", null));
        // GPS makes the bridge send the stored location, and the watch listener then overwrites it
        // with the six-decimal values.
        bridge.onMessageReceived(() -> "GPS");
        Start.settle();
        assertEquals(SENT_LAT, Start.prefs().getString("device_lat", null));
        assertEquals(SENT_LNG, Start.prefs().getString("device_lng", null));
    }
}
