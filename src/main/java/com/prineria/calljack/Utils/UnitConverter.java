/*
 * Formats values for display: whole rupiah amounts with dots between thousands, and unix
 * timestamps as time of day through DateFormater.
 */
package com.prineria.calljack.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class UnitConverter {

    // 12500 -> "Rp 12.500"
    public static String integerToRupiah(int amount){
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Only the grouping separator is forced; other symbols come from the default locale.
        // "#,###" groups digits in threes, so 1500000 gives "Rp 1.500.000".
        symbols.setGroupingSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("#,###", symbols);
        return "Rp " + decimalFormat.format(amount);
    }

    // unix timestamp in seconds -> time of day ("kk:mm")
    public static String unixTimeStampToTime(long timeStamp){
        return DateFormater.timeStampToFormattedTime(timeStamp);
    }
}
