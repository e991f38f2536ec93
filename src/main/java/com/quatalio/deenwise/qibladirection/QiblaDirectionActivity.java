package com.quatalio.deenwise.qibladirection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quatalio.deenwise.qibladirection.utils.DialogCommon;
import com.quatalio.deenwise.qibladirection.utils.DialogGpsSetting;
import com.quatalio.deenwise.qibladirection.utils.FusedLocationService;
import com.quatalio.deenwise.qibladirection.utils.LocationUpdateService;

public class QiblaDirectionActivity extends FragmentActivity implements
		View.OnClickListener, SensorEventListener,
		RadioGroup.OnCheckedChangeListener, GoogleMap.OnMyLocationChangeListener {

	/*
	 * application resorces
	 */
	private TextView txtViewHeaderTitle, textViewIndication;
	private LinearLayout directionContainer;
	private DirectionView directionView;
	private ViewAnimator viewAnimatorMapComp;
	private RadioGroup radioGroupQiblaMap;

	private Animation inRightAnim, inLeftAnim, toRightAnim, toLeftAnim;
	private LocationUpdateService mBoundService;
	private FusedLocationService mBoundServiceNetworkLocator;

	/**
	 * Bearing to the Kaaba in degrees, 0..360 clockwise from north. It stays 0 until getQiblaAngle
	 * runs.
	 */
	private float kaabaAngle = 0;
	protected float screenOrientation = 0;
	private ImageView imgGPS;
	private LinearLayout llBannerContainer;
	private SensorManager mySensorManager;
	private AnimationDrawable bannerAnimation;
	/**
	 * These are boxed Floats, so comparisons with 0 unbox them.
	 */
	private Float deviceCurrentLat = 0.0f, deviceCurrentLng = 0.0f;
	private boolean mIsBound = false, sensorRunning = false;
	/**
	 * Whether each location service's bindService call succeeded, so doUnbindService releases it.
	 */
	private boolean mIsBoundNetwork = false, mIsBoundGPS = false;
	private SharedPreferences ibadaPrefs;

	private GoogleMap googleMap;
	private AdView adView;
	private ImageView imgViewBanner, ivMenu;
	private DrawerLayout drawlayoutMenu;
	private TextView tvTasbi, tvPrayerTimes, tvDeenwiseLink, tvVistOurSite;

	// kabbah al muaziama
	private double kaabaLatitude = 21.422491;
	/**
	 * Target coordinates in decimal degrees.
	 */
	private double kaabaLongitude = 39.826178;

	private SupportMapFragment googleMapFragment;
	private DialogGpsSetting alertLocationSettingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qibla_find);

		// Views must exist first, because setValues writes to textViewIndication and the banner
		// container.
		setScreenViews();
		setValues();
		addDeenwiseBannerFrames();
	}

	private void setValues() {
		// preferences
		ibadaPrefs = getSharedPreferences("qibla_direct_preferecne",
				MODE_PRIVATE);
		// Preferences must be loaded before this reads the stored coordinates.
		getLocationPoints();

		// location identifying for start
		doBindService();
		// The bearing is computed from the stored position, and the map below also centres on it.
		getQiblaAngle();

		// sensor manager and directions
		setScreenOrientationListener();

		// add ad banner to banner view
		createBannerView();

		// map
		getMap();
	}

	private void setScreenViews() {

		textViewIndication = (TextView) findViewById(R.id.textview_oriantation_notifiation);
		directionContainer = (LinearLayout) findViewById(R.id.cantainer_compass_layout);
		directionView = new DirectionView(this);
		directionContainer.addView(directionView);
		directionView.invalidate();

		// screen views
		txtViewHeaderTitle = (TextView) findViewById(R.id.textView_header_common_center);
		txtViewHeaderTitle.setText(getResources().getString(R.string.app_name));

		// banner view
		llBannerContainer = (LinearLayout) findViewById(R.id.ll_banner_container);
		imgViewBanner = (ImageView) findViewById(R.id.imageView_deenwise_banner);
		imgViewBanner.setOnClickListener(this);

		// map
		viewAnimatorMapComp = (ViewAnimator) findViewById(R.id.viewAnimator_compass_map);
		toRightAnim = AnimationUtils.loadAnimation(this,
				R.anim.animate_to_right);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.animate_in_right);
		toLeftAnim = AnimationUtils.loadAnimation(this,
				R.anim.animate_to_left);
		inLeftAnim = AnimationUtils.loadAnimation(this,
				R.anim.animate_in_left);

		// radio buttons
		radioGroupQiblaMap = (RadioGroup) findViewById(R.id.radioGroup_qibla_map);
		radioGroupQiblaMap.setOnCheckedChangeListener(this);

		// show GPS is been working and fetching location points
		imgGPS = (ImageView) findViewById(R.id.imageView_gps_working);
		// load the animation
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.anim_fadein_fadeout);
		imgGPS.startAnimation(fadeInAnimation);

		// for menu items
		ivMenu = (ImageView) findViewById(R.id.imageView_menu);
		ivMenu.setOnClickListener(this);
		drawlayoutMenu = (DrawerLayout) findViewById(R.id.drawer_layout);
		tvTasbi = (TextView) findViewById(R.id.textView_tasbi);
		tvTasbi.setOnClickListener(this);
		tvPrayerTimes = (TextView) findViewById(R.id.textView_prayer_times);
		tvPrayerTimes.setOnClickListener(this);
		tvDeenwiseLink = (TextView) findViewById(R.id.textView_denwise);
		tvDeenwiseLink.setOnClickListener(this);
		tvVistOurSite = (TextView) findViewById(R.id.textView_visit_our_site);
		tvVistOurSite.setOnClickListener(this);
	}

	// oretation manager
	private void setScreenOrientationListener() {

		// Get an instance of the SensorManager
		if (mySensorManager == null) {
			mySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}

		// check sensors present on the device or not!!!
		Sensor accelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (accelerometer != null && magnetometer != null) {

			// register the sensors
			mySensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_FASTEST);
			mySensorManager.registerListener(this, magnetometer,
					SensorManager.SENSOR_DELAY_FASTEST);
			sensorRunning = true;
		} else {

			// show a msg no sensor found
			textViewIndication.setText("Compass will not work on this device. No MAGNETIC Sensor found at this device.");

			// build an alert to show the msg
			AlertDialog.Builder alert = new AlertDialog.Builder(
					QiblaDirectionActivity.this);
			alert.setTitle("Error!");
			alert.setMessage("No MAGNETIC Sensor found at this device.");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.show();

			sensorRunning = false;
		}
	}

	/**
	 * Start the frame animation of the banner image view
	 */
	private void addDeenwiseBannerFrames() {

		// banner animations
		bannerAnimation = (AnimationDrawable) imgViewBanner.getDrawable();
		// The banner drawable must be an AnimationDrawable or the cast above throws. The fade
		// setters exist only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bannerAnimation.setEnterFadeDuration(2000);
			bannerAnimation.setExitFadeDuration(1000);
		}

		// start() is posted so it runs once the view is attached to its window. Called directly
		// from onCreate, the animation may not run.
		imgViewBanner.post(new Runnable() {

			@Override
			public void run() {
				bannerAnimation.start();
			}
		});
	}

	/**
	 * Initial great-circle bearing from the device to the Kaaba, in degrees clockwise from north.
	 * It uses the last loaded device position, so with nothing stored it measures from latitude 0,
	 * longitude 0. Run it after getLocationPoints so a new fix is reflected.
	 */
	public void getQiblaAngle() {

		// convert from degrees to radians
		float fLat = (float) Math.toRadians(deviceCurrentLat);
		float fLng = (float) Math.toRadians(deviceCurrentLng);
		float tLat = (float) Math.toRadians(kaabaLatitude);
		float tLng = (float) Math.toRadians(kaabaLongitude);

		// calculation angel
		double A = tLng - fLng; // the difference in longitude

		// find the angle from declination
		kaabaAngle = (float) Math.toDegrees(Math.atan2(
				Math.sin(A) * Math.cos(tLat),
				Math.cos(fLat) * Math.sin(tLat) - Math.sin(fLat) * Math.cos(tLat) * Math.cos(A)));

		// atan2 yields -180..180, and this maps it into 0..360. For example, -45 becomes 315.
		if (kaabaAngle < 0) {
			kaabaAngle = 360 + kaabaAngle;
		}
		
	}

	/** buttons clicks */
	@Override
	public void onClick(View clickedView) {

		if (clickedView == imgViewBanner) {
			// Exceptions are swallowed, which covers the case where no installed app can handle
			// the link.
			try {

				Uri uri = Uri
						.parse("market://details?id=com.quatalio.deenwise");
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myAppLinkToMarket);
			} catch (Exception e) {
			}
		} else if (clickedView == ivMenu) {

			if (drawlayoutMenu.isDrawerOpen(Gravity.LEFT)) {
				drawlayoutMenu.closeDrawer(Gravity.LEFT);
			} else {
				drawlayoutMenu.openDrawer(Gravity.LEFT);
			}
		} else if (clickedView == tvDeenwiseLink) {
			try {
				Uri uri = Uri
						.parse(getResources().getString(
								R.string.play_link_deenwise));
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myAppLinkToMarket);
			} catch (Exception e) {
			}
		} else if (clickedView == tvPrayerTimes) {
			try {
				Uri uri = Uri
						.parse(getResources().getString(
								R.string.play_link_prayer_time));
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myAppLinkToMarket);
			} catch (Exception e) {
			}
		} else if (clickedView == tvTasbi) {
			try {
				Uri uri = Uri.parse(getResources().getString(
						R.string.play_link_tasbi));
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myAppLinkToMarket);
			} catch (Exception e) {
			}

		} else if (clickedView == tvVistOurSite) {
			try {
				Uri uri = Uri.parse(getResources().getString(
						R.string.deenwise_link));
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myAppLinkToMarket);
			} catch (Exception e) {
			}
		}
	}

	private void getLocationPoints() {

		// set the first location when user starts for the first time
		checkFirstStart();
		// Coordinates are stored as strings (see onMyLocationChange). If parsing throws, the
		// fields keep their previous values.
		try {
			deviceCurrentLat = Float.valueOf(ibadaPrefs.getString(
					"device_lat", "0.0"));
			deviceCurrentLng = Float.valueOf(ibadaPrefs.getString(
					"device_lng", "0.0"));
		} catch (Exception E) {

		}

		// 0,0 is treated as "no location yet". It comes from the "0.0" defaults, or from a parse
		// failure on first load.
		if (deviceCurrentLat == 0 && deviceCurrentLng == 0) {
			textViewIndication.setText(getResources().getString(R.string.failed_to_udpate_your_location));
			// show dialog identifying the location is being updated
			new DialogCommon(this, getResources().getString(R.string.location_being_update)).show();
		} else {
			// reset the txt
			textViewIndication.setText("");
		}
	}

	/**
	 * Runs before the fields are reloaded, so it tests the latitude from the previous load. It
	 * only moves the camera when that latitude was 0 and the map already exists.
	 */
	private void checkFirstStart() {

		if (deviceCurrentLat == 0) {
			// First way of setting a CameraPosition composed of a target
			// LatLng,
			// zoom, bearing, and tilt.
			if (googleMap != null) {
				LatLng currentCenter = new LatLng(
						Float.valueOf(ibadaPrefs.getString("device_lat", "0.0")),
						Float.valueOf(ibadaPrefs.getString("device_lng", "0.0")));
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(currentCenter).zoom(18).bearing(30).tilt(10)
						.build();
				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}
		}
	}

	// add banner from google
	private void createBannerView() {
		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(
				R.string.add_mob_qibla_direc_id));

		// Add the AdView to the view hierarchy.
		llBannerContainer.addView(adView);
	}

	/**
	 * The receiver is registered on every resume and removed in onPause, so broadcasts are handled
	 * only while in the foreground. The ad request is also repeated on each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// load the ad banner
		try {
			// Create an ad request.
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adView.loadAd(adRequestBuilder.build());
		} catch (Exception E) {
		}
		// register location changes 
		registerReceiver(locationChangeListener, new IntentFilter("location_update"));
		// onPause unbinds the location services and removes the sensor listeners, so both start
		// again here.
		if (!mIsBound) {
			doBindService();
		}
		if (sensorRunning) {
			setScreenOrientationListener();
		}
	}

	@Override
	public void onPause() {
		// onPause also unbinds the location services and removes the sensor listeners; onResume
		// binds and registers them again.
		if (adView != null) {
			adView.pause();
		}
		// unregister the recever
		try {
			// unregisterReceiver throws if the receiver is not registered, and the try absorbs
			// that.
			if (locationChangeListener != null) {
				unregisterReceiver(locationChangeListener);
			}
		} catch (Exception E) {
		}
		// location services
		doUnbindService();
		if (sensorRunning) {
			mySensorManager.unregisterListener(this);
		}
		super.onPause();
	}

	@Override
	public void finish() {

		// The sensor listeners are removed here for good. onPause removes them too, and onResume
		// registers them again while sensorRunning is set.
		if (sensorRunning) {
			mySensorManager.unregisterListener(this);
			sensorRunning = false;
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	// sensor manager

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Latest accelerometer and magnetometer readings. Both must be set before a direction is
	 * computed.
	 */
	float[] mGravity;
	float[] mGeomagnetic;

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		try {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mGravity = event.values.clone();
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mGeomagnetic = event.values.clone();
			}

			// A rotation matrix needs one reading of each sensor. Until both have arrived, events
			// are only stored.
			if (mGravity != null && mGeomagnetic != null) {
				float R[] = new float[9];
				float I[] = new float[9];
				boolean success = SensorManager.getRotationMatrix(R, I,
						mGravity, mGeomagnetic);
				// getRotationMatrix returns false when the readings cannot form a matrix. The
				// event is then dropped and the compass keeps its last direction.
				if (success) {
					float orientation[] = new float[3];
					SensorManager.getOrientation(R, orientation);
					// orientation[0] is the azimuth in radians, in the range -π..π.
					screenOrientation = orientation[0];
					if (screenOrientation < 0) {
						// Azimuth is negative here, so negating it and scaling by 360/(2π) gives
						// 0..180 degrees, and the Kaaba bearing is added on top. The sum is passed
						// on unwrapped and can reach 540.
						directionView.updateDirection((-screenOrientation) * 360
								/ (2 * 3.14159f) + kaabaAngle);
					} else {
						// Azimuth is zero or positive here, so its negated degrees fall in
						// -180..0, and the extra 360 lifts them to 180..360. For example, facing
						// east (azimuth ≈ 1.5708) gives -90 + 360 = 270, plus the Kaaba bearing.
						// Values up to 720 are passed on unwrapped.
						directionView.updateDirection((-screenOrientation) * 360
								/ (2 * 3.14159f) + 360 + kaabaAngle);
					}
				}
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * update location recive listener , get updates from the location service
	 */
	private BroadcastReceiver locationChangeListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context cntxt, Intent data) {

			// The first broadcast ends the service-based lookup. The indicator stops, and both
			// services are told to stop and are unbound.
			imgGPS.clearAnimation();
			imgGPS.setVisibility(View.INVISIBLE);
			// unbind service and get the location point
			doUnbindService();
			getLocationPoints();
			getQiblaAngle();
			drawLineOnMap();
		}
	};

	// location service to get Lattitude and longitude

	/**
	 * Connection with the service on the platform for GPS location services
	 */
	private ServiceConnection mConnectionGPS = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder iservice) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			mBoundService = ((LocationUpdateService.LocalGPSBinder) iservice)
					.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mBoundService = null;
		}
	};

	/**
	 * Connection with the service on the NETWORK platform for services
	 */
	private ServiceConnection mConnectionNetwork = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			mBoundServiceNetworkLocator = ((FusedLocationService.LocalNetworkBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mBoundServiceNetworkLocator = null;
		}
	};

	/**
	 * function to bingd the appropriate service to the application for
	 * locations
	 */
	void doBindService() {

		// check if GPS is turned on or not
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean enabledGps = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean enabledNetwork = manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// With the network provider off, the settings prompt appears even when GPS is on. The GPS
		// binding below does not depend on this branch.
		if (enabledNetwork) {
			/**
			 * Check for Google Play services
			 */

			if (checkGooglePlayServicesAvailability()) {
				// Establish a connection with the service.
				// We use an explicit class name
				// because we want a specific service implementation
				mIsBoundNetwork = bindService(new Intent(this, FusedLocationService.class),
						mConnectionNetwork, Context.BIND_AUTO_CREATE);
			}

			// Set whenever the network provider is on, even if the Play services check failed and
			// nothing was bound. doUnbindService therefore unbinds only the connections whose
			// bindService call succeeded.
			mIsBound = true;
		} else {

			// show a pop up messages
			showSettingsAlert();
		}

		if (enabledGps) {
			// Establish a connection with the service. We use an explicit
			// class name
			// because we want a specific service implementation
			mIsBoundGPS = bindService(new Intent(this, LocationUpdateService.class),
					mConnectionGPS, Context.BIND_AUTO_CREATE);
			mIsBound = true;
		}
	}

	public boolean checkGooglePlayServicesAvailability() {

		boolean googlePlayServicesEnabled = false;
		try {

			// Any status other than SUCCESS, or an exception, counts as unavailable.
			int result = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this);

			// check if google play services available or not
			if (result == ConnectionResult.SUCCESS) {
				googlePlayServicesEnabled = true;
			}
		} catch (Exception e) {

			return false;
		}

		return googlePlayServicesEnabled;
	}

	public void showSettingsAlert() {

		try {
			// The dialog is created once and reused. cancel followed by show displays it again.
			if (alertLocationSettingDialog == null) {
				alertLocationSettingDialog = new DialogGpsSetting(this);
				alertLocationSettingDialog.show();
			} else {
				alertLocationSettingDialog.cancel();
				alertLocationSettingDialog.show();
			}
		} catch (Exception e) {
		}
	}

	void doUnbindService() {

		// tell the providers to stop updating
		if (mBoundService != null) {
			mBoundService.stopAllTrackers();
		}

		if (mBoundServiceNetworkLocator != null) {
			mBoundServiceNetworkLocator.stopAllUpdates();
		}

		if (mIsBound) {
			// Detach our existing connection.

			try {
				if (mIsBoundNetwork) {
					mIsBoundNetwork = false;
					unbindService(mConnectionNetwork);
				}

				if (mIsBoundGPS) {
					mIsBoundGPS = false;
					unbindService(mConnectionGPS);
				}

			} catch (Exception e) {
			}

			mIsBound = false;
		}
	}

	/**
	 * animate to next child/page
	 */
	private void moveToNextPage() {

		// The animator holds two children: 0 is the compass and 1 is the map. Each move does
		// nothing when that page is already shown.
		if (viewAnimatorMapComp.getDisplayedChild() == 0) {
			viewAnimatorMapComp.setInAnimation(inRightAnim);
			viewAnimatorMapComp.setOutAnimation(toLeftAnim);
			viewAnimatorMapComp.showNext();
		}
	}

	/**
	 * animate to previous child/page
	 */
	private void moveToBackPage() {

		if (viewAnimatorMapComp.getDisplayedChild() == 1) {
			viewAnimatorMapComp.setInAnimation(inLeftAnim);
			viewAnimatorMapComp.setOutAnimation(toRightAnim);
			viewAnimatorMapComp.showPrevious();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGrp, int btnId) {

		// Any button id other than the compass moves to the map page.
		if (btnId == R.id.radio_compas) {
			moveToBackPage();
		} else {
			// move to map screen
			moveToNextPage();
		}
	}

	/**
	 * function to load map
	 */
	public GoogleMap getMap() {

		try {


			if (googleMap == null) {

				// Getting Google Play availability status
				int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(this);

				// Showing status
				if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

					int requestCode = 10;
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
							this, requestCode);
					dialog.show();

				} else { // Google Play Services are available

					// Getting reference to the SupportMapFragment of the layout
					googleMapFragment = ((SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map));

					// Getting GoogleMap object from the fragment
					googleMap = googleMapFragment.getMap();
					// Enabling controls and MyLocation Layer of Google Map
					googleMap.getUiSettings().setZoomControlsEnabled(true);
					googleMap.getUiSettings().setMyLocationButtonEnabled(true);
					googleMap.setMyLocationEnabled(true);

					// listen for my location changes
					googleMap
							.setOnMyLocationChangeListener(this);
					
					// First way of setting a CameraPosition composed of a target
					// LatLng,
					// zoom, bearing, and tilt.
					LatLng currentCenter = new LatLng(deviceCurrentLat, deviceCurrentLng);
					// The camera targets the position loaded at startup. With nothing stored, it
					// points at 0,0.
					CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(currentCenter).zoom(18).bearing(30).tilt(10)
					.build();
					googleMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));		
					
					// draw the line
					drawLineOnMap();
				} 
			} 

		} catch (Exception E) {
			return null;
		}

		// make the map surface views transparent on older versions
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			// This runs on every call, whether the map was just obtained or already present. An
			// exception above returns null before reaching it.
			setMapTransparent(viewAnimatorMapComp);
		}

		return googleMap;
	}
	
	
	 
	/**
	 * draw line on Map
	 */
	private void drawLineOnMap() {
		// Only latitude is tested, so a point exactly on the equator counts as "no location" and
		// nothing is drawn.
		if(deviceCurrentLat != 0){
			
			try {
				// Clearing first keeps repeated fixes from stacking lines and circles. It also
				// removes anything else that was added to the map.
				googleMap.clear();
				
				// geodesic(true) draws the great-circle path, the same route the compass bearing
				// starts along.
				googleMap.addPolyline(new PolylineOptions()
				.add(new LatLng(deviceCurrentLat, deviceCurrentLng),
						new LatLng(kaabaLatitude, kaabaLongitude))
				.width(10).color(Color.BLACK).geodesic(true));
				
				// Circle radii are in meters: 10 at the device and 15 at the Kaaba.
				googleMap
				.addCircle((new CircleOptions()
						.center(new LatLng(deviceCurrentLat, deviceCurrentLng))
						.fillColor(Color.BLUE).radius(10).strokeColor(Color.WHITE)));
				
				googleMap
				.addCircle((new CircleOptions()
						.center(new LatLng(kaabaLatitude, kaabaLongitude))
						.fillColor(Color.BLUE).strokeColor(Color.WHITE).radius(15)));
				
			} catch (Exception E) {
			}
		}
	}	 
	

	/**
	 * @param group
	 *            class method to set the map and surface view transparent when
	 *            user tries to drag it across the screen
	 */
	private void setMapTransparent(ViewGroup group) {
		try {

			// Recurses through nested groups so that SurfaceViews at any depth become transparent.
			int childCount = group.getChildCount();
			// Iterate through all the children.
			for (int i = 0; i < childCount; i++) {

				View child = group.getChildAt(i);
				if (child instanceof ViewGroup) {

					setMapTransparent((ViewGroup) child);
				} else if (child instanceof SurfaceView) {

					child.setBackgroundColor(Color.TRANSPARENT);
				}
			}

		} catch (Exception E) {

		}

	}

	@Override
	public void onMyLocationChange(Location location) {
		// Showing the current location in Google Map
		if (location != null) {

			double latitude = location.getLatitude();
			// Getting longitude of the current location
			double longitude = location.getLongitude();
			try {
				// store the current location
				ibadaPrefs.edit()
						.putString("device_lat", String.valueOf(latitude))
						.commit();
				ibadaPrefs.edit()
						.putString("device_lng", String.valueOf(longitude))
						.commit();
			} catch (Exception e) {
			}
			// get the location values and draw the line again
			getLocationPoints();
			getQiblaAngle();
			drawLineOnMap();
			// stop the wheel of GPS
			imgGPS.clearAnimation();
			imgGPS.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// The session opened here is closed in onStop.
			FlurryAgent.onStartSession(this, getResources().getString(R.string.flury_app_key));
		} catch (Exception E) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception E) {
		}
	}

}
