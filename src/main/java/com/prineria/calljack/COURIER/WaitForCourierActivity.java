/*
 * Shows a customer's pending ride, courier or food order while it waits for a driver, and reacts
 * as the order moves on. onCreate reads which order parameter it was opened with and sets the
 * order type code ("T", "P" or "F"). When it is reopened with DATA_BID and DATA_LAST_ORDER, it
 * either shows the pending bid dialog again or redraws the accepted driver's route. All server
 * traffic goes through local broadcasts: the activity sends requests (last position, drivers near
 * me, bid accept or reject, cancel), and one receiver, registered from onResume to onPause,
 * handles the replies by showing dialogs, drawing markers or opening another screen. The Google
 * API client is connected in onStart and disconnected in onStop, and its first location fix
 * centers the map and asks for nearby drivers.
 */
package com.prineria.calljack.COURIER;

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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.FOOD.FoodFinalizeOrderActivity;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.OJEK.OjekOrderActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.WorkaroundMapFragment;
import com.prineria.calljack.api.restresponse.DriverNearMeResponse;
import com.prineria.calljack.api.restresponse.LastPositionResult;
import com.prineria.calljack.api.socketparams.CourierOrderParam;
import com.prineria.calljack.api.socketparams.CustomerSendRequestLastPosition;
import com.prineria.calljack.api.socketparams.DriverNearMeSocketParam;
import com.prineria.calljack.api.socketparams.OrderParam;
import com.prineria.calljack.api.socketparams.foodorder.FoodOrderScoketParam;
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

