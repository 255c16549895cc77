/*
 * Time helpers: seconds to clock text, epoch milliseconds to an MM/dd/yy date, and seconds to
 * milliseconds.
 */
package it.obderix.sealux.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils
{
    /**
     * One SimpleDateFormat is shared by all calls. It is not thread-safe and uses the default time
     * zone.
     */
    private static SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yy");

    public static String seconds2Time(long timeInSeconds)
    {
        String formattedTime = "";
        long total_hours = timeInSeconds / 3600;
        // Under an hour the text is minutes and seconds, as 125 → "02:05"; otherwise hours come
        // first, as 3725 → "1:02:05".
        if (total_hours == 0)
        {
            long total_minutes = timeInSeconds / 60;
            long seconds_left = timeInSeconds % 60;
            formattedTime = String.format("%02d:%02d",total_minutes,seconds_left);
        }
        else
        {
            long minutes_left = (timeInSeconds % 3600) / 60;
            long seconds_left = timeInSeconds % 60;
            formattedTime = String.format("%d:%02d:%02d",total_hours,minutes_left,seconds_left);
        }
        return formattedTime;
    }

    public static String second2Date(long timestamp){
        // The timestamp is in milliseconds since the epoch, as Date expects.
        return formatDate.format(new Date(timestamp));
    }

    public static int toMilliseconds(int seconds) {
        // The int multiply overflows for more than 2147483 seconds.
        return seconds * 1000;
    }

}
