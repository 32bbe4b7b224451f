/*
 * A Fragment that only inflates the fragment_recommended_food_order layout; it holds no state and
 * attaches no listeners or data.
 */
package com.prineria.calljack.FOOD;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prineria.calljack.R;

public class FoodRecommendedFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_recommended_food_order, container, false);
        return currentView;
    }
}
