/*
 * Shows a food-order checkout screen: it reads the stored menus, groups them by merchant into an
 * expandable list, totals their purchase amounts, and lets the user pick a destination, payment
 * type and notes. Choosing a destination builds a list of merchant "lat,lng" strings and
 * broadcasts a fare-estimate request. The receiver's estimate reply updates the trip cost and
 * grand total and keeps distance and charge in static fields. Pressing order validates the fields,
 * builds a FoodOrderScoketParam and broadcasts it, and a success reply opens
 * WaitForCourierActivity with that param and the order id. All socket traffic goes through
 * LocalBroadcastManager, and the receiver is registered only between onResume and onPause.
 */
package com.prineria.calljack.FOOD;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.ChooseOrderDestinationLocationActivity;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.Utils.OrderUtil;
import com.prineria.calljack.api.beans.Menu;
import com.prineria.calljack.api.beans.MenuForParam;
import com.prineria.calljack.api.beans.Menus;
import com.prineria.calljack.api.restresponse.EstimatedFareSocketResponse;
import com.prineria.calljack.api.socketparams.EstimateFareSocketParamFood;
import com.prineria.calljack.api.socketparams.foodorder.FoodOrderScoketParam;
import com.prineria.calljack.api.socketresponses.SocketResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.prineria.calljack.FOOD.FoodUtil.clear;
import static com.prineria.calljack.FOOD.FoodUtil.clearMenus;
import static com.prineria.calljack.FOOD.FoodUtil.getMenus;
import static com.prineria.calljack.Utils.UnitConverter.integerToRupiah;
import static com.prineria.calljack.api.localuser.LocalUser.setDeleteFood;

/**
 * Implements the GoogleApiClient callbacks so that onConnected can cache the last known location,
 * which onActivityResult uses as fallback coordinates when the picker returns none.
 */
