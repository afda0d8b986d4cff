/*
 * Calendar-day helpers in the device's local time zone. Timestamps are cut to their day by
 * formatting them as yyyyMMdd and parsing them back, and the current date, hour and minute come
 * from a fresh Calendar or Date.
 */
package com.calsanex.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    public static int DateDifference(long startTime, long endTime) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        int days = 0;
        try {
            Date startDate = new Date(startTime);
            Date endDate = new Date(endTime);
            // Round-tripping through yyyyMMdd drops the time of day, which leaves local midnight
            // of each date.
            Date startDate1 = formatter.parse(formatter.format(startDate));
            Date endDate1 = formatter.parse(formatter.format(endDate));

            // Example: a start at 23:00 on the 1st and an end at 01:00 on the 3rd give midnights
            // two days apart, so the result is 2. On a parse failure the method returns 0.
            long df = endDate1.getTime() / 1000 / 24 / 60 / 60 - startDate1.getTime() / 1000 / 24 / 60 / 60;
            days = (int) df ;

        }catch (Exception e){

        }

        return days;
    }

    public static boolean isAfter(long startTime, long endTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        try {
            Date startDate = new Date(startTime);
            Date endDate = new Date(endTime);
            Date startDay = formatter.parse(formatter.format(startDate));
            Date endDay = formatter.parse(formatter.format(endDate));

            // Counts only a strictly later day, so two times on the same date return false.
            return endDay.after(startDay);

        }catch (Exception e){
        }

        return false;
    }
    public static String dateString() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static boolean isHourStart() {
        Calendar calendar = Calendar.getInstance();
        // True for the whole first minute of every hour, not for a single instant.
        return calendar.get(Calendar.MINUTE) == 0;
    }

    public static int getHour() {
        Calendar calendar = Calendar.getInstance();
        // 24-hour clock, from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
