/*
 * Gives the tests and two runnable entry points a shared fake device under Robolectric. phoneHost
 * and watchHost register sensors, providers, a stored location and services. store and prefs write
 * and read the app's coordinates, turn feeds sensor readings, and settle drains queued work. fix
 * builds a location and needle finds the compass view. phone and watch start the app, let it
 * settle, save a screenshot and print the message and needle angle.
 */
package com.quatalio.deenwise.qibladirection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalio.deenwise.qibladirection.utils.FusedLocationService;
import com.quatalio.deenwise.qibladirection.utils.LocationUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the phone or the watch app under Robolectric, which plays the device and Android here.
 * Run by the README's two commands; the tests use its host part too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Read from the lat and lng system properties, defaulting to 40.7128 and -74.0060; a value
     * that does not parse as a number makes class initialisation fail.
     */
    static final double LAT = Double.parseDouble(System.getProperty("lat", "40.7128"));
    static final double LNG = Double.parseDouble(System.getProperty("lng", "-74.0060"));

    @Test
    public void phone() throws Exception {
        phoneHost();
        Activity activity = Robolectric.buildActivity(QiblaDirectionActivity.class).setup().get();
        settle();
        // No location is stored beforehand, so the screen first starts without one, and this fix
        // then drives the update.
        shadowOf(locationManager()).simulateLocation(fix(LAT, LNG));
        settle();
        show(activity, "phone");
    }

    @Test
    public void watch() throws Exception {
        watchHost(LAT, LNG);
        Robolectric.buildActivity(SpashScreenWearActivity.class).setup();
        settle();
        // 2000 ms of main-looper time lets the splash's delayed start fire; the intent it started
        // then builds the Qibla screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(QiblaDirectionWearActiivty.class, next).setup().get();
        settle();
        show(activity, "watch");
    }

    /** The phone's sensors, both location providers on, and each bound service's binder. */
    static void phoneHost() {
        addSensors();
        providers(true, true);
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application hands back the registered binder when something binds with a
        // matching intent. Each binder comes from its own service instance set up here, so the
        // activity's binds reach those instances.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, LocationUpdateService.class), new ComponentName(app, LocationUpdateService.class),
                Robolectric.setupService(LocationUpdateService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, FusedLocationService.class), new ComponentName(app, FusedLocationService.class),
                Robolectric.setupService(FusedLocationService.class).onBind(null));
    }

    /** The watch's sensors, the phone's stored location, and both listener services as nodes. */
    static void watchHost(double lat, double lng) {
        addSensors();
        store(lat, lng);
        // The utils WearListeningService acts as the phone's bridge and the package one as the
        // watch's listener, as WearTest uses them; the bridge is set up first.
        Robolectric.setupService(com.quatalio.deenwise.qibladirection.utils.WearListeningService.class);
        Robolectric.setupService(WearListeningService.class);
    }

    static void providers(boolean gps, boolean network) {
        // Both flags are set on every call, so providers(true, false) also turns the network
        // provider off.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    static void store(double lat, double lng) {
        // Values are written as String.valueOf text, both through one editor and one commit.
        prefs().edit().putString(DeenWiseConstants.DEVICE_LATITUDE_KEY, String.valueOf(lat))
                .putString(DeenWiseConstants.DEVICE_LONGITUDE_KEY, String.valueOf(lng)).commit();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(DeenWiseConstants.QIBLA_DIRECTION_PREFERNCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Without these two sensors, the activity reports that no magnetic sensor is found, as the
     * no-sensor test expects.
     */
    static void addSensors() {
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Magnetometer readings of a device lying flat with its top to the north, east or west. */
    static final float[] NORTH = {0, 30, -40}, EAST = {-30, 0, -40}, WEST = {30, 0, -40};

    static void turn(float[] magnetic) {
        SensorManager sensors = sensorManager();
        // Each registered sensor gets one event. The accelerometer reads 9.81 on z, a device lying
        // flat, and every other sensor gets the magnetic values. Calling addSensors twice
        // registers duplicates, and each one is sent the same event.
        for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
            float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? new float[] {0, 0, 9.81f} : magnetic;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        }
    }

    /** Runs what the main thread and the AsyncTasks have queued, until nothing is left. */
    static void settle() throws InterruptedException {
        // Each round idles the main looper, then queues a latch countdown on AsyncTask's serial
        // executor and waits for it, so every task queued before it has finished. Work those tasks
        // post runs in the next round; there are four rounds and then a final idle.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time and uses the network provider.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static DirectionView needle(Activity activity) {
        // The DirectionView is the first child of the compass container.
        return (DirectionView) ((LinearLayout) activity.findViewById(R.id.cantainer_compass_layout)).getChildAt(0);
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Draws the window's decor view into a bitmap of its current size and writes it as a PNG under
     * target/screenshots, creating the folder. It then prints the path, the notification text
     * (empty if that view is missing) and the needle angle.
     */
    private static void show(Activity activity, String name) throws Exception {
        turn(NORTH);
        settle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView message = activity.findViewById(R.id.textview_oriantation_notifiation);
        System.out.println("screen: " + file);
        System.out.println("message: " + (message == null ? "" : message.getText()));
        System.out.println("needle angle: " + needle(activity).oldDirection);
    }
}
