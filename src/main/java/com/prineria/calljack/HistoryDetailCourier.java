/*
 * Shows the details of one finished courier order. onCreate reads the
 * OrderHistoryDetailCourierResponse passed in the launching Intent, finds the layout's text views
 * and copies the result's fields into them in a single pass, so nothing is loaded or refreshed
 * later.
 */
package com.prineria.calljack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.prineria.calljack.api.socketparams.OrderHistoryDetailCourierResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryDetailCourier extends AppCompatActivity {

    private TextView tv_nomor_order;
    private TextView driverNameTv;
    private TextView tv_from;
    private TextView tv_to;
    private TextView tv_startTime;
    private TextView tv_duration;
    private TextView tv_endTime;
    private TextView tv_nama_tujuan;
    private TextView tv_harga;
    private TextView tv_status;
    private TextView tv_nama_paket;
    private TextView tv_nomor_telpon_tujuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail_courier);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must put the response under this exact key; getResult() is called below with
        // no null check.
        OrderHistoryDetailCourierResponse detailHistory = (OrderHistoryDetailCourierResponse) getIntent().getSerializableExtra("DETAIL_DATA_COURIER");
        driverNameTv = (TextView) findViewById(R.id.activity_history_detail_cust_name);
        tv_nomor_order = (TextView) findViewById(R.id.activity_history_detail_order_id);
        tv_from = (TextView) findViewById(R.id.tv_detail_ojek_cust_from);
        tv_to = (TextView) findViewById(R.id.tv_detail_ojek_cust_to);
        tv_startTime = (TextView) findViewById(R.id.tv_detail_ojek_cust_tanggal);
        tv_nama_tujuan = (TextView) findViewById(R.id.tv_nama_tujuan);
        tv_nomor_telpon_tujuan = (TextView) findViewById(R.id.tv_nomor_telpon_tujuan);
        tv_harga = (TextView) findViewById(R.id.tv_detail_ojek_cust_biaya);
        tv_status = (TextView) findViewById(R.id.tv_detail_ojek_cust_status);
        tv_nama_paket = (TextView) findViewById(R.id.tv_nama_paket);

        tv_nomor_order.setText(detailHistory.getResult().getOrder_id());
        // The value follows a " : " separator, so the layout label stays in front of it.
        driverNameTv.setText(" : "+detailHistory.getResult().getDriver_name());
        tv_from.setText(detailHistory.getResult().getFrom());
        tv_to.setText(detailHistory.getResult().getDest());
        tv_nama_paket.setText(detailHistory.getResult().getPackage_description());
        // append adds the status after any text the view already holds in the layout instead of
        // replacing it.
        tv_status.append(detailHistory.getResult().getOrder_status());
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
        // Order time is read as seconds since the epoch, and times 1000 gives the milliseconds
        // Date expects; a non-numeric string makes parseLong throw NumberFormatException. The
        // formatter prints day, full month name and four-digit year in the default locale.
        long milisecond = Long.parseLong(detailHistory.getResult().getOrder_time()) * 1000;
        tv_startTime.setText(formatter.format(new Date(milisecond)));
        tv_nama_tujuan.setText(detailHistory.getResult().getReceiver());
        // A leading "+" is written before the receiver's contact number as it comes in the
        // response.
        tv_nomor_telpon_tujuan.setText("+"+detailHistory.getResult().getReceiver_contact());
        // The charge is shown exactly as received, without the rupiah formatting used for the ojek
        // charge.
        tv_harga.setText(detailHistory.getResult().getCharge());
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, which returns to the screen that started it.
        finish();
    }
}
