/*
 * Lets the user centre a map on a point and returns its coordinates and the address text shown for
 * it to the activity that started this one. The map arrives asynchronously in onMapReady and the
 * location client connects in onStart, so each handler that moves the camera checks both first.
 * Every camera move reaches onCameraChange, which refreshes the address text that the choose
 * button later returns; a move can come from a search, the location button, the first fix or a
 * drag.
 */
package com.prineria.calljack;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

public class ChooseOrderDestinationLocationActivity extends AppCompatActivity
        implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraChangeListener {

    private GoogleMap mMap;
    private Button myLocationButton;
    /**
     * Cached fix read once per connection in onConnected; it stays null when the fused provider
     * has no fix.
     */
    private Location mLastLocation;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so it is connected only
     * while the activity is started.
     */
    private GoogleApiClient mGoogleApiClient;
    private TextView textAddress;
    private LatLng latestSelectedLatLng;
    private ProgressBar progressAddress;

    private Button chooseThisLocationBtn;
    private String TAG=".ChooseDestAct";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_choose_order_destination_location);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // Suggestions are biased toward, not restricted to, the box from south-west corner
        // (-10.79, 94.86) to north-east corner (5.78, 141.02), so places outside it can still
        // appear.
        LatLngBounds indoBounds = new LatLngBounds(new LatLng(-10.791653, 94.862246), new LatLng(5.775364, 141.015292));
        autocompleteFragment.setBoundsBias(indoBounds);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i(TAG, "Place: " + place.getName());

                LatLng selectedLatLng=place.getLatLng();
                // A place picked before the client connects or the map is ready leaves the camera where it is.
                if(mGoogleApiClient.isConnected() && mMap != null){
                    // Jumps to the place at the current zoom, then animates the zoom to 15. The
                    // resulting camera change makes onCameraChange look up the new centre's
                    // address.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(selectedLatLng));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }

            }

            @Override
            public void onError(Status status) {
                Log.i(TAG, "An error occurred: " + status);
            }
        });

        textAddress = (TextView) findViewById(R.id.txtAddress);
        progressAddress = (ProgressBar) findViewById(R.id.progressAddress);
        myLocationButton=(Button)findViewById(R.id.btnMyLocation);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.choose_order_destination_location_activity_map);
        // The map is delivered later to onMapReady, so mMap may still be null when the buttons are
        // first pressed.
        mapFragment.getMapAsync(this);

        chooseThisLocationBtn=(Button)findViewById(R.id.activity_choose_order_destination_location_choose_this_location_btn);
        chooseThisLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap == null) {
                    return;
                }
                // The result is the screen centre, not the searched place or the device fix. After
                // a drag it is wherever the user left the map.
                LatLng latlng=mMap.getCameraPosition().target;
                double latCenter=latlng.latitude;
                double lngCenter=latlng.longitude;
                Intent returnIntent = new Intent();
                // The caller must read these exact key strings; the coordinates travel as doubles.
                returnIntent.putExtra("CHOOSEN_DEST_LAT", latCenter);
                returnIntent.putExtra("CHOOSEN_DEST_LNG", lngCenter);
                // This is whatever text is on screen at that moment. It may be "Waiting for
                // Location", or the address of an earlier camera position if the last geocode
                // failed or has not answered yet.
                returnIntent.putExtra("CHOOSEN_ADD",textAddress.getText().toString());
                // RESULT_OK and the intent go to the activity that started this one for a result,
                // and finish closes the picker.
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });


        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"My LocationButton Clicked");
                // Uses the fix read in onConnected, so a click does not request a new location.
                // Until a connection has yielded a fix and the map is ready, the click does nothing.
                if (mGoogleApiClient.isConnected() && mLastLocation != null && mMap != null){
                    LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    latestSelectedLatLng=customerLocation;
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }

            }
        });
    }


    /**
     * Configures the map controls and registers the click and camera listeners once the map is ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraChangeListener(this);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Read once per connection, and no updates are requested, so the fix changes only after
        // the next connect from onStart.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // No known location yet, or the map is not ready
        if (mLastLocation == null || mMap == null) {
            return;
        }
        // If the client connects before the map is ready, the return above skips this move. The
        // camera then stays at the map default until the location button is pressed, which still
        // works because mLastLocation was stored.
        LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        latestSelectedLatLng=customerLocation;
        mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Left empty: while suspended, isConnected() is false, so the search and location handlers
     * stop moving the camera.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        // Connecting here pairs with the disconnect in onStop, giving one connection per started
        // period.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Registered in onMapReady but empty, so a tap does not change the centre. Gestures, search
     * and the location button do.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Runs for every camera move, including those this class triggers. It reverse-geocodes the new
     * centre to at most one address, off the main thread, one lookup at a time in camera order;
     * the text is set back on the main thread.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The centre is copied here on the main thread. The background task uses these values even
        // if the camera has moved on.
        double currentLatitude = cameraPosition.target.latitude;
        double currentLongitude = cameraPosition.target.longitude;

        // Hide the progress bar and show the address text
        progressAddress.setVisibility(View.GONE);
        textAddress.setVisibility(View.VISIBLE);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getFromLocation blocks on I/O, so the Geocoder is created and used on the
                    // background executor, in the device's default locale.
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    // Asks for at most one result; an empty list means no address is known for
                    // that point.
                    final List<Address> addressList = geocoder.getFromLocation(currentLatitude, currentLongitude, 1);
                    // Views may only be touched on the main thread, so the text change is posted
                    // to the view's queue.
                    textAddress.post(new Runnable() {
                        @Override
                        public void run() {
                            if (addressList.isEmpty()) {
                                textAddress.setText("Waiting for Location");
                            } else {
                                if (addressList.size() > 0) {
                                    // Joins the first address line and the locality with a comma:
                                    // "12 Main Street" and "Springfield" give "12 Main Street,
                                    // Springfield".
                                    textAddress.setText(addressList.get(0).getAddressLine(0) + ", " + addressList.get(0).getLocality());
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed lookup, such as an IOException without a network, is only printed,
                    // and the text keeps its earlier value.
                    e.printStackTrace();
                }
            }
        });
        Log.d(TAG, "Current LatLng :\n" + currentLatitude + "," + currentLongitude);

    }
}
