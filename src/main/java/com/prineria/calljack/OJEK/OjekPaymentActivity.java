/*
 * Shows the receipt for a finished trip from the DriverEndMeterResponse in the launching intent:
 * fare, order number, addresses, order time, waiting time and trip duration. Creating the activity
 * fills the views first and then clears the stored order through OrderUtil. The done button opens
 * MainActivity. While the activity is resumed, a LOGOUT broadcast shows a message and opens
 * LoginActivity.
 */
package com.prineria.calljack.OJEK;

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

public class OjekPaymentActivity extends AppCompatActivity {

    Button doneBtn;
    TextView driverGenderTypeTv;
    TextView paymentTypeTv;
    TextView waitingTimeTv;
    TextView locationDetailTv;
    TextView tripDurationTv;
    TextView originTv;
    TextView paymentAmountTv;
    TextView orderNumberTv;
    TextView timeTv;
    TextView destinationTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_ojek_payment);

        initView();
        // Runs after initView, so the stored order is cleared only after every field has been
        // parsed and shown.
        OrderUtil.clear(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prineria.calljack.LOGOUT");
        // The receiver listens only while the activity is resumed; onPause unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    private void initView() {
        originTv = (TextView)findViewById(R.id.ojek_payment_origin_tv);
        destinationTv = (TextView)findViewById(R.id.ojek_payment_destination_tv);
        timeTv = (TextView)findViewById(R.id.ojek_payment_time_tv);
        paymentTypeTv = (TextView)findViewById(R.id.ojek_payment_paymentypetv);
        waitingTimeTv = (TextView)findViewById(R.id.ojek_payment_waiting_time_tv);
        tripDurationTv = (TextView)findViewById(R.id.ojek_payment_trip_duration_tv);
        orderNumberTv = (TextView)findViewById(R.id.payment_activity_order_number);
        paymentAmountTv = (TextView)findViewById(R.id.payment_activity_amount);


        // Precondition: the intent must carry this extra. Every field below arrives as a string
        // and is parsed, so a missing or non-numeric value throws during creation.
        DriverEndMeterResponse driverEndMeterResponse = (DriverEndMeterResponse)getIntent().getSerializableExtra("DRIVER_END_METER_RESPONSE");

        // cust_charge must be an integer string; for example "15000" is passed to
        // UnitConverter.integerToRupiah as 15000.
        paymentAmountTv.setText(UnitConverter.integerToRupiah(Integer.parseInt(driverEndMeterResponse.getCust_charge())));
        orderNumberTv.setText("Order - "+ driverEndMeterResponse.getOrder_id());
        originTv.setText(": "+driverEndMeterResponse.getFrom_addr());
        destinationTv.setText(": "+ driverEndMeterResponse.getTo_addr());
        // order_time is parsed as a long Unix timestamp before it is formatted.
        timeTv.setText(": " + UnitConverter.unixTimeStampToTime(Long.parseLong(driverEndMeterResponse.getOrder_time())));


        // Splits the waiting seconds into whole minutes and zero-padded seconds; for example 125
        // gives 2 and 5, shown as ": 2 menit 05 detik".
        int totalWaitinSecond = Integer.parseInt(driverEndMeterResponse.getWaiting_time());
        int min = totalWaitinSecond / 60;
        int sec = totalWaitinSecond % 60;
        waitingTimeTv.setText(": " + min + " menit " +String.format("%02d detik", sec));

        // Same split for the trip duration, and minutes are not turned into hours; for example
        // 3600 gives ": 60 menit 00 detik".
        int totalTripDuration = Integer.parseInt(driverEndMeterResponse.getOrder_duration());
        int minDuration = totalTripDuration / 60;
        int secDuration = totalTripDuration % 60;
        tripDurationTv.setText(": " + minDuration + " menit " +String.format("%02d detik", secDuration));

        doneBtn = (Button) findViewById(R.id.ojek_payment_activity_done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity on top of this one without finishing this activity.
                startActivity(new Intent(OjekPaymentActivity.this, MainActivity.class));
            }
        });
    }

    /**
     * Handles only the LOGOUT action: it shows a message and opens LoginActivity, leaving this
     * activity in place.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.prineria.calljack.LOGOUT")){
                Toast.makeText(OjekPaymentActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(OjekPaymentActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            }
        }
    };
}
