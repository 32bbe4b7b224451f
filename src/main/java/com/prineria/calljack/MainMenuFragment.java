/*
 * Builds the home tab: three cards that each open an order screen (ojek, courier, or a coming-soon
 * page for food). Each time its view is created, it also broadcasts a last-position request so the
 * hosting activity can check for an unfinished order.
 */
package com.prineria.calljack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prineria.calljack.COURIER.CourierOrderActivity;
import com.prineria.calljack.OJEK.OjekOrderActivity;
import com.prineria.calljack.api.socketparams.CustomerSendRequestLastPosition;

public class MainMenuFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The three cards are looked up in the inflated view before it is returned, so the IDs
        // must exist in fragment_main_menu.
        View currentView =  inflater.inflate(R.layout.fragment_main_menu, container, false);
        CardView ojekCardView = (CardView)currentView.findViewById(R.id.ojek_card);
        CardView foodCardView = (CardView)currentView.findViewById(R.id.food_card);
        CardView courierCardView = (CardView)currentView.findViewById(R.id.courier_card);

        ojekCardView.setOnClickListener(this);
        foodCardView.setOnClickListener(this);
        courierCardView.setOnClickListener(this);

        // Same request as MainActivity.onResume; the reply goes to whichever receiver is
        // registered for LAST_POSITION_RESULT when it arrives.
        Intent getLastPosition = new Intent("com.prineria.calljack.REQUEST_LAST_POSITION");
        getLastPosition.setPackage(getActivity().getPackageName());
        CustomerSendRequestLastPosition param = new CustomerSendRequestLastPosition(null);
        getLastPosition.putExtra("REQUEST_LAST_POSITION", param);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(getLastPosition);
        return  currentView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the card ID; the food card opens ComingSoon instead of an order screen,
        // and any other ID does nothing.
        switch (v.getId()) {
            case R.id.ojek_card:
                startActivity(new Intent(getActivity(), OjekOrderActivity.class));
                break;
            case R.id.courier_card:
                startActivity(new Intent(getActivity(), CourierOrderActivity.class));
                break;
            case R.id.food_card:
                startActivity(new Intent(getActivity(), ComingSoon.class));
                break;

            default:
                break;

        }
    }
}
