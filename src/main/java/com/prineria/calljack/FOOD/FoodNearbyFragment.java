/*
 * Shows food places near the user's last known location, both as markers on a Google map and as a
 * list, and lets the user search places by keyword. onStart connects the location client and
 * registers receiver. onConnected then reads the last location, centres the map on it and
 * broadcasts a GET_PLACE_AROUND_ME request. When the response arrives, receiver draws the markers
 * and fills the list. Tapping a row or a marker's info window opens FoodPickMenuActivity for that
 * place. A submitted search broadcasts the query with the current coordinates, and its response
 * opens SearchResultActivity or shows a toast; map is filled in onResume from the child map
 * fragment that onActivityCreated sets up.
 */
package com.prineria.calljack.FOOD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.socketparams.GetPlaceAroundMeSocketParam;
import com.prineria.calljack.api.socketparams.foodorder.SearchPlaceSocketParam;
import com.prineria.calljack.api.socketresponses.GetPlaceAroundMeResponse;
import com.prineria.calljack.api.socketresponses.GetPlaceAroundMeResultItem;
import com.prineria.calljack.api.socketresponses.SearchPlaceResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class FoodNearbyFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Taken from the child SupportMapFragment in onResume, and used by addMarkerToMap, setListView
     * and onConnected.
     */
    private GoogleMap map;
    private SupportMapFragment fragment;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Refreshed in onConnected and again on every search submit; it stays null while the fused
     * provider has no fix.
     */
    private Location mLastLocation;

    private ListView nearbyPlaceLv;
    private SearchView searchEt;

    /**
     * Shared with the inner adapter and the receiver for their debug logs.
     */
    private String TAG = ".FoodNearby";

    /**
     * Clears every existing marker first, so each new response replaces the old markers instead of
     * adding to them. Latitude and longitude arrive as strings and are parsed, so a non-numeric
     * value throws NumberFormatException. Each snippet reads "Buka " followed by the opening and
     * closing times joined by " - ".
     */
    private void addMarkerToMap(GetPlaceAroundMeResponse getPlaceAroundMeResponse)
    {
        map.clear();
        for ( GetPlaceAroundMeResultItem getPlaceAroundMeResultItem : getPlaceAroundMeResponse.getResult() )
        {
            LatLng currentLatLng = new LatLng(Double.parseDouble(getPlaceAroundMeResultItem.getLat()),
                    Double.parseDouble(getPlaceAroundMeResultItem.getLng()));

            // addMarker returns the created Marker, and the store icon is set on that returned
            // object.
            map.addMarker(new MarkerOptions()
                    .title(getPlaceAroundMeResultItem.getName())
                    .snippet("Buka " + getPlaceAroundMeResultItem.getOp_start_time() + " - " + getPlaceAroundMeResultItem.getOp_end_time())
                    .position(currentLatLng))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_action_store));
        }
    }

    /**
     * Binds the results to the list, sizes the list to its full height, and wires both the row
     * click and the marker info-window click to open FoodPickMenuActivity with the chosen place.
     * The response is captured by the listeners, so they keep pointing at this result set until
     * the next call replaces them.
     */
    private void setListView(GetPlaceAroundMeResponse getPlaceAroundMeResponse)
    {
        NearbyPlaceAdapter nearbyPlaceAdapter = new NearbyPlaceAdapter(getContext(), R.layout.item_nearby_place_list, getPlaceAroundMeResponse.getResult());
        nearbyPlaceLv.setAdapter(nearbyPlaceAdapter);

        nearbyPlaceLv.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Stops the parent from taking the touch for its own scrolling; returning false
                // still lets the ListView handle the event normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        // Must run after setAdapter because it measures the rows the adapter produces; with no
        // adapter it returns without changing the height.
        setListViewHeightBasedOnChildren(nearbyPlaceLv);

        nearbyPlaceLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row position indexes the same result list the adapter was built from, so row
                // n opens result n.
                GetPlaceAroundMeResultItem currentItem = getPlaceAroundMeResponse.getResult().get(position);


                Intent toPickMenuActivityIntent = new Intent(getContext(), FoodPickMenuActivity.class);
                toPickMenuActivityIntent.putExtra("PLACE", currentItem);
                startActivity(toPickMenuActivityIntent);
            }
        });

        // Markers only carry a title, so the place is found by a case-insensitive name match. The
        // first matching place wins, so two places whose names differ only in case both open the
        // earlier one.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
                for ( int i = 0; i < getPlaceAroundMeResponse.getResult().size(); i++ )
                {
                    GetPlaceAroundMeResultItem currentItem = getPlaceAroundMeResponse.getResult().get(i);

                    if ( marker.getTitle().equalsIgnoreCase(currentItem.getName()) )
                    {
                        Intent toPickMenuActivityIntent = new Intent(getContext(), FoodPickMenuActivity.class);
                        toPickMenuActivityIntent.putExtra("PLACE", currentItem);
                        startActivity(toPickMenuActivityIntent);
                        break;
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.food_nearby_order, container, false);

        // The client is built only once and kept when the view is re-created, so onStart and
        // onStop always act on the same instance.
        if ( mGoogleApiClient == null )
        {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        nearbyPlaceLv = (ListView) currentView.findViewById(R.id.nearby_place_lv);
        searchEt = (SearchView) currentView.findViewById(R.id.fragment_nearby_food_search_sv);

        searchEt.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // The location is read again at submit time so that the search uses the newest fix
                // rather than the one seen in onConnected.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                // no known location yet, nothing to search around
                if ( mLastLocation == null )
                {
                    return true;
                }

                Intent emitSearchPlaceBroadcastIntent = new Intent("com.prineria.calljack.SEARCH_PLACE");
                emitSearchPlaceBroadcastIntent.setPackage(getActivity().getPackageName());

                // Bundles the raw query text with the current coordinates; the answer comes back
                // as SEARCH_PLACE_RESPONSE, which receiver handles.
                SearchPlaceSocketParam searchPlaceSocketParam = new SearchPlaceSocketParam(query, 1, mLastLocation.getLatitude(), mLastLocation.getLongitude());
                emitSearchPlaceBroadcastIntent.putExtra("SEARCH_PLACE_SOCKET_PARAM", searchPlaceSocketParam);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(emitSearchPlaceBroadcastIntent);

                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Returning false keeps the default behaviour on each keystroke; a search is only
                // sent on submit.
                return false;
            }
        });


        // Keeps the soft keyboard hidden when the screen opens, even though the layout contains a
        // SearchView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return currentView;
    }

    /**
     * Keeps its own copy of the items and reads rows from it in getView, while the row count comes
     * from the list handed to the superclass.
     */
    private class NearbyPlaceAdapter extends ArrayAdapter<GetPlaceAroundMeResultItem>
    {
        private Context mContext;
        private int layoutResourceId;
        private ArrayList<GetPlaceAroundMeResultItem> getPlaceAroundMeResultItemArrayList;

        public NearbyPlaceAdapter(Context context, int resource, List<GetPlaceAroundMeResultItem> objects)
        {
            super(context, resource, objects);
            mContext = context;
            layoutResourceId = resource;

            getPlaceAroundMeResultItemArrayList = new ArrayList<GetPlaceAroundMeResultItem>();
            getPlaceAroundMeResultItemArrayList.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View currentView = convertView;
            // A recycled row is reused as is, so every field below must be set again on each call
            // to avoid showing stale data.
            if ( convertView == null )
            {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                currentView = inflater.inflate(layoutResourceId, parent, false);
            }

            ImageView ivMerchantPhoto = (ImageView) currentView.findViewById(R.id.nearby_place_photo_iv);
            TextView tvName = (TextView) currentView.findViewById(R.id.nearby_place_item_name);
            TextView tvAddress = (TextView) currentView.findViewById(R.id.nearby_place_item_address);
            TextView tvPriceRange = (TextView) currentView.findViewById(R.id.nearby_place_item_price_range);
            TextView tvDistance = (TextView) currentView.findViewById(R.id.nearby_place_item_distance);

            GetPlaceAroundMeResultItem currentItem = getPlaceAroundMeResultItemArrayList.get(position);

            tvName.setText(currentItem.getName());
            tvAddress.setText(currentItem.getAddress());
            // The prices arrive as strings and pass through Integer.parseInt, so a blank or
            // non-integer value throws NumberFormatException.
            tvPriceRange.setText(UnitConverter.integerToRupiah(Integer.parseInt(currentItem.getLowest_price())) + " - " + UnitConverter.integerToRupiah(Integer.parseInt(currentItem.getHighest_price())));
            // The distance string is divided by 1000 with no rounding, so "1250" shows "1.25 Km"
            // and "1333" shows "1.333 Km".
            tvDistance.setText(((Double.parseDouble(currentItem.getDistance()) / 1000)) + " Km");

            // The length check guards the [0] access, and an empty first URL also falls back to
            // the no_image placeholder.
            if ( currentItem.getPhotos().length > 0 && currentItem.getPhotos()[0].length() > 0 )
            {
                Glide.with(mContext).load(currentItem.getPhotos()[0]).into(ivMerchantPhoto);
                Log.d(TAG, "current photo : " + currentItem.getPhotos()[0]);
            }
            else
            {
                Glide.with(mContext).load(R.drawable.no_image).into(ivMerchantPhoto);
                Log.d(TAG, "No Photo");
            }

            return currentView;
        }
    }

    /**
     * Sets the ListView's height to the sum of all row heights plus the dividers between them, so
     * the list shows every row at once. For example, three rows of 100 px with a 2 px divider give
     * 300 + 2 × 2 = 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if ( listAdapter == null )
        {
            // pre-condition
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for ( int i = 0; i < listAdapter.getCount(); i++ )
        {
            // The previous row is passed back as convertView, so an adapter that recycles can
            // reuse one view for every measurement.
            view = listAdapter.getView(i, view, listView);
            // Layout params are set only on the first pass because later passes can get the same
            // reused view back.
            if ( i == 0 )
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * The client's connection leads to onConnected. The three actions registered here are exactly
     * those that receiver dispatches on, and onStop undoes both steps.
     */
    @Override
    public void onStart()
    {
        mGoogleApiClient.connect();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.GET_PLACE_AROUND_ME_RESPONSE");
        filter.addAction("com.prineria.calljack.SEARCH_PLACE_RESPONSE");
        filter.addAction("com.prineria.calljack.LOGOUT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        mGoogleApiClient.disconnect();
        // This mirrors the registration in onStart, so no response reaches this fragment after it
        // stops.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // Runs once the client is connected. With no known location, the camera stays put and no
        // nearby request is sent.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null)
        {
            LatLng latestUserLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

            map.setMyLocationEnabled(true);
            // The camera jumps straight to the user at zoom level 13, with no animation.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latestUserLocation, 13.0f));

            // The coordinates go out in a GET_PLACE_AROUND_ME broadcast, and receiver handles the
            // GET_PLACE_AROUND_ME_RESPONSE that comes back.
            GetPlaceAroundMeSocketParam getPlaceAroundMeSocketParam = new GetPlaceAroundMeSocketParam(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            Intent getPlaceAroundMeBroadcastIntent = new Intent("com.prineria.calljack.GET_PLACE_AROUND_ME");
            getPlaceAroundMeBroadcastIntent.setPackage(getActivity().getPackageName());
            getPlaceAroundMeBroadcastIntent.putExtra("GET_PLACE_AROUND_ME_SOCKET_PARAM", getPlaceAroundMeSocketParam);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(getPlaceAroundMeBroadcastIntent);
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {

    }

    /**
     * Turns on the my-location layer for the map passed in; the map field itself is set in
     * onResume.
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
        map.setMyLocationEnabled(true);
    }

    /**
     * Dispatches on the action of each broadcast. A nearby response redraws the markers and the
     * list, LOGOUT shows a toast and opens LoginActivity, and a search response opens the results
     * screen or shows a toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ( action.equals("com.prineria.calljack.GET_PLACE_AROUND_ME_RESPONSE") )
            {
                Log.d(TAG, "GET_PLACE_AROUND_ME_RESPONSE called");
                // The response is read back as a Serializable extra under the same key as the
                // action name.
                GetPlaceAroundMeResponse getPlaceAroundMeResponse = (GetPlaceAroundMeResponse) intent.getSerializableExtra("GET_PLACE_AROUND_ME_RESPONSE");
                addMarkerToMap(getPlaceAroundMeResponse);
                setListView(getPlaceAroundMeResponse);
            }
            else if ( action.equals("com.prineria.calljack.LOGOUT") )
            {
                Toast.makeText(getContext(), "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();

                Intent toLoginIntent = new Intent(getContext(), LoginActivity.class);
                startActivity(toLoginIntent);
            }
            else if ( action.equalsIgnoreCase("com.prineria.calljack.SEARCH_PLACE_RESPONSE"))
            {
                SearchPlaceResponse searchPlaceResponse = (SearchPlaceResponse) intent.getSerializableExtra("SEARCH_PLACE_RESPONSE");

                // Only a non-empty data list leads to SearchResultActivity; an empty one just
                // shows a toast and stays on this screen.
                if ( searchPlaceResponse.getResult().getData().size() > 0 )
                {
                    Intent toSearchResultActivityIntent = new Intent(getContext(), SearchResultActivity.class);
                    toSearchResultActivityIntent.putExtra("SEARCH_PLACE_RESPONSE", searchPlaceResponse);
                    startActivity(toSearchResultActivityIntent);
                }
                else
                {
                    Toast.makeText(getContext(), "Tidak ada hasil pencarian yang ditemukan, silahkan coba kata kunci lain.", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * The map fragment is looked up by its container id first, so a re-created view reuses the
     * existing child fragment and a new one is only added when none is found.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.food_service_activity_map);
        if ( fragment == null )
        {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.food_service_activity_map, fragment).commit();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The map is fetched only while the field is still null, so once a map is obtained later
        // resumes keep the same instance.
        if( map == null )
        {
            map = fragment.getMap();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {

    }
}
