package com.welvodex.android.cdac.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods for dates' manipulation;
 * 
 */
public class DateUtils {

	/**
	 * The only format value the switches below recognise. Any other int makes both methods return
	 * null.
	 */
	public static final int FORMAT_ISO8601 = 0x8601;

	/**
	 * Generates a date according to the given format
	 * 
	 * @param date
	 *            the date to be format as a string
	 * @param format
	 *            the format to use
	 */
	public static String stringFromDate(final Date date, final int format) {

		// The formatter is set to UTC, so the Z pattern always prints +0000. For example, new
		// Date(0) becomes "1970-01-01T00:00:00+0000".
		final TimeZone tz = TimeZone.getTimeZone( "UTC" ); // Date object is always in UTC

		SimpleDateFormat df = null;
		switch ( format ) {
		case FORMAT_ISO8601:
			/*
			 * "yyyy-MM-dd'T'HH:mm:ssZ" represent a format to be used with the SimpleDateFormat for converting a date
			 * object into an ISO8601 date string, i.e.: 2001-07-04T12:08:56-0700
			 */
			df = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US );
			break;
		}
		String fmtDate = null;
		if ( null != df ) {
			df.setTimeZone( tz );
			fmtDate = df.format( date );
		}
		return fmtDate;
	}

	/**
	 * Generates a date according to the given format
	 * 
	 * @param date
	 *            the date in a string format
	 * @param format
	 *            the format to use for date parsing
	 */
	public static Date dateFromString(final String date, final int format) {

		final TimeZone tz = TimeZone.getTimeZone( "UTC" ); // Date object is always in UTC
		SimpleDateFormat df = null;
		switch ( format ) {
		case FORMAT_ISO8601:
			// Input needs a numeric offset, such as "2001-07-04T12:08:56-0700". A literal Z suffix
			// does not match.
			df = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US );
			break;
		}

		Date parsedDate = null;
		if ( null != df ) {
			df.setTimeZone( tz );
			try {
				parsedDate = df.parse( date );
			} catch ( final ParseException e ) {
				// Unparseable text is logged only while DLog is enabled, and null is returned
				// instead of throwing.
				DLog.e( "CDAC-Utils", "DateUtils.dateFromString()", e );
			}
		}
		return parsedDate;
	}

}
