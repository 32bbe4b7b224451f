/*
 * Shows a trip in progress. The accepted bid is read from the launching intent to fill in the
 * driver, order and vehicle fields, and a timer then broadcasts a tracking request carrying that
 * bid every five seconds. Results come back as local broadcasts to a receiver that is registered
 * only between onResume and onPause; driver positions replace the single marker on the map. An
 * end-meter broadcast, or a last-position result whose status is "selesai", opens
 * RatingFeedBackActivity. The location client and the timer start in onStart and stop in onStop,
 * and nothing is drawn until onMapReady has stored the map.
 */
package com.prineria.calljack.OJEK;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.RatingFeedBackActivity;
import com.prineria.calljack.api.restresponse.DriverLastPositionResult;
import com.prineria.calljack.api.restresponse.LastPositionResult;
import com.prineria.calljack.api.socketresponses.BidListenerResponse;
import com.prineria.calljack.api.socketresponses.DriverEndMeterResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

public class OjekOnTripActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private BidListenerResponse bid;

    /**
     * Each startTracking call replaces this timer and its task with new ones, because a cancelled
     * Timer cannot be scheduled again.
     */
    private Timer timer;
    private MyTimerTask myTimerTask;

    /**
     * The first back press sets this flag, and a delayed Handler clears it 2 seconds later; the
     * second press only counts while it is still set.
     */
    boolean doubleBackToExitPressedOnce = false;
    private String TAG = "OjekOnTripActivity";

    TextView driverNameTv;
    TextView orderNumberTv;
    TextView vehicleDetailTv;
    TextView driverEstTimeTv;
    private String currentDriverName;
    private RatingBar ratingBar;
    /**
     * Holds the most recent LAST_POSITION_RESULT payload. The receiver is the only code that
     * writes or reads it.
     */
    private LastPositionResult lastPositionResult;
    /**
     * Shown when a last-position result reports a finished trip, and dismissed in onDestroy.
     */
    private ProgressDialog progresDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_ojek_on_trip);

        // The map arrives later through onMapReady, so mMap stays null until then and every
        // drawing method checks for that.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_ojek_ontrip_map);
        mapFragment.getMapAsync(this);

        progresDialog = new ProgressDialog(this);
        progresDialog.setMessage("Loading...");
        driverNameTv = (TextView)findViewById(R.id.activity_ojek_ontrip_driver_name_tv);
        orderNumberTv = (TextView)findViewById(R.id.activity_ojek_ontrip_order_number);
        vehicleDetailTv = (TextView)findViewById(R.id.activity_ojek_ontrip_vehicle_detail);
        driverEstTimeTv = (TextView)findViewById(R.id.activity_ojek_ontrip_driver_est_time);
        ratingBar = (RatingBar)findViewById(R.id.ratingBar);

        // Built once per activity instance, with callbacks going to this activity; onStart
        // connects it, which leads to onConnected, and onStop disconnects it.
        if(mGoogleApiClient == null){
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Precondition: the launching intent must carry a BidListenerResponse under
        // "BID_ORDER_RESPONSE". The same extra is read again in onConnected and forwarded with
        // every tracking request.
        BidListenerResponse receivedResponse = (BidListenerResponse)getIntent().getSerializableExtra("BID_ORDER_RESPONSE");
        // Kept so that later position updates can title the marker without reading the intent
        // again.
        currentDriverName = receivedResponse.getDriver_name();
        orderNumberTv.setText("Order - "+ receivedResponse.getOrder_id());

        driverNameTv.setText(receivedResponse.getDriver_name());

        vehicleDetailTv.setText(receivedResponse.getDriver_vehicle_plate()+" - "+ receivedResponse.getDriver_vehicle_brand()
                            + " " + receivedResponse.getDriver_vehicle_model());

        driverEstTimeTv.setText("ONTRIP");

        // The star value arrives as a string and must parse as a float; for example "4.5" shows
        // four and a half stars, and a non-numeric value throws NumberFormatException.
        ratingBar.setRating(Float.parseFloat(receivedResponse.getDriver_star()));

        // Start request driverlastPosition through Timer
        startTracking();
    }

    /**
     * Cancels any running timer before creating a new one, so the calls from both onCreate and
     * onStart on first launch leave only one timer running. The first request goes out after 1000
     * ms and then every 5000 ms.
     */
    private void startTracking() {
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 1000, 1000 *5);
    }

    /**
     *  Broadcast a driver tracking request to the service
     */
    private void requestDriverTrackingToService() {
        // The action string has to match the one the tracking service listens for. The bid extra
        // is passed on under the key "DATA_BID".
        Intent requstDriverTrackingToService = new Intent("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE");
        requstDriverTrackingToService.putExtra("DATA_BID", getIntent().getSerializableExtra("BID_ORDER_RESPONSE"));
        // This runs on the Timer thread, but LocalBroadcastManager delivers broadcasts on the main
        // thread, so the replies can touch the map and the views.
        LocalBroadcastManager.getInstance(this).sendBroadcast(requstDriverTrackingToService);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Returns null when no location fix is known yet; that case is handled by the check below.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        BidListenerResponse receivedResponse = (BidListenerResponse)getIntent().getSerializableExtra("BID_ORDER_RESPONSE");

        // No known location yet or map not ready: nothing to show
        if (mLastLocation == null || mMap == null) {
            return;
        }

        // The device's own last known location is drawn with the driver icon under the driver-name
        // title. The next position update clears it.
        LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        mMap.addMarker(new MarkerOptions().
                position(customerLocation).
                title(receivedResponse.getDriver_name()).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Centres on the point first, then zooms to level 15; zoomTo keeps the current target.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15f));
    }

    /**
     * Coordinates come as strings; for example "-6.2" and "106.8" become LatLng(-6.2, 106.8), and
     * a non-numeric value throws NumberFormatException. Clearing the map first leaves only the
     * latest marker. The camera follows the driver without changing the zoom.
     */
    private void updateDriverPositionOnMap(DriverLastPositionResult driverLastPositionResult){
        if (mMap == null) {
            return;
        }
        // Clear the old driver position Marker
        mMap.clear();
        LatLng driverLocation = new LatLng(
                Double.parseDouble(driverLastPositionResult.getDriver_lat()),
                Double.parseDouble(driverLastPositionResult.getDriver_lng())
                );

        Log.d(TAG, "\nNew Lat : " + driverLastPositionResult.getDriver_lat()
                + "\nNew Lng : " + driverLastPositionResult.getDriver_lng()
        );


        mMap.addMarker(new MarkerOptions().
                position(driverLocation).
                title(currentDriverName).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(driverLocation));
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        // Starting the timer again here resumes tracking after onStop cancelled it. On first
        // launch it also replaces the timer started in onCreate.
        mGoogleApiClient.connect();
        startTracking();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        // Stops the periodic tracking requests while the activity is not visible.
        timer.cancel();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog in case a finished-trip result showed it, so it does not outlive
        // the activity window.
        progresDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2 seconds sends the user to the home screen instead of finishing,
        // so this activity stays in its task.
        if (doubleBackToExitPressedOnce) {

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Tekan BACK sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();

        //to be able to reset again if user doesnot exit on the second time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);     //waiting for 2 seconds
    }

    @Override
    protected void onResume() {
        // The receiver is registered only while the activity is resumed, so any of these four
        // broadcasts sent while it is paused is not received here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prineria.calljack.DRIVERENDMETER");
        intentFilter.addAction("com.prineria.calljack.LOGOUT");
        intentFilter.addAction("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT");
        intentFilter.addAction("com.prineria.calljack.LAST_POSITION_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // action is compared directly with each expected string; only these four actions are
            // registered in onResume.
            if(action.equals("com.prineria.calljack.DRIVERENDMETER")){
                Log.d(TAG, "DRIVERENDMETER called");
                // The end-meter response is passed on unchanged, under the same key, to the rating
                // screen.
                DriverEndMeterResponse response = (DriverEndMeterResponse)intent.getSerializableExtra("DRIVER_END_METER_RESPONSE");
                Intent intentOnTrip = new Intent(OjekOnTripActivity.this, RatingFeedBackActivity.class);
                intentOnTrip.putExtra("DRIVER_END_METER_RESPONSE", response);
                startActivity(intentOnTrip);
            } else if(action.equals("com.prineria.calljack.LOGOUT")){
                Toast.makeText(OjekOnTripActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(OjekOnTripActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            } else if(action.equals("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT")){
                Log.d(TAG, "DRIVER_LAST_POSITION_RESULT called");
                DriverLastPositionResult driverLastPositionResult = (DriverLastPositionResult)intent.getSerializableExtra("DRIVER_LAST_POSITION_RESULT");
                updateDriverPositionOnMap(driverLastPositionResult);
            } else if (action.equals("com.prineria.calljack.LAST_POSITION_RESULT")){
                Log.d(TAG, "GET LAST POSITION OK called");
                lastPositionResult = (LastPositionResult)intent.getSerializableExtra("LAST_POSITION_RESULT");
                // Repackages the last-position fields, in the constructor's argument order, so
                // that the rating screen gets the same type as in the end-meter branch.
                DriverEndMeterResponse endMeterResponse = new DriverEndMeterResponse(
                        lastPositionResult.getOrder_id(),
                        lastPositionResult.getDistance(),
                        lastPositionResult.getWaiting_time(),
                        lastPositionResult.getDuration(),
                        lastPositionResult.getCharge(),
                        lastPositionResult.getFrom(),
                        lastPositionResult.getDest(),
                        lastPositionResult.getOrder_time(),
                        lastPositionResult.getOrder_status(),
                        lastPositionResult.getPayment_method(),
                        lastPositionResult.getCharge(),
                        lastPositionResult.getDriver_name(),
                        lastPositionResult.getDriver_phone(),
                        lastPositionResult.getDriver_photo()
                );
                String hasil = lastPositionResult.getOrder_status();
                // The comparison ignores case, so "SELESAI" also matches. Any other status only
                // stores lastPositionResult and opens nothing.
                if (hasil.equalsIgnoreCase("selesai")){
                    progresDialog.show();
                    Intent intentOnTrip = new Intent(OjekOnTripActivity.this, RatingFeedBackActivity.class);
                    intentOnTrip.putExtra("DRIVER_END_METER_RESPONSE", endMeterResponse);
                    startActivity(intentOnTrip);
                }
            }
        }
    };


    /**
     * Runs on the Timer's background thread at each tick scheduled by startTracking.
     */
    private class MyTimerTask extends TimerTask {



        @Override
        public void run() {
            Log.d(TAG, "Timer to request driver last posittion");
            requestDriverTrackingToService();
        }
    }
}
