/*
 * Screen shown while a placed order waits for a driver: it maps the customer's location and nearby
 * drivers, shows each incoming driver bid in a dialog, and after the customer accepts a bid polls
 * for the driver's position and redraws it. All server traffic goes through local broadcasts. The
 * activity sends requests such as the near-me lookup, bid acceptance or rejection, cancellation
 * and tracking polls, and a receiver registered between onResume and onPause handles the replies
 * by updating the map or starting another activity. The Google API client connects in onStart and
 * disconnects in onStop, and its connection callback places the customer marker and asks for
 * drivers nearby. A Timer started on bid acceptance sends a tracking request every five seconds,
 * and the isTimerStarted flag makes onStart restart it when the activity becomes visible again.
 */
package com.prineria.calljack.OJEK;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.WorkaroundMapFragment;
import com.prineria.calljack.api.restresponse.DriverLastPositionResult;
import com.prineria.calljack.api.restresponse.DriverNearMeResponse;
import com.prineria.calljack.api.restresponse.LastPositionResult;
import com.prineria.calljack.api.socketparams.DriverNearMeSocketParam;
import com.prineria.calljack.api.socketparams.OrderParam;
import com.prineria.calljack.api.socketresponses.BidListenerResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the map-ready and Google API connection callbacks itself, so it passes this to
 * getMapAsync and to the GoogleApiClient builder.
 */
