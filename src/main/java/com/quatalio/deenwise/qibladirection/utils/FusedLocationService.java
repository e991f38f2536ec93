/*
 * Connects a Play services client when the service is created and asks for fused location updates
 * once the client reports it is connected. Each non-null fix is written as latitude and longitude
 * strings to the app's private preferences, and then the location-update broadcast is sent. Local
 * clients bind and reach the instance through LocalNetworkBinder. onDestroy, or a caller's
 * stopAllUpdates, removes the updates and disconnects. The preferences handle is set in onCreate,
 * so fixes can only be stored after creation.
 */
package com.quatalio.deenwise.qibladirection.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Gets fixes from Play services' fused location provider, writes each to shared preferences, then
 * broadcasts that new coordinates are available.
 */
public class FusedLocationService extends Service implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * At most one update every ten minutes, as LocationUpdateService asks.
	 */
	private final static long MIN_TIME_BW_UPDATES = 1000 * 60 * 10;

	private GoogleApiClient mGoogleApiClient;
	private SharedPreferences passingByPrefs;
	/**
	 * There is one binder per service instance, and every bind gets this same object.
	 */
	private LocalNetworkBinder mBinder = new LocalNetworkBinder();

	@Override
	public void onCreate() {
		passingByPrefs = getSharedPreferences(DeenWiseConstants.QIBLA_DIRECTION_PREFERNCE_NAME, MODE_PRIVATE);
		// Updates are requested once the client has connected.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		stopAllUpdates();
		super.onDestroy();
	}

	/**
	 * In-process clients bind to get the service instance directly.
	 */
	public class LocalNetworkBinder extends Binder {
		public FusedLocationService getService() {
			return FusedLocationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			// The request sets only the interval, 600000 ms, and the listener is this service, so
			// each fix arrives in onLocationChanged.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
					LocationRequest.create().setInterval(MIN_TIME_BW_UPDATES), this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	/**
	 * Stops the updates and disconnects the client.
	 */
	public void stopAllUpdates() {
		// This check makes the call do nothing before the client connects and after an earlier
		// call has disconnected it, so onDestroy after an explicit stop removes nothing twice.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			try {
				// Both values are committed before the broadcast, so receivers read the new
				// coordinates.
				passingByPrefs.edit().putString(DeenWiseConstants.DEVICE_LATITUDE_KEY, location.getLatitude() + "").commit();
				// Concatenation gives Double.toString text, so a fix at 40.7128, -74.006 is stored
				// as "40.7128" and "-74.006", the form the tests compare with String.valueOf.
				passingByPrefs.edit().putString(DeenWiseConstants.DEVICE_LONGITUDE_KEY, location.getLongitude() + "").commit();
				sendBroadcast(new Intent(DeenWiseConstants.BROADCAST_ENTITY_LOCATION_UPDATE));
			} catch (Exception e) {
			}
		}
	}
}
