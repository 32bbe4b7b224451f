/*
 * Shows a list of places taken from a search response that arrives in the launching intent, with
 * each row showing a name, an address, a price range and the first photo. onCreate reads the
 * serialized SearchPlaceResponse and hands its data list to the inner SearchResultAdapter, which
 * draws the rows. When a row is tapped, the matching entry is rebuilt as a
 * GetPlaceAroundMeResultItem and sent to FoodPickMenuActivity under the PLACE extra.
 */
package com.prineria.calljack.FOOD;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prineria.calljack.R;
import com.prineria.calljack.Utils.UnitConverter;
import com.prineria.calljack.api.socketresponses.GetPlaceAroundMeResultItem;
import com.prineria.calljack.api.socketresponses.SearchPlaceData;
import com.prineria.calljack.api.socketresponses.SearchPlaceResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends AppCompatActivity {
    private ListView searchResultLv;

    private String TAG = ".SearchResultAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // The response must be present under SEARCH_PLACE_RESPONSE. Its result data list feeds
        // both the adapter and the click handler, so a list position maps straight onto an index
        // of that list.
        SearchPlaceResponse searchPlaceResponse = (SearchPlaceResponse) getIntent()
                .getSerializableExtra("SEARCH_PLACE_RESPONSE");
        searchResultLv = (ListView) findViewById(R.id.search_result_activity_result_lv);
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(this,
                R.layout.item_search_result, searchPlaceResponse.getResult().getData());
        searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the response's own list rather than the adapter's copy. Both hold the
                // same items in the same order, because the adapter copies the list once when it
                // is built.
                SearchPlaceData currentItem = searchPlaceResponse.getResult().getData().get(position);
                // The id, coordinates and prices are converted with String.valueOf because this
                // constructor takes them as strings. Distance and opening times are passed through
                // unchanged.
                GetPlaceAroundMeResultItem placeItem = new GetPlaceAroundMeResultItem(String.valueOf(currentItem.getId()),
                        currentItem.getName(),
                        currentItem.getAddress(),
                        currentItem.getPhone(),
                        currentItem.getPhotos(),
                        String.valueOf(currentItem.getLat()),
                        String.valueOf(currentItem.getLng()),
                        currentItem.getDistance(),
                        String.valueOf(currentItem.getLowest_price()),
                        String.valueOf(currentItem.getHighest_price()),
                        currentItem.getOp_start_time(),
                        currentItem.getOp_end_time()
                );
                Intent toPickMenuActivityIntent = new Intent(SearchResultActivity.this,
                        FoodPickMenuActivity.class);
                toPickMenuActivityIntent.putExtra("PLACE", placeItem);
                startActivity(toPickMenuActivityIntent);
            }
        });
        searchResultLv.setAdapter(searchResultAdapter);
    }

    /**
     * ArrayAdapter that inflates the given row layout and fills it from its own copy of the place
     * list.
     */
    private class SearchResultAdapter extends ArrayAdapter<SearchPlaceData> {
        private Context mContext;
        private int layoutResourceId;
        private ArrayList<SearchPlaceData> searchPlaceDataArrayList;

        public SearchResultAdapter(Context context, int resource,
                                   List<SearchPlaceData> objects) {
            super(context, resource, objects);
            mContext = context;
            layoutResourceId = resource;
            // getView reads rows from this copy, while the ArrayAdapter superclass counts rows
            // from the list passed to super. The two lists must therefore stay the same length and
            // order.
            searchPlaceDataArrayList = new ArrayList<SearchPlaceData>();
            searchPlaceDataArrayList.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View currentView = convertView;
            // Reuses the recycled row when ListView supplies one and inflates a new row only when
            // it does not. Passing parent with attachToRoot false applies the parent's layout
            // params without adding the view to it.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                currentView = inflater.inflate(layoutResourceId, parent, false);
            }

            ImageView ivMerchantPhoto = (ImageView) currentView.findViewById(R.id.item_search_result_place_photo_iv);
            TextView tvName = (TextView) currentView.findViewById(R.id.item_search_result_place_item_name);
            TextView tvAddress = (TextView) currentView.findViewById(R.id.item_search_result_place_item_address);
            TextView tvPriceRange = (TextView) currentView.findViewById(R.id.item_search_result_place_item_price_range);

            SearchPlaceData currentItem = searchPlaceDataArrayList.get(position);
            tvName.setText(currentItem.getName());
            tvAddress.setText(currentItem.getAddress());
            // Both bounds go through UnitConverter.integerToRupiah and are joined with " - ". For
            // example, lowest 10000 and highest 25000 give the two formatted amounts on either
            // side of a dash.
            tvPriceRange.setText(UnitConverter.integerToRupiah(currentItem.getLowest_price()) + " - "
                    + UnitConverter.integerToRupiah(currentItem.getHighest_price()));
            // Only the first photo URL is used. An empty array, or an empty first string, falls
            // back to the no_image drawable, and that branch also replaces any image left over on
            // a recycled row.
            if (currentItem.getPhotos().length > 0
                    && currentItem.getPhotos()[0].length() > 0){
                Glide.with(mContext).load(currentItem.getPhotos()[0]).into(ivMerchantPhoto);
                Log.d(TAG, "current photo : " + currentItem.getPhotos()[0]);
            }else{
                Glide.with(mContext).load(R.drawable.no_image).into(ivMerchantPhoto);
                Log.d(TAG, "No Photo");
            }




            return currentView;
        }
    }
}
