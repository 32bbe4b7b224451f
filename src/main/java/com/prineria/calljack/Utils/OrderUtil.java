/*
 * Keeps one string, the latest order type, in the private ORDER_UTIL preferences file; set writes
 * it, get reads it, and clear wipes the whole file.
 */
package com.prineria.calljack.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class OrderUtil {

    public static String getLatestOrderType(Context context){
        SharedPreferences sp = context.getSharedPreferences("ORDER_UTIL", Context.MODE_PRIVATE);
        // Returns the literal text "NULL", not a null reference, when nothing is stored or after
        // clear.
        return sp.getString("LATEST_ORDER_TYPE", "NULL");
    }

    public static void setLatestOrderType(Context context, String latestOrderType){
        SharedPreferences sp = context.getSharedPreferences("ORDER_UTIL", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("LATEST_ORDER_TYPE", latestOrderType);
        // apply() updates memory at once and writes to disk in the background.
        spe.apply();
    }

    public static void clear(Context context){
        SharedPreferences sp = context.getSharedPreferences("ORDER_UTIL", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.clear();
        spe.apply();
    }
}
