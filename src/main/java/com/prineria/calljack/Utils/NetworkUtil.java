/*
 * Turns the device's current connectivity into an Indonesian status line for display.
 */
package com.prineria.calljack.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static String getConnectivityStatusString(Context context){
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // No active network gives null, so both checks are needed. A Wi-Fi link returns, for
        // example, "Terhubung dengan WIFI".
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return "Terhubung dengan " + activeNetwork.getTypeName();
        }
        return "Tidak terhubung dengan internet!";
    }
}
