/*
 * Shows a food order that is on its way: driver details from the bid extra, a map with the
 * driver's last reported position, and hand-offs when the trip ends or the account logs out
 * elsewhere. A Timer sends a tracking-request broadcast every 15 seconds, and the
 * DRIVER_LAST_POSITION_RESULT reply is handled by the receiver, which redraws the driver marker.
 * The receiver is registered only between onResume and onPause, so replies sent while the activity
 * is in the background do not reach it. Drawing waits until onMapReady has stored the map, and the
 * location client is connected in onStart and disconnected in onStop.
 */
package com.prineria.calljack.FOOD;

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

/**
 * Implements the map-ready and location-client callbacks itself, so onCreate passes this instance
 * to the map fragment and to the GoogleApiClient builder.
 */
public class FoodOnTripActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    TextView driverNameTv;
    TextView orderNumberTv;
    TextView vehicleDetailTv;
    TextView driverEstTimeTv;

    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;
    private Location mLastLocation;

    /**
     * Drives the periodic tracking requests; startTracking creates it and onDestroy cancels it.
     */
    private Timer timer;
    private MyTimerTask myTimerTask;
    /**
     * Read from the bid extra in onCreate and used as the marker title each time the driver's
     * position is redrawn.
     */
    private String currentDriverName;
    private RatingBar ratingBar;
    
    /**
     * Set by the first back press and reset by a Handler after 2000 ms; a second press while it is
     * true goes to the home screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    private String TAG = "FoodOnTripActivity";

    /**
     * Handles three actions, and any other action falls through with no effect.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("com.prineria.calljack.DRIVERENDMETER")){

                Log.d(TAG, "DRIVERENDMETER called");

                // The end-meter payload is passed on unchanged under the same extra key, so
                // RatingFeedBackActivity must read it with that key.
                DriverEndMeterResponse driverEndMeterResponse = (DriverEndMeterResponse) intent.getSerializableExtra("DRIVER_END_METER_RESPONSE");

                Intent toFeedBackIntent = new Intent(FoodOnTripActivity.this,
                        RatingFeedBackActivity.class);

                toFeedBackIntent.putExtra("DRIVER_END_METER_RESPONSE", driverEndMeterResponse);
                FoodOnTripActivity.this.startActivity(toFeedBackIntent);

            } else if(action.equals("com.prineria.calljack.LOGOUT")){
                
                // Shows a long toast, then opens LoginActivity; this activity is not finished
                // here.
                Toast.makeText(FoodOnTripActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();

                Intent toLoginIntent = new Intent(FoodOnTripActivity.this, LoginActivity.class);
                FoodOnTripActivity.this.startActivity(toLoginIntent);

            } else if(action.equals("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT")){

                Log.d(TAG, "DRIVER_LAST_POSITION_RESULT called");

                DriverLastPositionResult driverLastPositionResult =
                        (DriverLastPositionResult) intent.getSerializableExtra("DRIVER_LAST_POSITION_RESULT");
                updateDriverPositionOnMap(driverLastPositionResult);

            }
        }
    };

    /**
     * Redraws the map with one marker at the driver's reported position, and returns without
     * drawing until onMapReady has stored the map.
     */
    private void updateDriverPositionOnMap(DriverLastPositionResult driverLastPositionResult){
        if (mMap == null) {
            return;
        }
        // clear() removes every marker, including the one onConnected placed at the device
        // location, so only the newest driver marker remains.
        mMap.clear();

        // Coordinates arrive as strings; Double.parseDouble throws NumberFormatException on
        // non-numeric text and NullPointerException on null, and either would propagate out of
        // onReceive.
        LatLng driverLocation = new LatLng(Double.parseDouble(driverLastPositionResult.getDriver_lat()), Double.parseDouble(driverLastPositionResult.getDriver_lng()));

        Log.d(TAG, "\nNew Lat : " + driverLastPositionResult.getDriver_lat() + "\nNew Lng : " + driverLastPositionResult.getDriver_lng());

        mMap.addMarker(new MarkerOptions().position(driverLocation).title(currentDriverName).icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        // moveCamera keeps the current zoom and only recentres on the driver.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(driverLocation));
    }

    @Override
    protected void onResume() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prineria.calljack.DRIVERENDMETER");
        intentFilter.addAction("com.prineria.calljack.LOGOUT");
        intentFilter.addAction("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT");
        // Pairs with the unregister in onPause, so broadcasts are handled only while the activity
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the Timer's background thread; without it the tracking broadcast would
        // keep firing every 15 seconds after the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_courier_on_trip);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_courier_ontrip_map);
        // The map arrives later through onMapReady; until then updateDriverPositionOnMap and
        // onConnected skip drawing.
        mapFragment.getMapAsync(this);

        driverNameTv = (TextView) findViewById(R.id.activity_courier_ontrip_driver_name_tv);
        orderNumberTv = (TextView) findViewById(R.id.activity_courier_ontrip_order_number);
        vehicleDetailTv = (TextView) findViewById(R.id.activity_courier_ontrip_vehicle_detail);
        driverEstTimeTv = (TextView) findViewById(R.id.activity_courier_ontrip_driver_est_time);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        // Built once per instance; connect and disconnect happen in onStart and onStop, which run
        // after onCreate.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        Intent i = getIntent();

        // The BID_ORDER_RESPONSE extra is required; if it is absent, the calls on bidOrderResponse
        // below throw NullPointerException and onCreate fails.
        BidListenerResponse bidOrderResponse = (BidListenerResponse) i.getSerializableExtra("BID_ORDER_RESPONSE");

        currentDriverName = bidOrderResponse.getDriver_name();

        orderNumberTv.setText("Order - " + bidOrderResponse.getOrder_id());
        driverNameTv.setText(bidOrderResponse.getDriver_name());
        vehicleDetailTv.setText(bidOrderResponse.getDriver_vehicle_plate()+" - "+bidOrderResponse.getDriver_vehicle_brand()+" "+bidOrderResponse.getDriver_vehicle_model());
        driverEstTimeTv.setText("ONTRIP");
        // The rating arrives as a string, e.g. "4.5" becomes 4.5 stars; non-numeric text throws
        // NumberFormatException.
        ratingBar.setRating(Float.parseFloat(bidOrderResponse.getDriver_star()));

        startTracking();
    }

    /**
     * Cancels any earlier timer first so repeated calls never leave two schedules running. It then
     * requests the first position after 1 second and repeats every 15 seconds with fixed delay, so
     * a late run pushes the later ones back.
     */
    private void startTracking(){

        if(timer != null){
            timer.cancel();
        }

        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 1000, 15000);

    }

    /**
     * Runs on the Timer's own background thread, not the UI thread; it only sends a local
     * broadcast.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "Timer to request driver last posittion");
            requestDriverTrackingToService();
        }
    }

    private void requestDriverTrackingToService(){

        Intent requestDriverTrackingToService = new Intent("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE");
        // Every request carries the same bid object from the launching intent, under DATA_BID.
        requestDriverTrackingToService.putExtra("DATA_BID", getIntent().getSerializableExtra("BID_ORDER_RESPONSE"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestDriverTrackingToService);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Returns null when no fix is known yet, a case the check below handles.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        Intent i = getIntent();

        BidListenerResponse bidOrderResponse = (BidListenerResponse) i.getSerializableExtra("BID_ORDER_RESPONSE");

        // No known location yet or map not ready: nothing to show
        if (mLastLocation == null || mMap == null) {
            return;
        }

        LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

        mMap.addMarker(new MarkerOptions().position(customerLocation).title(bidOrderResponse.getDriver_name()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));

        mMap.getUiSettings().setMapToolbarEnabled(false);

        //move map camera
        mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
        // Zooms to level 15 after centring; later driver updates keep this zoom because they only
        // move the camera.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        // The client was built in onCreate, so it is non-null here; onConnected runs once the
        // connection is up.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }
    
    @Override
    public void onBackPressed() {
        // An ACTION_MAIN with CATEGORY_HOME shows the home screen without finishing this activity.
        if(doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Tekan BACK sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();

            // After 2 seconds the flag resets: two presses 1.5 s apart leave for the home screen,
            // while two presses 3 s apart show the toast twice.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }
}
