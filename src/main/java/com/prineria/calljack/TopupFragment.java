/*
 * Only inflates the top-up layout and returns it; no views are looked up or bound.
 */
package com.prineria.calljack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TopupFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View currentView = inflater.inflate(R.layout.fragment_topup, container, false);
        return currentView;
    }
}