public class FoodFinalizeOrderActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    String TAG = ".FoodFinalize";
    /**
     * Sum of getTotalPurchase over every stored menu, recomputed in onCreate and reset to 0 by the
     * delete-all click; the grand total is this value plus the fare charge.
     */
    int totalItemPurchased = 0;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until onConnected runs; while it is null, the fallback coordinates in onActivityResult
     * are 0.
     */
    private Location mLastLocation;
    private ProgressDialog progress;
    private LinearLayout hapusSemuaOrderan;
    private Spinner paymentMethodSpinner;
    /**
     * Holds "C" or "D" and is set only by the spinner listener; it is passed as the payment method
     * of the order.
     */
    private String selectedPaymentType;
    /**
     * Built on the order click and forwarded by the success branch, so a success broadcast is
     * expected only after an order has been sent from this screen.
     */
    private FoodOrderScoketParam foodOrderScoketParam;
    /**
     * Handles the four actions added to the filter in onResume: order success, logout, fare
     * estimate and order error.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.prineria.calljack.FOOD_ORDER_SUCCESS")) {
                Log.d(TAG, "com.prineria.calljack.FOOD_ORDER_SUCCESS called");

                Intent toWaitForFoodDriverActivity = new Intent(FoodFinalizeOrderActivity.this, WaitForCourierActivity.class);
                toWaitForFoodDriverActivity.putExtra("COURIER_ORDER_SUCCESS_SOCKET_RESPONSE", intent.getSerializableExtra("COURIER_ORDER_SUCCESS_SOCKET_RESPONSE"));
                toWaitForFoodDriverActivity.putExtra("FOOD_ORDER_PARAM", foodOrderScoketParam);
                toWaitForFoodDriverActivity.putExtra("ORIGIN", "FOODORDER");
                String orderId = intent.getStringExtra("ORDER_ID");
                toWaitForFoodDriverActivity.putExtra("ORDER_ID", orderId);

                // Dismissed before the success check so the dialog shown on the order click is
                // hidden on both success and failure.
                progress.dismiss();
                // The order outcome comes from FOOD_ORDER_RESPONSE; the courier response extra is
                // only forwarded. The next screen opens only when isSuccess is true, otherwise the
                // server message is shown.
                SocketResponse foodOrderSocketResponse = (SocketResponse) intent.getSerializableExtra("FOOD_ORDER_RESPONSE");
                if (foodOrderSocketResponse.isSuccess()) {
                    startActivity(toWaitForFoodDriverActivity);
                } else {
                    Toast.makeText(
                            FoodFinalizeOrderActivity.this,
                            "Pemesanan makanan gagal : " + foodOrderSocketResponse.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            } else if (action.equals("com.prineria.calljack.LOGOUT")) {
                Toast.makeText(FoodFinalizeOrderActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                // Opens the login screen without finishing this activity.
                Intent toLoginIntent = new Intent(FoodFinalizeOrderActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            } else if (action.equals("com.prineria.calljack.RESPONSE_ESTIMATE_FARE")) {
                Log.d(TAG, "RESPONSE_ESTIMATE_FARE called");
                EstimatedFareSocketResponse estimatedFareSocketResponse = (EstimatedFareSocketResponse) intent.getSerializableExtra("ESTIMATED_FARE_RESPONSE");

                // Distances under 1000 are shown in metres, the rest in kilometres rounded up. For
                // example, est_distance "2300" gives 2300 / 1000.0 = 2.3, ceil gives 3.0, so the
                // text reads "[3.0 Km] " plus the formatted charge. Math.ceil returns a double,
                // hence the ".0".
                if (Integer.parseInt(estimatedFareSocketResponse.getEst_distance())<1000){

                    tv_biaya_perjalanan.setText("[" + Integer.parseInt(estimatedFareSocketResponse.getEst_distance())  + " m] " + integerToRupiah(Integer.parseInt(estimatedFareSocketResponse.getEst_min_charge())));
                }else {
                    tv_biaya_perjalanan.setText("["+Math.ceil(Double.parseDouble(estimatedFareSocketResponse.getEst_distance())/1000) + " Km] " + integerToRupiah(Integer.parseInt(estimatedFareSocketResponse.getEst_min_charge())));

                }


                // Grand total is the item sum plus est_min_charge; for example, 45000 in items
                // plus 12000 charge shows 57000 formatted as rupiah.
                totalToBePaidTv.setText(integerToRupiah(totalItemPurchased + Integer.parseInt(estimatedFareSocketResponse.getEst_min_charge())));

                // Kept in the static fields so that onCreate can show the same fare when the
                // screen is reopened with a previous order param.
                distance = Integer.parseInt(estimatedFareSocketResponse.getEst_distance());
                charge = Integer.parseInt(estimatedFareSocketResponse.getEst_min_charge());
            }else if (action.equalsIgnoreCase("com.prineria.calljack.ORDER_ERROR")){
                // Unlike the other actions, this one is matched ignoring case; it also hides the
                // waiting dialog and shows the message extra.
                progress.dismiss();
                String message = intent.getStringExtra("MESSAGE");
                Toast.makeText(FoodFinalizeOrderActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }


    };

    private EditText et_desktipsi;
    private EditText et_catatan;
    public TextView tv_biaya_perjalanan;


    @Override
    protected void onResume() {
        // Registration here pairs with unregistration in onPause, so broadcasts sent while the
        // screen is paused do not reach this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.FOOD_ORDER_SUCCESS");
        filter.addAction("com.prineria.calljack.LOGOUT");
        filter.addAction("com.prineria.calljack.RESPONSE_ESTIMATE_FARE");
        filter.addAction("com.prineria.calljack.ORDER_ERROR");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    ExpandableListView merchantLv;
    public TextView totalToBePaidTv;
    public TextView totalItemPurchasedTv;
    public TextView destinationTv;
    public ArrayList<String> mAllMerchantString;
    private Button orderButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_finalize_order);
        // Reset because the grouping loop below adds to it.
        totalItemPurchased = 0;
        // Counts grouped menus; it is used only to size the list height.
        int jumlahItem = 0;
        progress = new ProgressDialog(this);
        progress.setMessage("Mohon tunggu...");
        totalItemPurchasedTv = (TextView) findViewById(R.id.activity_finalize_food_order_total_item_purchased);
        tv_biaya_perjalanan = (TextView) findViewById(R.id.tv_biaya_perjalanan);
        merchantLv = (ExpandableListView) findViewById(R.id.activity_finalize_food_order_merchant_lv);
        totalToBePaidTv = (TextView) findViewById(R.id.activity_finalize_food_order_total_to_be_paid);
        hapusSemuaOrderan = (LinearLayout) findViewById(R.id.ll_food_hapus_orderan);
        et_desktipsi = (EditText) findViewById(R.id.activity_finalize_food_order_notes);
        et_catatan = (EditText) findViewById(R.id.activity_finalize_food_order_notes_food);

        // Delete-all shrinks the list to height 0, which fieldChecking treats as an empty order.
        // It also zeroes both totals and passes "1" to setDeleteFood after calling the FoodUtil
        // clear helpers.
        hapusSemuaOrderan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear(FoodFinalizeOrderActivity.this);
                clearMenus(FoodFinalizeOrderActivity.this);
                ViewGroup.LayoutParams params = merchantLv.getLayoutParams();
                params.height = 0;
                merchantLv.setLayoutParams(params);
                merchantLv.requestLayout();
                totalItemPurchased = 0;
                totalItemPurchasedTv.setText(integerToRupiah(totalItemPurchased));
                totalToBePaidTv.setText(integerToRupiah(0));
                setDeleteFood(FoodFinalizeOrderActivity.this,"1");
            }
        });

        // The menus stored by FoodUtil drive the list, the totals and the order param below.
        Menus menus = getMenus(this);
        orderButton = (Button) findViewById(R.id.activity_finalize_food_order_order_btn);
        paymentMethodSpinner = (Spinner) findViewById(R.id.activity_finalize_food_order_payment_type_spinner);

        // Collect the distinct merchant names and group the menus by merchant
        mAllMerchantString = new ArrayList<>();
        // Keeps merchant names in first-seen order without repeats. For example, menus from A, B,
        // A give the list [A, B].
        for (Menu menu : menus.getMenuList()) {
            String currentMerchant = menu.getMerchantName();
            Log.d(TAG, "Merchant name in this menu : " + menu.getMerchantName());
            if (!mAllMerchantString.contains(currentMerchant)) {
                Log.d(TAG, "Not in List, added --> " + currentMerchant);
                mAllMerchantString.add(currentMerchant);
            } else Log.d(TAG, "Already in List");
        }
        HashMap<String, List<Menu>> menuHashMap = new HashMap<>();
        // For each merchant, scans all menus again to collect that merchant's items and add their
        // totals, so the work grows as merchants times menus.
        for (String currentMerchantName : mAllMerchantString) {
            ArrayList<Menu> menuArrayList = new ArrayList<>();
            menuArrayList.clear();
            for (Menu menu : menus.getMenuList()) {
                if (menu.getMerchantName().equalsIgnoreCase(currentMerchantName)) {
                    jumlahItem++;
                    // getTotalPurchase is the line total that the child row also shows as the
                    // price.
                    totalItemPurchased += menu.getTotalPurchase();
                    menuArrayList.add(menu);
                }
            }
            menuHashMap.put(currentMerchantName, menuArrayList);
        }
        ExpandableOrderedMenuAdapter expandableOrderedMenuAdapter = new ExpandableOrderedMenuAdapter(this, mAllMerchantString, menuHashMap);
        merchantLv.setAdapter(expandableOrderedMenuAdapter);
        totalToBePaidTv.setText(integerToRupiah(totalItemPurchased));
        // A fixed height in pixels of 50 per row, since every group is expanded. For example, 2
        // merchants with 3 menus give (2 + 3) * 50 = 250.
        int height = (expandableOrderedMenuAdapter.getGroupCount() + jumlahItem) * 50;
        ViewGroup.LayoutParams params = merchantLv.getLayoutParams();
        params.height = height;
        merchantLv.setLayoutParams(params);
        merchantLv.requestLayout();
        // <Destination>
        destinationTv = (TextView) findViewById(R.id.activity_finalize_food_order_dest_lat);
        destinationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one matched in onActivityResult.
                startActivityForResult(new Intent(FoodFinalizeOrderActivity.this, ChooseOrderDestinationLocationActivity.class), 1);
            }
        });
        // Menus to send with the order
        final ArrayList<MenuForParam> menuForParamArrayList = new ArrayList<>();
        for (Menu menu : menus.getMenuList()) {
            menuForParamArrayList.add(new MenuForParam(menu.getId(), menu.getQuantity(), menu.getRemarks()));
        }

        final List<String> paymentList = new ArrayList<>();
        paymentList.add("Cash");
        paymentList.add("Deposit");
        ArrayAdapter<String> paymentTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentList);
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethodSpinner.setAdapter(paymentTypeAdapter);
        // Position 0 maps to "C" and position 1 to "D" in the listener below.
        paymentMethodSpinner.setSelection(0);
        paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectedPaymentType = "C";
                } else if (position == 1) {
                    selectedPaymentType = "D";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless fieldChecking passes.
                if (fieldChecking()) {
                    // Records "F" through OrderUtil as the latest order type before the order is
                    // broadcast.
                    OrderUtil.setLatestOrderType(FoodFinalizeOrderActivity.this, "F");
                    progress.show();
                    foodOrderScoketParam = new FoodOrderScoketParam(
                            selectedLat,
                            selectedLng,
                            destinationTv.getText().toString(),
                            et_desktipsi.getText().toString(),
                            menuForParamArrayList,
                            et_catatan.getText().toString(),
                            selectedPaymentType);

                    // The reply is expected back through the receiver as FOOD_ORDER_SUCCESS or
                    // ORDER_ERROR, with the progress dialog showing until then.
                    Intent foodOrderBroadcastIntent = new Intent("com.prineria.calljack.ORDER_FOOD");
                    foodOrderBroadcastIntent.putExtra("FOOD_ORDER_PARAM", foodOrderScoketParam);
                    LocalBroadcastManager.getInstance(FoodFinalizeOrderActivity.this).sendBroadcast(foodOrderBroadcastIntent);
                }
            }
        });
        // Create an instance of GoogleAPIClient.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // When reopened with a previous order param, restores the destination, coordinates,
        // payment type and notes. The fare is taken from the static distance and charge left by
        // the last estimate, and no new estimate is requested.
        if (getIntent().getSerializableExtra("FOOD_ORDER_PARAM") != null) {
            FoodOrderScoketParam previousOrderParam = (FoodOrderScoketParam) getIntent().getSerializableExtra("FOOD_ORDER_PARAM");
            destinationTv.setText(previousOrderParam.getLoc_addr());
            selectedLat = previousOrderParam.getLat();
            selectedLng = previousOrderParam.getLng();

            // Same metre/kilometre split as the receiver. For example, distance 2300.0 gives
            // 2300.0 / 1000 = 2.3, ceil gives 3.0, so the text reads "[3.0 Km] ".
            if (distance < 1000) {
                tv_biaya_perjalanan.setText("[" + Math.ceil(Double.parseDouble(String.valueOf(distance)))+ " m] " + integerToRupiah(charge));

            }else {
                tv_biaya_perjalanan.setText("["+Math.ceil(Double.parseDouble(String.valueOf(distance/1000))) + " Km] " + integerToRupiah(charge));

            }
            // Requires a non-null payment method in the previous param; any value other than "C"
            // or "D" leaves the spinner at position 0.
            if (previousOrderParam.getPayment_method().equals("C")) {
                paymentMethodSpinner.setSelection(0);
            } else if (previousOrderParam.getPayment_method().equals("D")) {
                paymentMethodSpinner.setSelection(1);
            }
            et_desktipsi.setText(previousOrderParam.getLoc_addr_desc());
            et_catatan.setText(previousOrderParam.getRemarks());
            // Uses the item sum computed above plus the static charge.
            totalToBePaidTv.setText(integerToRupiah(totalItemPurchased + charge));
        }

    }

    public void ShowingMenu() {
    }

    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * The chosen destination; it stays 0.0 until the picker returns or a previous param is
     * restored.
     */
    double selectedLat;
    double selectedLng;
    double destinationLat;
    double destinationLng;
    /**
     * Static, so these values are shared across instances and outlive this activity until the next
     * estimate overwrites them.
     */
    public static double distance;
    public static int charge;
    /**
     * Merchant "lat,lng" strings for the estimate; null until a destination has been chosen.
     */
    ArrayList <String> list ;
    int countRowListMenu ;
    List<String> strings ;


    private void sendRequestEstimateFareBroadcast() {
        Log.d(TAG, "sendRequestEstimateFareBroadcast() called");
        Intent requestEstimatedFareBroadcastIntent = new Intent("com.prineria.calljack.REQUEST_ESTIMATE_FARE_FOOD");
        // Sends "F", the destination coordinates, the merchant location list and the current time
        // in milliseconds; the reply arrives as RESPONSE_ESTIMATE_FARE.
        EstimateFareSocketParamFood estimateFareSocketParam = new EstimateFareSocketParamFood("F", selectedLat, selectedLng, list, System.currentTimeMillis());
        Log.d("CekParameterRequestEst", String.valueOf(selectedLat + "," + selectedLng + "," + destinationLat + "," + destinationLng + "," + System.currentTimeMillis()));

        requestEstimatedFareBroadcastIntent.putExtra("ESTIMATE_FARE_SOCKET_PARAM", estimateFareSocketParam);
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestEstimatedFareBroadcastIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                // If the picker omits coordinates, falls back to the last known location, or to 0
                // when none is cached.
                selectedLat = data.getDoubleExtra("CHOOSEN_DEST_LAT", mLastLocation == null ? 0 : mLastLocation.getLatitude());
                selectedLng = data.getDoubleExtra("CHOOSEN_DEST_LNG", mLastLocation == null ? 0 : mLastLocation.getLongitude());
                String selectesAdd = data.getStringExtra("CHOOSEN_ADD");
                destinationTv.setText(selectesAdd);
                Menus currentMenus = getMenus(this);
                // With no stored menus, the destination text is still updated but no fare is
                // requested.
                if (currentMenus.getMenuList().size() > 0 ){

                    // lastestTest is never reassigned, so the comparison keeps it at -1 and indeks
                    // ends as the number of menus whose id is not -1.
                    int lastestTest = -1 ;
                    int indeks = 0 ;

                    for (countRowListMenu = 0; countRowListMenu < currentMenus.getMenuList().size(); countRowListMenu++) {

                        if (  lastestTest != currentMenus.getMenuList().get(countRowListMenu).getId()  ){
                            indeks++ ;
                        }
                    }
                    // Merchant locations ("lat,lng") used for the fare estimate
                    list = new ArrayList<String>();
                    // Adds one entry per menu whose id is not -1, so a merchant with two menus
                    // contributes its coordinates twice. For example, menus at A, A, B give [A, A,
                    // B].
                    for (int v = 0; v < currentMenus.getMenuList().size(); v++) {
                        if (lastestTest != currentMenus.getMenuList().get(v).getId()){
                            Log.d("CekLatitude",currentMenus.getMenuList().get(v).getLatitude()+","+ indeks );
                            String merchantLatLng = currentMenus.getMenuList().get(v).getLatitude()+","+currentMenus.getMenuList().get(v).getLangitude() ;
                            list.add(merchantLatLng);
                        }
                    }

                    sendRequestEstimateFareBroadcast();
                }


            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The fused provider may return null here; onActivityResult checks for that.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void showLongToast(String desc) {
        Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks in order: a zero-height list shows an empty-order message, then an empty destination
     * shows a missing-location message. Otherwise it passes only if stored menus remain; with no
     * menus left it returns false without any message.
     */
    private boolean fieldChecking() {
        boolean isValid = false;
        if (merchantLv.getHeight() == 0) {
            showLongToast("Order list masih kosong.");
        } else if (destinationTv.getText().toString().isEmpty()) {
            showLongToast("Lokasi tujuan belum diisi.");
        } else if (!getMenus(this).getMenuList().isEmpty()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        // Only finishes; no result is set for the caller.
        finish();
    }

    /**
     * Groups are merchant names and children are each merchant's menus from the map. Every name in
     * the list must be a key in the map, which holds because onCreate builds both from the same
     * loop.
     */
    private class ExpandableOrderedMenuAdapter extends BaseExpandableListAdapter {

        private Context mContex;
        private List<String> merchantNameList;
        private HashMap<String, List<Menu>> menuHashMap;

        public ExpandableOrderedMenuAdapter(Context context, List<String> merchantNames, HashMap<String, List<Menu>> menusHashMap) {
            this.mContex = context;
            this.merchantNameList = merchantNames;
            this.menuHashMap = menusHashMap;
        }

        @Override
        public int getGroupCount() {
            return this.merchantNameList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return menuHashMap.get(this.merchantNameList.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.merchantNameList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.menuHashMap.get(this.merchantNameList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positional ids, matching hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.mContex
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent and reused when convertView is supplied.
                convertView = infalInflater.inflate(R.layout.item_merchant, null);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.item_merchant_name_tv);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);
            ExpandableListView mExpandableListView = (ExpandableListView) parent;
            // Expands each group as it is drawn, so every group appears expanded to match the
            // fixed list height set in onCreate.
            mExpandableListView.expandGroup(groupPosition);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Menu currentChildMenu = (Menu) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.mContex
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.item_food_per_merchant, null);
            }
            TextView menuName = (TextView) convertView.findViewById(R.id.item_food_per_merchant_food_name);
            TextView menuPrice = (TextView) convertView.findViewById(R.id.item_food_per_merchant_food_price);
            menuName.setText("- " + currentChildMenu.getQuantity() + " " + currentChildMenu.getName());
            // Shows the menu's line total, the same value that was added into totalItemPurchased.
            menuPrice.setText(integerToRupiah(Integer.parseInt(String.valueOf(currentChildMenu.getTotalPurchase()))));
            // The item-total text is written only when the last child of the last group is bound,
            // so it updates when that row is drawn.
            if (isLastChild) {
                if (groupPosition == this.getGroupCount() - 1) {
                    totalItemPurchasedTv.setText(integerToRupiah(totalItemPurchased));
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are display-only; taps on a menu do nothing.
            return false;
        }
    }
}
