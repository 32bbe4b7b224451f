/*
 * Works like ChooseOrderDestinationLocationActivity: the user centres a map on a point and gets
 * back its coordinates and the address text shown for it, under the same three extra keys. Here
 * onCreate requests the map first, then sets up the choose button, the place search, the location
 * client and the location button. The map still arrives later in onMapReady and the client
 * connects in onStart, so each handler checks both before moving the camera. Every camera move
 * refreshes the address through onCameraChange.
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

public class ChooseOriginDestinationLocationActivity extends AppCompatActivity
        implements OnMapReadyCallback ,GoogleMap.OnCameraChangeListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,GoogleMap.OnMapClickListener{
    /**
     * Assigned in onMapReady and null before then, which the button and search handlers check for.
     */
    private GoogleMap mMap;
    private Button myLocationButton;
    /**
     * The fix taken in onConnected; null if the fused provider had none.
     */
    private Location mLastLocation;
    /**
     * Connected only between onStart and onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    private TextView textAddress;
    private LatLng latestSelectedLatLng;
    private ProgressBar progressAddress;

    private Button chooseThisLocationBtn;
    private String TAG = ".ChooseOrigAct";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Fabric.with(this, new Crashlytics());
            setContentView(R.layout.activity_choose_origin_destination_location);


            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.choose_order_destination_location_activity_map);
            // Returns at once; the map comes later through onMapReady.
            mapFragment.getMapAsync(this);

            textAddress = (TextView) findViewById(R.id.txtAddress);
            progressAddress = (ProgressBar) findViewById(R.id.progressAddress);


            chooseThisLocationBtn=(Button)findViewById(R.id.activity_choose_order_destination_location_choose_this_location_btn);
            chooseThisLocationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A press before the map is ready is ignored.
                    if (mMap == null) {
                        return;
                    }
                    // Returns the camera centre. After a search this is the chosen place, and
                    // after a drag it is wherever the user stopped.
                    LatLng latlng=mMap.getCameraPosition().target;
                    double latCenter=latlng.latitude;
                    double lngCenter=latlng.longitude;
                    Intent returnIntent = new Intent();
                    // The key names match those of the destination picker, and the caller reads
                    // them back as doubles.
                    returnIntent.putExtra("CHOOSEN_DEST_LAT", latCenter);
                    returnIntent.putExtra("CHOOSEN_DEST_LNG", lngCenter);
                    // The text returned is what is on screen now. It can be "Waiting for
                    // Location", or stale text when the last reverse geocode failed or has not
                    // answered yet.
                    returnIntent.putExtra("CHOOSEN_ADD",textAddress.getText().toString());
                    // The result goes to the activity that started this one for a result, then the
                    // picker closes.
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            });

            PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                    getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
            // Search results favour, without being limited to, the rectangle with south-west
            // corner (-10.79, 94.86) and north-east corner (5.78, 141.02).
            LatLngBounds indoBounds = new LatLngBounds(new LatLng(-10.791653, 94.862246), new LatLng(5.775364, 141.015292));
            autocompleteFragment.setBoundsBias(indoBounds);
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    Log.i(TAG, "Place: " + place.getName());

                    LatLng selectedLatLng=place.getLatLng();
                    // A place chosen while the client is not connected or the map is not ready does not move the camera.
                    if(mGoogleApiClient.isConnected() && mMap != null){
                        // moveCamera centres on the place at the current zoom, and animateCamera
                        // then zooms to 15. The resulting camera change triggers a new address
                        // lookup.
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(selectedLatLng));
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                    }

                }

                @Override
                public void onError(Status status) {
                    // Errors are only logged.
                    Log.i(TAG, "An error occurred: " + status);
                }
            });


            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }

            // The location button is wired last, and its handler relies on the client built just
            // above.
            myLocationButton=(Button)findViewById(R.id.btnMyLocation);
            myLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG,"My LocationButton Clicked");
                    // Reuses the fix captured in onConnected, so nothing happens until a
                    // connection has produced one and the map is ready, and a click never refreshes it.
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
        // Once this listener is set, each camera move reaches onCameraChange, including the moves
        // made by onConnected and the buttons.
        mMap.setOnCameraChangeListener(this);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Fetched once per connection with no update requests, so a newer fix arrives only after
        // the next onStart reconnects.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // No known location yet, or the map is not ready
        if (mLastLocation == null || mMap == null) {
            return;
        }
        // Reached only when both the fix and the map exist. If the map came later, the camera is
        // left alone, but the stored fix still serves the location button.
        LatLng customerLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        latestSelectedLatLng=customerLocation;
        mMap.moveCamera(CameraUpdateFactory.newLatLng(customerLocation));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Empty: while suspended, isConnected() is false, and the search and location handlers do
     * nothing.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop keeps the client connected only while the
        // activity is started.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Empty despite being registered, so tapping the map does not move its centre.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Called for every camera movement, including the programmatic moves above. It asks the
     * geocoder for at most one address at the new centre, off the main thread, one lookup at a
     * time in camera order; the text is set back on the main thread.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Copied now so the background lookup uses the position from this camera change, not a
        // later one.
        double currentLatitude = cameraPosition.target.latitude;
        double currentLongitude = cameraPosition.target.longitude;

        // Hide the progress bar and show the address text
        progressAddress.setVisibility(View.GONE);
        textAddress.setVisibility(View.VISIBLE);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking geocoder call runs on AsyncTask's executor, and results use the
                    // device's default locale.
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    final List<Address> addressList = geocoder.getFromLocation(currentLatitude, currentLongitude, 1);
                    // Posting to the view puts the text update back on the main thread, where
                    // views must be changed.
                    textAddress.post(new Runnable() {
                        @Override
                        public void run() {
                            if (addressList.isEmpty()) {
                                // An empty result, meaning no address is known at that point,
                                // shows this text, which the choose button would then return.
                                textAddress.setText("Waiting for Location");
                            } else {
                                if (addressList.size() > 0) {
                                    // For example, first line "5 Harbour Road" with locality
                                    // "Riverton" shows "5 Harbour Road, Riverton".
                                    textAddress.setText(addressList.get(0).getAddressLine(0) + ", " + addressList.get(0).getLocality());
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, such as an IOException when the service is unreachable, is
                    // printed, and the previous text stays.
                    e.printStackTrace();
                }
            }
        });
        Log.d(TAG, "Current LatLng :\n" + currentLatitude + "," + currentLongitude);

    }

}
