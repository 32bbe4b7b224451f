/*
 * Hosts the main screen: a four-tab pager (home, history, profile, top-up) under a toolbar with
 * logout and terms-of-service menu items. On every resume it broadcasts a last-position request on
 * the app's local broadcast bus. An inner receiver handles the LAST_POSITION_RESULT reply by
 * reopening the matching trip screen when the order is still active, and handles LOGOUT by opening
 * the login screen. A second receiver, registered for the whole activity lifetime, tracks
 * connectivity in a flag that gates the terms-of-service menu item. GPS state is checked after
 * each resume, and the user is prompted to enable it when it is off.
 */
package com.prineria.calljack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.COURIER.CourierOnTripActivity;
import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.Utils.NetworkUtil;
import com.prineria.calljack.api.SocketSingleton;
import com.prineria.calljack.api.localuser.LocalUser;
import com.prineria.calljack.api.restresponse.LastPositionResult;
import com.prineria.calljack.api.socketparams.CustomerSendRequestLastPosition;
import com.prineria.calljack.api.socketresponses.BidListenerResponse;
import com.prineria.calljack.service.SocketService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private ProgressDialog progresDialog;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Static, so this and bid outlive a single activity instance and are overwritten by each
     * LAST_POSITION_RESULT broadcast.
     */
    private static LastPositionResult lastPositionResult;
    private static BidListenerResponse bid;
    private String TAG = "MainActivity";
    /**
     * Starts false and changes only when ConnectivityChangeReceiver fires, so the terms-of-service
     * item is refused until a connectivity broadcast has arrived.
     */
    private boolean isInternetConnected = false;
    private ConnectivityChangeReceiver connectivityChangeReceiver;

    /**
     * Static so any activity can show the prompt; "Ya" opens the system location settings screen,
     * and "Tidak" only cancels the dialog.
     */
    public static void displayPromptForEnablingGPS(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = "GPS belum anda aktifkan. Apakah anda ingin mengaktifkannya sekarang?";

        builder.setMessage(message)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                activity.startActivity(new Intent(action));
                                d.dismiss();
                            }
                        })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        // Registered here and unregistered in onDestroy, so connectivity tracking covers the whole
        // activity lifetime, not just the foreground.
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        progresDialog = new ProgressDialog(this);
        progresDialog.setMessage("Loading...");
        // BUAT MUNCULIN 4 TAB YANG KITA SETTING
        viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, because the tabs are built from the
        // adapter's pages; getTabAt(0..3) below relies on exactly four pages existing.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Icons are the only tab labels, because ViewPagerAdapter.getPageTitle returns null; icon
        // order must match the addFragment order in setupViewPager.
        tabLayout.getTabAt(0).setIcon(R.drawable.pesan_ojek_on);
        tabLayout.getTabAt(1).setIcon(R.drawable.archive_on);
        tabLayout.getTabAt(2).setIcon(R.drawable.avatar_on);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_copyright_black_24dp);
        Intent toSocketServiceIntent = new Intent(this, SocketService.class);
        Log.d(TAG, "About to StartService");
        // Also started again in onStart; calling startService on a service that is already running
        // delivers another start command rather than creating a second instance.
        startService(toSocketServiceIntent);
        RatingFeedBackActivity ratingFeedBackActivity = new RatingFeedBackActivity();
        ratingFeedBackActivity.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Removes the local receiver that onResume registers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent toSocketIOServiceIntent = new Intent(this, SocketService.class);
        startService(toSocketIOServiceIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {
            // Logout order: local user logout, socket disconnect, clearing both preference files,
            // then recording the LOGGED_OUT state before leaving for the login screen.
            LocalUser.logout(this);
            SocketSingleton.get(this).getSocket().disconnect();

            // hapus shared preference token
            SharedPreferences tokenSp = getSharedPreferences("TOKEN_SP", MODE_PRIVATE);
            SharedPreferences.Editor tokenSpEditor = tokenSp.edit();
            // clear() followed by apply() removes every key in the file and writes asynchronously,
            // so the UI thread does not block on disk.
            tokenSpEditor.clear();
            tokenSpEditor.apply();

            // hapus shared preference user
            SharedPreferences localUserSp = getSharedPreferences("LOCAL_USER_SP", MODE_PRIVATE);
            SharedPreferences.Editor localUserSpEditor = localUserSp.edit();
            localUserSpEditor.clear();
            localUserSpEditor.apply();

            LocalUser.setState(MainActivity.this, "LOGGED_OUT");

            // finish() removes this screen from the back stack, so pressing back from login does
            // not return here.
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return true;
        } else if (id == R.id.action_tos) {
            // The terms screen opens only when the last connectivity broadcast reported a
            // connection; otherwise a toast explains the failure.
            if (isInternetConnected) {
                startActivity(new Intent(this, TermOfService.class));
            } else {
                Toast.makeText(this, "Pengaksesan term of service gagal, silahkan periksa koneksi internet anda", Toast.LENGTH_SHORT).show();
            }
        }

        // Reached for the terms item and for any unhandled item; only logout returns true
        // directly.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request carries a CustomerSendRequestLastPosition built with null; the answer is
        // expected back as LAST_POSITION_RESULT on the receiver registered just below.
        Intent getLastPosition = new Intent("com.prineria.calljack.REQUEST_LAST_POSITION");
        getLastPosition.setPackage(getPackageName());
        CustomerSendRequestLastPosition param = new CustomerSendRequestLastPosition(null);
        getLastPosition.putExtra("REQUEST_LAST_POSITION", param);
        LocalBroadcastManager.getInstance(this).sendBroadcast(getLastPosition);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.LOGOUT");
        filter.addAction("com.prineria.calljack.LAST_POSITION_RESULT");
        // Listens for only LOGOUT and LAST_POSITION_RESULT, so receiver.onReceive sees no other
        // actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        RatingFeedBackActivity ratingFeedBackActivity = new RatingFeedBackActivity();
        ratingFeedBackActivity.finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Runs after each resume, so the prompt reappears whenever the user returns while the GPS
        // provider is still off.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            displayPromptForEnablingGPS(this);
        }
    }

    /**
     * Dispatches on the two actions in the onResume filter; the last-position branch decides
     * whether an unfinished order should take over from the home screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.prineria.calljack.LOGOUT")) {
                // LoginActivity is started without finishing this screen.
                Toast.makeText(MainActivity.this, "Akun anda digunakan di perangkat lain.", Toast.LENGTH_LONG).show();
                Intent toLoginIntent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(toLoginIntent);
            } else if (action.equals("com.prineria.calljack.LAST_POSITION_RESULT")) {
                Log.d(TAG, "GET LAST POSITION OK called");
                lastPositionResult = (LastPositionResult) intent.getSerializableExtra("LAST_POSITION_RESULT");
                // Order status is compared case-insensitively against three active states: "dalam
                // perjalanan", "menunggu penjemputan" and "mencari driver".
                String hasil = lastPositionResult.getOrder_status();
                if (hasil.equalsIgnoreCase("dalam perjalanan") || hasil.equalsIgnoreCase("menunggu penjemputan") || hasil.equalsIgnoreCase("mencari driver")) {
                    // The last-position fields are copied into a BidListenerResponse because both
                    // trip screens receive their order as a DATA_BID extra of that type.
                    bid = new BidListenerResponse(
                            lastPositionResult.getOrder_id(),
                            lastPositionResult.getOrder_time(),
                            lastPositionResult.getFrom(),
                            lastPositionResult.getDest(),
                            lastPositionResult.getCharge(),
                            lastPositionResult.getCharge(),
                            lastPositionResult.getDriver_name(),
                            lastPositionResult.getDriver_phone(),
                            lastPositionResult.getDriver_photo(),
                            lastPositionResult.getVehicle_plate_number(),
                            lastPositionResult.getVehicle_brand(),
                            lastPositionResult.getVehicle_model(),
                            lastPositionResult.getDriver_star(),
                            lastPositionResult.getDriver_lat(),
                            lastPositionResult.getDriver_lng(),
                            lastPositionResult.getFrom_lat(),
                            lastPositionResult.getFrom_lng(),
                            lastPositionResult.getTo_lat(),
                            lastPositionResult.getTo_lng(),
                            lastPositionResult.getDistance(),
                            lastPositionResult.getOrder_time(),
                            lastPositionResult.getPromo_code(),
                            lastPositionResult.getPromo_type(),
                            lastPositionResult.getPromo_nominal(),
                            lastPositionResult.getPayment_method()
                    );
                    // "dalam perjalanan" opens CourierOnTripActivity with the bid only; the other
                    // two states open WaitForCourierActivity and also pass the raw last-position
                    // result.
                    if (hasil.equalsIgnoreCase("dalam perjalanan")) {
                        progresDialog.show();
                        Intent goToOnTrip = new Intent(MainActivity.this, CourierOnTripActivity.class);
                        goToOnTrip.putExtra("DATA_BID", bid);
                        startActivity(goToOnTrip);
                    } else if (hasil.equalsIgnoreCase("menunggu penjemputan")) {
                        progresDialog.show();
                        Intent goToWaitingDriver = new Intent(MainActivity.this, WaitForCourierActivity.class);
                        goToWaitingDriver.putExtra("DATA_BID", bid);
                        goToWaitingDriver.putExtra("DATA_LAST_ORDER", lastPositionResult);
                        startActivity(goToWaitingDriver);
                    } else if (hasil.equalsIgnoreCase("mencari driver")) {
                        progresDialog.show();
                        Intent goToWaitingDriver = new Intent(MainActivity.this, WaitForCourierActivity.class);
                        goToWaitingDriver.putExtra("DATA_BID", bid);
                        goToWaitingDriver.putExtra("DATA_LAST_ORDER", lastPositionResult);
                        // Only the searching state adds STATUS and the bidding driver id, so
                        // WaitForCourierActivity gets enough to tell it apart from waiting for
                        // pickup.
                        goToWaitingDriver.putExtra("STATUS", hasil);
                        goToWaitingDriver.putExtra("READY_BID", lastPositionResult.getBid_driver_id());
                        startActivity(goToWaitingDriver);
                    }
                } else {
                    // Any other status, such as a finished order, leaves the user here and hides
                    // the loading dialog shown by an earlier active-order branch.
                    progresDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
            // On the second press, super finishes the activity and an ACTION_MAIN/CATEGORY_HOME
            // intent then sends the user to the launcher.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Tekan BACK sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();

                // The Handler is bound to the main looper, so the flag is reset on the UI thread
                // 2000 ms after the first press.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce=false;
                    }
                }, 2000);
            }
    }
    /**
     * The order of addFragment calls sets the page positions 0 to 3 that the tab icons in onCreate
     * depend on.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new MainMenuFragment(), "HOME");
        adapter.addFragment(new HistoryFragment(), "HISTORY");
        adapter.addFragment(new ProfileFragment(), "PROFILE");
        adapter.addFragment(new TopupFragment(), "TOPUP");
        viewPager.setAdapter(adapter);
        // A limit of 3 with four pages keeps every page alive, so switching tabs never recreates a
        // fragment's view.
        viewPager.setOffscreenPageLimit( 3 );
    }

    /**
     * Backed by a parallel list of fragments; getItem and getCount read only mFragmentList, so
     * pages must be added before the adapter is attached to the pager.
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
            // Returning null gives icon-only tabs.
            return null;
        }
    }
    /**
     * Sets isInternetConnected from NetworkUtil's status text on each connectivity change.
     */
    private class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String hasil = NetworkUtil.getConnectivityStatusString(context);
            // Exact string match: only this message counts as offline, and any other status text
            // is treated as connected.
            if(hasil.equals("Tidak terhubung dengan internet!")){
                isInternetConnected = false;
            } else{
                isInternetConnected = true;
            }
        }
    }
}
