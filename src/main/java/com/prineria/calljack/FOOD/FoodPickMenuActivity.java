/*
 * Shows one merchant chosen on an earlier screen (the PLACE extra) and lets the user browse its
 * menu categories. onCreate fills the header and sends GET_PLACE_CATEGORY and GET_PLACE_DETAIL
 * local broadcasts; the GET_PLACE_DETAIL_RESPONSE reply fills the category list, and tapping a
 * category opens FoodPickMenuDetailActivity for it. The estimated total is the sum of the menu
 * selections stored by FoodUtil. It is recomputed in onCreate and on every onResume, so picks made
 * on the detail screen appear on return. The receiver is registered only between onResume and
 * onPause, and the next button moves on to FoodFinalizeOrderActivity.
 */
package com.prineria.calljack.FOOD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.prineria.calljack.api.restresponse.GetPlaceDetailSocketResult;
import com.prineria.calljack.api.socketparams.GetPlaceDetailSocketParam;
import com.prineria.calljack.api.socketresponses.GetPlaceAroundMeResultItem;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FoodPickMenuActivity extends AppCompatActivity {

    private TextView nameTv;
    private TextView addressTv;
    private TextView priceRangeTv;
    private TextView distanceTv;
    private TextView estimatedTotalToBePaid;
    private TextView nextTv;

    private ListView categoryLv;

    /**
     * Place passed in the launching intent; selectDetail forwards its id, name and coordinates to
     * the detail screen.
     */
    private GetPlaceAroundMeResultItem currentItem;

    private ImageView merchantPhotoIv;
    private ImageButton deleteImgBtn;

    private GoogleApiClient client;

    String TAG = ".FoodPickMenuAct";

    static final int SELECT_FOOD_REQUEST = 11;
    static final int SELECT_DRINK_REQUEST = 12;
    static final int SELECT_OTHER_REQUEST = 13;

    /**
     * Registered only while the activity is resumed, so a detail reply that arrives while it is
     * paused is not shown. LOGOUT shows a long toast and opens LoginActivity.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals("com.prineria.calljack.GET_PLACE_DETAIL_RESPONSE")){

                GetPlaceDetailSocketResult getPlaceDetailSocketResult =
                        (GetPlaceDetailSocketResult) intent.getSerializableExtra("GET_PLACE_DETAIL_RESPONSE");

                // The guard keeps get(0) from throwing IndexOutOfBoundsException for a place with
                // no categories; the log shows only the first name.
                if (!getPlaceDetailSocketResult.getMenu_categories().isEmpty()) {
                    Log.d(TAG, getPlaceDetailSocketResult.getMenu_categories().get(0).getName());
                }

                // A final copy lets the click listener map a tapped position back to its Category,
                // in the same order the adapter shows. Each reply replaces both the adapter and
                // the listener.
                final ArrayList<Category> categoryArrayList = new ArrayList<Category>();
                categoryArrayList.addAll(getPlaceDetailSocketResult.getMenu_categories());
                CaategoryListAdapter caategoryListAdapter =
                        new CaategoryListAdapter(FoodPickMenuActivity.this, R.layout.item_food_pick_menu_category, categoryArrayList);
                categoryLv.setAdapter(caategoryListAdapter);
                categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Category currentCategory = categoryArrayList.get(position);

                        // The category id travels under FOOD_TYPE and the name under
                        // CATEGORY_NAME.
                        selectDetail(currentCategory.getId(), currentCategory.getName());
                    }
                });
            } else if(action.equals("com.prineria.calljack.LOGOUT")){
                Toast.makeText(FoodPickMenuActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();

                Intent toLoginIntent = new Intent(FoodPickMenuActivity.this, LoginActivity.class);
                FoodPickMenuActivity.this.startActivity(toLoginIntent);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_pick_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        // The PLACE extra is required; every header view below reads from it, so a missing extra
        // throws NullPointerException.
        currentItem = (GetPlaceAroundMeResultItem) i.getSerializableExtra("PLACE");

        nameTv = (TextView) findViewById(R.id.activity_food_pick_menu_name);
        addressTv = (TextView) findViewById(R.id.activity_food_pick_menu_address);
        priceRangeTv = (TextView) findViewById(R.id.activity_food_pick_menu_price_range);
        distanceTv = (TextView) findViewById(R.id.activity_food_pick_menu_distance);

        estimatedTotalToBePaid = (TextView) findViewById(R.id.activity_food_pick_menu_estimate);

        nextTv = (TextView) findViewById(R.id.activity_food_pick_menu_next_tv);
        categoryLv = (ListView) findViewById(R.id.activity_food_pick_menu_category_lv);

        nameTv.setText(currentItem.getName());
        addressTv.setText(currentItem.getAddress());
        // Both price bounds arrive as strings parsed with Integer.parseInt; "10000" and "35000"
        // become two rupiah amounts joined by " - ".
        priceRangeTv.setText(UnitConverter.integerToRupiah(Integer.parseInt(currentItem.getLowest_price())) + " - " + UnitConverter.integerToRupiah(Integer.parseInt(currentItem.getHighest_price())));

        // The distance is divided by 1000 and labelled Km, so "1500" shows as "1.5 Km"; Double's
        // default text form is used with no rounding, so "1234" shows "1.234 Km".
        Double distanceInKm = Double.parseDouble(currentItem.getDistance()) / 1000;
        distanceTv.setText(distanceInKm +" Km");

        merchantPhotoIv = (ImageView) findViewById(R.id.activity_food_pick_menu_merchant_photo);
        // Uses the first photo URL only when the array has one and it is non-empty; otherwise
        // Glide loads the no_image drawable.
        if(currentItem.getPhotos().length > 0 && currentItem.getPhotos()[0].length() > 0){
            Glide.with(this).load(currentItem.getPhotos()[0]).into(merchantPhotoIv);
        } else {
            Glide.with(this).load(R.drawable.no_image).into(merchantPhotoIv);
        }

        // Fills the total once at creation; onResume calls it again.
        updateEstimateCost();

        ////GETTING CATEGORY LIST AND MENUS///////
        Intent getPlaceCategoryBroadcastIntent = new Intent("com.prineria.calljack.GET_PLACE_CATEGORY");
        LocalBroadcastManager.getInstance(this).sendBroadcast(getPlaceCategoryBroadcastIntent);

        Intent getPlaceDetailIntent = new Intent("com.prineria.calljack.GET_PLACE_DETAIL");
        // The place id string is parsed as an int for the detail request; the reply reaches the
        // receiver only after onResume has registered it.
        GetPlaceDetailSocketParam getPlaceDetailSocketParam = new GetPlaceDetailSocketParam(Integer.parseInt(currentItem.getId()));
        getPlaceDetailIntent.putExtra("GET_PLACE_DETAIL_SOCKET_PARAM", getPlaceDetailSocketParam);
        LocalBroadcastManager.getInstance(this).sendBroadcast(getPlaceDetailIntent);
        ////GETTING CATEGORY LIST AND MENUS////////

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FoodPickMenuActivity.this, FoodFinalizeOrderActivity.class));
            }
        });

        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Sums getTotalPurchase over every stored menu in a long, starting from 0, so an empty
     * selection shows 0. The cast to int before formatting wraps totals above Integer.MAX_VALUE.
     */
    private void updateEstimateCost(){
        Menus menus = FoodUtil.getMenus(this);

        long total = 0;

        for(Menu menu : menus.getMenuList()){
            total = total + menu.getTotalPurchase();
        }

        estimatedTotalToBePaid.setText(UnitConverter.integerToRupiah((int) total));

    }

    /**
     * Opens the detail screen for one category, passing the place's id, name and coordinates along
     * with the category's name and id.
     */
    private void selectDetail(int categoryId, String categoryName){
        Intent toSelectFoodActivity = new Intent(this, FoodPickMenuDetailActivity.class);
        toSelectFoodActivity.putExtra("PLACE_ID", currentItem.getId());
        toSelectFoodActivity.putExtra("PLACE_NAME", currentItem.getName());

        toSelectFoodActivity.putExtra("LATITUDE", currentItem.getLat());
        toSelectFoodActivity.putExtra("LANGITUDE", currentItem.getLng());

        toSelectFoodActivity.putExtra("CATEGORY_NAME", categoryName);
        toSelectFoodActivity.putExtra("FOOD_TYPE", categoryId);

        startActivity(toSelectFoodActivity);
    }

    @Override
    protected void onResume() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prineria.calljack.GET_PLACE_DETAIL_RESPONSE");
        intentFilter.addAction("com.prineria.calljack.LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        // Recomputes the total here so quantities changed on the detail screen show once the user
        // returns.
        updateEstimateCost();
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Keeps its own copy of the categories and shows only each category's name in the given row
     * layout.
     */
    public class CaategoryListAdapter extends ArrayAdapter<Category> {
        private ArrayList<Category> mCategoryArrayList;

        private Context mContext;
        private int mLayoutResourceId;

        /**
         * Adapter constructor
         *
         * @param context        Context
         * @param layoutResource Layout resource id
         * @param objects        The objects to represent in the ListView.
         */
        public CaategoryListAdapter(Context context, int layoutResource, List<Category> objects) {
            super(context, layoutResource, objects);

            mContext = context;
            mLayoutResourceId = layoutResource;
            mCategoryArrayList = new ArrayList<Category>();
            mCategoryArrayList.addAll(objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get layout

            View row = convertView;
            // Inflates a row only when no recycled row is given; a recycled row is reused and its
            // text is overwritten.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                row = inflater.inflate(mLayoutResourceId, parent, false);
            }

            TextView categoryNameTv = (TextView) row.findViewById(R.id.item_food_pick_menu_category_name);
            categoryNameTv.setText(mCategoryArrayList.get(position).getName());

            return row;
        }
    }

}
