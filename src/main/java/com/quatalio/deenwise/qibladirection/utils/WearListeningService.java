/*
 * Answers wearable messages on the path "GPS" by sending the phone's stored coordinates to every
 * connected node. It keeps one GoogleApiClient. A request that arrives with no client builds and
 * connects one, a request with a disconnected client reconnects it, and a request with a connected
 * client sends at once. Connecting also triggers a send through onConnected. The coordinates come
 * from the preferences file that LocationUpdateService writes; they are packed into a small JSON
 * object and sent off the main thread by SendMessageTask.
 */
package com.quatalio.deenwise.qibladirection.utils;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.json.JSONObject;

public class WearListeningService extends WearableListenerService
        implements MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks {
    /*
     * All messages from send GPS is routed through this class
     */
    private SharedPreferences ibadaPrefs;
    GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        ibadaPrefs = getSharedPreferences(DeenWiseConstants.QIBLA_DIRECTION_PREFERNCE_NAME, MODE_PRIVATE);
        setWearAbleClient();
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Messages on other paths are ignored. The first two branches do not send directly; the
        // send happens in onConnected once the connection succeeds.
        if (messageEvent.getPath().equals("GPS")) {
            if (mGoogleApiClient == null) {
                setWearAbleClient();
            } else if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                sendGPSLocationToWear();
            }
        }
    }

    private void sendGPSLocationToWear() {
        if (ibadaPrefs == null) {
            ibadaPrefs = getSharedPreferences(DeenWiseConstants.QIBLA_DIRECTION_PREFERNCE_NAME, MODE_PRIVATE);
        }
        // Each value defaults to "0.0" when no fix has been saved, so a wearable receives 0,0
        // before the first fix.
        Float deviceCurrentLat = Float.valueOf(ibadaPrefs.getString(DeenWiseConstants.DEVICE_LATITUDE_KEY, "0.0"));
        Float deviceCurrentLng = Float.valueOf(ibadaPrefs.getString(DeenWiseConstants.DEVICE_LONGITUDE_KEY, "0.0"));
        try {
            // With a stored fix of "12.5" and "45.25", the object becomes
            // {"lat":12.5,"lng":45.25}.
            JSONObject tempLocationJson = new JSONObject();
            tempLocationJson.put("lat", deviceCurrentLat);
            tempLocationJson.put("lng", deviceCurrentLng);
            new SendMessageTask(tempLocationJson).execute();
        } catch (Exception e) {
        }
    }

    private void setWearAbleClient() {
        try {
            // Connection failures are accepted silently. mGoogleApiClient stays set but
            // unconnected, so the next "GPS" message calls connect() again.
            GoogleApiClient.OnConnectionFailedListener tempFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                }
            };
            mGoogleApiClient = new GoogleApiClient.Builder(WearListeningService.this)
                    .addConnectionCallbacks(WearListeningService.this).addOnConnectionFailedListener(tempFailedListener)
                    .addApi(Wearable.API).build();
            mGoogleApiClient.connect();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        sendGPSLocationToWear();
    }

    public class SendMessageTask extends AsyncTask<Void, String, Void> {
        private final JSONObject locationJson;

        public SendMessageTask(JSONObject tempLocationJson) {
            locationJson = tempLocationJson;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // await() blocks until the node list arrives, which is why this runs in doInBackground
            // rather than on the main thread.
            NodeApi.GetConnectedNodesResult rawNodes = Wearable.NodeApi
                    .getConnectedNodes(mGoogleApiClient).await();
            for (Node node : rawNodes.getNodes()) {
                publishProgress("Node");
                // The JSON text is passed as the message path and the payload is null, so the
                // receiving node must read the coordinates from the path.
                PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi
                        .sendMessage(mGoogleApiClient, node.getId(),
                                locationJson.toString(), null);
                publishProgress("SendMe");
                // The callback only reports the status through publishProgress, and
                // onProgressUpdate does nothing beyond the superclass call.
                result.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        publishProgress("OnReuslt" + sendMessageResult.getStatus());
                    }
                });
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
