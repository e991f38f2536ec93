/*
 * Keeps the device's latest coordinates in the shared preferences file and announces each change
 * with a broadcast. On creation it reads which providers are enabled and registers itself for
 * network updates, and for GPS updates while no location is held. Each fix reaches
 * onLocationChanged, which stores latitude and longitude as strings and sends the location_update
 * broadcast. Bound clients get the service through LocalGPSBinder and read coordinates from the
 * fields that fixes update. Destroying the service removes the listener registrations.
 */
package com.quatalio.deenwise.qibladirection.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class LocationUpdateService extends Service implements LocationListener {

	/**
	 * Ten minutes in milliseconds (1000 * 60 * 10 = 600000), passed as the minimum interval to
	 * each update request.
	 */
	private final static long MIN_TIME_BW_UPDATES = 1000 * 60 * 10;

	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;

	Location location;
	double latitude;
	double longitude;

	/**
	 * Zero metres, so only the time interval limits how often fixes arrive.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

	protected LocationManager locationManager;
	private LocationListener loctionListener;
	/**
	 * Written on every fix; WearListeningService reads the same file and keys.
	 */
	private SharedPreferences passingByPrefs;
	private LocalGPSBinder mBinder = new LocalGPSBinder();

	@Override
	public void onCreate() {
		passingByPrefs = getSharedPreferences(DeenWiseConstants.QIBLA_DIRECTION_PREFERNCE_NAME, MODE_PRIVATE);
		loctionListener = this;
		getLocation();
	}
	@Override
	public void onDestroy() {
		// The listeners registered in onCreate go with the service.
		stopUsingGPS();
		super.onDestroy();
	}

	public class LocalGPSBinder extends Binder {
		public LocationUpdateService getService() {
			return LocationUpdateService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed; the intent itself
		// is not used.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	/**
	 * Re-reads which providers are enabled, then registers requests through loctionUpdate. Any
	 * exception here is swallowed and the current field value is returned.
	 */
	public Location getLocation() {
		try {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			// getting GPS status
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			loctionUpdate();

		} catch (Exception e) {
		}

		return location;
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your
	 * app
	 * */
	public void stopAllTrackers() {
		if (loctionListener != null) {
			locationManager.removeUpdates(loctionListener);

		}
	}

	public void stopUsingGPS() {
		try {
			if (loctionListener != null) {
				locationManager.removeUpdates(loctionListener);

			}
		} catch (Exception e) {
		}
	}

	public void loctionUpdate() {
		try {
			// First get location from Network Provider
			if (isNetworkEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, loctionListener);
			}

			// if GPS Enabled get lat/long using GPS Services
			if (isGPSEnabled) {
				// GPS is requested only while no location is held. Network updates are requested
				// whenever that provider is enabled.
				if (location == null) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, loctionListener);
				}
			}
		} catch (Exception e) {
		}
	}

	public double getLatitude() {
		if (location != null) {
			latitude = location.getLatitude();
		}

		// return latitude
		return latitude;
	}

	public double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();
		}
		// return longitude
		return longitude;
	}

	public boolean canGetLocation() {
		// False only at 0,0, the value before any fix.
		if (getLatitude() != 0.0 || getLongitude() != 0.0) {
			return true;
		}
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		
		if (location != null) {
			Log.e("Location_Changed", "GPS");

			latitude = location.getLatitude();
			longitude = location.getLongitude();

			try {
				// Values are stored as decimal strings, e.g. 12.5 becomes "12.5", and readers
				// parse them back. Each key is committed separately, before the broadcast goes
				// out.
				passingByPrefs.edit().putString(DeenWiseConstants.DEVICE_LATITUDE_KEY, latitude + "").commit();
				passingByPrefs.edit().putString(DeenWiseConstants.DEVICE_LONGITUDE_KEY, longitude + "").commit();
				sendBroadcast();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The broadcast carries only the action name, so receivers must read the coordinates from the
	 * preferences.
	 */
	private void sendBroadcast(){
		try{
			Intent broadCastIntent = new Intent(DeenWiseConstants.BROADCAST_ENTITY_LOCATION_UPDATE);
			sendBroadcast(broadCastIntent);
		}catch (Exception e) {
			
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
