/*
 * Shows the fare summary of a finished courier order from the DriverEndMeterResponse passed in the
 * launching Intent, and opens the rating screen when the done button is pressed. onCreate fills
 * every view from that response and then calls OrderUtil.clear. A receiver for the LOGOUT
 * broadcast is registered only while the activity is resumed.
 */
package com.prineria.calljack.COURIER;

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
import com.prineria.calljack.R;
import com.prineria.calljack.RatingFeedBackActivity;
import com.prineria.calljack.Utils.OrderUtil;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.socketresponses.DriverEndMeterResponse;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourierPaymentActivity extends AppCompatActivity {

    /** widget **/
    TextView originTv,destinationTv,timeTv;
    TextView orderNumberTv,paymentAmountTv;
    TextView waitingTimeTv, tripDurationTv,driverGenderTypeTv;
    TextView paymentTypeTv,locationDetailTv;
    Button doneBtn;
    /** widget **/

    private DriverEndMeterResponse driverEndMeterResponse;

    /**
     * Only the LOGOUT action is added to its filter; it opens the login screen without finishing
     * this activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.prineria.calljack.LOGOUT")){
                Toast.makeText(CourierPaymentActivity.this,"Akun anda digunakan di perangkat lain.",Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(CourierPaymentActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_courier_payment);
        initView();
        OrderUtil.clear(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.LOGOUT");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    private void initView(){
        originTv = (TextView)findViewById(R.id.courier_payment_origin_tv);
        destinationTv = (TextView)findViewById(R.id.courier_payment_destination_tv);
        timeTv = (TextView)findViewById(R.id.courier_payment_time_tv);
        paymentTypeTv = (TextView)findViewById(R.id.courier_payment_paymentypetv);

        waitingTimeTv = (TextView)findViewById(R.id.courier_payment_waiting_time_tv);
        tripDurationTv = (TextView)findViewById(R.id.courier_payment_trip_duration_tv);

        orderNumberTv = (TextView)findViewById(R.id.payment_activity_order_number);
        paymentAmountTv = (TextView)findViewById(R.id.payment_activity_amount);

        // This extra is required; if it is missing, the next line throws a NullPointerException.
        driverEndMeterResponse = (DriverEndMeterResponse) getIntent().getSerializableExtra("DRIVER_END_METER_RESPONSE");

        // The charge arrives as a string; a non-numeric value makes parseInt throw before
        // UnitConverter formats the amount.
        paymentAmountTv.setText(UnitConverter.integerToRupiah(Integer.parseInt(driverEndMeterResponse.getCust_charge())));
        orderNumberTv.setText("Order - "+driverEndMeterResponse.getOrder_id());
        originTv.setText(": "+driverEndMeterResponse.getFrom_addr());
        destinationTv.setText(": "+driverEndMeterResponse.getTo_addr());
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
        // The order time is read as seconds and multiplied by 1000 to get the milliseconds Date
        // expects, e.g. "60" becomes 60000L. The pattern uses the device's default locale for the
        // month name.
        long timestamp = Long.parseLong(driverEndMeterResponse.getOrder_time()) * 1000L;
        timeTv.setText(sdf.format(new Date(timestamp)));

        // Splits seconds into minutes and zero-padded seconds, e.g. 125 gives 2 and 5, shown as "2
        // menit 05 detik".
        int totalWaitinSecond = Integer.parseInt(driverEndMeterResponse.getWaiting_time());
        int waitMins = totalWaitinSecond / 60;
        int waitSecs = totalWaitinSecond % 60;
        waitingTimeTv.setText(": "+waitMins + " menit " + String.format("%02d detik", waitSecs));

        // Same split as the waiting time, applied to the order duration.
        int totalTripSecond = Integer.parseInt(driverEndMeterResponse.getOrder_duration());
        int tripMins = totalTripSecond / 60;
        int tripSecs = totalTripSecond % 60;
        tripDurationTv.setText(": "+tripMins + " menit " + String.format("%02d detik", tripSecs));

        doneBtn = (Button)findViewById(R.id.courier_payment_activity_done_btn);
        // The click passes the same response on to the rating screen; this activity is not
        // finished, so back returns here.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent doPayment = new Intent(CourierPaymentActivity.this,RatingFeedBackActivity.class);
                doPayment.putExtra("DRIVER_END_METER_RESPONSE",driverEndMeterResponse);
                startActivity(doPayment);
            }
        });
    }

}
