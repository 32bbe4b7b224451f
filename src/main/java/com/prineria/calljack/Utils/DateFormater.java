/*
 * Formats epoch-second timestamps as date or clock text in the default locale and time zone.
 */
package com.prineria.calljack.Utils;

import java.text.SimpleDateFormat;

public class DateFormater {

    public static String timeStampToFormattedDate(long timestamp){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        return sdf.format(timestamp * 1000);
    }

    public static String timeStampToFormattedTime(long timeStamp){
        // kk counts hours 1 to 24, so a time just after midnight prints as 24:05, not 00:05.
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        return sdf.format(timeStamp * 1000);
    }
}
