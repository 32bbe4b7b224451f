/*
 * Displays the customer's name, phone and email, asking for them again each time the fragment
 * starts. onStart listens for a local profile-response broadcast and then broadcasts a profile
 * request inside the app. Whatever answers it sends back a GetProfileResult, and the receiver
 * writes it into the three text views. onStop removes the receiver, so replies only land while the
 * fragment is started.
 */
package com.prineria.calljack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prineria.calljack.api.restresponse.GetProfileResult;

public class ProfileFragment extends Fragment {
    private String TAG = ".ProfileFragment";
    private TextView nameTv, phoneTv, emailTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_profile, container, false);
        nameTv = (TextView) currentView.findViewById(R.id.fragment_profile_name);
        phoneTv = (TextView) currentView.findViewById(R.id.fragment_profile_phone);
        emailTv = (TextView) currentView.findViewById(R.id.fragment_profile_email);
        return currentView;
    }

    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.GET_PROFILE_RESPONSE");
        // The receiver is registered before the request goes out, so it is in place when the reply
        // arrives. onStop removes it, so each start and stop pair registers it once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        // Request the customer profile
        Intent requestCustomerProfileIntent = new Intent("com.prineria.calljack.REQUEST_CUSTOMER_PROFILE");
        requestCustomerProfileIntent.setPackage(getActivity().getPackageName());
        // LocalBroadcastManager delivers only within this app's process, to whichever component
        // handles the request action.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(requestCustomerProfileIntent);
        Log.d(TAG, "REQUEST_CUSTOMER_PROFILE sent");
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only this action, so every intent delivered here matches this
            // check.
            if (action.equals("com.prineria.GET_PROFILE_RESPONSE")) {
                Log.d(TAG, "GET_PROFILE_RESPONSE called");
                GetProfileResult getProfileResult =
                        (GetProfileResult) intent.getSerializableExtra("GET_PROFILE_RESPONSE");
                nameTv.setText(getProfileResult.getCust_name());
                phoneTv.setText(getProfileResult.getCust_phon());
                emailTv.setText(getProfileResult.getCust_email());
            }
        }
    };
}
