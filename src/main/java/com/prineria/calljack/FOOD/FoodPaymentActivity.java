/*
 * Shows the final receipt for a finished order from the DRIVER_END_METER_RESPONSE extra: the fare,
 * order number, addresses, order time, waiting time and trip duration. onCreate fills the views
 * through initView and then clears the stored order with OrderUtil. The receiver listens only for
 * LOGOUT, and only while the activity is resumed; the done button opens MainActivity.
 */
package com.prineria.calljack.FOOD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.MainActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.Utils.OrderUtil;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.socketresponses.DriverEndMeterResponse;

import io.fabric.sdk.android.Fabric;

public class FoodPaymentActivity extends AppCompatActivity {

    TextView originTv;
    TextView destinationTv;
    TextView paymentTypeTv;
    TextView timeTv;
    TextView waitingTimeTv;
    TextView tripDurationTv;
    TextView orderNumberTv;
    TextView paymentAmountTv;

    Button doneBtn;

    TextView locationDetailTv;
    TextView driverGenderTypeTv;

    /**
     * Handles only LOGOUT and ignores any other action; it shows a long toast and opens
     * LoginActivity without finishing this activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals("com.prineria.calljack.LOGOUT")){
                Toast.makeText(FoodPaymentActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();

                Intent toLoginIntent = new Intent(FoodPaymentActivity.this, LoginActivity.class);
                FoodPaymentActivity.this.startActivity(toLoginIntent);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_courier_payment);
        initView();

        // Runs after initView, so the receipt is built from the intent extra, not from the stored
        // order; it runs again each time the activity is recreated.
        OrderUtil.clear(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prineria.calljack.LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    private void initView(){

        originTv = (TextView) findViewById(R.id.courier_payment_origin_tv);
        destinationTv = (TextView) findViewById(R.id.courier_payment_destination_tv);
        timeTv = (TextView) findViewById(R.id.courier_payment_time_tv);
        paymentTypeTv = (TextView) findViewById(R.id.courier_payment_paymentypetv);
        waitingTimeTv = (TextView) findViewById(R.id.courier_payment_waiting_time_tv);
        tripDurationTv = (TextView) findViewById(R.id.courier_payment_trip_duration_tv);
        orderNumberTv = (TextView) findViewById(R.id.payment_activity_order_number);
        paymentAmountTv = (TextView) findViewById(R.id.payment_activity_amount);

        DriverEndMeterResponse driverEndMeterResponse =
                (DriverEndMeterResponse) getIntent().getSerializableExtra("DRIVER_END_METER_RESPONSE");

        // The charge string is parsed as an int, e.g. "25000", before it is formatted as rupiah.
        paymentAmountTv.setText(UnitConverter.integerToRupiah(Integer.parseInt(driverEndMeterResponse.getCust_charge())));
        orderNumberTv.setText("Order - "+ driverEndMeterResponse.getOrder_id());
        originTv.setText(": "+driverEndMeterResponse.getFrom_addr());
        destinationTv.setText(": "+driverEndMeterResponse.getTo_addr());
        // order_time is a Unix timestamp string, parsed as a long and handed to UnitConverter for
        // display.
        timeTv.setText(": "+UnitConverter.unixTimeStampToTime(Long.parseLong(driverEndMeterResponse.getOrder_time())));

        int totalWaitinSecond = Integer.parseInt(driverEndMeterResponse.getWaiting_time());
        // Splits the seconds into whole minutes and a remainder: 125 gives 2 and 5, and %02d pads
        // the remainder, so it shows "2 menit 05 detik".
        int waitMins = totalWaitinSecond / 60;
        int waitSecs = totalWaitinSecond % 60;
        waitingTimeTv.setText(": "+ waitMins + " menit " + String.format("%02d detik",waitSecs));

        // Same split for the trip length; 3600 gives 60 minutes and 00 seconds, with no hours
        // part.
        int totalTripSecond = Integer.parseInt(driverEndMeterResponse.getOrder_duration());
        int tripMins = totalTripSecond / 60;
        int tripSecs = totalTripSecond % 60;
        tripDurationTv.setText(": "+ tripMins + " menit " + String.format("%02d detik",tripSecs));

        doneBtn = (Button) findViewById(R.id.courier_payment_activity_done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with no extra flags; this activity is not finished here.
                startActivity(new Intent(FoodPaymentActivity.this, MainActivity.class));
            }
        });
    }
}
