/*
 * A screen where a customer builds a ride order: they pick an origin and a destination on a map, a
 * pickup time, a driver gender, a payment type and notes, then submit. The activity talks to other
 * app components only through local broadcasts. It sends requests for nearby drivers, fare
 * estimates and the order itself, and handles the replies in `receiver` while it is resumed.
 * Shared state is the origin and destination coordinates and addresses, the two-slot
 * `markerOptions` array and the `isInternetConnected` flag. Control runs from GoogleApiClient
 * connecting in onStart, to onConnected centering the map and asking for drivers, to the location
 * pickers triggering fare estimates, and finally to the order button and the acknowledgement that
 * opens the waiting screen.
 */
package com.prineria.calljack.OJEK;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.ChooseOrderDestinationLocationActivity;
import com.prineria.calljack.ChooseOriginDestinationLocationActivity;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.MainActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.Utils.DateFormater;
import com.prineria.calljack.Utils.NetworkUtil;
import com.prineria.calljack.Utils.OrderUtil;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.WorkaroundMapFragment;
import com.prineria.calljack.api.restresponse.DriverNearMeResponse;
import com.prineria.calljack.api.restresponse.EstimatedFareSocketResponse;
import com.prineria.calljack.api.socketparams.DriverNearMeSocketParam;
import com.prineria.calljack.api.socketparams.EstimateFareSocketParam;
import com.prineria.calljack.api.socketparams.OrderParam;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps one order form per activity instance; the map, the location client and both receivers are
 * tied to its lifecycle callbacks.
 */
