/*
 * Shows a toolbar above two swipeable tabs, NEARBY and RECOMMENDED, each backed by its own
 * fragment. onCreate inflates the layout and installs the toolbar as the action bar. It then gives
 * the pager an adapter holding both fragments and links the tab strip to the pager, so each tab
 * takes its title from the adapter. The adapter keeps fragments and titles in two parallel lists
 * that addFragment fills together.
 */
package com.prineria.calljack.FOOD;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.prineria.calljack.R;

import java.util.ArrayList;
import java.util.List;

public class FoodOrderActivityTest extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager below, so the tab strip finds both pages
        // and their titles when it builds its tabs.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The call order fixes the tab order: NEARBY is position 0 and RECOMMENDED is position 1.
        adapter.addFragment(new FoodNearbyFragment(), "NEARBY");
        adapter.addFragment(new FoodRecommendedFragment(), "RECOMMENDED");
        viewPager.setAdapter(adapter);
    }

    /**
     * Index i of both lists belongs to the same page, so getCount reads only the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
