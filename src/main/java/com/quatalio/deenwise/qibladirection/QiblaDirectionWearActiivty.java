/*
 * Shows a compass needle pointing toward the Kaaba on the watch. Once the layout is inflated, it
 * loads the last stored latitude and longitude from shared preferences and computes the
 * great-circle bearing to fixed Kaaba coordinates. It then registers accelerometer and
 * magnetometer listeners, whose readings turn the device heading into a needle angle for
 * directionView. It also connects a Wearable API client and, once connected, sends a "GPS" message
 * to each connected node. A location update broadcast makes it reload the stored location and
 * recompute the bearing.
 */
package com.quatalio.deenwise.qibladirection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.quatalio.deenwise.qibladirection.utils.DialogCommon;

public class QiblaDirectionWearActiivty extends Activity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Views Variables
     */
    private DirectionView directionView;
    private LinearLayout directionContainer;

    /**
     * Preferences
     */
    private SharedPreferences ibadaPrefs;

    /**
     * Logic Variables
     */
    private float kaabaAngle = 0.0f;
    /**
     * Latest azimuth in radians from SensorManager.getOrientation, in the range -π to π, where 0
     * means the device faces magnetic north.
     */
    protected float screenOrientation = 0.0f;
    /**
     * Boxed floats loaded from preferences; both being 0.0 is treated by checkZeroLocation as no
     * location stored yet.
     */
    private Float deviceCurrentLat = 0.0f;
    private Float deviceCurrentLng = 0.0f;

    private boolean mIsBound = false;
    private boolean sensorRunning = false;

    /**
     * Fixed target in degrees that getQiblaAngle measures the bearing toward.
     */
    private double kaabaLatitude = 21.422491;
    private double kaabaLongitude = 39.826178;

    /**
     * Sensor Variables
     */
    private SensorManager mySensorManager;
    /**
     * Latest accelerometer and magnetometer readings; the heading is computed only once both are
     * non-null, so nothing is drawn until each sensor has reported at least once.
     */
    float[] mGravity;
    float[] mGeomagnetic;

    /**
     * WearAble
     */
    GoogleApiClient mGoogleApiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla_direction_wear_actiivty);
        // WatchViewStub inflates its round or rectangular layout asynchronously, so the inner
        // views can only be looked up inside onLayoutInflated.
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // Order matters: the views must exist before setValues registers sensors whose
                // callbacks draw into directionView, and the location must be loaded before
                // checkZeroLocation tests it.
                setScreenViews();
                setValues();
                setWearAbleClient();
                checkZeroLocation();
            }
        });
    }


    /**
     * Here Setting Initial Values
     */
    private void setValues() {
        // Same preferences file that WearListeningService writes the location into.
        ibadaPrefs = getSharedPreferences(DeenWiseConstants.QIBLA_DIRECTION_PREFERNCE_NAME, Context.MODE_PRIVATE);
        getLocationPoints();
        // Must follow getLocationPoints, since the bearing is computed from the loaded
        // coordinates.
        getQiblaAngle();
        setScreenOrientationListener();
    }

    /**
     * Here Building And Connecting The Wearable Api Client
     */
    private void setWearAbleClient() {
        try {
            // The client is only connected here; onConnected, registered through
            // addConnectionCallbacks(this), sends the start message. Connection failures and any
            // exception while building are ignored, and the screen then runs on the stored
            // location alone.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    })
                    .addApi(Wearable.API)
                    .build();

            mGoogleApiClient.connect();
        } catch (Exception e) {

        }
    }

    /**
     * Here Checking For Location 0.0
     */
    private void checkZeroLocation() {
        // Float unboxes for the comparison. A stored location of exactly 0,0 also shows the
        // notice. The dialog only informs, and the bearing is still computed from 0,0.
        if (deviceCurrentLat == 0.0 && deviceCurrentLng == 0.0) {
            new DialogCommon(this, getResources().getString(R.string.location_being_update)).showCommonDialog();
        }
    }

    /**
     * Here Setting Screen Views And Relvent Initializations
     */
    private void setScreenViews() {
        directionContainer = (LinearLayout) findViewById(R.id.cantainer_compass_layout);
        // The compass view is built in code and added to the inflated container; onSensorChanged
        // later pushes angles into it.
        directionView = new DirectionView(this);
        directionContainer.addView(directionView);
        directionView.invalidate();
    }

    /**
     * Here Setting Sensor Listeners For Device Orientation Change
     */
    private void setScreenOrientationListener() {
        // The manager is fetched once and reused each time onResume registers the listeners again.
        if (mySensorManager == null) {
            mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor accelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Both sensors are required. sensorRunning records whether listeners were registered, so
        // onPause and teardown only unregister, and onResume only registers again, in that case.
        if (accelerometer != null && magnetometer != null) {
            // SENSOR_DELAY_FASTEST delivers readings as often as the hardware allows, and each new
            // reading recomputes the heading.
            mySensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            mySensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
            sensorRunning = true;
        } else {
            // Without both sensors no heading can be computed. The dialog is shown once, and
            // sensorRunning stays false, so onResume never retries registration.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Error!");
            alert.setMessage("No MAGNETIC Sensor found at this device.");
            alert.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            alert.show();
            sensorRunning = false;
        }
    }

    /**
     * Here calculating Qibla direction according to current location and the fixed Kaaba coordinates
     */
    public void getQiblaAngle() {
        // Initial great-circle bearing from the device to the Kaaba, in degrees clockwise from
        // true north. Example with no stored location (0,0): A = 39.83°, atan2(sin A·cos 21.42°,
        // sin 21.42°) = atan2(0.596, 0.365) ≈ 58.5°.
        float fLat = (float) Math.toRadians(deviceCurrentLat);
        float fLng = (float) Math.toRadians(deviceCurrentLng);
        float tLat = (float) Math.toRadians(kaabaLatitude);
        float tLng = (float) Math.toRadians(kaabaLongitude);
        double A = tLng - fLng;
        kaabaAngle = (float) Math.toDegrees(Math.atan2(
                Math.sin(A) * Math.cos(tLat),
                Math.cos(fLat) * Math.sin(tLat)
                        - Math.sin(fLat)
                        * Math.cos(tLat) * Math.cos(A)));
        // atan2 yields -180 to 180; adding 360 to negatives maps the result to 0 to 360, e.g. -30
        // becomes 330.
        if (kaabaAngle < 0) {
            kaabaAngle = 360 + kaabaAngle;
        }
    }

    /**
     * Get Device Location From Shared Pref
     */
    private void getLocationPoints() {
        try {
            // Locations are stored as strings, and a missing key falls back to "0.0". If parsing
            // throws, the catch keeps the previous values; if latitude parses but longitude does
            // not, only latitude changes.
            deviceCurrentLat = Float.valueOf(ibadaPrefs.getString(DeenWiseConstants.DEVICE_LATITUDE_KEY, "0.0"));
            deviceCurrentLng = Float.valueOf(ibadaPrefs.getString(DeenWiseConstants.DEVICE_LONGITUDE_KEY, "0.0"));
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so location updates and the sensors are only
        // applied while the screen is visible.
        registerReceiver(locationChangeListener, new IntentFilter(DeenWiseConstants.BROADCAST_ENTITY_LOCATION_UPDATE));
        // sensorRunning stays true through onPause, which is what restores the listeners here.
        // When the sensors were missing it stays false, so nothing is registered.
        if (sensorRunning) {
            setScreenOrientationListener();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // unregisterReceiver throws if the receiver is not currently registered; the catch
            // absorbs that.
            if (locationChangeListener != null) {
                unregisterReceiver(locationChangeListener);
            }
        } catch (Exception e) {
        }
        if (sensorRunning) {
            // unregisterListener(this) removes this listener from both sensors. sensorRunning is
            // left true so that onResume re-registers.
            mySensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        try {
            // finish and onDestroy run the same teardown. Clearing sensorRunning makes the second
            // pass skip unregistering, and the try blocks absorb a null client if the layout was
            // never inflated.
            if (sensorRunning) {
                mySensorManager.unregisterListener(this);
                sensorRunning = false;
            }
        } catch (Exception e) {

        }
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {

        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        try {
            if (sensorRunning) {
                mySensorManager.unregisterListener(this);
                sensorRunning = false;
            }
        } catch (Exception e) {

        }
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Listeners
     *
     * Reloads the stored location and recalculates the Qibla angle on a location update broadcast
     */
    private BroadcastReceiver locationChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads before recomputing so the angle uses the new coordinates; the needle takes
            // up the new angle on the next sensor event.
            getLocationPoints();
            getQiblaAngle();
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The framework may reuse event value arrays, so the readings are cloned before
                // being kept across events.
                mGravity = event.values.clone();
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic = event.values.clone();
            }

            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                // Builds the 3x3 rotation matrix from the gravity and geomagnetic vectors. It
                // returns false when they give no valid orientation, for example in free fall, and
                // that event is then skipped.
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    screenOrientation = orientation[0];
                    // Negates the azimuth and converts it to degrees, then adds the bearing.
                    // Example: azimuth -π/2 gives 90 + kaabaAngle; azimuth π/2 gives -90 + 360 +
                    // kaabaAngle. The 360 keeps the heading term non-negative.
                    if (screenOrientation < 0) {
                        directionView.updateDirection(((-screenOrientation) * 360) / (2 * 3.14159f) + kaabaAngle);
                    } else {
                        directionView.updateDirection(((-screenOrientation) * 360) / (2 * 3.14159f) + 360 + kaabaAngle);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Called once the client connects. The send runs in an AsyncTask because its await call
        // blocks.
        sendStartMessage();
    }

    private void sendStartMessage() {
        new SendMessageTask().execute();
    }

    public class SendMessageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // await blocks until the node list arrives, which is why this runs in
                // doInBackground. With no connected nodes, the loop sends nothing.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    // Sends the path "GPS" with no payload to each node. The result callback
                    // ignores the outcome, and any failure is swallowed by the catch.
                    PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "GPS", null);
                    result.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        }
                    });
                }

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
