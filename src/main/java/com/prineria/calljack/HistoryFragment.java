/*
 * Shows a list of past orders and opens a detail screen for a tapped order, all by exchanging
 * local broadcasts instead of calling a network layer directly. Each time it resumes it broadcasts
 * GET_ORDER_HISTORY and registers one receiver for the history reply and three typed detail
 * replies. It unregisters that receiver on pause, so replies are handled only while the fragment
 * is resumed. The history reply fills the ListView through an inner adapter. A tap broadcasts
 * EMIT_DETAIL with the order id and type, and the typed detail reply that comes back is forwarded
 * to its matching detail activity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.socketparams.OrderHistoryData;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailCourierResponse;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailFoodResponse;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailOjekResponse;
import com.prineria.calljack.api.socketparams.OrderHistoryResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryFragment extends Fragment {
    private String TAG = ".HistoryFragment";
    private ListView orderHistoryLv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_history, container, false);
        orderHistoryLv = (ListView)currentView.findViewById(R.id.fragment_history_lv);
        orderHistoryLv.setDivider(null);
        return currentView;
    }

    /**
     * Binds each OrderHistoryData to an item_history row. It is a non-static inner class, so
     * getView can reach the fragment's getActivity() for an inflater.
     */
    private class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryData> {

        /**
         * Rows read by getView and by the receiver's emptiness check; the click listener instead
         * reads items through the list handed to super, via getItemAtPosition.
         */
        ArrayList<OrderHistoryData> orderHistoryDataList = new ArrayList<>();
        int layoutResourceId;
        Context currentContext;

        public OrderHistoryAdapter(Context context, int resource, List<OrderHistoryData> objects) {
            super(context, resource, objects);
            currentContext = context;
            layoutResourceId = resource;
            // A null list leaves this copy empty, which makes the receiver skip setAdapter.
            if (objects != null) {
                orderHistoryDataList.addAll(objects);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one, and inflates a new row only
            // when convertView is null.
            View currentView = convertView;
            if (currentView==null){
                LayoutInflater inflater = getActivity().getLayoutInflater();
                currentView = inflater.inflate(layoutResourceId, parent, false);
            }

            TextView orderIdTv = (TextView)currentView.findViewById(R.id.history_item_order_id);
            TextView driverNameTv = (TextView)currentView.findViewById(R.id.history_item_cust_name);
            TextView vehicleNumberTv = (TextView)currentView.findViewById(R.id.history_item_vehicle_number);
            TextView statusTv = (TextView)currentView.findViewById(R.id.history_item_status);
            TextView costTv = (TextView)currentView.findViewById(R.id.history_item_cost);
            TextView dateTv = (TextView)currentView.findViewById(R.id.history_item_date);

            OrderHistoryData currentItem = orderHistoryDataList.get(position);


            orderIdTv.setText(" : " + currentItem.getOrder_id());
            driverNameTv.setText(currentItem.getDriver_name());
            // An empty or null driver name, which TextView shows as empty text, is replaced by a
            // dash.
            if(driverNameTv.getText().length()==0){driverNameTv.setText("-");}


            // The charge arrives as a string: an empty string means 0, and otherwise the string
            // must parse as an int, so "15000" becomes 15000 before UnitConverter formats it.
            String custCharge = currentItem.getCharge();
            int custChargeInt = 0;
            if (custCharge.length() > 0){
                custChargeInt = Integer.parseInt(custCharge);
            }
            costTv.setText(UnitConverter.integerToRupiah(custChargeInt));

            vehicleNumberTv.setText(currentItem.getVehicle_plate_number());
            if(vehicleNumberTv.getText().length()==0){vehicleNumberTv.setText("-");}

            statusTv.setText(currentItem.getOrder_status());

            // Prints the day, the full month name and a four-digit year in the device's default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
            // order_time is in seconds, so it is scaled to milliseconds for Date; "1500000000"
            // becomes 1500000000000.
            long timestamp = Long.parseLong(currentItem.getOrder_time())*1000;
            Log.d(TAG, String.valueOf(timestamp));
            dateTv.setText(sdf.format(new Date(timestamp)));

            return currentView;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "FragmentHistory onResume called()");

        // Request order history
        Intent getOrderHistoryIntent = new Intent("com.prineria.calljack.GET_ORDER_HISTORY");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(getOrderHistoryIntent);
        Log.d(TAG, "Broadcast sent");
        // Register broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.ORDER_HISTORY_RESPONSE");
        filter.addAction("com.prineria.calljack.ORDER_DETAIL_OJEK_RESPONSE");
        filter.addAction("com.prineria.calljack.ORDER_DETAIL_COURIER_RESPONSE");
        filter.addAction("com.prineria.calljack.ORDER_DETAIL_FOOD_RESPONSE");
        // Registered after the request is sent; onPause removes the same receiver, so each resume
        // and pause pair registers it exactly once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);


        super.onResume();
    }

    @Override
    public void onPause() {
        // Matches the registration in onResume; from here until the next resume, history and
        // detail replies are not handled.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Dispatches on the action string; only the four actions added to the filter in onResume reach
     * it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.prineria.calljack.ORDER_HISTORY_RESPONSE")){
                Log.d(TAG, "ORDER_HISTORY_RESPONSE called");
                final OrderHistoryResponse orderHistoryResponse =
                        (OrderHistoryResponse)intent.getSerializableExtra("ORDER_HISTORY_RESPONSE");
                final OrderHistoryAdapter orderHistoryAdapter
                        = new OrderHistoryAdapter(getContext(), R.layout.item_history, orderHistoryResponse.getResult().getData());
                // When the reply has no orders, no new adapter is set, so whatever adapter the
                // list already had stays in place.
                if(!orderHistoryAdapter.orderHistoryDataList.isEmpty()) {
                    orderHistoryLv.setAdapter(orderHistoryAdapter);
                }

                // The listener is set on every history reply, even an empty one, and reads the
                // tapped item through whichever adapter is attached at the time.
                orderHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        OrderHistoryData currentOrderHistoryData = (OrderHistoryData) parent.getItemAtPosition(position);
                        // Asks whatever handles EMIT_DETAIL for this order's details; the answer
                        // comes back as one of the three ORDER_DETAIL_* actions handled below.
                        Intent intentDetail = new Intent("com.prineria.calljack.EMIT_DETAIL");
                        intentDetail.putExtra("ORDER_ID_EMIT_DETAIL", currentOrderHistoryData.getOrder_id());
                        intentDetail.putExtra("ORDER_TYPE_EMIT_DETAIL", currentOrderHistoryData.getOrder_type());
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentDetail);
                    }
                });
            }
            else if(action.equals("com.prineria.calljack.ORDER_DETAIL_OJEK_RESPONSE")){
                // All three detail replies share the extra key ORDER_DETAIL_RESPONSE; only the
                // action decides which type it is cast to and which activity receives it, under
                // that activity's own key.
                OrderHistoryDetailOjekResponse responseOjek =
                        (OrderHistoryDetailOjekResponse)intent.getSerializableExtra("ORDER_DETAIL_RESPONSE");
                Intent intentDetailDataOjek = new Intent(getContext(), HistoryDetailOjek.class);
                intentDetailDataOjek.putExtra("DETAIL_DATA_OJEK", responseOjek);
                startActivity(intentDetailDataOjek);
            }
            else if(action.equals("com.prineria.calljack.ORDER_DETAIL_COURIER_RESPONSE")){
                OrderHistoryDetailCourierResponse responseCourier =
                        (OrderHistoryDetailCourierResponse)intent.getSerializableExtra("ORDER_DETAIL_RESPONSE");
                Intent intentDetailDataCourier = new Intent(getContext(), HistoryDetailCourier.class);
                intentDetailDataCourier.putExtra("DETAIL_DATA_COURIER", responseCourier);
                startActivity(intentDetailDataCourier);
            }
            else if(action.equals("com.prineria.calljack.ORDER_DETAIL_FOOD_RESPONSE")){
                OrderHistoryDetailFoodResponse responseFood =
                        (OrderHistoryDetailFoodResponse)intent.getSerializableExtra("ORDER_DETAIL_RESPONSE");
                Intent intentDetailDataFood = new Intent(getContext(), HistoryDetailFood.class);
                intentDetailDataFood.putExtra("DETAIL_DATA_FOOD", responseFood);
                startActivity(intentDetailDataFood);
            }
        }
    };
}