public class WaitForCourierActivity extends AppCompatActivity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    TextView orderNumberTv;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * while it is still true sends the cancel request, see onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    private Intent backToOrderList;
    private String payment_methode;
    private String TAG = ".WaitForCourierAct";
    /**
     * Driver bid the screen works from; set from the DATA_BID extra, replaced by the
     * DRIVERSTARTMETER and LAST_POSITION_RESULT broadcasts, and read by BidOrderReStart.
     */
    private BidListenerResponse bid;
    private GoogleApiClient mGoogleApiClient;
    private OrderParam orderParam;
    private GoogleMap mMap;
    /**
     * Last fused location, set in onConnected; it stays null until the client connects and returns
     * a fix, and while null the accepted-bid camera frames only the driver.
     */
    private Location mLastLocation;
    private CourierOrderParam courierOrderParam;
    private LastPositionResult lastPositionResult;
    private FoodOrderScoketParam foodOrderParam;
    private boolean isBidAccepted = false;
    private ImageView driverPhotos;
    ProgressDialog progresDialog;
    TextView activityCourierNameTv;
    TextView vehicleDetailTv;
    ProgressBar waitingForCourierPb;
    TextView waitingForCourierTv;
    RatingBar activityCourierRatingBar;
    /**
     * Order type code: "T" when opened with ORDER_PARAM, "P" with COURIER_ORDER_PARAM, "F" with
     * FOOD_ORDER_PARAM, or taken from the restored order's type. It chooses which order form and
     * which parameter extra the return paths use, and it stays null when none of these sources
     * sets it.
     */
    private String tipeOrderan;
    /**
     * Order id sent with every cancel request; it comes from the ORDER_ID extra or, when
     * restoring, from the bid, and the bid wins because it is assigned afterwards.
     */
    String currentOrderIdBeingWaitted;
    /**
     * Holds the destination marker at index 0 and the origin marker at index 1; BidOrderReStart
     * fills both and builds the camera bounds from them.
     */
    MarkerOptions[] markerOption = new MarkerOptions[2];
    /**
     * Single handler for every action listed in onResume's filter; it is registered only while the
     * activity is resumed, so broadcasts sent while it is paused are not handled here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The driver has started the trip: ask for a fresh last position, then open the
            // on-trip screen with the bid carried by this broadcast. This activity is not finished
            // in this branch.
            if (action.equals("com.prineria.calljack.DRIVERSTARTMETER")) {
                Log.d(TAG, "DRIVERSTARTMETER invoked");
                //sendbroadcast to the service
                Intent getLastPosition = new Intent("com.prineria.calljack.REQUEST_LAST_POSITION");
                CustomerSendRequestLastPosition param = new CustomerSendRequestLastPosition(null);
                getLastPosition.putExtra("REQUEST_LAST_POSITION", param);
                getLastPosition.setPackage(getPackageName());
                LocalBroadcastManager.getInstance(WaitForCourierActivity.this).sendBroadcast(getLastPosition);

                bid = (BidListenerResponse) intent.getSerializableExtra("BID_ORDER_RESPONSE");
                Intent toOnTripActivity = new Intent(WaitForCourierActivity.this, CourierOnTripActivity.class);
                toOnTripActivity.putExtra("BID_ORDER_RESPONSE", bid);
                startActivity(toOnTripActivity);

            } else if (action.equals("com.prineria.calljack.CUSTOMER_RECEIVE_BID")) {
                Log.d(TAG, "CUSTOMER_RECEIVE_BID invoked");
                // Each bid broadcast builds its own dialog, and nothing closes an earlier one, so
                // two bids give two stacked dialogs.
                final BidListenerResponse bidListenerResponse = (BidListenerResponse) intent.getSerializableExtra("BID_ORDER_RESPONSE");
                showOrderBidDialog(WaitForCourierActivity.this, bidListenerResponse);

            } else if (action.equals("com.prineria.calljack.CUSTOMER_CANCEL_ORDER_ACK")) {
                // Cancel acknowledged: go back to the form for this order type with the parameters
                // the screen was opened with, then close. If the type code matches none of the
                // three, no form is started and the activity only finishes.
                if (tipeOrderan == "T") {
                    //jenis ojek
                    backToOrderList = new Intent(WaitForCourierActivity.this, OjekOrderActivity.class);
                    backToOrderList.putExtra("ORDER_PARAM", orderParam);
                    startActivity(backToOrderList);
                } else if (tipeOrderan == "P") {
                    //jenis kurir
                    backToOrderList = new Intent(WaitForCourierActivity.this, CourierOrderActivity.class);
                    backToOrderList.putExtra("COURIER_ORDER_PARAM", courierOrderParam);
                    startActivity(backToOrderList);
                } else if (tipeOrderan == "F") {
                    //jenis makanan
                    backToOrderList = new Intent(WaitForCourierActivity.this, FoodFinalizeOrderActivity.class);
                    backToOrderList.putExtra("FOOD_ORDER_PARAM", foodOrderParam);
                    startActivity(backToOrderList);
                }
                finish();

            } else if (action.equals("com.prineria.calljack.CANCELEDBYSYSTEM")) {
                Log.d(TAG, "Canceled by System");
                showNoDriverBidThisOrderDialog();

            } else if (action.equals("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE")) {
                Log.d(TAG, "CUSTOMER_DRIVER_NEAR_ME_RESPONSE called");
                // Reply to the nearby-drivers request sent from onConnected.
                final DriverNearMeResponse driverNearMeResponse = (DriverNearMeResponse) intent.getSerializableExtra("DRIVER_NEAR_ME_RESPONSE");
                addDriverNearMeMarkers(driverNearMeResponse);
            } else if (action.equals("com.prineria.calljack.CANCELEDBYDRIVER")) {

                // Driver cancelled: same routing back to the order form as the cancel
                // acknowledgement, after a short notice.
                Toast.makeText(WaitForCourierActivity.this, "Driver telah membatalkan untuk mengambil order anda, silahkan order ulang.", Toast.LENGTH_SHORT).show();
                if (tipeOrderan == "T") {
                    //jenis ojek
                    backToOrderList = new Intent(WaitForCourierActivity.this, OjekOrderActivity.class);
                    backToOrderList.putExtra("ORDER_PARAM", orderParam);
                    startActivity(backToOrderList);
                    finish();
                } else if (tipeOrderan == "P") {
                    //jenis kurir
                    backToOrderList = new Intent(WaitForCourierActivity.this, CourierOrderActivity.class);
                    backToOrderList.putExtra("COURIER_ORDER_PARAM", courierOrderParam);
                    startActivity(backToOrderList);
                    finish();
                } else if (tipeOrderan == "F") {
                    //jenis makanan
                    backToOrderList = new Intent(WaitForCourierActivity.this, FoodFinalizeOrderActivity.class);
                    backToOrderList.putExtra("FOOD_ORDER_PARAM", foodOrderParam);
                    startActivity(backToOrderList);
                    finish();
                }
                finish();

            } else if (action.equals("com.prineria.calljack.CUSTOMERNOTFOUND")) {

                Log.d(TAG, "CUSTOMERNOTFOUND called");
                Toast.makeText(WaitForCourierActivity.this, "Driver tidak menemukan anda dilokasi penjemputan.", Toast.LENGTH_LONG).show();
                // Driver could not find the customer: same routing, but here the type code is
                // matched case-insensitively.
                if (tipeOrderan.equalsIgnoreCase("T")) {
                    //jenis ojek
                    backToOrderList = new Intent(WaitForCourierActivity.this, OjekOrderActivity.class);
                    backToOrderList.putExtra("ORDER_PARAM", orderParam);
                    startActivity(backToOrderList);
                } else if (tipeOrderan.equalsIgnoreCase("P")) {
                    //jenis kurir
                    backToOrderList = new Intent(WaitForCourierActivity.this, CourierOrderActivity.class);
                    backToOrderList.putExtra("COURIER_ORDER_PARAM", courierOrderParam);
                    startActivity(backToOrderList);
                } else if (tipeOrderan.equalsIgnoreCase("F")) {
                    //jenis makanan
                    backToOrderList = new Intent(WaitForCourierActivity.this, FoodFinalizeOrderActivity.class);
                    backToOrderList.putExtra("FOOD_ORDER_PARAM", foodOrderParam);
                    startActivity(backToOrderList);
                }
                finish();

            } else if (action.equals("com.prineria.calljack.LOGOUT")) {

                // Opens the login screen; this activity is not finished in this branch.
                Toast.makeText(WaitForCourierActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(WaitForCourierActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);

            } else if (action.equals("com.prineria.calljack.LAST_POSITION_RESULT")) {

                Log.d(TAG, "GET LAST POSITION OK called");

                // Rebuilds bid from the server's snapshot of the order, so the on-trip screen
                // receives the same type of object it gets from a live bid.
                lastPositionResult = (LastPositionResult) intent.getSerializableExtra("LAST_POSITION_RESULT");
                bid = new BidListenerResponse(lastPositionResult.getOrder_id(),
                        lastPositionResult.getOrder_time(),
                        lastPositionResult.getFrom(),
                        lastPositionResult.getDest(),
                        lastPositionResult.getCharge(),
                        lastPositionResult.getCharge(),
                        lastPositionResult.getDriver_name(),
                        lastPositionResult.getDriver_phone(),
                        lastPositionResult.getDriver_photo(),
                        lastPositionResult.getVehicle_plate_number(),
                        lastPositionResult.getVehicle_brand(),
                        lastPositionResult.getVehicle_model(),
                        lastPositionResult.getDriver_star(),
                        lastPositionResult.getDriver_lat(),
                        lastPositionResult.getDriver_lng(),
                        lastPositionResult.getFrom_lat(),
                        lastPositionResult.getFrom_lng(),
                        lastPositionResult.getTo_lat(),
                        lastPositionResult.getTo_lng(),
                        lastPositionResult.getDistance(),
                        lastPositionResult.getOrder_time(),
                        lastPositionResult.getPromo_code(),
                        lastPositionResult.getPromo_type(),
                        lastPositionResult.getPromo_nominal(),
                        lastPositionResult.getPayment_method());

                // Dispatch on the server's order status: "dalam perjalanan" or "selesai" opens the
                // on-trip screen, the three failure statuses close this screen with a notice, and
                // any other status, such as "mencari driver", leaves the activity waiting.
                String hasil = lastPositionResult.getOrder_status();

                if (hasil.equalsIgnoreCase("dalam perjalanan") || hasil.equalsIgnoreCase("selesai")) {
                    progresDialog.show();
                    Intent toOnTripActivity = new Intent(WaitForCourierActivity.this, CourierOnTripActivity.class);
                    toOnTripActivity.putExtra("BID_ORDER_RESPONSE", bid);
                    startActivity(toOnTripActivity);

                    finish();
                } else if (hasil.equalsIgnoreCase("tidak menemukan driver")) {
                    progresDialog.show();
                    showNoDriverBidThisOrderDialog();
                    Toast.makeText(WaitForCourierActivity.this, "tidak menemukan driver", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (hasil.equalsIgnoreCase("dibatalkan oleh driver")) {
                    Toast.makeText(WaitForCourierActivity.this, "Orderan dibatalkan oleh driver", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (hasil.equalsIgnoreCase("tidak ditemukan oleh driver")) {
                    Toast.makeText(WaitForCourierActivity.this, "Anda tidak ditemukan oleh driver", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

    /**
     * Tells the customer that no driver took the order; only the OK button acts, returning to the
     * form that matches the type code and then finishing.
     */
    private void showNoDriverBidThisOrderDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Order Dibatalkan")
                .setMessage("Tidak ada driver yang mengambil order anda, silahkan order ulang.")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (tipeOrderan == "T") {
                            //jenis ojek
                            backToOrderList = new Intent(WaitForCourierActivity.this, OjekOrderActivity.class);
                            backToOrderList.putExtra("ORDER_PARAM", orderParam);
                            startActivity(backToOrderList);
                        } else if (tipeOrderan == "P") {
                            //jenis kurir
                            backToOrderList = new Intent(WaitForCourierActivity.this, CourierOrderActivity.class);
                            backToOrderList.putExtra("COURIER_ORDER_PARAM", courierOrderParam);
                            startActivity(backToOrderList);
                        } else if (tipeOrderan == "F") {
                            //jenis makanan
                            backToOrderList = new Intent(WaitForCourierActivity.this, FoodFinalizeOrderActivity.class);
                            backToOrderList.putExtra("FOOD_ORDER_PARAM", foodOrderParam);
                            startActivity(backToOrderList);
                        }
                        finish();
                    }
                })
                .show();
    }


    /**
     * Adds one motorbike marker for each entry in the response, parsing each entry's lat and lng
     * strings, so a result of three drivers gives three markers. Nothing here removes markers, so
     * repeated responses pile up until BidOrderReStart clears the map. A non-numeric coordinate
     * makes Double.parseDouble throw NumberFormatException.
     */
    private void addDriverNearMeMarkers(DriverNearMeResponse driverNearMeResponse) {
        int driversCount = driverNearMeResponse.getResult().length;
        Log.d(TAG, "Driver Count : " + driversCount);
        for (int i = 0; i < driversCount; i++) {
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(driverNearMeResponse.getResult()[i].getLat()),
                            Double.parseDouble(driverNearMeResponse.getResult()[i].getLng())))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        }
    }

    /**
     * Each resume asks for the current order's last position, so returning to this screen resyncs
     * with the server through the LAST_POSITION_RESULT branch. The receiver is registered here and
     * unregistered in onPause, which keeps the two calls balanced.
     */
    @Override
    protected void onResume() {
        //send broadcast to get this current order last position
        Intent getLastPosition = new Intent("com.prineria.calljack.REQUEST_LAST_POSITION");
        CustomerSendRequestLastPosition param = new CustomerSendRequestLastPosition(null);
        getLastPosition.putExtra("REQUEST_LAST_POSITION", param);
        getLastPosition.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(getLastPosition);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.DRIVERSTARTMETER");
        filter.addAction("com.prineria.calljack.CUSTOMER_RECEIVE_BID");
        filter.addAction("com.prineria.calljack.CUSTOMER_CANCEL_ORDER_ACK");
        filter.addAction("com.prineria.calljack.CANCELEDBYSYSTEM");
        filter.addAction("com.prineria.calljack.CANCELEDBYDRIVER");
        filter.addAction("com.prineria.calljack.CUSTOMERNOTFOUND");
        filter.addAction("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE");
        filter.addAction("com.prineria.calljack.LOGOUT");
        filter.addAction("com.prineria.calljack.LAST_POSITION_RESULT");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        super.onResume();
    }

    /**
     * When the running activity receives a new intent, the bid stored under the "BID LISTENER
     * RESPONSE" key is shown in the bid dialog. setIntent is not called, so getIntent() still
     * returns the intent onCreate read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showOrderBidDialog(this, (BidListenerResponse) intent.getSerializableExtra("BID LISTENER RESPONSE"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_wait_for_ojek_driver);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_wait_for_driver__map);
        // Requests the map asynchronously; onMapReady later replaces mMap with the instance it
        // delivers.
        mapFragment.getMapAsync(this);

        progresDialog = new ProgressDialog(this);
        progresDialog.setMessage("Loading...");

        activityCourierNameTv = (TextView) findViewById(R.id.activity_wait_for_driver_driver_name_tv);
        orderNumberTv = (TextView) findViewById(R.id.activity_wait_for_driver_order_number);
        vehicleDetailTv = (TextView) findViewById(R.id.activity_wait_for_driver_vehicle_detail);
        waitingForCourierPb = (ProgressBar) findViewById(R.id.activity_wait_for_driver_wait_drver_pb);
        waitingForCourierTv = (TextView) findViewById(R.id.activity_wait_for_driver_wait_driver_tv);
        activityCourierRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        driverPhotos = (ImageView) findViewById(R.id.activity_wait_for_courier_driver_photo);

        if (mMap == null) {
            // Fetches a map synchronously so that the restore path below, which draws markers
            // through BidOrderReStart, has a map before onMapReady runs.
            mMap = ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map)).getMap();
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {

                }
            });
        }

        // One order parameter extra is expected. The extras are checked in this order, so the
        // first one present sets the type, and ORDER_ID is appended to the label's existing text.
        if (getIntent().getSerializableExtra("ORDER_PARAM") != null) {
            orderParam = (OrderParam) getIntent().getSerializableExtra("ORDER_PARAM");
            currentOrderIdBeingWaitted = getIntent().getStringExtra("ORDER_ID");
            orderNumberTv.append(getIntent().getStringExtra("ORDER_ID"));
            tipeOrderan = "T";

        } else if (getIntent().getSerializableExtra("COURIER_ORDER_PARAM") != null) {
            courierOrderParam = (CourierOrderParam) getIntent().getSerializableExtra("COURIER_ORDER_PARAM");
            currentOrderIdBeingWaitted = getIntent().getStringExtra("ORDER_ID");
            orderNumberTv.append(getIntent().getStringExtra("ORDER_ID"));
            tipeOrderan = "P";

        } else if (getIntent().getSerializableExtra("FOOD_ORDER_PARAM") != null) {
            foodOrderParam = (FoodOrderScoketParam) getIntent().getSerializableExtra("FOOD_ORDER_PARAM");
            currentOrderIdBeingWaitted = getIntent().getStringExtra("ORDER_ID");
            orderNumberTv.append(getIntent().getStringExtra("ORDER_ID"));
            tipeOrderan = "F";

        }
        // Restore path: the screen is reopened for an order already in progress, with its bid and
        // the last server snapshot. This order id is appended as well, so if ORDER_ID was also
        // given, both ids end up in the label.
        if (getIntent().getSerializableExtra("DATA_BID") != null) {
            bid = (BidListenerResponse) getIntent().getSerializableExtra("DATA_BID");
            currentOrderIdBeingWaitted = bid.getOrder_id();
            orderNumberTv.append(bid.getOrder_id());

            if (getIntent().getSerializableExtra("DATA_LAST_ORDER") != null) {
                lastPositionResult = (LastPositionResult) getIntent().getSerializableExtra("DATA_LAST_ORDER");
                // Only a ride order has its OrderParam rebuilt, from the snapshot's coordinate and
                // time strings, so the return-to-form paths have parameters to pass; "P" and "F"
                // only set the type code.
                if ("T".equals(lastPositionResult.getOrder_type())) {
                    //jika ojek
                    orderParam = new OrderParam(Double.parseDouble(lastPositionResult.getFrom_lat()), Double.parseDouble(lastPositionResult.getFrom_lng()),
                            lastPositionResult.getFrom(), Double.parseDouble(lastPositionResult.getTo_lat()),
                            Double.parseDouble(lastPositionResult.getTo_lng()), lastPositionResult.getDest(),
                            Long.parseLong(lastPositionResult.getOrder_time()), "",
                            5, "*", "", lastPositionResult.getPayment_method());
                    tipeOrderan = "T";

                } else if ("P".equals(lastPositionResult.getOrder_type())) {
                    //jika pengiriman
                    tipeOrderan = "P";

                } else if ("F".equals(lastPositionResult.getOrder_type())) {
                    //jika food
                    tipeOrderan = "F";

                }
            }

            // A "mencari driver" status with a non-empty bidding driver id means a bid was still
            // pending, so its dialog is shown again; an empty id shows nothing. Any other status
            // is treated as accepted, and the route is redrawn.
            if (lastPositionResult.getOrder_status().equalsIgnoreCase("mencari driver")) {
                if (!lastPositionResult.getBid_driver_id().equalsIgnoreCase("")) {
                    showOrderBidDialog(this, bid);
                }
            } else {
                BidOrderReStart();
            }
        }

        // Built once; connect and disconnect follow onStart and onStop.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        Button cancelBtn = (Button) findViewById(R.id.activity_wait_for_driver_cancel_btn);
        Log.d("TAG", String.valueOf(cancelBtn == null));
        // This button only sends the cancel request. The screen changes only when
        // CUSTOMER_CANCEL_ORDER_ACK comes back to the receiver.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send broadcast for canceled order
                Intent customerCancelOrderBroadcastIntent = new Intent("com.prineria.calljack.CUSTOMER_CANCEL_ORDER");
                customerCancelOrderBroadcastIntent.putExtra("ORDER_ID", currentOrderIdBeingWaitted);
                customerCancelOrderBroadcastIntent.setPackage(getPackageName());
                LocalBroadcastManager.getInstance(WaitForCourierActivity.this).sendBroadcast(customerCancelOrderBroadcastIntent);
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Uses the last known fix only and requests no updates. When it is null, nothing is drawn
        // and nearby drivers are not requested.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            mMap.addMarker(new MarkerOptions().position(customerLocation).title("Lokasi Saya"));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(40));
            mMap.getUiSettings().setMapToolbarEnabled(false);

            //send broadcast DRIVER NEAR ME
            Intent i = new Intent("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME");
            DriverNearMeSocketParam driverNearMeSocketParam = new DriverNearMeSocketParam(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "*");
            i.putExtra("DRIVER_NEAR_ME_PARAM", driverNearMeSocketParam);
            i.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Replaces the map fetched in onCreate, and all later drawing uses this instance.
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    protected void onStart() {
        // Connecting in onStart makes onConnected run again after each return to the foreground,
        // which re-centers the map and asks for nearby drivers again.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Builds a non-cancelable dialog with the bidding driver's details and also writes the bid's
     * order id into the main screen's label. OK broadcasts acceptance and copies the driver to the
     * main screen and map; cancel broadcasts rejection.
     */
    private void showOrderBidDialog(final Context context, final BidListenerResponse bidListenerResponse) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_driver_information);
        dialog.setCancelable(false);
        int NOTIFICATION_ID = 1;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes this app's notification posted under id 1.
        notificationManager.cancel(NOTIFICATION_ID);
        RatingBar driverRatingBar;
        ImageView driverPhoto;
        TextView orderIdTv;
        TextView driverNameTv;
        TextView driverDetailTv;
        Button okButtonTv;
        Button cancelButtonTv;

        driverRatingBar = (RatingBar) dialog.findViewById(R.id.dialog_driverRating);
        driverPhoto = (ImageView) dialog.findViewById(R.id.dialog_driverPhoto);
        orderIdTv = (TextView) dialog.findViewById(R.id.dialog_orderID);
        driverNameTv = (TextView) dialog.findViewById(R.id.dialog_driverName);
        driverDetailTv = (TextView) dialog.findViewById(R.id.dialog_driverDetail);
        okButtonTv = (Button) dialog.findViewById(R.id.dialog_ok_btn);
        cancelButtonTv = (Button) dialog.findViewById(R.id.dialog_cancelBtn);

        orderIdTv.setText("Order - " + bidListenerResponse.getOrder_id());
        driverNameTv.setText(bidListenerResponse.getDriver_name());
        // driver_star is a numeric string; for example "4.5" gives four and a half stars, and a
        // non-numeric value throws NumberFormatException.
        driverRatingBar.setRating(Float.parseFloat(bidListenerResponse.getDriver_star()));
        driverDetailTv.setText(bidListenerResponse.getDriver_vehicle_plate() + " - " +
                bidListenerResponse.getDriver_vehicle_brand() + " " +
                bidListenerResponse.getDriver_vehicle_model());
        Log.d(TAG, bidListenerResponse.getDriver_photo_path());
        Glide.with(context).load(bidListenerResponse.getDriver_photo_path()).into(driverPhoto);
        Log.d(TAG, "DRIVER START : \n" + bidListenerResponse.getDriver_star());

        // Overwrites the order number label with this bid's order id, replacing the text appended
        // in onCreate.
        orderNumberTv.setText("Order - " + bidListenerResponse.getOrder_id());

        okButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is broadcast first; then the dialog closes, the driver details are
                // copied to the main screen and the waiting spinner is hidden.
                Intent customerBidOkBroadcast = new Intent("com.prineria.calljack.CUSTOMER_BID_OK");
                customerBidOkBroadcast.putExtra("BID_ORDER_RESPONSE", bidListenerResponse);
                customerBidOkBroadcast.setPackage(getPackageName());
                LocalBroadcastManager.getInstance(WaitForCourierActivity.this).sendBroadcast(customerBidOkBroadcast);

                if (dialog.isShowing()) dialog.dismiss();
                activityCourierNameTv.setText(bidListenerResponse.getDriver_name());
                vehicleDetailTv.setText(bidListenerResponse.getDriver_vehicle_plate() + "-" +
                        bidListenerResponse.getDriver_vehicle_brand() + " " +
                        bidListenerResponse.getDriver_vehicle_model());
                activityCourierRatingBar.setRating(Float.parseFloat(bidListenerResponse.getDriver_star()));
                waitingForCourierPb.setVisibility(View.INVISIBLE);
                isBidAccepted = true;

                Glide.with(context).load(bidListenerResponse.getDriver_photo_path()).into(driverPhotos);

                LatLng driverLocation = new LatLng(Double.parseDouble(bidListenerResponse.getDriver_lat()), Double.parseDouble(bidListenerResponse.getDriver_lng()));
                mMap.addMarker(new MarkerOptions().position(driverLocation).title(bidListenerResponse.getDriver_name())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(driverLocation));

                // The bounds cover the driver and, once a fix exists, the customer. With only the
                // driver point the bounds shrink to that single point, framed with 20 px of
                // padding.
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                b.include(driverLocation);
                if (mLastLocation != null) b.include(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));

                LatLngBounds bounds = b.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 20);
                mMap.animateCamera(cu);
            }
        });

        cancelButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejection is sent only while the dialog is still showing, so a tap after
                // dismissal sends nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    //send broadcast to Service
                    Intent customerBidReject =
                            new Intent("com.prineria.calljack.CUSTOMER_BID_REJECT");
                    customerBidReject.putExtra("ORDER_ID", bidListenerResponse.getOrder_id());
                    customerBidReject.putExtra("BID_ORDER_RESPONSE", bidListenerResponse);
                    customerBidReject.setPackage(getPackageName());
                    LocalBroadcastManager.getInstance(WaitForCourierActivity.this).sendBroadcast(customerBidReject);
                }

            }
        });

        // A newly built dialog is not yet showing, so this check always lets it be shown.
        if (!dialog.isShowing()) {
            dialog.setTitle("Data driver");
            dialog.show();
        }
    }

    /**
     * Redraws an accepted order from bid: it fills the driver name and vehicle labels, then clears
     * the map and places the driver, destination and origin markers. The camera fit waits for
     * onMapLoaded because newLatLngBounds needs a map that has been laid out. The bounds cover
     * only the origin and destination, with 50 px of padding, not the driver.
     */
    public void BidOrderReStart() {
        Log.d("TesTes", bid.getDriver_name());
        activityCourierNameTv.setText(bid.getDriver_name());
        vehicleDetailTv.setText(bid.getDriver_vehicle_plate() + "-" +
                bid.getDriver_vehicle_brand() + " " +
                bid.getDriver_vehicle_model());

        Log.d("CekFotoDriver", bid.getDriver_photo_path());

        isBidAccepted = true;

        // Every coordinate in bid is a string; a non-numeric one throws NumberFormatException
        // after the labels are set but before the map is touched.
        LatLng driverLocation = new LatLng(Double.parseDouble(bid.getDriver_lat()), Double.parseDouble(bid.getDriver_lng()));
        LatLng fromLocation = new LatLng(Double.parseDouble(bid.getFrom_lat()), Double.parseDouble(bid.getFrom_lng()));
        LatLng toLocation = new LatLng(Double.parseDouble(bid.getTo_lat()), Double.parseDouble(bid.getTo_lng()));

        MarkerOptions destMarkerOption = new MarkerOptions().title("Destination").position(toLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
        markerOption[0] = destMarkerOption;

        MarkerOptions originMarkerOption = new MarkerOptions().title("From Location").position(fromLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.start));
        markerOption[1] = originMarkerOption;

        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (MarkerOptions m : markerOption) {
            b.include(m.getPosition());
        }
        final LatLngBounds bounds = b.build();

        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                mMap.animateCamera(cu);
            }
        });

        // clear() removes every earlier marker, including the customer's own and the nearby
        // drivers.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(driverLocation).title("DRIVER")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        mMap.addMarker(markerOption[0]);
        mMap.addMarker(markerOption[1]);
    }

    /**
     * Two presses within 2000 ms cancel the order. For example, presses at 0 ms and 1500 ms send
     * CUSTOMER_CANCEL_ORDER, while a second press at 2500 ms finds the flag reset and only shows
     * the toast again. super.onBackPressed is never called, so leaving the screen happens only
     * when the cancel acknowledgement is handled.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            //send broadcast for canceled order
            Intent customerCancelOrderBroadcastIntent = new Intent("com.prineria.calljack.CUSTOMER_CANCEL_ORDER");
            customerCancelOrderBroadcastIntent.putExtra("ORDER_ID", currentOrderIdBeingWaitted);
            Log.d(TAG, "CURRENT ORDER ID WAITED : " + currentOrderIdBeingWaitted);
            customerCancelOrderBroadcastIntent.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(customerCancelOrderBroadcastIntent);
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Tekan BACK sekali lagi untuk membatalkan order ini", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }
}