public class WaitForDriverActivity extends AppCompatActivity implements
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    TextView activityDriverNameTv;
    RatingBar activityDriverRatingBar;
    private ScrollView mScrollView;
    /**
     * Order id read from the ORDER_ID extra in onCreate; sent with every CUSTOMER_CANCEL_ORDER
     * broadcast, from both the cancel button and the double back press.
     */
    String currentOrderIdBeingWaitted;

    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press while it
     * is true cancels the order.
     */
    boolean doubleBackToExitPressedOnce = false;
    ProgressDialog progressDialog;

    private String TAG = ".WaitForDriverAct";

    private ImageView driverPhotoIv;

    TextView driverEstTimeTv;
    TextView vehicleDetailTv;
    ProgressBar waitingForDriverPb;
    TextView waitingForDriverTv;
    TextView orderNumberTv;
    /**
     * Last known device location from the fused provider, set in onConnected; when it is null, the
     * camera framing on bid acceptance covers only the driver.
     */
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;

    /**
     * First taken synchronously from the WorkaroundMapFragment in onCreate, then replaced by the
     * instance passed to onMapReady.
     */
    private GoogleMap mMap;
    /**
     * Becomes true when the customer accepts a bid in the dialog.
     */
    private boolean isBidAccepted = false;
    private Button cancelBtn;

    /**
     * Single receiver for all replies that arrive by local broadcast; it runs only while the
     * activity is resumed, because onResume registers it and onPause removes it. Any action tested
     * in this chain must also be added to the filter in onResume, or it is never delivered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The driver has started the trip: the same bid response is passed on to the on-trip
            // screen under the same extra key.
            if(action.equals("com.prineria.calljack.DRIVERSTARTMETER")){
                Log.d(TAG,"DRIVERSTARTMETER invoked");
                BidListenerResponse bidListenerResponse = (BidListenerResponse)
                        intent.getSerializableExtra("BID_ORDER_RESPONSE");
                Intent toOnTripActivity = new Intent(WaitForDriverActivity.this
                        , OjekOnTripActivity.class);
                toOnTripActivity.putExtra("BID_ORDER_RESPONSE",bidListenerResponse);
                startActivity(toOnTripActivity);
            }
            else if(action.equals("com.prineria.calljack.CUSTOMER_RECEIVE_BID")){
                Log.d(TAG,"CUSTOMER_RECEIVE_BID invoked");
                BidListenerResponse bidListenerResponse = (BidListenerResponse)
                        intent.getSerializableExtra("BID_ORDER_RESPONSE");
                showOrderBidDialog(WaitForDriverActivity.this,bidListenerResponse);
            }
            else if(action.equals("com.prineria.calljack.CUSTOMER_CANCEL_ORDER_ACK")){
                Intent toOjekOrderActivity = new Intent(WaitForDriverActivity.this, OjekOrderActivity.class);
                toOjekOrderActivity.putExtra("ORDER_PARAM",orderParam);
                Log.d(TAG,"Order Param From LatLng : "+orderParam.getFrom_lat()+","+orderParam.getFrom_lng());
                Log.d(TAG,"Order Param To LatLng : "+orderParam.getTo_lat()+","+orderParam.getTo_lng());
                startActivity(toOjekOrderActivity);
            }
            else if(action.equals("com.prineria.calljack.CANCELEDBYSYSTEM")){
                showNoDriverBidThisOrderDialog();
            }else if(action.equals("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE")){
                Log.d(TAG,"CUSTOMER_DRIVER_NEAR_ME_RESPONSE called");
                DriverNearMeResponse driverNearMeResponse =
                        (DriverNearMeResponse) intent.getSerializableExtra("DRIVER_NEAR_ME_RESPONSE");
                addDriverNearMeMarkers(driverNearMeResponse);
            }
            else if(action.equals("com.prineria.calljack.CANCELEDBYDRIVER")){
                Toast.makeText(WaitForDriverActivity.this, "Driver telah membatalkan untuk mengambil order anda" +
                        ", silahkan order ulang.", Toast.LENGTH_LONG).show();
                Intent toOjekOrderActivity = new Intent(WaitForDriverActivity.this, OjekOrderActivity.class);
                toOjekOrderActivity.putExtra("ORDER_PARAM",orderParam);
                Log.d(TAG,"Order Param From LatLng : "+orderParam.getFrom_lat()+","+orderParam.getFrom_lng());
                Log.d(TAG,"Order Param To LatLng : "+orderParam.getTo_lat()+","+orderParam.getTo_lng());
                Log.d(TAG,"Canceled by system orderparam from loc addr \n:"+orderParam.getFrom_loc_addr());
                startActivity(toOjekOrderActivity);
            }else if(action.equals("com.prineria.calljack.LOGOUT")){
                Toast.makeText(WaitForDriverActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(WaitForDriverActivity.this,LoginActivity.class);
                startActivity(toLoginIntent);
            }
            else if (action.equals("com.prineria.calljack.CUSTOMERNOTFOUND")){
                Log.d(TAG,"CUSTOMERNOTFOUND called");
                Toast.makeText(WaitForDriverActivity.this, "Driver tidak menemukan anda dilokasi penjemputan.", Toast.LENGTH_LONG).show();
                Intent toOjekOrderActivity = new Intent(WaitForDriverActivity.this, OjekOrderActivity.class);
                toOjekOrderActivity.putExtra("ORDER_PARAM",orderParam);
                Log.d(TAG,"Order Param From LatLng : "+orderParam.getFrom_lat()+","+orderParam.getFrom_lng());
                Log.d(TAG,"Order Param To LatLng : "+orderParam.getTo_lat()+","+orderParam.getTo_lng());
                Log.d(TAG,"Canceled by system orderparam from loc addr \n:"+orderParam.getFrom_loc_addr());
                startActivity(toOjekOrderActivity);
            }
            else if(action.equals("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT")){
                Log.d(TAG,"DRIVER_LAST_POSITION_RESULT called");
                DriverLastPositionResult driverLastPositionResult =
                        (DriverLastPositionResult) intent.getSerializableExtra("DRIVER_LAST_POSITION_RESULT");
                updateDriverPositionOnMap(driverLastPositionResult);
            }
            else if(action.equals("com.prineria.calljack.LAST_POSITION_RESULT")){
                Log.d(TAG,"GET LAST POSITION OK called");
                lastPositionResult = (LastPositionResult) intent.getSerializableExtra("LAST_POSITION_RESULT");

            }
        }
    };


    /**
     * Latest LAST_POSITION_RESULT payload, kept by the receiver.
     */
    private LastPositionResult lastPositionResult;

    /**
     * Redraws the driver at the polled position. clear() removes every marker, including the
     * customer marker and the near-me drivers, so after the first poll the map shows only the
     * driver; without it, each five-second poll would add another marker. The coordinates arrive
     * as strings, and Double.parseDouble throws NumberFormatException on text that is not a
     * number. The marker title comes from currentDriverName, which is set on acceptance.
     */
    private void updateDriverPositionOnMap(DriverLastPositionResult driverLastPositionResult) {
        mMap.clear();

        LatLng driverLocation = new LatLng(Double.parseDouble(driverLastPositionResult.getDriver_lat()),
                Double.parseDouble(driverLastPositionResult.getDriver_lng()));
        Log.d(TAG,"\nNew Lat : "+driverLastPositionResult.getDriver_lat()+
        "\nNew Lng : "+driverLastPositionResult.getDriver_lng());
        mMap.addMarker(new MarkerOptions()
                .position(driverLocation)
                .title(currentDriverName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
    }

    /**
     * Modal notice for a system cancellation; only its neutral OK button leaves the screen, by
     * opening the order screen with the saved orderParam.
     */
    private void showNoDriverBidThisOrderDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Order Dibatalkan")
                .setMessage("Tidak ada driver yang mengambil order anda, silahkan order ulang.")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent toOjekOrderActivity = new Intent(WaitForDriverActivity.this, OjekOrderActivity.class);
                        toOjekOrderActivity.putExtra("ORDER_PARAM",orderParam);
                        Log.d(TAG,"LATLNG | FromLatLng : "+orderParam.getFrom_lat()+","+orderParam.getFrom_lng());
                        Log.d(TAG,"LATLNG | toLatLng : "+orderParam.getTo_lat()+","+orderParam.getTo_lng());
                        startActivity(toOjekOrderActivity);
                    }
                })
                .show();
    }
    /**
     * Adds one untitled marker per entry in the result array, on top of the markers already
     * present. Nothing is cleared first, so a repeated response draws its drivers again, and an
     * empty array adds nothing. For example, three results put three driver icons on the map at
     * their parsed lat and lng.
     */
    private void addDriverNearMeMarkers(DriverNearMeResponse driverNearMeResponse){
        int driversCount = driverNearMeResponse.getResult().length;
        Log.d(TAG,"Driver Count : "+driversCount);
        for(int i = 0;i<driversCount;i++){
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(driverNearMeResponse.getResult()[i].getLat()),
                            Double.parseDouble(driverNearMeResponse.getResult()[i].getLng())))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        }
    }

    /**
     * Registers the receiver for every action it handles; an action missing here is simply not
     * delivered. The matching unregister in onPause keeps broadcasts from reaching the activity
     * while it is in the background.
     */
    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.DRIVERSTARTMETER");
        filter.addAction("com.prineria.calljack.CUSTOMER_RECEIVE_BID");
        filter.addAction("com.prineria.calljack.CUSTOMER_CANCEL_ORDER_ACK");
        filter.addAction("com.prineria.calljack.CANCELEDBYSYSTEM");
        filter.addAction("com.prineria.calljack.CANCELEDBYDRIVER");
        filter.addAction("com.prineria.calljack.CUSTOMERNOTFOUND");
        filter.addAction("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE");
        filter.addAction("com.prineria.calljack.LOGOUT");
        filter.addAction("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT");
        filter.addAction("com.prineria.calljack.LAST_POSITION_RESULT");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        super.onResume();
    }

    /**
     * Runs when an existing instance is brought forward with a new intent instead of being
     * recreated. The bid is read under the key with spaces, the same key onCreate reads, not the
     * BID_ORDER_RESPONSE key used by broadcasts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //called when bid received and activity located on stack
        BidListenerResponse bidListenerResponse =
                (BidListenerResponse) intent.getSerializableExtra ("BID LISTENER RESPONSE");
        showOrderBidDialog(this,bidListenerResponse);
    }

    /**
     * Order data from the ORDER_PARAM extra, read in onCreate only when the intent has extras;
     * handed back to OjekOrderActivity on every cancel path so the order can be placed again.
     */
    private OrderParam orderParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics reporting before the layout is inflated.
        Fabric.with(this,new Crashlytics());
        setContentView(R.layout.activity_wait_for_ojek_driver);

        // Get the SupportMapFragment and request notification when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_wait_for_driver__map);

        // Asynchronous request; onMapReady later overwrites mMap with the map it receives.
        mapFragment.getMapAsync(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        // SETUP MAP FRAGMENT
        if (mMap == null) {
            // Gives mMap a value right away, before the asynchronous onMapReady callback arrives;
            // the map type and zoom controls below are applied to this handle.
            mMap = ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map))
                    .getMap();


            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map))
                    .setListener(new WorkaroundMapFragment.OnTouchListener() {
                        @Override
                        public void onTouch() {
                        }
                    });
        }

        // Without this check the cast reads no extras, and orderParam stays null.
        if (getIntent().getExtras() != null)
            orderParam = (OrderParam) getIntent().getSerializableExtra("ORDER_PARAM");
        currentOrderIdBeingWaitted = getIntent().getStringExtra("ORDER_ID");

        activityDriverNameTv = (TextView)findViewById(R.id.activity_wait_for_driver_driver_name_tv);
        orderNumberTv = (TextView) findViewById(R.id.activity_wait_for_driver_order_number);
        driverPhotoIv = (ImageView)findViewById(R.id.activity_wait_for_courier_driver_photo);
        vehicleDetailTv = (TextView)findViewById(R.id.activity_wait_for_driver_vehicle_detail);
        waitingForDriverPb = (ProgressBar)findViewById(R.id.activity_wait_for_driver_wait_drver_pb);
        waitingForDriverTv = (TextView)findViewById(R.id.activity_wait_for_driver_wait_driver_tv);
        activityDriverRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Appends the order id to whatever text the layout gives this view; showOrderBidDialog
        // later replaces the whole text.
        orderNumberTv.append(getIntent().getStringExtra("ORDER_ID"));


        // SETUP DRIVER NEAR ME
        //init location on map
        if (mGoogleApiClient == null) {
            // Built only once; connect and disconnect happen in onStart and onStop, and
            // onConnected continues the setup.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // ORIGIN marks a launch from a notification, and in that case the bid that triggered it is
        // shown at once. equalsIgnoreCase is called on the extra directly, so every intent that
        // starts this activity must carry ORIGIN.
        if (getIntent().getStringExtra("ORIGIN").equalsIgnoreCase("NOTIFICATION")){
            //if activity called when app not running or backround
            Log.d(TAG,"Activity opened from notification");
            showOrderBidDialog(this,(BidListenerResponse)getIntent().getSerializableExtra("BID LISTENER RESPONSE"));
        }

        cancelBtn = (Button) findViewById(R.id.activity_wait_for_driver_cancel_btn);
        Log.d("TAG",String.valueOf(cancelBtn == null));
        // The button only sends the request; the screen changes later, when
        // CUSTOMER_CANCEL_ORDER_ACK comes back through the receiver.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customerCancelOrderBroadcastIntent =
                        new Intent("com.prineria.calljack.CUSTOMER_CANCEL_ORDER");
                customerCancelOrderBroadcastIntent.putExtra(
                        "ORDER_ID",currentOrderIdBeingWaitted);
                LocalBroadcastManager.getInstance(WaitForDriverActivity.this).sendBroadcast(customerCancelOrderBroadcastIntent);
            }
        });
    }
    /**
     * Accepted bid, set in the OK handler before tracking starts and sent with each tracking
     * request.
     */
    private BidListenerResponse bid;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Replaces the handle set in onCreate; from here on, all marker and camera calls use this
        // map.
        mMap = googleMap;

        //hide the map toolbar
        mMap.getUiSettings().setMapToolbarEnabled(false);

    }

    /**
     * Runs once the Google API client connects after onStart. getLastLocation can return null, and
     * then neither the customer marker nor the near-me request is produced.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        //set customer onGoogleMapLocation
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null){
            LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            //===============================================================================
            //[PHASE 1]
            //===============================================================================
            mMap.addMarker(new MarkerOptions()
                    .position(customerLocation)
                    .title("Lokasi Saya")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_person_outline)));

            // Centres the camera first, then animates to zoom level 15, so it ends on the customer
            // at that zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            mMap.getUiSettings().setMapToolbarEnabled(false);
            // Asks for drivers around the customer's coordinates; the answer arrives as
            // CUSTOMER_DRIVER_NEAR_ME_RESPONSE and is drawn by addDriverNearMeMarkers.
            Intent driverNearMeIntent = new Intent("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME");
            DriverNearMeSocketParam driverNearMeSocketParam =
                    new DriverNearMeSocketParam(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "*");
            driverNearMeIntent.putExtra("DRIVER_NEAR_ME_PARAM",driverNearMeSocketParam);
            LocalBroadcastManager.getInstance(this).sendBroadcast(driverNearMeIntent);
        }
    }
    /**
     * Timer and task are recreated together by startTracking, because a cancelled Timer cannot
     * schedule again and a TimerTask cannot be scheduled twice.
     */
    private Timer timer;
    private MyTimerTask myTimerTask;
    /**
     * Starts the tracking poll: the first run comes after 1000 ms, then one every 5000 ms, so
     * requests go out at about 1 s, 6 s, 11 s and so on after acceptance. Any earlier timer is
     * cancelled first so that only one poll runs at a time, and the flag lets onStart restart
     * polling.
     */
    private void startTracking(){
        if (timer != null) {
            timer.cancel();
        }
        //re-schedule timer here
        //otherwise, IllegalStateException of
        //"TimerTask is scheduled already"
        //will be thrown
        timer = new Timer();
        myTimerTask = new MyTimerTask();

        //delay 1000ms, repeat in 5s
        timer.schedule(myTimerTask, 1000, 5000);
        isTimerStarted = true;
    }

    /**
     * Runs on the Timer's background thread, not the UI thread; it only sends a broadcast, and
     * LocalBroadcastManager delivers that to receivers on the main thread.
     */
    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            Log.d(TAG,"Timer to request driver last posittion");
            requestDriverTrackingToService();
        }
    }

    /**
     * Sends the stored accepted bid so the receiving side knows which driver to look up; the reply
     * comes back as DRIVER_LAST_POSITION_RESULT.
     */
    private void requestDriverTrackingToService() {
        Intent requestDriverTrackingToService = new Intent("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE");
        requestDriverTrackingToService.putExtra("DATA_BID", bid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestDriverTrackingToService);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Connects the location client each time the activity becomes visible. If a bid was accepted
     * earlier, the tracking timer is rebuilt, since onStop cancelled the old one.
     */
    @Override
    protected void onStart() {

        mGoogleApiClient.connect();
        if (isTimerStarted) {
            startTracking();
        }
        super.onStart();
    }

    /**
     * Mirror of the registration in onResume; LocalBroadcastManager does not queue broadcasts for
     * a receiver while it is unregistered.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Stops the location client and the poll while the activity is not visible; isTimerStarted
     * stays true, so onStart resumes polling.
     */
    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        if (timer != null && isTimerStarted) {
            timer.cancel();
        }
        super.onStop();
    }
    /**
     * Name of the accepted driver, used as the marker title on each tracking redraw.
     */
    private String currentDriverName;
    /**
     * Shows one bid in a new Dialog and wires its two buttons. It first cancels the notification
     * with id 1, so that notification leaves the tray once the dialog is up. Every call builds a
     * fresh dialog, so two bids in a row give two stacked dialogs, each acting on its own bid.
     */
    private void showOrderBidDialog(Context context, final BidListenerResponse bid) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_driver_information);
        final int NOTIFICATION_ID = 1;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);

        final RatingBar driverRatingBar = (RatingBar) dialog.findViewById(R.id.dialog_driverRating);
        final ImageView dialogDriverPhotoIv  = (ImageView) dialog.findViewById(R.id.dialog_driverPhoto);
        final TextView orderIdTv  = (TextView) dialog.findViewById(R.id.dialog_orderID);
        final TextView driverNameTv  = (TextView) dialog.findViewById(R.id.dialog_driverName);
        final TextView driverDetailTv  = (TextView) dialog.findViewById(R.id.dialog_driverDetail);

        final Button okButtonTv  = (Button) dialog.findViewById(R.id.dialog_ok_btn);
        final Button cancelButtonTv  = (Button) dialog.findViewById(R.id.dialog_cancelBtn);

        //SETUP INIT DIALOG VALUES
        orderIdTv.setText("Order - "+bid.getOrder_id());
        Glide.with(this).load(bid.getDriver_photo_path()).into(dialogDriverPhotoIv);
        driverNameTv.setText(bid.getDriver_name());
        // The star value arrives as a string; Float.parseFloat turns "4.5" into 4.5 and throws
        // NumberFormatException on non-numeric text.
        driverRatingBar.setRating(Float.parseFloat(bid.getDriver_star()));
        driverDetailTv.setText(bid.getDriver_vehicle_plate() + " - "
                + bid.getDriver_vehicle_brand() + " " + bid.getDriver_vehicle_model());
        Log.d(TAG,"DRIVER START : \n"+bid.getDriver_star());

        // Overwrites the main screen's order label with the bid's order id, replacing the text
        // appended in onCreate.
        orderNumberTv.setText("Order - "+bid.getOrder_id());

        // Accept: notifies the other side first, then fills the main panel with the driver, marks
        // the driver on the map, frames driver and customer, and starts tracking.
        okButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customerBidOkBroadcast = new Intent("com.prineria.calljack.CUSTOMER_BID_OK");
                customerBidOkBroadcast.putExtra("BID_ORDER_RESPONSE",bid);
                LocalBroadcastManager.getInstance(WaitForDriverActivity.this).sendBroadcast(customerBidOkBroadcast);
                if (dialog.isShowing())
                    dialog.dismiss();

                //===============================================================================
                //[PHASE 2]
                //===============================================================================

                activityDriverNameTv.setText(bid.getDriver_name());
                currentDriverName = bid.getDriver_name();
                vehicleDetailTv.setText(bid.getDriver_vehicle_plate() + "-"
                        + bid.getDriver_vehicle_brand() + " " + bid.getDriver_vehicle_model());
                activityDriverRatingBar.setRating(Float.parseFloat(bid.getDriver_star()));
                waitingForDriverPb.setVisibility(View.INVISIBLE);
                isBidAccepted = true;
                Glide.with(WaitForDriverActivity.this).load(bid.getDriver_photo_path()).into(driverPhotoIv);

                //===============================================================================
                //[END PHASE 2]
                //===============================================================================

                LatLng driverLocation = new LatLng(Double.parseDouble(bid.getDriver_lat()),
                        Double.parseDouble(bid.getDriver_lng()));
                mMap.addMarker(new MarkerOptions()
                        .position(driverLocation)
                        .title(bid.getDriver_name())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));

                mMap.moveCamera(CameraUpdateFactory.newLatLng(driverLocation));
                // Bounds covering the driver and, when known, the customer. Example: a driver at
                // -6.20, 106.80 and a customer at -6.21, 106.82 give a south-west corner of -6.21,
                // 106.80 and a north-east corner of -6.20, 106.82, and the 80 px padding keeps
                // both markers inside the visible edges. With no customer location, the bounds
                // hold the driver point alone.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(driverLocation);
                if (mLastLocation != null) builder.include(new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude()));
                LatLngBounds bounds=builder.build();
                CameraUpdate cu= CameraUpdateFactory.newLatLngBounds(bounds, 80);
                mMap.animateCamera(cu);
                //TimerStart
                WaitForDriverActivity.this.bid = bid;
                startTracking();
            }
        });

        // Reject: the broadcast is sent only while the dialog is still showing, so a tap after
        // dismissal sends nothing.
        cancelButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.isShowing()){
                    dialog.dismiss();
                    Intent customerBidReject = new Intent("com.prineria.calljack.CUSTOMER_BID_REJECT");
                    customerBidReject.putExtra("ORDER_ID",bid.getOrder_id());
                    customerBidReject.putExtra("BID_ORDER_RESPONSE",bid);
                    LocalBroadcastManager.getInstance(WaitForDriverActivity.this).sendBroadcast(customerBidReject);
                }

            }
        });

        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Set by startTracking and never cleared in this class; onStart uses it to restart polling.
     */
    private boolean isTimerStarted = false;

    /**
     * Back never closes the screen. The first press arms a 2000 ms window and shows a toast, and a
     * second press within that window sends the cancel request. The screen changes only when the
     * cancel acknowledgement returns.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Intent customerCancelOrderBroadcastIntent =
                    new Intent("com.prineria.calljack.CUSTOMER_CANCEL_ORDER");
            customerCancelOrderBroadcastIntent.putExtra(
                    "ORDER_ID",currentOrderIdBeingWaitted);
            LocalBroadcastManager.getInstance(this).sendBroadcast(customerCancelOrderBroadcastIntent);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Tekan BACK sekali lagi untuk membatalkan order ini", Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main looper here, so the reset runs on the UI thread after 2
        // s. Presses at 0 ms and 1500 ms cancel the order, while a second press at 2500 ms only
        // re-arms the window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
