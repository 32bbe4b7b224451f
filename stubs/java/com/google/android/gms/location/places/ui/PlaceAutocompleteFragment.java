// Stand-in for Google Play services' PlaceAutocompleteFragment: a framework Fragment showing a
// single-line search field. On the search action (or Enter) the text is looked up with
// android.location.Geocoder, inside the setBoundsBias bounds when given, and the first hit goes to
// the listener's onPlaceSelected; no hit or a geocoder failure goes to onError.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {
    private LatLngBounds boundsBias;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText searchField = new EditText(inflater.getContext());
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        return searchField;
    }

    public void setBoundsBias(LatLngBounds bounds) {
        boundsBias = bounds;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(String text) {
        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> found;
        try {
            if (boundsBias != null) {
                // Only one geocoder hit is asked for and used, so the user never picks from
                // suggestions as in the Play services fragment.
                found = geocoder.getFromLocationName(text, 1,
                        boundsBias.southwest.latitude, boundsBias.southwest.longitude,
                        boundsBias.northeast.latitude, boundsBias.northeast.longitude);
            } else {
                found = geocoder.getFromLocationName(text, 1);
            }
        } catch (IOException e) {
            listener.onError(new Status(e.getMessage()));
            return;
        }
        if (found == null || found.isEmpty()) {
            listener.onError(new Status("No place found for \"" + text + "\""));
            return;
        }
        Address address = found.get(0);
        // This Place holds only the feature name and position; a Play services Place also has an
        // ID and address.
        listener.onPlaceSelected(new Place(address.getFeatureName(), new LatLng(address.getLatitude(), address.getLongitude())));
    }
}
