/*
 * Static helpers that read calendar fields from dates and format dates and times with the device's
 * locale-aware Android formats. The two field readers share one static Calendar: each call sets
 * its time to the given date and then reads a field, so a call replaces whatever date the previous
 * call left there. The formatters return null for a null date.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils
{
    public static final SimpleDateFormat ISO8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
            Locale.US);

    private static int ALL_DAY_TYPES = 15;

    /**
     * Initialized through getCalendar. Because this field is still null while its own initializer
     * runs, the call creates one Calendar.getInstance() calendar.
     */
    public static Calendar calendar = getCalendar();

    private static Calendar getCalendar()
    {
        if (calendar == null)
            calendar = Calendar.getInstance();
        return calendar;
    }

    public static int getDaysFromDate(Date date, int dayType)
    {
        int days = 0;
        // A type whose low four bits are all zero falls back to DAY_OF_MONTH. DAY_OF_WEEK (7)
        // gives 7 & 15 = 7 and is kept, while 16 gives 16 & 15 = 0 and becomes DAY_OF_MONTH (5). A
        // null date returns 0.
        if ((ALL_DAY_TYPES & dayType) <= 0)
            dayType = Calendar.DAY_OF_MONTH;

        if (date != null)
        {
            DateTimeUtils.calendar.setTime(date);

            days = DateTimeUtils.calendar.get(dayType);
        }

        return days;
    }

    public static int getFieldFromDate(int calFieldType, Date date)
    {
        int field = -1;

        if (date != null)
        {
            // Only field indices 0 through 16 are read. Any other value, like a null date, returns
            // -1.
            if (calFieldType >= 0 && calFieldType < 17)
            {
                DateTimeUtils.calendar.setTime(date);
                field = DateTimeUtils.calendar.get(calFieldType);
            }
        }

        return field;
    }

    public static enum DateFormatOption
    {
        FORMAT_OPTION_SHORT,

        FORMAT_OPTION_MEDIUM,

        FORMAT_OPTION_LONG,
    }

    public static String stringFromDate(Context context, Date date, DateFormatOption option)
    {
        String dateString = null;
        if (date != null)
        {
            java.text.DateFormat dateFormat;

            switch (option)
            {
                case FORMAT_OPTION_MEDIUM:
                    dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
                    break;

                case FORMAT_OPTION_LONG:
                    dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
                    break;

                case FORMAT_OPTION_SHORT:
                default:
                    dateFormat = android.text.format.DateFormat.getDateFormat(context);
                    break;
            }

            if (dateFormat != null)
                dateString = dateFormat.format(date);
        }

        return dateString;
    }

    public static String timeStringFromDate(Context context, Date date)
    {
        String timeString = null;
        if (date != null)
        {
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);

            if (dateFormat != null)
                timeString = dateFormat.format(date);
        }

        return timeString;
    }

}
