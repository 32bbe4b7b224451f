/*
 * Shows the trip summary after a driver ends the meter and collects the customer's star rating and
 * comment. The driver's name and photo come from the DRIVER_END_METER_RESPONSE extra; vehicle,
 * order number, payment method and total are filled in when a LAST_POSITION_RESULT broadcast
 * arrives. Pressing Done broadcasts the feedback and opens the order screen for the order type
 * taken from that result. The receiver is registered in onResume and removed in onPause, so it
 * only handles broadcasts while this screen is in the foreground.
 */
package com.prineria.calljack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.COURIER.CourierOrderActivity;
import com.prineria.calljack.FOOD.FoodOrderActivityTest;
import com.prineria.calljack.OJEK.OjekOrderActivity;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.restresponse.LastPositionResult;
import com.prineria.calljack.api.socketparams.CustomerFeedBackSocketParam;
import com.prineria.calljack.api.socketparams.CustomerSendRequestLastPosition;
import com.prineria.calljack.api.socketresponses.BidListenerResponse;
import com.prineria.calljack.api.socketresponses.DriverEndMeterResponse;
import com.makeramen.roundedimageview.RoundedImageView;

import io.fabric.sdk.android.Fabric;

public class RatingFeedBackActivity extends AppCompatActivity {

    private BroadcastReceiver receiver;
    /**
     * Filled from an ONGOING_BID_RESPONSE broadcast after the REQUEST_ONGOING_BID sent in
     * onCreate.
     */
    private BidListenerResponse onGoingBid;
    private ImageView driverPhotos;
    private String phoneNumber = "6280000000000";
    private TextView tv_order_id, tv_metode_pembayaran, tv_biaya_perjalanan,tv_biaya_total;
    private RoundedImageView ivDriver;
    private TextView tvDriverName, tvLicensePlate, tvMotorBrand;
    private LastPositionResult lastPositionResult;
    private RatingBar rbFeedBack;
    private EditText etImpression;
    private Button btDone;
    /**
     * tipeOrderan stays null until a LAST_POSITION_RESULT arrives, and the Done handler routes on
     * it.
     */
    private String TAG = ".RatingFeedbackAct", tipeOrderan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_rating_feed_back);
        // Sent before the receiver exists; it is only registered in onResume, which runs after
        // onCreate.
        Intent getLastPosition = new Intent("com.prineria.calljack.REQUEST_LAST_POSITION");
        getLastPosition.setPackage(getPackageName());
        CustomerSendRequestLastPosition param = new CustomerSendRequestLastPosition(null);
        getLastPosition.putExtra("REQUEST_LAST_POSITION", param);
        LocalBroadcastManager.getInstance(this).sendBroadcast(getLastPosition);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.prineria.calljack.ONGOING_BID_RESPONSE")) {
                    Log.d(TAG, "ONGOING_BID_RESPONSE invoked");
                    onGoingBid = (BidListenerResponse) intent.getSerializableExtra("ONGOINGBID");
                } else if (action.equals("com.prineria.calljack.LOGOUT")) {
                    Toast.makeText(RatingFeedBackActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                    Intent toLoginIntent = new Intent(RatingFeedBackActivity.this, LoginActivity.class);
                    startActivity(toLoginIntent);
                } else if (action.equals("com.prineria.calljack.LAST_POSITION_RESULT")) {
                    Log.d(TAG, "GET LAST POSITION OK called");
                    lastPositionResult = (LastPositionResult) intent.getSerializableExtra("LAST_POSITION_RESULT");
                    // The view fields used here are assigned further down in onCreate, before any
                    // broadcast can reach this receiver through onResume.
                    tvMotorBrand.setText(lastPositionResult.getVehicle_brand() + " " + lastPositionResult.getVehicle_model());
                    tvLicensePlate.setText(lastPositionResult.getVehicle_plate_number());
                    tv_order_id.setText(("#" + lastPositionResult.getOrder_id()));
                    // Payment code "D" (any case) shows Deposit; every other code shows Cash.
                    if (lastPositionResult.getPayment_method().equalsIgnoreCase("D")) {
                        tv_metode_pembayaran.setText("Deposit");
                    } else {
                        tv_metode_pembayaran.setText("Cash");
                    }
                    // The charge is converted to text and parsed back to int before formatting;
                    // for example, a charge of 15000 becomes "15000", then 15000, then the rupiah
                    // string. Text that does not parse as an int throws NumberFormatException.
                    tv_biaya_total.setText(UnitConverter.integerToRupiah(Integer.parseInt(String.valueOf(lastPositionResult.getCharge()))));
                    tipeOrderan = lastPositionResult.getOrder_type();
                }
            }
        };

        // This extra is required: the driver name, photo and the phone number used for feedback
        // are read from it with no null check.
        DriverEndMeterResponse driverEndMeterResponse = (DriverEndMeterResponse) getIntent().getSerializableExtra("DRIVER_END_METER_RESPONSE");
        ivDriver = (RoundedImageView) findViewById(R.id.iv_driver);
        tvDriverName = (TextView) findViewById(R.id.tv_driver_name);
        tvLicensePlate = (TextView) findViewById(R.id.tv_license_plate);
        tvMotorBrand = (TextView) findViewById(R.id.tv_motor_brand);

        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_metode_pembayaran = (TextView) findViewById(R.id.tv_metode_pembayaran);
        tv_biaya_perjalanan = (TextView) findViewById(R.id.tv_biaya_perjalanan);
        tv_biaya_total = (TextView) findViewById(R.id.tv_biaya_total);

        rbFeedBack = (RatingBar) findViewById(R.id.rb_driver);
        etImpression = (EditText) findViewById(R.id.et_impression);
        btDone = (Button) findViewById(R.id.bt_done);
        driverPhotos = (ImageView) findViewById(R.id.iv_driver);

        tvDriverName.setText(driverEndMeterResponse.getDriver_name());

        // Asks for the ongoing bid; the reply is stored in onGoingBid by the receiver.
        Intent requestOnGoingBidBroadcastIntent = new Intent("com.prineria.calljack.REQUEST_ONGOING_BID");
        requestOnGoingBidBroadcastIntent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestOnGoingBidBroadcastIntent);

        tvDriverName.setText(driverEndMeterResponse.getDriver_name());

        // Glide loads the driver photo from the value in the end-meter response into the same view
        // as ivDriver.
        Glide.with(this).load(driverEndMeterResponse.getDriver_photo()).into(driverPhotos);
        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("CekTipeOrderanRF",String.valueOf(tipeOrderan));

                Intent intent = new Intent("com.prineria.calljack.SEND_CUSTOMER_FEEDBACK");
                intent.setPackage(getPackageName());
                // Math.round on the float rating yields an int, so a 4.5-star rating is sent as 5;
                // the driver's phone identifies whom the feedback is about.
                CustomerFeedBackSocketParam param = new CustomerFeedBackSocketParam(
                        driverEndMeterResponse.getDriver_phone(),
                        Math.round(rbFeedBack.getRating()),
                        String.valueOf(etImpression.getText())
                );
                intent.putExtra("CUSTOMER_FEEDBACK", param);
                LocalBroadcastManager.getInstance(RatingFeedBackActivity.this).sendBroadcast(intent);

                // Constant-first equalsIgnoreCase keeps a null tipeOrderan from throwing; in that
                // case, or for an unknown type, no screen is opened and the activity just
                // finishes.
                if ("F".equalsIgnoreCase(tipeOrderan)) {
                    Intent intentToHome = new Intent(RatingFeedBackActivity.this, FoodOrderActivityTest.class);
                    startActivity(intentToHome);
                } else if ("P".equalsIgnoreCase(tipeOrderan)) {
                    Intent intentToHome = new Intent(RatingFeedBackActivity.this, CourierOrderActivity.class);
                    startActivity(intentToHome);
                } else if ("T".equalsIgnoreCase(tipeOrderan)) {
                    Intent intentToHome = new Intent(RatingFeedBackActivity.this, OjekOrderActivity.class);
                    startActivity(intentToHome);
                }
                // Runs on every Done press, whatever the order type.
                RatingFeedBackActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity and closes this screen, skipping the feedback
        // broadcast.
        startActivity(new Intent(RatingFeedBackActivity.this, MainActivity.class));
        RatingFeedBackActivity.this.finish();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.ONGOING_BID_RESPONSE");
        filter.addAction("com.prineria.calljack.LOGOUT");
        filter.addAction("com.prineria.calljack.LAST_POSITION_RESULT");
        // Listens for the ongoing-bid reply, LOGOUT and LAST_POSITION_RESULT.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
