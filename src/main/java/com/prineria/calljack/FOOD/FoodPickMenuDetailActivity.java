/*
 * Shows the menu of one place and lets the user build a food cart for it. The menu is requested by
 * a local broadcast carrying the place id and food type, and the receiver fills the list when the
 * response broadcast arrives. Cart contents live in shared preferences through FoodUtil, so every
 * read goes back to storage. The plus and minus buttons write into foodSelectedHashmap, rewrite
 * the stored list from it and broadcast UPDATE_ESTIMATE so the total is recomputed. The receiver
 * is registered in onResume and unregistered in onPause, so responses are handled only while the
 * screen is in the foreground.
 */
package com.prineria.calljack.FOOD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.prineria.calljack.LoginActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.beans.Menu;
import com.prineria.calljack.api.beans.Menus;
import com.prineria.calljack.api.localuser.LocalUser;
import com.prineria.calljack.api.socketparams.GetMenuByPlaceSocketParam;
import com.prineria.calljack.api.socketresponses.GetMenuByPlaceItem;
import com.prineria.calljack.api.socketresponses.GetMenuByPlaceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FoodPickMenuDetailActivity extends AppCompatActivity {

    /**
     * Log tag used for the place id and first item description.
     */
    private String TAG = ".SELECT_DETAIL";

    private TextView placeNameTv;
    private ListView foodListLv;
    private TextView estimatedPrice;
    private TextView foodTypeTv;
    private ImageButton clearImageBtn;
    TextView nextTv;
    /**
     * Keyed by menu item id, so each id keeps only its latest Menu. Click handlers copy every
     * value here into the stored cart, so entries seeded while binding rows are written back on
     * the next click.
     */
    HashMap<Integer,Menu> foodSelectedHashmap;
    /**
     * Copied from the intent extras into every new Menu, so stored entries carry the merchant
     * name, category and coordinates.
     */
    String currentPlaceName;
    String currentCategoriName;
    String latitude;
    String langitude;

    ArrayList<Menu> menuArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.food_pick_menu_detail);
        // PLACE_ID is read as a string and later parsed with Integer.parseInt; a missing or
        // non-numeric value makes that parse throw.
        Log.d(TAG, "PLACE ID : " + getIntent().getStringExtra("PLACE_ID"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        placeNameTv = (TextView) findViewById(R.id.food_pick_detail_place_name);
        foodListLv = (ListView) findViewById(R.id.food_pick_detail_food_lv);
        estimatedPrice = (TextView) findViewById(R.id.food_pick_detail_estimate_cost);
        clearImageBtn = (ImageButton) findViewById(R.id.activity_food_pick_menu_detail_delete_img_btn);
        nextTv = (TextView) findViewById(R.id.activity_food_pick_menu_detail_next_tv);
        foodSelectedHashmap = new HashMap<>();

        currentPlaceName = getIntent().getStringExtra("PLACE_NAME");
        placeNameTv.setText(currentPlaceName);
        currentCategoriName = getIntent().getStringExtra("CATEGORY_NAME");
        latitude = getIntent().getStringExtra("LATITUDE");
        langitude = getIntent().getStringExtra("LANGITUDE");

        Log.d("CekLatirudeLangitude",String.valueOf(latitude+","+langitude));

        GetMenuByPlaceSocketParam getMenuByPlaceSocketParam;
        // FOOD_TYPE falls back to 11 when the extra is absent; the same request is built again in
        // onResume.
        getMenuByPlaceSocketParam = new GetMenuByPlaceSocketParam(Integer.parseInt(getIntent().getStringExtra("PLACE_ID")),1, getIntent().getIntExtra("FOOD_TYPE",11));
        Intent getMenuByPlaceBroadcastIntent = new Intent("com.prineria.calljack.GET_MENU_BY_PLACE");
        getMenuByPlaceBroadcastIntent.putExtra("GET_MENU_BY_PLACE_PARAM", getMenuByPlaceSocketParam);
        LocalBroadcastManager.getInstance(this).sendBroadcast(getMenuByPlaceBroadcastIntent);

        ActionBar ab = getSupportActionBar();

        ab.setTitle(getIntent().getStringExtra("CATEGORY_NAME"));

        // Shows the total of whatever cart is already stored, before any menu arrives.
        updateEstimateCost();

        // A stored flag of "1" wipes the cart once and is reset to "0", so later creations keep
        // the cart; the recount then shows zero.
        if (LocalUser.getDeleteAllFood(this).equalsIgnoreCase("1")){
            FoodUtil.clearMenus(this);
            LocalUser.setDeleteFood(this, "0");
            updateEstimateCost();
        }


    }

    /**
     * Sums getTotalPurchase over the stored cart, e.g. entries of 30000 and 20000 give 50000,
     * which is cast to int and formatted by UnitConverter.integerToRupiah.
     */
    private void updateEstimateCost(){
        Menus menus = FoodUtil.getMenus(this);
        total=0;
        for (Menu menu:menus.getMenuList()){
           Log.d("TeasssQuantity",String.valueOf(menu.getQuantity()));
           Log.d("Teasss",String.valueOf(menu.getName()));
            Log.d("Teasss",String.valueOf(menu.getTotalPurchase()));
            total+=menu.getTotalPurchase();
        }
        estimatedPrice.setText(UnitConverter.integerToRupiah((int)total));
    }

    /**
     * Running total; reset to zero on each recount.
     */
    long total;

    @Override
    protected void onResume() {
        GetMenuByPlaceSocketParam getMenuByPlaceSocketParam;
        getMenuByPlaceSocketParam = new GetMenuByPlaceSocketParam(Integer.parseInt(getIntent().getStringExtra("PLACE_ID")),1, getIntent().getIntExtra("FOOD_TYPE",11));
        Intent getMenuByPlaceBroadcastIntent = new Intent("com.prineria.calljack.GET_MENU_BY_PLACE");
        getMenuByPlaceBroadcastIntent.putExtra("GET_MENU_BY_PLACE_PARAM", getMenuByPlaceSocketParam);
        LocalBroadcastManager.getInstance(this).sendBroadcast(getMenuByPlaceBroadcastIntent);
        // The three actions handled by receiver; it must stay paired with the unregister in
        // onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.GET_MENU_BY_PLACE_RESPONSE");
        filter.addAction("com.prineria.calljack.LOGOUT");
        filter.addAction("com.prineria.calljack.UPDATE_ESTIMATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
        updateEstimateCost();
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Each response replaces the adapter. The Next listener is attached only here, so Next does
     * nothing until a menu response has arrived.
     */
    private void setResponseToView(GetMenuByPlaceResponse getMenuByPlaceResponse){
        FoodDetailAdapter adapter = new FoodDetailAdapter(this, R.layout.item_food_detail, getMenuByPlaceResponse.getResult().getData());
        foodListLv.setAdapter(adapter);

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Before moving on, zero-quantity entries are dropped from storage. The loop walks
                // the snapshot read here, while each removeFromList rereads storage and removes
                // every entry with that id.
                Menus currentMenus = FoodUtil.getMenus(FoodPickMenuDetailActivity.this);
                if (currentMenus.getMenuList().size() > 0) {
                    for (int q = 0; q < currentMenus.getMenuList().size(); q++) {
                        if (currentMenus.getMenuList().get(q).getQuantity() ==0 ) {
                            FoodUtil.removeFromList(FoodPickMenuDetailActivity.this,currentMenus.getMenuList().get(q));
                        }
                    }
                }

                startActivity(new Intent(FoodPickMenuDetailActivity.this,FoodFinalizeOrderActivity.class));
            }
        });
    }

    /**
     * Dispatches on the action string of each local broadcast this activity registered for.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("com.prineria.calljack.GET_MENU_BY_PLACE_RESPONSE")) {
                GetMenuByPlaceResponse getMenuByPlaceResponse = (GetMenuByPlaceResponse) intent.getSerializableExtra("GET_MENU_BY_PLACE_RESPONSE");
                setResponseToView(getMenuByPlaceResponse);
                // Guards get(0) so an empty menu only skips the log line.
                if (!getMenuByPlaceResponse.getResult().getData().isEmpty()) {
                    Log.d(TAG, getMenuByPlaceResponse.getResult().getData().get(0).getDescription());
                }
            }

            else if (action.equals("com.prineria.calljack.LOGOUT")){
                // Another device signed in with this account, so the user is sent to the login
                // screen.
                Toast.makeText(FoodPickMenuDetailActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(FoodPickMenuDetailActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            }
            else if (action.equalsIgnoreCase("com.prineria.calljack.UPDATE_ESTIMATE")){
                // Sent by the plus and minus clicks after they change a quantity.
                updateEstimateCost();
            }
        }
    };

    /**
     * One row per menu item, with a quantity field and plus and minus controls that edit the
     * stored cart.
     */
    private class FoodDetailAdapter extends ArrayAdapter<GetMenuByPlaceItem>{
        private int layoutResourceId;
        private List<GetMenuByPlaceItem> getMenuByPlaceItemList;
        private Context mContext;

        public FoodDetailAdapter(Context context, int resource, List<GetMenuByPlaceItem> getMenuByPlaceItemList){
            super(context,resource, getMenuByPlaceItemList);
            mContext = context;
            layoutResourceId = resource;
            this.getMenuByPlaceItemList = getMenuByPlaceItemList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View currentView = convertView;
            // Reuses a recycled row when given one and inflates only otherwise; all row state
            // below is reset for the new position.
            if(currentView == null){
                LayoutInflater inflater = LayoutInflater.from(mContext);
                currentView = inflater.inflate(layoutResourceId, parent, false);
            }

            final TextView foodNameTv = (TextView) currentView.findViewById(R.id.item_food_detail_food_name_tv);
            final TextView foodPriceTv = (TextView) currentView.findViewById(R.id.item_food_detail_food_price_tv);
            final TextView minusTv = (TextView) currentView.findViewById(R.id.item_food_detail_minus_tv);
            final EditText foodOrderAmount = (EditText) currentView.findViewById(R.id.item_food_detail_food_amount_et);
            final TextView plusTv = (TextView) currentView.findViewById(R.id.item_food_detail_plus_tv);

            final ImageView foodImage = (ImageView) currentView.findViewById(R.id.item_food_detail_food_photo);

            foodImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Uses the first photo only when the list is non-empty and that URL is non-empty;
            // otherwise the no_image drawable is shown.
            if (getMenuByPlaceItemList.get(position).getPhotos().size()!=0 && getMenuByPlaceItemList.get(position).getPhotos().get(0).length()>0) {
                String photoUrl = getMenuByPlaceItemList.get(position).getPhotos().get(0);
                Glide.with(mContext).load(photoUrl).into(foodImage);
            }
            else {
                Glide.with(mContext).load(R.drawable.no_image).into(foodImage);
            }

            final GetMenuByPlaceItem currentItem = getMenuByPlaceItemList.get(position);

            foodNameTv.setText(currentItem.getName());
            foodPriceTv.setText(UnitConverter.integerToRupiah((int)currentItem.getPrice()));

            // Starts at 0, then is overwritten from a stored entry with the same id. A stored zero
            // entry is removed from storage but still displays 0; nonzero entries are seeded into
            // foodSelectedHashmap.
            foodOrderAmount.setText("0");
            final Menus currentMenus = FoodUtil.getMenus(FoodPickMenuDetailActivity.this);
            if (currentMenus.getMenuList().size()>0){
                for (int q = 0;q<currentMenus.getMenuList().size();q++){
                    if (currentMenus.getMenuList().get(q).getId() == currentItem.getId()){
                        if (currentMenus.getMenuList().get(q).getQuantity()==0) {
                            FoodUtil.removeFromList(FoodPickMenuDetailActivity.this,currentMenus.getMenuList().get(q));
                        }
                        foodOrderAmount.setText(String.valueOf(currentMenus.getMenuList().get(q).getQuantity()));
                        if (currentMenus.getMenuList().get(q).getQuantity() != 0) {
                            foodSelectedHashmap.put(currentItem.getId(), currentMenus.getMenuList().get(q));
                        }
                    }
                }
            }

            // Recounts on every row bind, so the total follows removals made just above.
            updateEstimateCost();

            plusTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field holds whatever text is in the EditText; non-numeric text makes
                    // Integer.valueOf throw NumberFormatException.
                    Integer currentAmount = Integer.valueOf(foodOrderAmount.getText().toString());
                    currentAmount+=1;
                    final Menus currentMenus = FoodUtil.getMenus(FoodPickMenuDetailActivity.this);
                    foodOrderAmount.setText(String.valueOf(currentAmount));
                    // Line total is quantity times price, e.g. 3 × 12000 gives 36000; put replaces
                    // any earlier entry for this id.
                    foodSelectedHashmap.put(currentItem.getId(),new Menu(currentItem.getId(),
                            currentAmount,
                            "",
                            currentItem.getName(),
                            currentAmount*currentItem.getPrice(),
                            currentPlaceName,
                            currentItem.getCategory_name(),
                            latitude,
                            langitude));

                    // LocalBroadcastManager delivers this after the click handler returns, so the
                    // recount sees the storage writes below.
                    Intent updateEstimate = new Intent("com.prineria.calljack.UPDATE_ESTIMATE");
                    LocalBroadcastManager.getInstance(FoodPickMenuDetailActivity.this).sendBroadcast(updateEstimate);

                    if (currentMenus.getMenuList().size()>0) {
                        for (int q = 0; q < currentMenus.getMenuList().size(); q++) {
                            Log.d("CekSize",String.valueOf(currentMenus.getMenuList().size()));
                            // Removes stored entries for this id or any id in the map, but only
                            // where category and merchant name match this screen, ignoring case.
                            // Re-adding the map values then replaces them instead of duplicating
                            // them; same-id entries from other places are kept.
                            if ((currentMenus.getMenuList().get(q).getId() == currentItem.getId() || foodSelectedHashmap.containsKey(currentMenus.getMenuList().get(q).getId())) && currentCategoriName.equalsIgnoreCase(currentMenus.getMenuList().get(q).getKategori()) && currentPlaceName.equalsIgnoreCase(currentMenus.getMenuList().get(q).getMerchantName())) {
                                FoodUtil.removeFromList(FoodPickMenuDetailActivity.this, currentMenus.getMenuList().get(q));
                            }
                        }
                        Iterator i = foodSelectedHashmap.entrySet().iterator();
                        while (i.hasNext()) {
                            Map.Entry me = (Map.Entry)i.next();
                            FoodUtil.addToList(FoodPickMenuDetailActivity.this, (Menu) me.getValue() );
                        }
                    }
                    else {
                        // With nothing stored, both preference files are wiped before the map
                        // values are written as a fresh list.
                        FoodUtil.clear(FoodPickMenuDetailActivity.this);
                        FoodUtil.clearMenus(FoodPickMenuDetailActivity.this);
                        Iterator i = foodSelectedHashmap.entrySet().iterator();
                        while (i.hasNext()) {
                            Map.Entry me = (Map.Entry)i.next();
                            FoodUtil.addToList(FoodPickMenuDetailActivity.this, (Menu) me.getValue() );
                        }
                    }


                }
            });

            minusTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer currentAmount = Integer.valueOf(foodOrderAmount.getText().toString());
                    // Quantity never goes below zero.
                    if (currentAmount >0) {
                        currentAmount -= 1;
                    }
                    final Menus currentMenus = FoodUtil.getMenus(FoodPickMenuDetailActivity.this);
                    foodOrderAmount.setText(String.valueOf(currentAmount));
                    // A zero quantity is still stored; such entries are dropped on Next or when
                    // the row is bound again.
                    foodSelectedHashmap.put(currentItem.getId(),new Menu(currentItem.getId(),
                            currentAmount,
                            "",
                            currentItem.getName(),
                            currentAmount*currentItem.getPrice(),
                            currentPlaceName,
                            currentItem.getCategory_name(),
                            latitude,
                            langitude));

                    Intent updateEstimate = new Intent("com.prineria.calljack.UPDATE_ESTIMATE");
                    LocalBroadcastManager.getInstance(FoodPickMenuDetailActivity.this).sendBroadcast(updateEstimate);

                    // Unlike plus, minus writes nothing when the stored cart is empty.
                    if (currentMenus.getMenuList().size()>0) {
                        for (int q = 0; q < currentMenus.getMenuList().size(); q++) {
                            Log.d("CekSize",String.valueOf(currentMenus.getMenuList().size()));
                            if ((currentMenus.getMenuList().get(q).getId() == currentItem.getId() || foodSelectedHashmap.containsKey(currentMenus.getMenuList().get(q).getId())) && currentCategoriName.equalsIgnoreCase(currentMenus.getMenuList().get(q).getKategori()) && currentPlaceName.equalsIgnoreCase(currentMenus.getMenuList().get(q).getMerchantName()) ) {
                                FoodUtil.removeFromList(FoodPickMenuDetailActivity.this, currentMenus.getMenuList().get(q));
                            }
                        }
                        Iterator i = foodSelectedHashmap.entrySet().iterator();
                        while (i.hasNext()) {
                            Map.Entry me = (Map.Entry)i.next();
                            FoodUtil.addToList(FoodPickMenuDetailActivity.this, (Menu) me.getValue() );
                        }

                    }

                }
            });


            return currentView;
        }
    }
}
