package cn.sydatro.tortoise.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具类
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * Label for a time: today gives the today label and HH:mm, yesterday the yesterday label and
     * HH:mm, anything earlier yyyy-MM-dd HH:mm. For example "今天 09:30" or, with "", "09:30".
     *
     * @param timeMillis epoch milliseconds as text
     */
    public static String getComparedTimeByTime(String timeMillis, String today, String yesterday) {
        // Throws NumberFormatException for null or non-numeric text.
        long time = Long.parseLong(timeMillis);
        Calendar dayStart = Calendar.getInstance();
        // Midnight today in the default time zone.
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        String hm = format("HH:mm", time);
        // Future times also count as today.
        if (time >= dayStart.getTimeInMillis()) {
            // trim drops the separator when the label is empty: "" + " " + "09:30" gives "09:30".
            return (today + " " + hm).trim();
        }
        // Calendar steps back one calendar day, so month ends and short days are handled.
        dayStart.add(Calendar.DAY_OF_MONTH, -1);
        if (time >= dayStart.getTimeInMillis()) {
            return (yesterday + " " + hm).trim();
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Time label for the pet-detail feed list, same form as getComparedTimeByTime.
     */
    public static String getComparedTimeForPD(long timeMillis) {
        return getComparedTimeByTime(String.valueOf(timeMillis), "今天", "昨天");
    }

    private static String format(String pattern, long time) {
        // A new formatter is made on each call, since SimpleDateFormat must not be shared across
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