public class OjekOrderActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private long selectedCalendar;
    private ProgressDialog progress;
    private GoogleMap mMap;
    TextView custDestination,custDate, custTime, custFrom;
    Spinner driverGenderSpinner, paymentTypeSpinner;
    EditText custDetail, custNotes;
    String selectedDriverGender;
    /**
     * Slot 0 holds the origin marker and slot 1 the destination marker; zoomMapToFitMarkers acts
     * only when both are set, and each picker result redraws the other slot after clearing the
     * map.
     */
    MarkerOptions[] markerOptions = new MarkerOptions[2];
    /**
     * A coordinate of 0 means that end has not been chosen yet; onActivityResult checks for 0
     * before it asks for a fare estimate.
     */
    private double originLat, originLng, destLat, destLng;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private TextView estDistance, estFare;
    private CoordinatorLayout mainCoordinatorLayout;
    private OrderParam orderParam;
    private ScrollView mScrollView;
    private String selectedOriginFullAddress, selectedDestinationFullAddress;
    private String TAG = "OjekOrderActivity";
    /**
     * Payment code sent in OrderParam: "C" for spinner position 0 and "D" for position 1.
     */
    private String selectedPaymentType = "C";
    /**
     * onConnected runs on every onStart, so this flag limits centering the camera on the user to
     * the first successful connection.
     */
    private boolean firstLoad = true;
    /**
     * Starts false and is set only by ConnectivityChangeReceiver; until a connectivity broadcast
     * arrives, the order button refuses to proceed.
     */
    private boolean isInternetConnected = false;
    private boolean doubleBackToExitPressedOnce = false;
    private ConnectivityChangeReceiver connectivityChangeReceiver;

    /**
     * Static, so any activity can show it; here it is called from onConnected when no last
     * location is available. "Ya" opens the system location settings and "Tidak" only cancels the
     * dialog.
     */
    public static void displayPromptForEnablingGPS(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = "GPS belum anda aktifkan. Apakah anda ingin mengaktifkannya sekarang?";

        builder.setMessage(message)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@SuppressWarnings("unused") final DialogInterface d, @SuppressWarnings("unused") final int id) {
                                activity.startActivity(new Intent(action));
                                d.dismiss();
                            }
                        })
                .setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface d, @SuppressWarnings("unused") final int id) {
                                d.cancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * Adds one marker per entry in the reply. The coordinates arrive as strings and go through
     * Double.parseDouble, so each must be numeric text. Existing markers are not removed here;
     * mMap.clear in onActivityResult wipes these driver markers too.
     */
    private void addDriverNearMeMarkers(DriverNearMeResponse driverNearMeResponse){
        int driversCount = driverNearMeResponse.getResult().length;
        Log.d(TAG,"Driver Count : "+driversCount);
        for(int i = 0 ; i < driversCount ; i++){
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(driverNearMeResponse.getResult()[i].getLat()), Double.parseDouble(driverNearMeResponse.getResult()[i].getLng())))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ojek_on)));
        }
    }

    /**
     * Registers for the six reply actions on resume and unregisters on pause, so replies are
     * handled only while the screen is in the foreground; anything broadcast while paused is not
     * seen here.
     */
    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.CUSTOMER_ACCEPT_BID");
        filter.addAction("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE");
        filter.addAction("com.prineria.calljack.CUSTOMER_ORDER_ACK");
        filter.addAction("com.prineria.calljack.RESPONSE_ESTIMATE_FARE");
        filter.addAction("com.prineria.calljack.ORDER_ERROR");
        filter.addAction("com.prineria.calljack.LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Dispatches on the intent action. Each branch reads its own extra key, which must match what
     * the sender puts in.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // A bid acceptance is only logged; no state changes.
            if(action.equals("com.prineria.calljack.CUSTOMER_ACCEPT_BID")){
                Log.d(TAG,"CUSTOMER ACCEPT BID called");
            }else if(action.equals("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE")){
                Log.d(TAG,"CUSTOMER_DRIVER_NEAR_ME_RESPONSE called");
                DriverNearMeResponse driverNearMeResponse = (DriverNearMeResponse) intent.getSerializableExtra("DRIVER_NEAR_ME_RESPONSE");
                addDriverNearMeMarkers(driverNearMeResponse);
            }else if(action.equals("com.prineria.calljack.CUSTOMER_ORDER_ACK")){
                Log.d(TAG,"CUSTOMER_ORDER_ACK called");
                // The dialog was shown when the order broadcast went out, so an acknowledgement
                // ends the wait.
                progress.dismiss();
                String orderId = intent.getStringExtra("ORDER_ID");
                Intent toWaitForDriverActivity = new Intent(OjekOrderActivity.this, WaitForCourierActivity.class);
                // Passes on the OrderParam built on the most recent order tap, together with the
                // server's order id and a fixed origin tag and order type.
                toWaitForDriverActivity.putExtra("ORDER_ID",orderId).putExtra("ORDER_PARAM",orderParam);
                toWaitForDriverActivity.putExtra("ORIGIN","OJEKORDER");
                toWaitForDriverActivity.putExtra("ORDER_TYPE","T");
                startActivity(toWaitForDriverActivity);
            }else if(action.equals("com.prineria.calljack.RESPONSE_ESTIMATE_FARE")){
                Log.d(TAG,"RESPONSE_ESTIMATE_FARE called");
                EstimatedFareSocketResponse estimatedFareSocketResponse = (EstimatedFareSocketResponse) intent.getSerializableExtra("ESTIMATED_FARE_RESPONSE");
                // The distance field is divided by 1000 and shown in km, so "2500" shows "(2.5
                // Km)" and "3000" shows "(3.0 Km)", since String.valueOf formats a double.
                estDistance.setText("("+String.valueOf( (Double.parseDouble( estimatedFareSocketResponse.getEst_distance() ) / 1000) ) +" Km)" );
                // The minimum charge must be integer text, for Integer.parseInt, before
                // UnitConverter formats it for display.
                estFare.setText(UnitConverter.integerToRupiah(Integer.parseInt(estimatedFareSocketResponse.getEst_min_charge())));
            }else if(action.equals("com.prineria.calljack.LOGOUT")){
                Toast.makeText(OjekOrderActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(OjekOrderActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            }else if(action.equalsIgnoreCase("com.prineria.calljack.ORDER_ERROR")){
                Log.d(TAG, "ORDER ERROR Broadcast recived");
                if(progress.isShowing()){
                    progress.dismiss();
                }
                String message = intent.getStringExtra("MESSAGE");
                Toast.makeText(OjekOrderActivity.this, message, Toast.LENGTH_LONG).show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics crash reporting through Fabric before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_ojek_service);
        progress = new ProgressDialog(this);
        progress.setMessage("Mohon tunggu...");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        // Registered with the activity context, not LocalBroadcastManager, for the whole activity
        // lifetime; it is unregistered in onDestroy, unlike `receiver`, which follows resume and
        // pause.
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mainCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_ojek_service_main_cl);

        custDestination = (TextView) findViewById(R.id.activity_ojek_service_dest_lat);
        custDate = (TextView) findViewById(R.id.activity_ojek_service_date);
        custTime = (TextView) findViewById(R.id.activity_ojek_service_time);
        driverGenderSpinner = (Spinner) findViewById(R.id.activity_ojek_service_gender_spinner);
        paymentTypeSpinner = (Spinner) findViewById(R.id.activity_ojek_service_payment_type_spinner);
        custNotes = (EditText) findViewById(R.id.activity_ojek_service_notes);
        custFrom = (TextView) findViewById(R.id.activity_ojek_service_from_lat);
        estDistance = (TextView) findViewById(R.id.ojek_service_activity_est_distance);
        estFare = (TextView) findViewById(R.id.ojek_service_activity_est_fare);

        // The spinner position matches the list index: 0 "Semua", 1 "Pria", 2 "Wanita". The
        // selected label is stored as is and turned into a code only when the order is placed.
        List<String> genderList = new ArrayList<>();
        genderList.add("Semua");
        genderList.add("Pria");
        genderList.add("Wanita");
        ArrayAdapter<String> genderTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, genderList);
        genderTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        driverGenderSpinner.setAdapter(genderTypeAdapter);
        driverGenderSpinner.setSelection(0);
        driverGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner reports its initial selection once laid out, so selectedDriverGender
                // normally holds "Semua" before any tap.
                selectedDriverGender = genderList.get(position);
                Log.d(TAG, selectedDriverGender);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        List<String> paymentList = new ArrayList<>();
        paymentList.add("Cash");
        paymentList.add("Deposit");
        ArrayAdapter<String> paymentTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentList);
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(paymentTypeAdapter);
        paymentTypeSpinner.setSelection(0);
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only two positions exist, matching the two entries in paymentList.
                if(position == 0){
                    selectedPaymentType = "C";
                }else if(position == 1){
                    selectedPaymentType = "D";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //get current time
        Date currentDate = new Date();
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd-MMMM-yyyy");
        String formattedDate = simpleDateFormatDate.format(currentDate);
        custDate.setText(formattedDate);
        // The formatted date and time are replaced right away, so the form opens with the date
        // label "Sekarang" and an empty time. Both the order path and parseSelectedDate read that
        // label as "pick up now".
        custDate.setText("Sekarang");

        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("kk:mm");
        String formattedTime = simpleDateFormatTime.format(currentDate);
        custTime.setText(formattedTime);
        custTime.setText("");
        custDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        custTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Opens the destination picker with request code 1, but only while the GPS provider is on;
        // otherwise it sends the user to location settings.
        custDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Intent chooseLocationIntent = new Intent(OjekOrderActivity.this, ChooseOrderDestinationLocationActivity.class);
                    startActivityForResult(chooseLocationIntent, 1);
                } else {
                    Toast.makeText(OjekOrderActivity.this, "GPS belum diaktifkan, silahkan aktifkan GPS terlebih dahulu.", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }

            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ojek_service_activity_map);
        // The async callback arrives later in onMapReady and overwrites mMap.
        mapFragment.getMapAsync(this);

        // mMap is still null here in onCreate, so the map is fetched synchronously from the
        // WorkaroundMapFragment, letting mMap be used before onMapReady runs.
        if (mMap == null) {

            mMap = ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.ojek_service_activity_map)).getMap();
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.ojek_service_activity_map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                }
            });
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button orderOjekBtn = (Button) findViewById(R.id.order_ojek);
        // Checks run in order: connectivity flag, destination text, gender code, pickup time, then
        // fieldChecking. Only when all pass is an order broadcast sent and the progress dialog
        // shown.
        orderOjekBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"OrderButtonPressed");
                if (isInternetConnected) {
                    if (custDestination.getText().toString().length() != 0) {
                        Intent i = new Intent("com.prineria.calljack.CUSTOMER_ORDER_AN_OJEK");
                        Log.d(TAG,"custDestionation length>0");
                        // Stays 0 if parsing fails; fieldChecking then rejects it as past, because
                        // 0 + 60000 is far below the current time.
                        long dateInTimeMilis = 0;
                        // Turns the spinner label into the code the order uses ("*", "M" or "F").
                        // On later taps the field already holds a code, matches none of the labels
                        // and is kept as is.
                        if(selectedDriverGender.equals("Semua")){
                            selectedDriverGender = "*";
                        }else if(selectedDriverGender.equals("Pria")){
                            selectedDriverGender = "M";
                        }else if(selectedDriverGender.equals("Wanita")){
                            selectedDriverGender = "F";
                        }
                        try {
                            if(custDate.getText().toString().equalsIgnoreCase("Sekarang")){
                                dateInTimeMilis = System.currentTimeMillis();
                            }else{
                                // Joins the date and time labels with a space and parses them as
                                // day, full month name, year, then a 1–24 hour and minutes, using
                                // the default locale's month names.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy kk:mm");
                                Date date = sdf.parse(custDate.getText().toString()+" "+custTime.getText().toString());
                                dateInTimeMilis = date.getTime();
                            }
                            Log.d("Selected timemilis bfc", String.valueOf(dateInTimeMilis));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.d("Selected timemilis", String.valueOf(dateInTimeMilis));
                        Log.d("Current timemilis", String.valueOf(System.currentTimeMillis()));
                        if(fieldChecking(dateInTimeMilis)){
                            // Records "O" as the latest order type before the order is sent.
                            OrderUtil.setLatestOrderType(OjekOrderActivity.this, "O");
                            // Pickup time is converted from milliseconds to seconds; the other
                            // values come from the form fields and the picker results.
                            orderParam = new OrderParam(originLat, originLng, selectedOriginFullAddress , destLat, destLng, selectedDestinationFullAddress, (dateInTimeMilis)/1000, custNotes.getText().toString() , 5, selectedDriverGender, "*", selectedPaymentType);
                            Log.d(TAG, "LATLNG | FromLatLng : "+orderParam.getFrom_lat()+","+orderParam.getFrom_lng());
                            Log.d(TAG, "LATLNG | toLatLng : "+orderParam.getTo_lat()+","+orderParam.getTo_lng());
                            i.putExtra("ORDER_PARAM", orderParam);
                            // Limits the intent to this app's package before it is sent through
                            // LocalBroadcastManager.
                            i.setPackage(getPackageName());
                            LocalBroadcastManager.getInstance(OjekOrderActivity.this).sendBroadcast(i);
                            // Stays visible until CUSTOMER_ORDER_ACK or ORDER_ERROR dismisses it.
                            progress.show();
                        }

                    } else {
                        Toast.makeText(OjekOrderActivity.this, "Anda belum mengisi lokasi tujuan.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(OjekOrderActivity.this, "Periksa koneksi internet anda!", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Built only once; onStart and onStop connect and disconnect it, and onConnected does the
        // location work.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only warns; the pickers check GPS again before they open.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "Perhatian: GPS belum diaktifkan.", Toast.LENGTH_LONG).show();
        }

        //Get Previous Order Param if exist
        if (getIntent().getSerializableExtra("ORDER_PARAM")!=null) {
            OrderParam previousOrderParam = (OrderParam) getIntent().getSerializableExtra("ORDER_PARAM");
            custDestination.setText(previousOrderParam.getTo_loc_addr());
            custFrom.setText(previousOrderParam.getFrom_loc_addr());
            Log.d(TAG,"Previous TimeStamp: "+previousOrderParam.getPickup_time());
            Log.d(TAG,"Previous TimeStamp: "+currentDate.getTime());
            if(previousOrderParam.getPickup_time() * 1000 < currentDate.getTime()){
                custDate.setText("Sekarang");
                custTime.setText("");
            }else{
                custDate.setText(DateFormater.timeStampToFormattedDate(previousOrderParam.getPickup_time()));
                custTime.setText(DateFormater.timeStampToFormattedTime(previousOrderParam.getPickup_time()));
            }
            custNotes.setText(previousOrderParam.getNotes());
            selectedOriginFullAddress = previousOrderParam.getFrom_loc_addr();
            selectedDestinationFullAddress = previousOrderParam.getTo_loc_addr();
            // setSelection fires the spinner listener, which stores the matching label in
            // selectedDriverGender; an unknown code leaves the default position 0.
            if(previousOrderParam.getDriver_gender().equals("M")){
                driverGenderSpinner.setSelection(1);
            }else if(previousOrderParam.getDriver_gender().equals("F")){
                driverGenderSpinner.setSelection(2);
            }else if(previousOrderParam.getDriver_gender().equals("*")){
                driverGenderSpinner.setSelection(0);
            }
            if(previousOrderParam.getPayment_method().equals("C")){
                paymentTypeSpinner.setSelection(0);
            }else if(previousOrderParam.getPayment_method().equals("D")){
                paymentTypeSpinner.setSelection(1);
            }
            // Both ends are restored from the earlier order, so a fare estimate can be requested
            // at once without the pickers.
            destLat = previousOrderParam.getTo_lat();
            destLng = previousOrderParam.getTo_lng();
            originLat = previousOrderParam.getFrom_lat();
            originLng = previousOrderParam.getFrom_lng();
            sendRequestEstimateFareBroadcast();
        }
    }

    private void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when origin and destination text are non-empty and dateInMilis + 60000
     * falls within now to now + 86400000. For example, a pickup 30 s in the past passes, 2 minutes
     * in the past fails, and a pickup more than 23 h 59 min ahead fails. Checks run in order, and
     * the first failure shows its toast and returns false.
     */
    private boolean fieldChecking(long dateInMilis) {
        boolean valid = false;
        long limitMenitBooking = 60000;
        long limitHariBooking = 86400000; //24H
        long selectedCalendarLimit = dateInMilis + limitMenitBooking;

        //Lokasi Asal masih kosong
        if (custFrom.getText().toString().isEmpty()) {
            showLongToast("Lokasi asal belum diisi.");
        }
        //Lokasi Tujuan masih Kosong
        else if (custDestination.getText().toString().isEmpty()) {
            showLongToast("Lokasi Tujuan belum diisi.");
        }
        //Waktu sudah terlewati lebih dari 1 Menit
        else if (selectedCalendarLimit < System.currentTimeMillis()) {
            showLongToast("Tanggal atau waktu yang dipilih telah terlewati");
        }
        //Waktu Lebih dari 24 Jam dari Sekarang
        else if (selectedCalendarLimit > (System.currentTimeMillis() + limitHariBooking)) {
            showLongToast("Maksimum waktu untuk pemesanan adalah 24 jam ke depan");
        }
        //Input Valid
        else {
            valid = true;
        }
        return valid;
    }


    private void showBackTimeAlertDialog(OjekOrderActivity ojekOrderActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ojekOrderActivity);
        builder.setMessage("Waktu yang anda pilih telah terlewati, silahkan pilih waktu sekarang atau yang akan datang")
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void showBackDateAlertDialog(OjekOrderActivity ojekOrderActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ojekOrderActivity);
        builder.setMessage("Tanggal yang anda pilih telah terlewati, silahkan pilih tanggal sekarang atau satu hari ke depan")
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pickers return the same extra keys; request code 1 fills the destination and 2 the
        // origin. A missing coordinate falls back to the last known location, or to 0 when none
        // exists.
        if (requestCode == 1) { //Destination
            if (resultCode == RESULT_OK && data != null) {
                double selectedLat, selectedLng;
                String selectesAdd;
                selectedLat = data.getDoubleExtra("CHOOSEN_DEST_LAT", mLastLocation == null ? 0 : mLastLocation.getLatitude());
                selectedLng = data.getDoubleExtra("CHOOSEN_DEST_LNG", mLastLocation == null ? 0 : mLastLocation.getLongitude());
                selectesAdd = data.getStringExtra("CHOOSEN_ADD");
                destLat = selectedLat;
                destLng = selectedLng;
                selectedDestinationFullAddress = selectesAdd;
                custDestination.setText(selectesAdd);
                zoomMapToFitMarkers();
                MarkerOptions destMarkerOptions = new MarkerOptions()
                        .title("TUJUAN").position(new LatLng(selectedLat, selectedLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
                markerOptions[1] = destMarkerOptions;
                // clear removes every marker, including nearby-driver markers, so the other end's
                // stored marker is added back before the new one.
                mMap.clear();
                if (markerOptions[0] != null) {
                    mMap.addMarker(markerOptions[0]);
                }
                mMap.addMarker(destMarkerOptions);
                zoomMapToFitMarkers();
                // Non-short-circuit &, which is harmless on booleans; the fare is requested only
                // when the origin has nonzero coordinates.
                if((originLat != 0) & (originLng != 0)){
                    //Send Request Estimate Fare Broadcast
                    sendRequestEstimateFareBroadcast();
                }else{
                    Log.d(TAG, "originLat or originLng is null");
                }
            }
        } else if(requestCode == 2){ //Origin
            if (resultCode == RESULT_OK){
                double selectedLat, selectedLng;
                String selectesAdd;
                selectedLat = data.getDoubleExtra("CHOOSEN_DEST_LAT", mLastLocation == null ? 0 : mLastLocation.getLatitude());
                selectedLng = data.getDoubleExtra("CHOOSEN_DEST_LNG", mLastLocation == null ? 0 : mLastLocation.getLongitude());
                selectesAdd = data.getStringExtra("CHOOSEN_ADD");
                originLat = selectedLat;
                originLng = selectedLng;
                selectedOriginFullAddress = selectesAdd;
                custFrom.setText(selectesAdd);
                zoomMapToFitMarkers();
                MarkerOptions originMarkerOption = new MarkerOptions()
                        .title("LOKASI AWAL").position(new LatLng(selectedLat, selectedLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start));
                markerOptions[0] = originMarkerOption;
                mMap.clear();
                if (markerOptions[1] != null) {
                    mMap.addMarker(markerOptions[1]);
                }
                mMap.addMarker(originMarkerOption);
                zoomMapToFitMarkers();
                // Requests a fare estimate once a destination latitude has been set.
                if((destLat != 0) & (destLat != 0)){
                    //Send Request Estimate Fare Broadcast
                    sendRequestEstimateFareBroadcast();
                }else{
                    Log.d(TAG, "originLat or originLng is null");
                }
            }
        }
    }

    /**
     * Sends order type "T", both ends and the pickup time in seconds. The reply comes back as
     * RESPONSE_ESTIMATE_FARE and is shown by `receiver`, so it shows nothing until that reply
     * arrives.
     */
    private void sendRequestEstimateFareBroadcast(){
        Log.d(TAG,"sendRequestEstimateFareBroadcast() called");
        Intent requestEstimatedFareBroadcastIntent = new Intent("com.prineria.calljack.REQUEST_ESTIMATE_FARE");
        EstimateFareSocketParam estimateFareSocketParam = new EstimateFareSocketParam("T", originLat, originLng, destLat, destLng, parseSelectedDate());
        requestEstimatedFareBroadcastIntent.putExtra("ESTIMATE_FARE_SOCKET_PARAM",estimateFareSocketParam);
        requestEstimatedFareBroadcastIntent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestEstimatedFareBroadcastIntent);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Showing the user's location needs location permission at runtime.
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Same parsing as the order button, but returns seconds. "Sekarang" gives the current time,
     * and a parse failure leaves 0, which gives 0.
     */
    private long parseSelectedDate(){
        long dateInTimeMilis = 0;
        try {
            if(custDate.getText().toString().equalsIgnoreCase("Sekarang")){
                dateInTimeMilis = System.currentTimeMillis();
            }else{
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy kk:mm");
                Date date = sdf.parse(custDate.getText().toString()+" "+custTime.getText().toString());
                dateInTimeMilis = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (dateInTimeMilis)/1000;
    }

    /**
     * Does nothing until both slots hold a marker, then animates to bounds covering origin and
     * destination with 50 px padding.
     */
    private void zoomMapToFitMarkers(){
        if(markerOptions[0] != null && markerOptions[1] != null){
            Log.d(TAG, "ZoomMapToFitMarker");
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MarkerOptions marker : markerOptions) {
                builder.include(marker.getPosition());
            }
            final LatLngBounds bounds = builder.build();

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            mMap.animateCamera(cu);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Can be null when the device has no recent fix, in which case the user is asked to enable
        // GPS and the origin cannot be picked yet.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation == null) {
            displayPromptForEnablingGPS(this);
        } else {
            LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            if(firstLoad) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                firstLoad = false;
            }
            // The origin picker, request code 2, is wired only after a location is known, so
            // tapping the origin field does nothing before that.
            custFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Intent chooseLocationIntent = new Intent(OjekOrderActivity.this, ChooseOriginDestinationLocationActivity.class);
                        startActivityForResult(chooseLocationIntent, 2);
                    } else {
                        Toast.makeText(OjekOrderActivity.this, "GPS belum diaktifkan, silahkan aktifkan GPS terlebih dahulu.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }
            });
            //Send broadcast for getting nearby drivers

            Intent i = new Intent("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME");
            // Asks for drivers around the last known location with "*" as the filter; the reply
            // arrives as CUSTOMER_DRIVER_NEAR_ME_RESPONSE and becomes map markers.
            DriverNearMeSocketParam driverNearMeSocketParam = new DriverNearMeSocketParam(mLastLocation.getLatitude(),mLastLocation.getLongitude(),"*");
            i.putExtra("DRIVER_NEAR_ME_PARAM",driverNearMeSocketParam);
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
    protected void onStart() {
        // Connecting here makes onConnected run on every return to the foreground; onStop
        // disconnects.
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
        // Pairs with the registration in onCreate.
        unregisterReceiver(connectivityChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity without calling super, so the back key does not finish this activity.
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Any status string other than the exact disconnected message counts as connected. Only the
     * disconnected case shows a snackbar, with its text in the error colour.
     */
    private class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String status = NetworkUtil.getConnectivityStatusString(context);
            if(status.equals("Tidak terhubung dengan internet!")){
                Snackbar snackbar = Snackbar.make(mainCoordinatorLayout, status, Snackbar.LENGTH_LONG);
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(getResources().getColor(R.color.error));
                snackbar.show();
                isInternetConnected = false;
            }else{
                isInternetConnected = true;
            }
        }
    }

}
