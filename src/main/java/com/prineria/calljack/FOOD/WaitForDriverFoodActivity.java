/*
 * Waits for drivers to bid on a food order, shows the customer and nearby drivers on a map, and
 * lets the customer accept or reject a bid or cancel the order. Messages travel over
 * LocalBroadcastManager in both directions. A receiver, registered in onResume and removed in
 * onPause, reacts to bid, cancel, logout and nearby-driver actions by opening dialogs or other
 * screens. User actions go out as CUSTOMER_BID_OK, CUSTOMER_BID_REJECT and CUSTOMER_CANCEL_ORDER
 * broadcasts. The GoogleApiClient connects in onStart and disconnects in onStop; once connected,
 * it places the customer marker and requests nearby drivers, and the reply returns through the
 * receiver.
 */
package com.prineria.calljack.FOOD;

import android.app.Dialog;
import android.app.NotificationManager;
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
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.WorkaroundMapFragment;
import com.prineria.calljack.api.restresponse.DriverNearMeResponse;
import com.prineria.calljack.api.socketparams.DriverNearMeSocketParam;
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

public class WaitForDriverFoodActivity extends AppCompatActivity implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    //MAPS
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private ScrollView mScrollView;
    TextView activityDriverNameTv;
    TextView orderNumberTv;
    TextView vehicleDetailTv;
    TextView foodEstTimeTv;
    RatingBar activityDriverRatingBar;
    ProgressBar waitingForDriverPb;
    TextView waitingForDriverTv;

    /**
     * Set by the first back press and cleared two seconds later by a delayed runnable. A second
     * press inside that window cancels the order.
     */
    boolean doubleBackToExitPressedOnce = false;
    //Global Var
    String currentOrderIdBeingWaitted;
    private String TAG = ".WaitForfoodAct";

    /**
     * Set to true once the customer accepts a bid in the driver dialog.
     */
    private boolean isBidAccepted = false;

    //Data Objects
    private FoodOrderScoketParam foodOrderParam;

    /**
     * Dispatches on the intent action. It only hears broadcasts sent between onResume and onPause,
     * so actions sent while the activity is paused are not seen here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.prineria.calljack.DRIVERSTARTMETER")) {
                Log.d(TAG, "DRIVERSTARTMETER invoked");
                BidListenerResponse bidListenerResponse = (BidListenerResponse) intent.getSerializableExtra
                        ("BID_ORDER_RESPONSE");
                // When the driver starts the meter, the bid response is forwarded unchanged to
                // FoodOnTripActivity under the same extra key.
                Intent toOnTripActivity = new Intent(WaitForDriverFoodActivity.this, FoodOnTripActivity.class);
                toOnTripActivity.putExtra("BID_ORDER_RESPONSE", bidListenerResponse);
                startActivity(toOnTripActivity);
            }else if(action.equals("com.prineria.calljack.CUSTOMER_RECEIVE_BID")){
                Log.d(TAG, "CUSTOMER_RECEIVE_BID invoked");
                BidListenerResponse bidListenerResponse = (BidListenerResponse)
                        intent.getSerializableExtra("BID_ORDER_RESPONSE");
                // A new bid opens the driver dialog, where the customer either accepts or rejects
                // it.
                showOrderBidDialog(WaitForDriverFoodActivity.this, bidListenerResponse);
            }else if (action.equals("com.prineria.calljack.CUSTOMER_CANCEL_ORDER_ACK")) {
                // The cancel acknowledgement returns to order finalization with the original
                // parameters, so the order can be edited or sent again.
                Intent toFoodOrderActivity = new Intent(WaitForDriverFoodActivity.this,
                        FoodFinalizeOrderActivity.class);
                toFoodOrderActivity.putExtra("FOOD_ORDER_PARAM", foodOrderParam);
                startActivity(toFoodOrderActivity);
            }else if(action.equals("com.prineria.calljack.CANCELEDBYSYSTEM")){
                // A system cancellation shows a dialog, and the user leaves this screen only
                // through its OK button.
                showNoDriverBidThisOrderDialog();
            }else if(action.equals("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE")){
                Log.d(TAG, "CUSTOMER_DRIVER_NEAR_ME_RESPONSE called");
                DriverNearMeResponse driverNearMeResponse = (DriverNearMeResponse) intent
                        .getSerializableExtra("DRIVER_NEAR_ME_RESPONSE");
                // These responses answer the CUSTOMER_DRIVER_NEAR_ME request sent from
                // onConnected.
                addDriverNearMeMarkers(driverNearMeResponse);
            }else if(action.equals("com.prineria.calljack.CANCELEDBYDRIVER")){
                // Driver cancellation and customer-not-found both show a long toast and then open
                // FoodOrderActivityTest without any extras.
                Toast.makeText(WaitForDriverFoodActivity.this,
                        "Driver telah membatalkan untuk mengambil order anda, silahkan order ulang.", Toast
                                .LENGTH_LONG).show();
                Intent toFoodOrderActivity = new Intent(WaitForDriverFoodActivity.this,
                        FoodOrderActivityTest.class);
                startActivity(toFoodOrderActivity);
            } else if(action.equals("com.prineria.calljack.LOGOUT")){
                // A LOGOUT broadcast shows a toast and sends the user to LoginActivity.
                Toast.makeText(WaitForDriverFoodActivity.this, "Akun anda digunakan di perangkat lain.",
                        Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(WaitForDriverFoodActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            }else if(action.equals("com.prineria.calljack.CUSTOMERNOTFOUND")){
                Log.d(TAG, "CUSTOMERNOTFOUND called");
                Toast.makeText(WaitForDriverFoodActivity.this,
                        "Driver tidak menemukan anda dilokasi penjemputan.", Toast.LENGTH_LONG).show();
                Intent toFoodOrderActivity = new Intent(WaitForDriverFoodActivity.this,
                        FoodOrderActivityTest.class);
                startActivity(toFoodOrderActivity);
            }
        }
    };

    private void showNoDriverBidThisOrderDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Order Dibatalkan")
                .setMessage("Tidak ada driver yang mengambil order anda, silahkan order ulang.")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent toFoodOrderActivity = new Intent(WaitForDriverFoodActivity.this,
                                FoodOrderActivityTest.class);
                        toFoodOrderActivity.putExtra("food_ORDER_PARAM", foodOrderParam);
                        startActivity(toFoodOrderActivity);
                    }
                })
                .show();
    }

    /**
     * Adds one ojek_on marker per driver in the result array, and an empty array adds none.
     * Coordinates arrive as strings and go through Double.parseDouble. Earlier markers are not
     * removed, so repeated responses stack markers on the map.
     */
    private void addDriverNearMeMarkers(DriverNearMeResponse driverNearMeResponse){
        int driversCount = driverNearMeResponse.getResult().length;
        Log.d(TAG, "Driver Count : " + driversCount);
        for (int i=0;i<driversCount;i++){
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(driverNearMeResponse.getResult()[i].getLat()),
                            Double.parseDouble(driverNearMeResponse.getResult()[i].getLng())))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        }
    }
    @Override
    protected void onResume() {
        // Registering here pairs with unregistering in onPause, so the receiver is active only
        // while the activity is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.DRIVERSTARTMETER");
        filter.addAction("com.prineria.calljack.CUSTOMER_RECEIVE_BID");
        filter.addAction("com.prineria.calljack.CUSTOMER_CANCEL_ORDER_ACK");
        filter.addAction("com.prineria.calljack.CANCELEDBYSYSTEM");
        filter.addAction("com.prineria.calljack.CANCELEDBYDRIVER");
        filter.addAction("com.prineria.calljack.CUSTOMERNOTFOUND");
        filter.addAction("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE");
        filter.addAction("com.prineria.calljack.LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        super.onResume();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called when a new intent is delivered to this existing instance. The bid is read from
        // the "BID LISTENER RESPONSE" key, spaces included, which is a different key from the
        // BID_ORDER_RESPONSE used by the broadcasts.
        showOrderBidDialog(this, (BidListenerResponse) intent.getSerializableExtra("BID LISTENER RESPONSE"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_wait_for_ojek_driver);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_wait_for_driver__map);
        // getMapAsync delivers the map later, through onMapReady. The block below fetches it right
        // away through WorkaroundMapFragment.getMap, so mMap can be used before that callback
        // runs.
        mapFragment.getMapAsync(this);

        if (mMap == null) {
            // Try to obtain the map from the map fragment.
            mMap = ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map)).getMap();
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_wait_for_driver__map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                }
            });
        }
        if (getIntent().getExtras() != null) {
            foodOrderParam = (FoodOrderScoketParam) getIntent().getSerializableExtra("FOOD_ORDER_PARAM");
        }
        // Also appended to the order number label below, after the label's layout text.
        currentOrderIdBeingWaitted = getIntent().getStringExtra("ORDER_ID");

        activityDriverNameTv = (TextView) findViewById(R.id.activity_wait_for_driver_driver_name_tv);
        orderNumberTv = (TextView) findViewById(R.id.activity_wait_for_driver_order_number);
        vehicleDetailTv = (TextView) findViewById(R.id.activity_wait_for_driver_vehicle_detail);
        waitingForDriverPb = (ProgressBar) findViewById(R.id.activity_wait_for_driver_wait_drver_pb);
        waitingForDriverTv = (TextView) findViewById(R.id.activity_wait_for_driver_wait_driver_tv);
        activityDriverRatingBar = (RatingBar) findViewById(R.id.ratingBar);



        orderNumberTv.append(getIntent().getStringExtra("ORDER_ID"));

        // Built only once. connect and disconnect then follow onStart and onStop.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // When ORIGIN equals NOTIFICATION (ignoring case), the bid carried in the intent is shown
        // immediately instead of waiting for a CUSTOMER_RECEIVE_BID broadcast.
        if (getIntent().getStringExtra("ORIGIN").equalsIgnoreCase("NOTIFICATION")) {
            Log.d(TAG, "Activity opened from notification");
            showOrderBidDialog(this,
                    (BidListenerResponse) getIntent().getSerializableExtra("BID LISTENER RESPONSE"));
        }

        Button cancelBtn = (Button) findViewById(R.id.activity_wait_for_driver_cancel_btn);
        Log.d("TAG",String.valueOf(cancelBtn == null));
        // Sends CUSTOMER_CANCEL_ORDER with the waited order id. The screen stays open until the
        // CUSTOMER_CANCEL_ORDER_ACK action reaches the receiver.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customerCancelOrderBroadcastIntent = new Intent
                        ("com.prineria.calljack.CUSTOMER_CANCEL_ORDER");
                customerCancelOrderBroadcastIntent.putExtra("ORDER_ID", currentOrderIdBeingWaitted);
                LocalBroadcastManager.getInstance(WaitForDriverFoodActivity.this).sendBroadcast(customerCancelOrderBroadcastIntent);
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Uses the fused provider's last known location. When it is null, no marker is drawn and
        // no nearby-driver request is sent.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            mMap.addMarker(new MarkerOptions().position(customerLocation).title("Lokasi Saya"));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
            // moveCamera centres the view first, and animateCamera then zooms to level 15.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            mMap.getUiSettings().setMapToolbarEnabled(false);


            // Asks for drivers around the customer's position, with "*" passed as the third
            // argument. The answer arrives as CUSTOMER_DRIVER_NEAR_ME_RESPONSE and is drawn by
            // addDriverNearMeMarkers.
            Intent i = new Intent("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME");
            DriverNearMeSocketParam driverNearMeSocketParam = new DriverNearMeSocketParam(
                    mLastLocation.getLatitude(),
                    mLastLocation.getLongitude(),
                    "*"
            );
            i.putExtra("DRIVER_NEAR_ME_PARAM", driverNearMeSocketParam);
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
        // Replaces the map reference that onCreate obtained synchronously, so later calls use the
        // callback's map.
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    protected void onStart() {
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
     * Builds and shows a dialog with the bidding driver's details, and also updates the order
     * label on the activity. Accepting sends CUSTOMER_BID_OK, fills the activity's driver panel,
     * hides the progress bar, sets isBidAccepted and fits the driver and the customer on the map.
     * Rejecting sends CUSTOMER_BID_REJECT with the order id and the bid. The star rating and the
     * coordinates arrive as strings and are parsed with Float.parseFloat and Double.parseDouble.
     */
    private void showOrderBidDialog(Context context, final BidListenerResponse bidListenerResponse) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_driver_information);

        int NOTIFICATION_ID = 1;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes notification id 1 from the status bar, so no notification stays up once its bid
        // is on screen.
        notificationManager.cancel(NOTIFICATION_ID);

        RatingBar driverRatingBar = (RatingBar) dialog.findViewById(R.id.dialog_driverRating);
        TextView orderIdTv = (TextView) dialog.findViewById(R.id.dialog_orderID);
        TextView driverNameTv = (TextView) dialog.findViewById(R.id.dialog_driverName);
        TextView driverDetailTv = (TextView) dialog.findViewById(R.id.dialog_driverDetail);
        Button okButtonTv = (Button) dialog.findViewById(R.id.dialog_ok_btn);
        Button cancelButtonTv = (Button) dialog.findViewById(R.id.dialog_cancelBtn);

        orderIdTv.setText("Order - " + bidListenerResponse.getOrder_id());
        driverNameTv.setText(bidListenerResponse.getDriver_name());
        driverRatingBar.setRating(Float.parseFloat(bidListenerResponse.getDriver_star()));
        driverDetailTv.setText(bidListenerResponse.getDriver_vehicle_plate() + " - " + bidListenerResponse.getDriver_vehicle_brand() + " " + bidListenerResponse.getDriver_vehicle_model());
        Log.d(TAG, "DRIVER START : " + "\n" + bidListenerResponse.getDriver_star());
        orderNumberTv.setText("Order - " + bidListenerResponse.getOrder_id());

        okButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customerBidOkBroadcast = new Intent("com.prineria.calljack.CUSTOMER_BID_OK");
                customerBidOkBroadcast.putExtra("BID_ORDER_RESPONSE", bidListenerResponse);
                LocalBroadcastManager.getInstance(WaitForDriverFoodActivity.this).sendBroadcast(customerBidOkBroadcast);
                // Dismisses only if the dialog is still up, so a dialog that was already closed is
                // not dismissed a second time.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                activityDriverNameTv.setText(bidListenerResponse.getDriver_name());
                vehicleDetailTv.setText(bidListenerResponse.getDriver_vehicle_plate() + "-"
                        + bidListenerResponse.getDriver_vehicle_brand() + " " + bidListenerResponse.getDriver_vehicle_model());
                activityDriverRatingBar.setRating(Float.parseFloat(bidListenerResponse.getDriver_star()));


                waitingForDriverPb.setVisibility(View.INVISIBLE);
                isBidAccepted = true;
                LatLng driverLocation = new LatLng(
                        Double.parseDouble(bidListenerResponse.getDriver_lat()),
                        Double.parseDouble(bidListenerResponse.getDriver_lng())
                );
                mMap.addMarker(new MarkerOptions().position(driverLocation).title(bidListenerResponse.getDriver_name())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(driverLocation));
                // The bounds always include the driver, and include the customer only when
                // mLastLocation is known. newLatLngBounds with 80 pixels of padding then fits both
                // markers. With only the driver included, the bounds shrink to a single point.
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                b.include(driverLocation);
                if (mLastLocation != null) b.include(new LatLng(
                        mLastLocation.getLatitude(),
                        mLastLocation.getLongitude()));
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 80);
                mMap.animateCamera(cu);
            }
        });

        cancelButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reject broadcast is sent only while the dialog is showing, so a second tap
                // after dismissal sends nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    Intent customerBidReject = new Intent("com.prineria.calljack.CUSTOMER_BID_REJECT");
                    customerBidReject.putExtra("ORDER_ID", bidListenerResponse.getOrder_id());
                    customerBidReject.putExtra("BID_ORDER_RESPONSE", bidListenerResponse);
                    LocalBroadcastManager.getInstance(WaitForDriverFoodActivity.this).sendBroadcast(customerBidReject);
                }
            }
        });
        // Guards against calling show again on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within the window finishes the activity and broadcasts
        // CUSTOMER_CANCEL_ORDER. finish only schedules the close, so the broadcast after it is
        // still sent.
        if (doubleBackToExitPressedOnce) {
            finish();
            Intent customerCancelOrderBroadcastIntent = new Intent
                    ("com.prineria.calljack.CUSTOMER_CANCEL_ORDER");
            customerCancelOrderBroadcastIntent.putExtra("ORDER_ID", currentOrderIdBeingWaitted);
            LocalBroadcastManager.getInstance(this).sendBroadcast(customerCancelOrderBroadcastIntent);

        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Tekan BACK sekali lagi untuk membatalkan order ini", Toast.LENGTH_SHORT).show();

            // The Handler posts to the main thread and clears the flag after 2000 ms. Presses at 0
            // s and 1.5 s cancel the order, while presses at 0 s and 2.5 s only re-arm the
            // warning.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
