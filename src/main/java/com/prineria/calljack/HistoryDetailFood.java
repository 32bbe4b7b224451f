/*
 * Shows the details of one finished food order, with the ordered menus grouped by merchant.
 * onCreate fills the header fields from the OrderHistoryDetailFoodResponse in the Intent. It then
 * rebuilds the shared menu store kept by FoodUtil from the response, one menu at a time. Next it
 * reads that store back to sum the prices and group the menus under merchant names. The private
 * ExpandableOrderedMenuAdapter shows those groups with every group expanded. Because the store is
 * shared through FoodUtil, the reads and writes below depend on their order.
 */
package com.prineria.calljack;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prineria.calljack.FOOD.FoodUtil;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.beans.Menu;
import com.prineria.calljack.api.beans.Menus;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailFoodResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDetailFood extends AppCompatActivity {

    private TextView tv_nomor_order;
    private TextView driverNameTv;
    private TextView fromTv;
    private TextView tv_to;
    private TextView startTimeTv;
    private TextView durationTv;
    private TextView endTimeTv;
    private TextView vehicleTv;
    private TextView tv_biaya_perjalanan;
    private TextView costTv;
    private TextView statusTv;
    /**
     * Distinct merchant names, kept in the order first seen in the store; these become the
     * adapter's group headers.
     */
    public ArrayList<String> mAllMerchantString;
    OrderHistoryDetailFoodResponse detailHistory;
    /**
     * Scratch map for one menu at a time, keyed by place id, so it holds at most one entry after
     * each clear.
     */
    HashMap<Integer, Menu> foodSelectedHashmap;
    int totalItemPurchased = 0;
    public TextView totalItemPurchasedTv;
    public TextView totalToBePaidTv;
    ExpandableListView listOrderan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail_food);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Every menu's price is added into this field below, so the sum must start from zero.
        totalItemPurchased = 0;

        // The caller must put the response under this key; getResult() is called below with no
        // null check.
        detailHistory = (OrderHistoryDetailFoodResponse) getIntent().getSerializableExtra("DETAIL_DATA_FOOD");

        driverNameTv = (TextView) findViewById(R.id.activity_history_detail_cust_name);
        tv_nomor_order = (TextView) findViewById(R.id.activity_history_detail_order_id);
        tv_to = (TextView) findViewById(R.id.tv_detail_destination);
        startTimeTv = (TextView) findViewById(R.id.tv_detail_ojek_cust_tanggal);
        listOrderan = (ExpandableListView) findViewById(R.id.listOrder);
        totalItemPurchasedTv = (TextView) findViewById(R.id.activity_finalize_food_order_total_item_purchased);
        totalToBePaidTv = (TextView) findViewById(R.id.activity_finalize_food_order_total_to_be_paid);
        tv_biaya_perjalanan = (TextView) findViewById(R.id.tv_biaya_perjalanan);

        tv_nomor_order.setText(detailHistory.getResult().getOrder_id());
        // An empty driver name shows " : -" instead of a blank after the separator.
        if (detailHistory.getResult().getDriver_name().equalsIgnoreCase("")){
            driverNameTv.setText(" : -");
        }else {
            driverNameTv.setText(" : " + detailHistory.getResult().getDriver_name());
        }
        tv_to.setText(detailHistory.getResult().getDest());
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
        long milisecond = Long.parseLong(detailHistory.getResult().getOrder_time()) * 1000;
        startTimeTv.setText(formatter.format(new Date(milisecond)));
        statusTv = (TextView) findViewById(R.id.tv_detail_ojek_cust_status);
        statusTv.append(detailHistory.getResult().getOrder_status());
        // The trip fare is turned into a string and then parsed, so a non-numeric value throws
        // NumberFormatException; the same fare is added to the grand total further down.
        tv_biaya_perjalanan.setText(UnitConverter.integerToRupiah(Integer.parseInt(String.valueOf(detailHistory.getResult().getTrip_fare()))));
        foodSelectedHashmap = new HashMap<>();
        // FoodUtil.clear runs before the loops read and write the menu store, so this order's
        // menus are added after whatever state that call leaves.
        FoodUtil.clear(HistoryDetailFood.this);

        Log.d("CekDataPlace",String.valueOf(detailHistory.getResult().getPlaces().size()));
        // With no places, the list adapter and both totals are never set, and those views keep
        // their layout text.
        if (detailHistory.getResult().getPlaces().size() > 0 ){
            for (int i = 0; i < detailHistory.getResult().getPlaces().size() ; i++) {
                for (int j = 0; j < detailHistory.getResult().getPlaces().get(i).getDataMenu().size() ; j++) {

                    // The store is read again for each menu, so the matching below sees the menus
                    // added for earlier items of this order.
                    Menus menuss = FoodUtil.getMenus(HistoryDetailFood.this);
                    // The map holds only this menu, so each menu is added to the store once. The
                    // total purchase is quantity times price; for example, 2 × 15000 gives 30000.
                    foodSelectedHashmap.clear();
                    foodSelectedHashmap.put(Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getId()), new Menu(Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getId()), Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getQuantity()), "Notes", detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getName(), (Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getQuantity())) * Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getPrice()), detailHistory.getResult().getPlaces().get(i).getName(), detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getCategory_name(),"",""));

                    // A stored menu matches only when its id, category (compared exactly) and
                    // merchant name (ignoring case) all equal this item's, and its quantity is not
                    // zero. On a match the stored menu is removed and replaced with the response
                    // quantity plus one. For example, quantity 2 at 15000 becomes 3 × 15000 =
                    // 45000. This replacement also carries the place's latitude and longitude,
                    // which the plain entry leaves as "".
                    if (menuss.getMenuList().size() > 0) {
                        for (int k = 0; k < menuss.getMenuList().size(); k++) {
                            Log.d("CekSize", String.valueOf(menuss.getMenuList().size()));
                            if (((menuss.getMenuList().get(k).getId() == Integer.parseInt(String.valueOf(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getId()))) && menuss.getMenuList().get(k).getQuantity() != 0) && TextUtils.equals(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getCategory_name(), menuss.getMenuList().get(k).getKategori()) && detailHistory.getResult().getPlaces().get(i).getName().equalsIgnoreCase(menuss.getMenuList().get(k).getMerchantName())) {
                                FoodUtil.removeFromList(HistoryDetailFood.this,(menuss.getMenuList().get(k)));
                                foodSelectedHashmap.clear();
                                Log.d("Cek neme amount", detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getName());
                                foodSelectedHashmap.put(Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getId()), new Menu(Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getId()), Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getQuantity()) + 1, "Notes", detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getName(), (Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getQuantity()) + 1) * Integer.parseInt(detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getPrice()), detailHistory.getResult().getPlaces().get(i).getName(), detailHistory.getResult().getPlaces().get(i).getDataMenu().get(j).getCategory_name(),String.valueOf(detailHistory.getResult().getPlaces().get(i).getLat()),String.valueOf(detailHistory.getResult().getPlaces().get(i).getLng()) ));
                            }

                        }
                        // Writes back the single entry, either the plain one or the one adjusted
                        // on a match.
                        for (Map.Entry<Integer, Menu> item : foodSelectedHashmap.entrySet()) {
                            FoodUtil.addToList(HistoryDetailFood.this, item.getValue());
                        }
                    } else {
                        // When the store is empty, both FoodUtil.clear and clearMenus run before
                        // the first menu is added, so the store starts over from this item.
                        FoodUtil.clear(HistoryDetailFood.this);
                        FoodUtil.clearMenus(HistoryDetailFood.this);
                        for (Map.Entry<Integer, Menu> item : foodSelectedHashmap.entrySet()) {
                            FoodUtil.addToList(HistoryDetailFood.this, item.getValue());
                        }
                    }
                }
            }
            // Reads the finished store once more. Its menus, not the raw response, drive the
            // totals and the list.
            Menus menuss = FoodUtil.getMenus(HistoryDetailFood.this);
            mAllMerchantString = new ArrayList<>();
            for (Menu s : menuss.getMenuList()) {
                // getTotalPurchase already holds quantity times price, so this sum is the food
                // total without the trip fare.
                totalItemPurchased += s.getTotalPurchase();
                String mMerchantName = s.getMerchantName();
                // contains compares names exactly, so names that differ only in case become
                // separate headers. Each such header still collects every menu below, because that
                // grouping ignores case.
                if (!mAllMerchantString.contains(mMerchantName)) {
                    mAllMerchantString.add(mMerchantName);
                }
            }
            HashMap<String, List<Menu>> menuHashMap = new HashMap<>();
            int itemCount = 0;
            // Builds one child list per header by scanning the whole store for each name, which
            // takes headers × menus steps.
            for (String merchantName : mAllMerchantString) {
                ArrayList<Menu> mProductArray = new ArrayList<>();
                mProductArray.clear();
                for (Menu s : menuss.getMenuList()) {
                    if (s.getMerchantName().equalsIgnoreCase(merchantName)) {
                        itemCount++;
                        mProductArray.add(s);
                    }
                }
                menuHashMap.put(merchantName, mProductArray);
            }
            // The adapter keeps these list and map objects without copying them.
            ExpandableOrderedMenuAdapter expandableOrderedMenuAdapter = new ExpandableOrderedMenuAdapter(HistoryDetailFood.this, mAllMerchantString, menuHashMap);
            listOrderan.setAdapter(expandableOrderedMenuAdapter);
            // The items total, then the same total plus the trip fare. For example, 30000 + 10000
            // shows 40000.
            totalItemPurchasedTv.setText(UnitConverter.integerToRupiah(totalItemPurchased));
            totalToBePaidTv
                    .setText(UnitConverter.integerToRupiah(totalItemPurchased + Integer.parseInt(String.valueOf(detailHistory.getResult().getTrip_fare()))));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Backs the ordered-menu list: each group is a merchant name from merchantNameList, and its
     * children are the Menu objects mapped to that name in menuHashMap.
     */
    private class ExpandableOrderedMenuAdapter extends BaseExpandableListAdapter {
        private Context mContex;
        private List<String> merchantNameList; // header titles
        // menus per header title
        private HashMap<String, List<Menu>> menuHashMap;

        public ExpandableOrderedMenuAdapter(Context con, List<String> listDataHeader,
                                            HashMap<String, List<Menu>> listChildData) {
            this.mContex = con;
            this.merchantNameList = listDataHeader;
            this.menuHashMap = listChildData;
        }

        @Override
        public int getGroupCount() {
            return this.merchantNameList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every header must have an entry in the map; onCreate puts one for each name, even if
            // its list is empty.
            return this.menuHashMap.get(this.merchantNameList.get(groupPosition)).size();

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
            // Ids are plain positions and hasStableIds is false, so the list does not rely on ids
            // to track rows.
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
                // A recycled convertView is reused as is, and only the header text and bold style
                // are set again.
                convertView = infalInflater.inflate(R.layout.item_merchant, null);
            }
            TextView lblListHeader = (TextView) convertView.findViewById(R.id.item_merchant_name_tv);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);
            ExpandableListView mExpandableListView = (ExpandableListView) parent;
            // Each group is expanded whenever its header is drawn, so the list always shows every
            // merchant open and cannot stay collapsed.
            mExpandableListView.expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            final Menu currentChildMenu = (Menu) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.mContex
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.item_food_per_merchant, null);
            }
            TextView menuName = (TextView) convertView.findViewById(R.id.item_food_per_merchant_food_name);
            TextView menuPrice = (TextView) convertView.findViewById(R.id.item_food_per_merchant_food_price);
            // The row reads "- ", the quantity, then the menu name; for example "- 3 Nasi" for a
            // quantity of 3.
            menuName.setText("- " + currentChildMenu.getQuantity()+" " + currentChildMenu.getName());
            // Shows the line total (quantity times price), not the unit price, formatted as
            // rupiah.
            menuPrice.setText(UnitConverter.integerToRupiah(Integer.parseInt(String.valueOf(currentChildMenu.getTotalPurchase()))));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Menu rows cannot be selected, so the list is for display only.
            return false;
        }
    }
}
