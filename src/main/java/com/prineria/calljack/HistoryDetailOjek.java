/*
 * Shows the details of one finished ojek ride. onCreate reads the OrderHistoryDetailOjekResponse
 * passed in the launching Intent and writes its fields into the layout's text views. An empty
 * distance or charge is shown as "-", and the order time is formatted as a date.
 */
package com.prineria.calljack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailOjekResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryDetailOjek extends AppCompatActivity {

    private TextView tv_nomor_order;
    private TextView tv_nama_driver;
    private TextView tv_cust_from;
    private TextView tv_cust_to;
    private TextView tv_notes;
    private TextView tv_tanggal;
    private TextView tv_biaya;
    private TextView tv_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail_ojek);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must put the response under this key; getResult() is called with no null
        // check.
        OrderHistoryDetailOjekResponse detail = (OrderHistoryDetailOjekResponse) getIntent().getSerializableExtra("DETAIL_DATA_OJEK");
        tv_nomor_order = (TextView) findViewById(R.id.tv_detail_ojek_cust_order_id);
        tv_nama_driver = (TextView) findViewById(R.id.tv_detail_ojek_nama_driver);
        tv_cust_from = (TextView) findViewById(R.id.tv_detail_ojek_cust_from);
        tv_cust_to = (TextView) findViewById(R.id.tv_detail_ojek_cust_to);
        tv_notes = (TextView) findViewById(R.id.tv_detail_ojek_cust_notes);
        tv_tanggal = (TextView) findViewById(R.id.tv_detail_ojek_cust_tanggal);
        tv_biaya = (TextView) findViewById(R.id.tv_detail_ojek_cust_biaya);
        tv_status = (TextView) findViewById(R.id.tv_detail_ojek_cust_status);

        tv_nomor_order.setText(detail.getResult().getOrder_id());
        tv_nama_driver.setText(" : "+detail.getResult().getDriver_name());
        tv_cust_from.setText(detail.getResult().getFrom());
        tv_cust_to.setText(detail.getResult().getDest());
        // An empty distance shows "-" instead of failing to parse.
        if (detail.getResult().getDistance().equalsIgnoreCase("")){
            tv_notes.setText("-");
        } else {
            // Integer division by 1000 drops the remainder, with no space before the unit. For
            // example, "2500" shows "2Km" and "800" shows "0Km". A non-numeric value throws
            // NumberFormatException.
            tv_notes.setText(Integer.parseInt(detail.getResult().getDistance())/1000 + "Km");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
        // The order time is read as seconds, and times 1000 gives the milliseconds for Date. The
        // date prints as day, full month name and four-digit year in the default locale.
        long milisecond = Long.parseLong(detail.getResult().getOrder_time()) * 1000;
        tv_tanggal.setText(formatter.format(new Date(milisecond)));
        // An empty charge shows "-". Otherwise the string is parsed to an int and formatted as
        // rupiah.
        if (detail.getResult().getCharge().equalsIgnoreCase("")){
            tv_biaya.setText("-");
        } else {
            tv_biaya.setText(UnitConverter.integerToRupiah(Integer.parseInt(detail.getResult().getCharge())));
        }
        // append adds the status after whatever text the view holds in the layout.
        tv_status.append(detail.getResult().getOrder_status());
    }
}
