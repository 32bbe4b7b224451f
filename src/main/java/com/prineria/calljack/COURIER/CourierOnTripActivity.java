/*
 * Shows a courier trip in progress: it displays the assigned driver from the bid passed in the
 * launching Intent, polls for the driver's position, and moves to the rating screen when the trip
 * ends. Control runs through local broadcasts. onCreate starts a Timer that broadcasts a tracking
 * request carrying the bid, and onResume asks for the latest order state and registers a receiver.
 * That receiver redraws the driver marker on position replies and, when the trip is reported
 * finished, opens RatingFeedBackActivity and finishes. The map is usable only after onMapReady
 * stores it, and the location client is connected between onStart and onStop.
 */
package com.prineria.calljack.COURIER;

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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.RatingFeedBackActivity;
import com.prineria.calljack.api.restresponse.DriverLastPositionResult;
import com.prineria.calljack.api.restresponse.LastPositionResult;
import com.prineria.calljack.api.socketparams.CustomerSendRequestLastPosition;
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

public class CourierOnTripActivity extends AppCompatActivity implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
    /**
     * Null until onMapReady runs; both drawing paths return early while it is null, so position
     * updates arriving before then draw nothing.
     */
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * Created by startTracking and cancelled only in onDestroy, so polling keeps running while the
     * activity is paused or stopped.
     */
    private Timer timer;
    private String currentDriverName;
    private MyTimerTask myTimerTask;
    /**
     * Filled from the launching Intent in onCreate, then used for the header views, the location
     * marker title and every tracking broadcast.
     */
    private BidListenerResponse bidListenerResponse;
    private LastPositionResult lastPositionResult;
    private ProgressDialog progresDialog;

    private RatingBar ratingBar;
    TextView driverNameTv,orderNumberTv,vehicleDetailTv,driverEstTimeTv;
    private ImageView driverPhotos;
    /**
     * Set by the first back press and reset by a delayed runnable two seconds later; see
     * onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    private String TAG = "FoodOnTripActivity";

    /**
     * Replaces every overlay on the map with a single driver marker and recentres the camera
     * without changing the zoom. The coordinates arrive as strings, so a null or non-numeric value
     * throws from parseDouble before anything is drawn.
     */
    private void updateDriverPositionOnMap(DriverLastPositionResult driverLastPositionResult){
        if (mMap == null) {
            return;
        }
        mMap.clear();
        LatLng driverLocation = new LatLng(
                Double.parseDouble(driverLastPositionResult.getDriver_lat()),
                Double.parseDouble(driverLastPositionResult.getDriver_lng()));

        Log.d(TAG,"\nNew Lat : "+driverLastPositionResult.getDriver_lat()+"\nNew Lng : "+driverLastPositionResult.getDriver_lng());

        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(driverLocation).title(currentDriverName).icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(driverLocation));
    }

    /**
     * Handles the four actions added to the filter in onResume. It is registered only between
     * onResume and onPause, so replies broadcast while the activity is paused are not received
     * here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Trip-ended event: the response is passed on unchanged to the rating screen, and
            // finish removes this screen so back does not return to a trip that is over.
            if (action.equals("com.prineria.calljack.DRIVERENDMETER")) {
                Log.d(TAG,"DRIVERENDMETER called");
                DriverEndMeterResponse driverEndMeterResponse = (DriverEndMeterResponse) intent.getSerializableExtra("DRIVER_END_METER_RESPONSE");
                Intent toFeedBackIntent = new Intent(CourierOnTripActivity.this, RatingFeedBackActivity.class);
                toFeedBackIntent.putExtra("DRIVER_END_METER_RESPONSE",driverEndMeterResponse);
                startActivity(toFeedBackIntent);
                finish();
            } else if (action.equals("com.prineria.calljack.LOGOUT")){
                Toast.makeText(CourierOnTripActivity.this,"Akun anda digunakan di perangkat lain.",Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(CourierOnTripActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            }else if (action.equals("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT")){
                Log.d(TAG,"DRIVER_LAST_POSITION_RESULT called");
                DriverLastPositionResult driverLastPositionResult = (DriverLastPositionResult) intent.getSerializableExtra("DRIVER_LAST_POSITION_RESULT");
                updateDriverPositionOnMap(driverLastPositionResult);
            } else if (action.equals("com.prineria.calljack.LAST_POSITION_RESULT")){
                Log.d(TAG,"GET LAST POSITION OK called");
                lastPositionResult = (LastPositionResult) intent.getSerializableExtra("LAST_POSITION_RESULT");
                // Rebuilds the same response type the DRIVERENDMETER path receives, so the rating
                // screen gets one kind of extra from either path; getCharge fills two of the
                // constructor's arguments.
                DriverEndMeterResponse driverEndMeterResponse = new DriverEndMeterResponse(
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
                // Only the status "selesai", compared ignoring case, leads to the rating screen;
                // for any other status the built response is dropped and the trip screen stays. A
                // null status throws here.
                if (hasil.equalsIgnoreCase("selesai")){
                    progresDialog.show();

                    Intent toFeedBackIntent = new Intent(CourierOnTripActivity.this, RatingFeedBackActivity.class);
                    toFeedBackIntent.putExtra("DRIVER_END_METER_RESPONSE",driverEndMeterResponse);
                    startActivity(toFeedBackIntent);
                    progresDialog.dismiss();
                    finish();
                }

            }
        }
    };

    /**
     * Asks for the current order state on every return to the foreground, so a trip that ended
     * while the activity was in the background is still caught through the LAST_POSITION_RESULT
     * branch.
     */
    @Override
    protected void onResume() {
        /** notif latest status **/
        Intent getLastPosition = new Intent("com.prineria.calljack.REQUEST_LAST_POSITION");
        CustomerSendRequestLastPosition param = new CustomerSendRequestLastPosition(null);
        getLastPosition.putExtra("REQUEST_LAST_POSITION",param);
        LocalBroadcastManager.getInstance(this).sendBroadcast(getLastPosition);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.DRIVERENDMETER");
        filter.addAction("com.prineria.calljack.LOGOUT");
        filter.addAction("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT");
        filter.addAction("com.prineria.calljack.LAST_POSITION_RESULT");

        // Pairs with the unregister in onPause; registering twice without it would deliver each
        // broadcast twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_courier_on_trip);
        // The map arrives later through onMapReady, not here.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_courier_ontrip_map);
        mapFragment.getMapAsync(this);

        progresDialog = new ProgressDialog(this);
        progresDialog.setMessage("Loading...");

        /** initializing **/
        driverNameTv = (TextView) findViewById(R.id.activity_courier_ontrip_driver_name_tv);
        orderNumberTv = (TextView)findViewById(R.id.activity_courier_ontrip_order_number);
        vehicleDetailTv = (TextView)findViewById(R.id.activity_courier_ontrip_vehicle_detail);
        driverEstTimeTv = (TextView)findViewById(R.id.activity_courier_ontrip_driver_est_time);

        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        driverPhotos = (ImageView)findViewById(R.id.activity_wait_for_courier_driver_photo);

        /** initialize map **/
        // Create an instance of GoogleAPIClient.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        if (getIntent().getSerializableExtra("BID_ORDER_RESPONSE") != null){
            bidListenerResponse = (BidListenerResponse) getIntent().getSerializableExtra("BID_ORDER_RESPONSE");
        }
        // When both extras are present, DATA_BID wins because it is read second; when neither is
        // present the field stays null and the next line throws.
        if (getIntent().getSerializableExtra("DATA_BID") != null){
            bidListenerResponse = (BidListenerResponse) getIntent().getSerializableExtra("DATA_BID");
        }
        currentDriverName = bidListenerResponse.getDriver_name();

        orderNumberTv.setText("Order - " + bidListenerResponse.getOrder_id());
        driverNameTv.setText(bidListenerResponse.getDriver_name());
        vehicleDetailTv.setText(bidListenerResponse.getDriver_vehicle_plate() + " - "
                + bidListenerResponse.getDriver_vehicle_brand() + " "
                + bidListenerResponse.getDriver_vehicle_model());
        driverEstTimeTv.setText("ONTRIP");
        // The star value is a string; a non-numeric value makes parseFloat throw and stops
        // onCreate.
        ratingBar.setRating(Float.parseFloat(bidListenerResponse.getDriver_star()));
        Glide.with(this).load(bidListenerResponse.getDriver_photo_path()).into(driverPhotos);

        startTracking();

    }

    /**
     * Cancelling any earlier timer keeps a single polling schedule. The first request goes out
     * after 1000 ms, then one every 15000 ms, so for example requests fire at 1 s, 16 s and 31 s
     * after scheduling.
     */
    private void startTracking(){
        if (timer != null) {
            timer.cancel();
        }
        this.timer = new Timer();
        this.myTimerTask = new MyTimerTask();
        this.timer.schedule(myTimerTask, 1000, 15000);
    }

    /**
     * run executes on the Timer's background thread, not the main thread.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.d(TAG, "Timer to request driver last posittion" );
            requestDriverTrackingToService();
        }
    }

    /**
     * Sends the whole bid so the receiving side knows which order to track; position replies come
     * back through the DRIVER_LAST_POSITION_RESULT branch of the receiver.
     */
    private void requestDriverTrackingToService(){
        Intent requestDriverTrackingToService = new Intent("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE");
        requestDriverTrackingToService.putExtra("DATA_BID",bidListenerResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestDriverTrackingToService);
    }

    /**
     * Puts a marker at the device's last known location, titled with the driver's name. If there
     * is no fix yet, or the map is not ready, nothing is drawn for this connection; the next
     * driver update clears the marker anyway.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation == null || mMap == null) {
            return;
        }
        LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

        mMap.addMarker(new MarkerOptions().position(customerLocation)
                .title(bidListenerResponse.getDriver_name())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
        // Sets zoom level 15; later driver updates only move the camera, so this zoom stays in
        // effect.
        mMap.animateCamera( CameraUpdateFactory.zoomTo( 15.0f ) );

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        // Connecting here triggers onConnected; it pairs with the disconnect in onStop.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the polling schedule started in onCreate; without this the timer thread would keep
        // broadcasting after the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Second press within two seconds: sends the user to the home screen instead of closing
        // the activity, so the trip screen stays in its task.
        if (doubleBackToExitPressedOnce) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Tekan BACK sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for the drawing methods; no marker is drawn here, so the map stays empty
        // until a position update or a later connection.
        mMap = googleMap;
    }
}
