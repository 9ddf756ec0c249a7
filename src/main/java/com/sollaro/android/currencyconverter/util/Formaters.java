package com.sollaro.android.currencyconverter.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Formaters
* ================
* A Central class to store the formaters which need to be
* centrally as one change might change the behavior of all.
* ================
*/

public class Formaters {

	/**
	 * All formatters stay null until this runs, and it runs again on every locale change.
	 */
	public static void resetFormaters(Context context) {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(GlobalSettings.getCurrentLocaleSettings(context));
		if (GlobalSettings.getCurrentLocaleSettings(context).getCountry().equals("RS")) { //Serbia: comma as decimal separator, period for grouping
			dfs.setDecimalSeparator(',');
			dfs.setGroupingSeparator('.');
		}
		// Index 2 formats 1234.5 as "1,234.50" with English symbols, and as "1.234,50" with the
		// Serbian override.
		standardDecimalFormaters = new DecimalFormat[7];
		standardDecimalFormaters[0] = new DecimalFormat("###,##0", dfs);
    	standardDecimalFormaters[1] = new DecimalFormat("###,##0.0", dfs);
    	standardDecimalFormaters[2] = new DecimalFormat("###,##0.00", dfs);
    	standardDecimalFormaters[3] = new DecimalFormat("###,##0.000", dfs);
    	standardDecimalFormaters[4] = new DecimalFormat("###,##0.0000", dfs);
    	standardDecimalFormaters[5] = new DecimalFormat("###,##0.00000", dfs);
    	standardDecimalFormaters[6] = new DecimalFormat("###,##0.000000", dfs);
    	
		
    	// These three patterns take no locale, so they use the default locale that
    	// setCurrentLocaleSettings has just set.
    	dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	dateFormatOnlyDate = new SimpleDateFormat("yyyy-MM-dd");
    	dateFormatTime = new SimpleDateFormat("HH:mm:ss");
    	dateFormatShort = DateFormat.getDateInstance(DateFormat.SHORT, GlobalSettings.getCurrentLocaleSettings(context));
	}
	
	public static DecimalFormat[] standardDecimalFormaters; //index is the number of decimal places (0 to 6)

	/**
	 * Synchronized because SimpleDateFormat instances are not thread-safe. Any failure of the full
	 * date-time pattern falls back to the date-only pattern.
	 */
	public static synchronized Date parseISODateTimeString(String string) throws ParseException {
		try {
			return dateFormatISO.parse(string);
		} catch (Exception ex) {
			return dateFormatOnlyDate.parse(string);
		}
	}
	private static SimpleDateFormat dateFormatISO;
	private static SimpleDateFormat dateFormatOnlyDate;

	/**
	 * Synchronized because the shared SimpleDateFormat is not thread-safe.
	 */
	public synchronized static String formatToTimeString(final Date date) {
		if (date == null) { //show a single space instead of failing on a missing date
			return " ";
		} else {
			return dateFormatTime.format(date);
		}
	}
	private static SimpleDateFormat dateFormatTime;

	public synchronized static String formatToShortDateString(final Date date) {
		if (date == null) { //show a single space instead of failing on a missing date
			return " ";
		} else {
			return dateFormatShort.format(date);
		}
	}
	private static DateFormat dateFormatShort;
	
} //public class Formaters {
