/*
 * Runs QiblaDirectionActivity and the two location services under Robolectric and checks the
 * screen end to end. It covers the needle angle computed from a stored location and sensor
 * readings, sensor listening tied to resume and pause, and the error texts and dialogs shown when
 * sensors, a location or Play services are missing. It also checks which services are bound and
 * unbound, and the map, drawer, links and banner. Setup comes from Start; most tests call
 * Start.phoneHost first so that sensors, providers and service binders exist.
 */
package com.quatalio.deenwise.qibladirection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.quatalio.deenwise.qibladirection.utils.DialogCommon;
import com.quatalio.deenwise.qibladirection.utils.DialogGpsSetting;
import com.quatalio.deenwise.qibladirection.utils.FusedLocationService;
import com.quatalio.deenwise.qibladirection.utils.LocationUpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QiblaDirectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * GooglePlayServicesUtil.available is a static flag shared by every test, so it is restored
     * after each one; otherwise a test that clears it would send later tests down the
     * no-Play-services path.
     */
    @After
    public void playServicesBack() {
        GooglePlayServicesUtil.available = true;
    }

    /**
     * setup runs create, start and resume; settle then drains posted work and AsyncTasks so the
     * screen has read the stored location before any assertion.
     */
    private static QiblaDirectionActivity start() throws Exception {
        QiblaDirectionActivity activity = Robolectric.buildActivity(QiblaDirectionActivity.class).setup().get();
        Start.settle();
        return activity;
    }

    /**
     * The location is stored before the activity starts, so onCreate sees it. One accelerometer
     * and one magnetometer reading are then fed in, and the needle's integer angle is returned.
     */
    private static int needleAt(double lat, double lng, float[] heading) throws Exception {
        Start.store(lat, lng);
        QiblaDirectionActivity activity = start();
        Start.turn(heading);
        return Start.needle(activity).oldDirection;
    }

    @Test
    public void compassNeedleTurnsToTheKaabaFromTheStoredLocation() throws Exception {
        Start.phoneHost();
        // The needle angle can pass 360 (WearTest sees 418), so only its remainder is compared; 58
        // is the bearing from the stored point with the device facing north.
        assertEquals(58, needleAt(40.7128, -74.0060, Start.NORTH) % 360);
    }

    @Test
    public void phoneAndWatchCompassesListenOnlyWhileTheirScreenIsResumed() throws Exception {
        Start.phoneHost();
        // The same check runs for the phone and the watch activity. Each activity is itself the
        // sensor listener, hence the cast.
        for (Class<? extends Activity> type : Arrays.asList(QiblaDirectionActivity.class, QiblaDirectionWearActiivty.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            screen.pause();
            assertFalse(shadowOf(Start.sensorManager()).hasListener((SensorEventListener) screen.get()));
            screen.resume();
            assertTrue(shadowOf(Start.sensorManager()).hasListener((SensorEventListener) screen.get()));
        }
    }

    @Test
    public void bearingIsLiftedInto0To360AndEachAzimuthSignHasItsBranch() throws Exception {
        // The expected values are the truncated int oldDirection, 565.2 giving 565 and 148.5
        // giving 148, and are not reduced modulo 360.
        Start.phoneHost();
        // From Jakarta atan2 gives -64.8; facing east (azimuth > 0) the needle is -90 + 360 + 295.2.
        assertEquals(565, needleAt(-6.2, 106.8, Start.EAST));
        // Facing west (azimuth < 0) it is 90 + 58.5.
        assertEquals(148, needleAt(40.7128, -74.0060, Start.WEST));
    }

    @Test
    public void withoutCompassSensorsTheScreenSaysSoAndAlerts() throws Exception {
        // There is no phoneHost call here, so no sensors are registered, and both providers are
        // off.
        Start.providers(false, false);
        Start.store(40.7128, -74.0060);
        QiblaDirectionActivity activity = start();
        assertEquals("Compass will not work on this device. No MAGNETIC Sensor found at this device.",
                ((TextView) activity.findViewById(R.id.textview_oriantation_notifiation)).getText().toString());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Error!", shadowOf(alert).getTitle().toString());
    }

    @Test
    public void noStoredLocationShowsTheMessageAndTheDialogButNoLine() throws Exception {
        Start.phoneHost();
        // Nothing is stored, so the activity has no coordinates to draw from.
        QiblaDirectionActivity activity = start();
        assertEquals(activity.getString(R.string.failed_to_udpate_your_location),
                ((TextView) activity.findViewById(R.id.textview_oriantation_notifiation)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogCommon && dialog.isShowing());
        assertEquals(activity.getString(R.string.location_being_update),
                ((TextView) dialog.findViewById(R.id.textview_popup_message)).getText().toString());
        dialog.findViewById(R.id.textview_popup_ok).performClick();
        assertFalse(dialog.isShowing());
        // Without a location, no polyline is added to the map.
        assertTrue(activity.getMap().polylines.isEmpty());
    }

    @Test
    public void networkOffBindsGpsAloneAndOffersTheSettings() throws Exception {
        Start.phoneHost();
        Start.providers(true, false);
        QiblaDirectionActivity activity = start();
        // With only GPS on, a single service connection is bound.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogGpsSetting && dialog.isShowing());
        dialog.findViewById(R.id.textview_popup_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without starting any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The same dialog instance is shown again so that its settings button can be tried.
        dialog.show();
        dialog.findViewById(R.id.textview_popup_setting).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPlayServicesNoFusedServiceAndTheErrorDialogInsteadOfTheMap() throws Exception {
        Start.phoneHost();
        Start.providers(false, true);
        GooglePlayServicesUtil.available = false;
        QiblaDirectionActivity activity = start();
        // With GPS off and Play services missing, no service is bound, and an alert dialog appears
        // in place of the map, whose getter gives null.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(activity.getMap());
    }

    @Test
    public void eachLocationServiceStoresAndBroadcastsAFixAndStops() throws Exception {
        // There is no phoneHost call here; the services are set up directly and need only the
        // provider flags.
        Start.providers(false, true);
        LocationUpdateService gps = Robolectric.setupService(LocationUpdateService.class);
        // getBroadcastIntents keeps every broadcast sent so far, so the count is 1 here and 2
        // after the fused service's fix.
        assertFixStoredAndBroadcast(-6.2, 106.8, 1);
        assertTrue(gps.canGetLocation());
        gps.stopAllTrackers();
        assertTrue(shadowOf(Start.locationManager()).getLocationUpdateListeners().isEmpty());
        // A service that is created and destroyed without a stop call leaves no location listener,
        // so its onDestroy removes them itself.
        Robolectric.buildService(LocationUpdateService.class).create().destroy();
        assertTrue(shadowOf(Start.locationManager()).getLocationUpdateListeners().isEmpty());

        FusedLocationService fused = Robolectric.setupService(FusedLocationService.class);
        // Settling lets the Play services client connect; only then does onConnected request
        // updates.
        Start.settle();
        assertFixStoredAndBroadcast(40.7128, -74.006, 2);
        fused.stopAllUpdates();
        assertTrue(shadowOf(Start.locationManager()).getLocationUpdateListeners().isEmpty());
    }

    private void assertFixStoredAndBroadcast(double lat, double lng, int broadcasts) throws Exception {
        // The fix goes through the LocationManager shadow; settle then runs what the services
        // posted before the stored strings and broadcasts are read.
        shadowOf(Start.locationManager()).simulateLocation(Start.fix(lat, lng));
        Start.settle();
        assertEquals(String.valueOf(lat), Start.prefs().getString("device_lat", null));
        assertEquals(String.valueOf(lng), Start.prefs().getString("device_lng", null));
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "location_update".equals(intent.getAction())).count());
    }

    @Test
    public void aNewFixIsStoredAndTheScreenStopsTheServicesAndRedraws() throws Exception {
        Start.phoneHost();
        QiblaDirectionActivity activity = start();
        // With both providers on and Play services there, both location services are bound.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogGpsSetting);
        // This fix is the first location the screen gets, since nothing was stored before start.
        shadowOf(Start.locationManager()).simulateLocation(Start.fix(40.7128, -74.006));
        Start.settle();
        assertEquals("40.7128", Start.prefs().getString("device_lat", null));
        // The GPS indicator is hidden once a fix has been stored.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_gps_working).getVisibility());
        // Both connections bound at start are unbound after the first fix.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        // Only the map's my-location listener is left.
        assertEquals(1, shadowOf(Start.locationManager()).getLocationUpdateListeners().size());
        Start.turn(Start.NORTH);
        assertEquals(58, Start.needle(activity).oldDirection % 360);
        // The line starts at the new fix.
        assertEquals(40.7128, activity.getMap().polylines.get(0).getPoints().get(0).latitude, 1e-4);
    }

    @Test
    public void mapPageShowsTheLineToTheKaabaAndFollowsMyLocation() throws Exception {
        Start.phoneHost();
        Start.store(40.7128, -74.006);
        QiblaDirectionActivity activity = start();
        // With a stored location, the notification text is empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.textview_oriantation_notifiation)).getText().toString());
        ViewAnimator pages = activity.findViewById(R.id.viewAnimator_compass_map);
        // The map radio shows the animator's second page with an in-animation set; the compass
        // radio goes back to page 0.
        activity.findViewById(R.id.radio_map).performClick();
        assertEquals(1, pages.getDisplayedChild());
        assertNotNull(pages.getInAnimation());
        activity.findViewById(R.id.radio_compas).performClick();
        assertEquals(0, pages.getDisplayedChild());

        GoogleMap map = activity.getMap();
        // The camera is centred on the stored point at zoom 18.
        assertEquals(40.7128, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(18, map.getCameraPosition().zoom, 0);
        // Point 1 of the first polyline is the Kaaba end; point 0 is the device.
        LatLng kaaba = map.polylines.get(0).getPoints().get(1);
        assertEquals(21.422491, kaaba.latitude, 1e-6);
        assertEquals(39.826178, kaaba.longitude, 1e-6);
        assertTrue(map.polylines.get(0).isGeodesic());
        // Two circles are drawn, and circle 0 follows the device, as the check after
        // onMyLocationChange shows.
        assertEquals(2, map.circles.size());

        // A my-location callback stores the new fix and redraws, leaving one polyline rather than
        // adding a second.
        activity.onMyLocationChange(Start.fix(-6.2, 106.8));
        assertEquals("-6.2", Start.prefs().getString("device_lat", null));
        assertEquals(1, map.polylines.size());
        assertEquals(106.8, map.circles.get(0).getCenter().longitude, 1e-4);
    }

    @Test
    public void menuIconOpensAndClosesTheDrawerAndItsItemsOpenTheirLinks() throws Exception {
        Start.phoneHost();
        QiblaDirectionActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The menu icon toggles the drawer, and slide runs its animation between the clicks.
        activity.findViewById(R.id.imageView_menu).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.findViewById(R.id.imageView_menu).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // Each row pairs a drawer text view with the string resource of the link it must open with
        // ACTION_VIEW.
        int[][] links = {{R.id.textView_tasbi, R.string.play_link_tasbi},
                {R.id.textView_prayer_times, R.string.play_link_prayer_time},
                {R.id.textView_denwise, R.string.play_link_deenwise},
                {R.id.textView_visit_our_site, R.string.deenwise_link}};
        for (int[] link : links) {
            activity.findViewById(link[0]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(activity.getString(link[1])), opened.getData());
        }
    }

    /**
     * Advances 60 frames of 16 ms, about 960 ms, calling computeScroll on each frame so the
     * drawer's scroll animation finishes.
     */
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void bannerAnimatesOpensTheStoreAndTheAdBannerIsAdded() throws Exception {
        Start.phoneHost();
        QiblaDirectionActivity activity = start();
        ImageView banner = activity.findViewById(R.id.imageView_deenwise_banner);
        // The banner's drawable is an AnimationDrawable that is already running once the screen is
        // up.
        assertTrue(((AnimationDrawable) banner.getDrawable()).isRunning());
        banner.performClick();
        assertEquals(Uri.parse("market://details?id=com.quatalio.deenwise"),
                shadowOf(activity).getNextStartedActivity().getData());
        LinearLayout container = activity.findViewById(R.id.ll_banner_container);
        // The AdView is added as the container's second child, carrying the unit id from
        // add_mob_qibla_direc_id.
        assertEquals(activity.getString(R.string.add_mob_qibla_direc_id), ((AdView) container.getChildAt(1)).getAdUnitId());
    }
}
