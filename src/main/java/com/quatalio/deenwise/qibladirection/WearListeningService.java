/*
 * Receives Wearable messages, parses each message path as JSON and reads a latitude and longitude
 * from it. It stores them as strings in the shared preferences file and broadcasts a location
 * update so the compass screen reloads them.
 */
package com.quatalio.deenwise.qibladirection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import org.json.JSONObject;

public class WearListeningService extends WearableListenerService implements MessageApi.MessageListener {
    private SharedPreferences ibadaPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        ibadaPrefs = getSharedPreferences(DeenWiseConstants.QIBLA_DIRECTION_PREFERNCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        try {
            // The JSON travels in the message path, not the payload. A malformed path throws
            // before anything is stored, while a missing lng throws after lat is saved; either way
            // no broadcast is sent.
            JSONObject locationJson = new JSONObject(messageEvent.getPath());
            ibadaPrefs.edit().putString(DeenWiseConstants.DEVICE_LATITUDE_KEY, String.valueOf(locationJson.getDouble("lat"))).apply();
            ibadaPrefs.edit().putString(DeenWiseConstants.DEVICE_LONGITUDE_KEY, String.valueOf(locationJson.getDouble("lng"))).apply();
            // The broadcast action matches the receiver that the compass screen registers while it
            // is resumed.
            sendBroadcast();
        } catch (Exception e) {
        }
    }

    private void sendBroadcast() {
        try {
            Intent broadCastIntent = new Intent(DeenWiseConstants.BROADCAST_ENTITY_LOCATION_UPDATE);
            sendBroadcast(broadCastIntent);
        } catch (Exception e) {

        }

    }
}
