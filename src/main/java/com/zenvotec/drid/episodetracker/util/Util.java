/*
 * Drops a date's time of day so that dates can be compared by calendar day.
 */
package com.zenvotec.drid.episodetracker.util;

import java.util.Calendar;
import java.util.Date;

public class Util {

    /**
     * The same day at 00:00:00.000 local time.
     */
    public static Date trim(Date date) {
        // Calendar.getInstance uses the default time zone, so the midnight returned is local
        // midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
