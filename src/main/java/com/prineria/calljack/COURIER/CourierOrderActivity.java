/*
 * Lets a customer fill in and submit a courier delivery order, with the origin and destination
 * picked on a map and the fare estimated once both are known. Chooser activities return the origin
 * (request code 2) and the destination (request code 1) to onActivityResult. That method stores
 * the coordinates and addresses, redraws both markers from markerOptions and sends a fare-estimate
 * request. All server traffic goes through local broadcasts: this activity sends requests for
 * nearby drivers, fare estimates and the order itself, and the inner receiver handles the replies.
 * The receiver only acts between onResume and onPause. Submitting also needs a network state flag
 * kept by ConnectivityChangeReceiver, and the origin field only responds after the location client
 * has connected with a known last location.
 */
package com.prineria.calljack.COURIER;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prineria.calljack.ChooseOrderDestinationLocationActivity;
import com.prineria.calljack.ChooseOriginDestinationLocationActivity;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.MainActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.Utils.NetworkUtil;
import com.prineria.calljack.Utils.OrderUtil;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.WorkaroundMapFragment;
import com.prineria.calljack.api.restresponse.DriverNearMeResponse;
import com.prineria.calljack.api.restresponse.EstimatedFareSocketResponse;
import com.prineria.calljack.api.socketparams.CourierOrderParam;
import com.prineria.calljack.api.socketparams.DriverNearMeSocketParam;
import com.prineria.calljack.api.socketparams.EstimateFareSocketParam;
import com.prineria.calljack.api.socketresponses.courier.OrderACourierResponse;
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourierOrderActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    private GoogleMap mMap;
    private ScrollView mScrollView;

    /**
     * Index 0 holds the origin marker and index 1 the destination marker. Each chooser result
     * stores one slot, clears the map and re-adds whichever slots are filled, so the two markers
     * survive each other's redraw.
     */
    MarkerOptions[] markerOptions = new MarkerOptions[2];

    TextView custDestination;
    TextView custFrom;

    /**
     * These coordinates stay 0 until a chooser result or a restored order sets them, and
     * onActivityResult treats 0 as "not chosen yet" before requesting a fare.
     */
    private double destLat;
    private double destLng;
    private double originLat;
    private double originLng;

    private String selectedOriginFullAddress;
    private String selectedDestinationFullAddress;

    private TextView estDistance;
    private TextView estFare;

    private String TAG = "OjekOrderActivity";

    /**
     * The spinner listener sets this code from position 0 or 1, and it is passed into
     * CourierOrderParam when the order is sent.
     */
    private String selectedPaymentType = "C"; /*C = cash D = deposit*/
    Spinner paymentTypeSpinner;

    /**
     * Built only when the send button passes validation; the broadcast handlers later forward this
     * same object to WaitForCourierActivity.
     */
    private CourierOrderParam courierOrderParam;
    EditText receiverName;
    EditText receiverPhone;
    EditText package_desc_et;
    EditText from_loc_desc_et;
    private EditText to_loc_desc_et;

    private CoordinatorLayout coordinatorLayout;
    private CheckBox tosCheckbox;

    /**
     * Shown just before the order broadcast goes out and dismissed in the COURIER_ORDER_SUCCESS
     * branch, whether or not the order succeeded.
     */
    private ProgressDialog progress;

    private ConnectivityChangeReceiver connectivityChangeReceiver;

    /**
     * Dispatches on the intent action string; each action here matches one registered in onResume.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.prineria.calljack.CUSTOMER_ACCEPT_BID")){

                Log.d(TAG, "CUSTOMER ACCEPT BID called");

            }else if(action.equals("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE")){

                Log.d(TAG, "CUSTOMER_DRIVER_NEAR_ME_RESPONSE called");
                // The extra is cast straight to DriverNearMeResponse, and each driver becomes a
                // marker added on top of existing ones until a later chooser result calls
                // mMap.clear().
                DriverNearMeResponse driverNearMeResponse = (DriverNearMeResponse) intent.getSerializableExtra("DRIVER_NEAR_ME_RESPONSE");
                addDriverNearMeMarkers(driverNearMeResponse);

            }else if(action.equals("com.prineria.calljack.CUSTOMER_ORDER_ACK")){

                Log.d(TAG, "CUSTOMER_ORDER_ACK called");


                // The acknowledgement path passes the server's order id together with the order
                // param built at submit time, tagging the order type "P", which is the same type
                // used in the fare estimate request.
                String orderId = intent.getStringExtra("ORDER_ID");
                Intent toWaitForCourierActivity = new Intent(CourierOrderActivity.this, WaitForCourierActivity.class);
                toWaitForCourierActivity.putExtra("ORDER_ID", orderId)
                        .putExtra("COURIER_ORDER_PARAM", courierOrderParam);

                toWaitForCourierActivity.putExtra("ORIGIN", "COURIER_ORDER");
                toWaitForCourierActivity.putExtra("ORDER_TYPE", "P");

                CourierOrderActivity.this.startActivity(toWaitForCourierActivity);

            }else if(action.equals("com.prineria.calljack.RESPONSE_ESTIMATE_FARE")){

                Log.d(TAG, "RESPONSE_ESTIMATE_FARE called");
                EstimatedFareSocketResponse estimatedFareSocketResponse = (EstimatedFareSocketResponse) intent.getSerializableExtra("ESTIMATED_FARE_RESPONSE");
                // The distance arrives as a numeric string in metres and is shown in kilometres,
                // for example "2500" becomes 2500/1000 = 2.5 and is displayed as "(2.5 Km)". The
                // minimum charge must parse as an int before UnitConverter formats it, and a
                // non-numeric value from either field throws here.
                estDistance.setText("(" + String.valueOf((Double.parseDouble(estimatedFareSocketResponse.getEst_distance())/1000)) + " Km)");
                estFare.setText(UnitConverter.integerToRupiah(Integer.parseInt(estimatedFareSocketResponse.getEst_min_charge())));

            }else if(action.equals("com.prineria.calljack.LOGOUT")){

                // Starts the login screen after the toast without finishing this activity.
                Toast.makeText(CourierOrderActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(CourierOrderActivity.this, LoginActivity.class);
                CourierOrderActivity.this.startActivity(toLoginIntent);

            }else if(action.equals("com.prineria.calljack.COURIER_ORDER_SUCCESS")){
                Log.d(TAG, "COURIER_ORDER_SUCCESS called ");

                Intent toWaitCourierActivityIntent = new Intent(CourierOrderActivity.this, WaitForCourierActivity.class);
                OrderACourierResponse courierOrderSocketResponse = (OrderACourierResponse) intent.getSerializableExtra("COURIER_ORDER_SUCCESS_SOCKET_RESPONSE");

                // Dismissing before the success check closes the loading dialog on both outcomes.
                progress.dismiss();

                // On success the full socket response, the order param and the order id go to
                // WaitForCourierActivity. On failure only a toast with the server message appears,
                // and the form stays filled so the user can resend.
                if(courierOrderSocketResponse.isSuccess()){

                    toWaitCourierActivityIntent.putExtra("COURIER_ORDER_SUCCESS_SOCKET_RESPONSE", intent.getSerializableExtra("COURIER_ORDER_SUCCESS_SOCKET_RESPONSE"));
                    toWaitCourierActivityIntent.putExtra("COURIER_ORDER_PARAM", courierOrderParam);
                    toWaitCourierActivityIntent.putExtra("ORIGIN", "COURIERORDER");
                    toWaitCourierActivityIntent.putExtra("ORDER_ID", courierOrderSocketResponse.getResult().getOrder_id());
                    toWaitCourierActivityIntent.putExtra("ORDER_ID", courierOrderSocketResponse.getResult().getOrder_id());

                    CourierOrderActivity.this.startActivity(toWaitCourierActivityIntent);
                }else{

                    Toast.makeText(CourierOrderActivity.this, "Pemesanan kurir gagal : " + courierOrderSocketResponse.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }
        }
    };

    /**
     * Lets onConnected centre and zoom the camera on the device location only once, because the
     * client reconnects on every onStart.
     */
    private boolean firstLoad = true;

    private Location mLastLocation;

    private GoogleApiClient mGoogleApiClient;


    /**
     * The send button checks this flag and ignores clicks while it is false; only
     * ConnectivityChangeReceiver changes it.
     */
    private boolean isInternetConnected = false;

    final Context mContext = this;

    /**
     * Asks whether to open the system location settings; "Ya" launches the settings screen and
     * "Tidak" just cancels the dialog. onConnected calls it when no last location is available.
     */
    public static void displayPromptForEnablingGPS(final Activity activity){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = "GPS belum anda aktifkan. Apakah anda ingin mengaktifkannya sekarang?";
        builder.setMessage(message)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                activity.startActivity(new Intent(action));
                                d.dismiss();
                            }
                        })
                .setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.cancel();
                            }
                        });
        builder.create().show();
    }


    /**
     * Reads the lat and lng strings of each result entry and adds a driver icon marker at each
     * point. An empty result array adds nothing, and a non-numeric coordinate throws
     * NumberFormatException.
     */
    private void addDriverNearMeMarkers(DriverNearMeResponse driverNearMeResponse){
        int driversCount = driverNearMeResponse.getResult().length;
        Log.d(TAG, "Driver Count : " + driversCount);
        for (int i = 0; i < driversCount; i++){
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(
                            Double.parseDouble(driverNearMeResponse.getResult()[i].getLat()),
                            Double.parseDouble(driverNearMeResponse.getResult()[i].getLng())))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        }
    }

    /**
     * Registering here and unregistering in onPause means broadcast replies that arrive while the
     * activity is paused or stopped are not handled by this screen.
     */
    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.prineria.calljack.CUSTOMER_ACCEPT_BID");
        intentFilter.addAction("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE");
        intentFilter.addAction("com.prineria.calljack.CUSTOMER_ORDER_ACK");
        intentFilter.addAction("com.prineria.calljack.RESPONSE_ESTIMATE_FARE");
        intentFilter.addAction("com.prineria.calljack.LOGOUT");
        intentFilter.addAction("com.prineria.calljack.COURIER_ORDER_SUCCESS");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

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
        setContentView(R.layout.activity_courier_order);

        //Toolbar settings
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This receiver is registered with the Context rather than LocalBroadcastManager and stays
        // active until onDestroy unregisters it, so network changes are tracked even while paused.
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_courier_order_main_cl);

        tosCheckbox = (CheckBox) findViewById(R.id.activity_courier_order_tos_checkbox);

        custDestination = (TextView) findViewById(R.id.activity_courier_order_dest_lat);
        paymentTypeSpinner = (Spinner) findViewById(R.id.activity_courier_order_payment_type_spinner);
        from_loc_desc_et = (EditText) findViewById(R.id.activity_courier_order_from_loc_desc);
        to_loc_desc_et = (EditText) findViewById(R.id.activity_courier_order_to_loc_desc);
        custFrom = (TextView) findViewById(R.id.activity_courier_order_from_lat);
        receiverName = (EditText) findViewById(R.id.activity_courier_order_receiver);
        receiverPhone = (EditText) findViewById(R.id.activity_courier_order_phone_receiver);
        package_desc_et = (EditText) findViewById(R.id.activity_courier_order_stuff);
        estDistance = (TextView) findViewById(R.id.courier_order_activity_est_distance);
        estFare = (TextView) findViewById(R.id.courier_order_activity_est_fare);

        //Set spinner list
        List<String> paymentList = new ArrayList<String>();
        paymentList.add("Cash");
        paymentList.add("Deposit");

        // Creating adapter for spinner
        ArrayAdapter<String> paymentTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, paymentList);

        // Drop down layout style - list view with radio button
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        paymentTypeSpinner.setAdapter(paymentTypeAdapter);
        // Position 0 is "Cash", which matches the default "C" in selectedPaymentType.
        paymentTypeSpinner.setSelection(0);

        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //PaymentTypeCode
                if (position == 0) {
                    selectedPaymentType = "C";
                } else if (position == 1) {
                    selectedPaymentType = "D";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");

        /*This is when user clicked the destination field*/
        custDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GPS must be on before the destination chooser opens; otherwise the user is sent
                // to location settings instead. Request code 1 is the one that onActivityResult
                // handles as a destination.
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    Toast.makeText(CourierOrderActivity.this, "GPS belum diaktifkan, silahkan aktifkan GPS terlebih dahulu.", Toast.LENGTH_LONG).show();
                    CourierOrderActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS ));
                }else {
                    startActivityForResult(new Intent(CourierOrderActivity.this, ChooseOrderDestinationLocationActivity.class), 1);
                }
            }
        });

        // getMapAsync hands the map to onMapReady later, and that callback replaces the reference
        // fetched synchronously below.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.courier_order_activity_map);
        mapFragment.getMapAsync(this);

        if (mMap == null) {
            // The same map fragment is cast to WorkaroundMapFragment, so the layout must use that
            // class for this cast and the touch listener to work.
            mMap = ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.courier_order_activity_map))
                    .getMap();

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);


            mScrollView = (ScrollView) findViewById(R.id.activity_courier_order_main_scrollview_wrapper); //parent scrollview in xml

            ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.courier_order_activity_map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    // Stops the parent ScrollView from taking the touch, so dragging on the map
                    // pans the map instead of scrolling the form.
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Button termOfServiceBtn = (Button) findViewById(R.id.term_of_service);
        termOfServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog termofServiceDialog = new Dialog(mContext);
                termofServiceDialog.setContentView(R.layout.dialog_term_of_service);

                Button dialogBtn = (Button) termofServiceDialog.findViewById(R.id.dialog_ok_btn);

                dialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        termofServiceDialog.dismiss();
                    }
                });

                termofServiceDialog.show();
            }
        });

        Button sendStuffBtn = (Button) findViewById(R.id.kirim_barang);
        assert sendStuffBtn != null;
        sendStuffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "SendStuffButton");

                // The latest order type is recorded as "C" on every click, before the connectivity
                // and field checks run.
                OrderUtil.setLatestOrderType(CourierOrderActivity.this, "C");

                // When offline the click does nothing more; the Snackbar from
                // ConnectivityChangeReceiver is the only notice the user gets.
                if(isInternetConnected) {
                    if(fieldChecking()) {



                        //send some data to server
                        //after the data is sent, show waitForCourierActivity that waits for response
                        Intent i = new Intent("com.prineria.calljack.CUSTOMER_SEND_STUFF");
                        i.setPackage(getPackageName());

                        Log.d(TAG, "custDestionation length>0");

                        // Values are read from the form at click time, and the coordinates come
                        // from the last chooser results or a restored order. The object is kept in
                        // the field so the reply handlers can forward it.
                        courierOrderParam = new CourierOrderParam(originLat,
                                originLng,
                                selectedOriginFullAddress,
                                destLat,
                                destLng,
                                selectedDestinationFullAddress,
                                from_loc_desc_et.getText().toString(),
                                to_loc_desc_et.getText().toString(),
                                5,
                                package_desc_et.getText().toString(),
                                receiverName.getText().toString(),
                                receiverPhone.getText().toString(),
                                "*",
                                selectedPaymentType);

                        Log.d(TAG, "LATLNG | FromLatLng : " + courierOrderParam.getFrom_lat() + "," + courierOrderParam.getFrom_lng());
                        Log.d(TAG, "LATLNG | toLatLng : " + courierOrderParam.getTo_lat() + "," + courierOrderParam.getTo_lng());

                        i.putExtra("COURIER_ORDER_PARAM", courierOrderParam);
                        // The dialog is shown before sending and only the COURIER_ORDER_SUCCESS
                        // reply closes it.
                        progress.show();
                        LocalBroadcastManager.getInstance(CourierOrderActivity.this).sendBroadcast(i);
                    }
                }
            }
        });

        // The client is built once here; onStart connects it and onStop disconnects it, and
        // onConnected runs after each successful connect.
        if (mGoogleApiClient == null){
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Warn the user if GPS is disabled
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            Toast.makeText(this, "Perhatian: GPS belum diaktifkan.", Toast.LENGTH_LONG).show();
        }

        // When the screen is opened with an earlier CourierOrderParam, the form, addresses and
        // coordinates are refilled from it. markerOptions stays empty, so the map shows no origin
        // or destination marker until a location is chosen again.
        if(getIntent().getSerializableExtra("COURIER_ORDER_PARAM") != null){
            /*Restore current Order*/
            CourierOrderParam previousOrderParam = (CourierOrderParam) getIntent().getSerializableExtra("COURIER_ORDER_PARAM");

            //Restoring data
            custDestination.setText(previousOrderParam.getTo_loc_addr());
            custFrom.setText(previousOrderParam.getFrom_loc_addr());
            from_loc_desc_et.setText(previousOrderParam.getFrom_loc_desc());

            selectedOriginFullAddress = previousOrderParam.getFrom_loc_addr();
            selectedDestinationFullAddress = previousOrderParam.getTo_loc_addr();


            receiverName.setText(previousOrderParam.getReceiver());
            receiverPhone.setText(previousOrderParam.getReceiver_phone());
            package_desc_et.setText(previousOrderParam.getPackage_desc());
            to_loc_desc_et.setText(previousOrderParam.getTo_loc_desc());

            destLat = previousOrderParam.getTo_lat();
            destLng = previousOrderParam.getTo_lng();
            originLat = previousOrderParam.getFrom_lat();
            originLng = previousOrderParam.getFrom_lng();

            // Maps the stored payment code back to a spinner position, and the spinner's selection
            // listener then sets selectedPaymentType. Any code other than "C" or "D" leaves the
            // spinner on position 0.
            if(previousOrderParam.getPayment_method().equals("C")){
                paymentTypeSpinner.setSelection(0);
            }else if(previousOrderParam.getPayment_method().equals("D")){
                paymentTypeSpinner.setSelection(1);
            }

            // Requests a fare for the restored coordinates right away, so the estimate fields are
            // filled without choosing the locations again.
            sendRequestEstimateFareBroadcast();
        }
    }

    private void showLongToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the checks in order and toasts the first one that fails, so only one message is shown
     * per click. It returns true only when every field is filled, the phone matches the pattern
     * and the terms checkbox is ticked.
     */
    private boolean fieldChecking(){
        boolean valid = false;

        //receiver phone checking
        String regex = "^\\+?[0-9. ()-]{10,25}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(receiverPhone.getText().toString());


        if(custFrom.getText().toString().isEmpty()){
            showLongToast("Lokasi asal belum diisi.");
        }else if(custDestination.getText().toString().isEmpty()){
            showLongToast("Lokasi Tujuan belum diisi.");
        }else if(package_desc_et.getText().toString().isEmpty()){
            showLongToast("Jenis/Nama barang belum diisi.");
        }else if(receiverName.getText().toString().isEmpty()){
            showLongToast("Nama penerima belum diisi.");
        }else if(receiverPhone.getText().toString().isEmpty()){
            showLongToast("Nomor telepon penerima belum diisi.");
        }else if(!matcher.matches()){
            showLongToast("Nomor telepon penerima tidak valid");
        }
        else if(!tosCheckbox.isChecked()){
            showLongToast("Anda belum menyetujui persyaratan penriman barang");
        }else{
            valid = true;
        }

        return valid;
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The missing-extra default for the coordinates is the last known device location, or 0
        // when there is none.
        if(requestCode == 1){ //1 = destionation activity request code
            if(resultCode == RESULT_OK){
                if(data != null){
                    double selectedLat = data.getDoubleExtra("CHOOSEN_DEST_LAT", mLastLocation == null ? 0 : mLastLocation.getLatitude());
                    double selectedLng = data.getDoubleExtra("CHOOSEN_DEST_LNG", mLastLocation == null ? 0 : mLastLocation.getLongitude());
                    String selectesAdd = data.getStringExtra("CHOOSEN_ADD");

                    destLat = selectedLat;
                    destLng = selectedLng;
                    selectedDestinationFullAddress = selectesAdd;

                    custDestination.setText(selectesAdd);

                    // This first call runs before the new destination marker is stored, so it fits
                    // whatever markers were already present; the call after the redraw fits the
                    // new pair.
                    zoomMapToFitMarkers();

                    MarkerOptions destMarkerOptions = new MarkerOptions()
                            .title("TUJUAN")
                            .position(new LatLng(selectedLat, selectedLng))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));

                    markerOptions[1] = destMarkerOptions;

                    // clear() also removes the nearby-driver markers, so only the origin and
                    // destination markers remain after a selection.
                    mMap.clear();

                    if (markerOptions[0] != null){
                        mMap.addMarker(markerOptions[0]);
                    }

                    mMap.addMarker(destMarkerOptions);

                    zoomMapToFitMarkers();

                    //send broadcast
                    if(originLat != 0 & originLng != 0){
                        sendRequestEstimateFareBroadcast();
                    }else{
                        Log.d(TAG, "originLat or originLng is null");
                    }
                }
            }
        }else if(requestCode == 2){
            if(resultCode == RESULT_OK){

                double selectedLat = data.getDoubleExtra("CHOOSEN_DEST_LAT", mLastLocation == null ? 0 : mLastLocation.getLatitude());
                double selectedLng = data.getDoubleExtra("CHOOSEN_DEST_LNG", mLastLocation == null ? 0 : mLastLocation.getLongitude());
                String selectesAdd = data.getStringExtra("CHOOSEN_ADD");

                originLat = selectedLat;
                originLng = selectedLng;
                selectedOriginFullAddress = selectesAdd;


                custFrom.setText(selectesAdd);

                zoomMapToFitMarkers();

                MarkerOptions originMarkerOption = new MarkerOptions()
                        .title("LOKASI AWAL")
                        .position(new LatLng(selectedLat, selectedLng))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.start));

                markerOptions[0] = originMarkerOption;

                mMap.clear();

                if (markerOptions[1] != null){
                    mMap.addMarker(markerOptions[1]);
                }

                mMap.addMarker(originMarkerOption);

                zoomMapToFitMarkers();

                //send broadcast
                if(destLat != 0 & destLat != 0){
                    sendRequestEstimateFareBroadcast();
                }else{
                    Log.d(TAG, "originLat or originLng is null");
                }




            }
        }

    }

    /**
     * Packs the order type "P", both coordinate pairs and the current time in whole seconds into
     * the request. For example, 123456789 ms becomes 123456 s after integer division by 1000. The
     * reply comes back as RESPONSE_ESTIMATE_FARE and fills estDistance and estFare.
     */
    private void sendRequestEstimateFareBroadcast(){
        Log.d(TAG, "C sendRequestEstimateFareBroadcast() called");
        Intent requestEstimatedFareBroadcastIntent = new Intent("com.prineria.calljack.REQUEST_ESTIMATE_FARE");
        requestEstimatedFareBroadcastIntent.setPackage(getPackageName());
        EstimateFareSocketParam estimateFareSocketParam = new EstimateFareSocketParam("P",
                originLat,
                originLng,
                destLat,
                destLng,
                System.currentTimeMillis()/1000
                );

        Log.d("ORDER_TIME", String.valueOf(estimateFareSocketParam.getOrder_time()));
        requestEstimatedFareBroadcastIntent.putExtra("ESTIMATE_FARE_SOCKET_PARAM", estimateFareSocketParam);

        LocalBroadcastManager.getInstance(this).sendBroadcast(requestEstimatedFareBroadcastIntent);
    }


    private void zoomMapToFitMarkers() {

        // Both slots must be filled, because the loop below reads the position of every array
        // element.
        if(markerOptions[0] != null && markerOptions[1] != null){

            Log.d(TAG, "ZoomMapToFitMarker");

            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (MarkerOptions m : markerOptions) {
                b.include(m.getPosition());
            }

            // The bounds cover both markers with 80 pixels of padding, so neither marker sits on
            // the map edge.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 80);

            mMap.animateCamera(cu);

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // getLastLocation can return null when the device has no recent fix, and that case only
        // shows the GPS prompt and skips everything below.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation==null)
        {

            displayPromptForEnablingGPS(this);
        }else{


            // Create a LatLng object for the current location
            final LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());


            // Show the current location in Google Map

            if(firstLoad){
                mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                firstLoad = false; //so that the onConnected wont recenter the map when location changed
            }


            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            /**
             *
             * This is when user clicked the origin field
             *
             */
            custFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 2 is what onActivityResult treats as an origin selection.
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        startActivityForResult(new Intent(CourierOrderActivity.this, ChooseOriginDestinationLocationActivity.class), 2);
                    }else {
                        Toast.makeText(CourierOrderActivity.this, "GPS belum diaktifkan, silahkan aktifkan GPS terlebih dahulu.", Toast.LENGTH_LONG).show();
                        CourierOrderActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS ));
                    }
                }
            });

            //Sending broadcast
            Intent i = new Intent("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME");
            i.setPackage(getPackageName());
            DriverNearMeSocketParam driverNearMeSocketParam = new DriverNearMeSocketParam(mLastLocation.getLatitude(),
                    mLastLocation.getLongitude(),
                    "*");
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
    protected void onStart() {
        // Connecting here pairs with disconnecting in onStop, so onConnected fires again on each
        // return to the foreground.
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
        // Matches the registerReceiver call in onCreate; this receiver is the only one tied to the
        // activity's whole lifetime.
        unregisterReceiver(connectivityChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // Replaces the map reference fetched synchronously in onCreate. setMyLocationEnabled needs
        // location permission to have been granted.
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setMyLocationEnabled(true);

    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity instead of the default behaviour, and this activity is
        // not finished.
        Intent toMainActivity = new Intent(this, MainActivity.class);
        startActivity(toMainActivity);
    }

    private class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the exact text NetworkUtil returns for no connection; any other
            // status string counts as connected. The Snackbar is only shown when the connection is
            // lost.
            String status = NetworkUtil.getConnectivityStatusString(context);
            if(status.equals("Tidak terhubung dengan internet!")) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, status, Snackbar.LENGTH_LONG);
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(getResources().getColor(R.color.error));
                snackbar.show();

                isInternetConnected = false;
            }else{
                isInternetConnected = true;
            }
        }
    }

    private boolean doubleBackToExitPressedOnce = false;


}
