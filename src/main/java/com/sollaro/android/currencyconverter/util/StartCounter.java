package com.sollaro.android.currencyconverter.util;

import android.content.Context;

/** StartCounter counts how often the application 
 * was started.
 */
public class StartCounter {
	
	private static String START_COUNT_KEY = "start_count";
	
	/**
	 * Adds one to the stored count, so the first start stores 1 because a missing key reads as 0.
	 */
	public static void startActivityStarted(Context context) {
		int currentStartCount = getStartCount(context);
		currentStartCount++;
		setStartCount(context, currentStartCount);
	} //public static void startActivityStarted(Context context) {

	
	public static int getStartCount(Context context) {
		final TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
		return preferences.getInt(START_COUNT_KEY, 0);
	}

	/**
	 * The write goes through the manager's commit(), which uses apply(), so it reaches disk
	 * asynchronously.
	 */
	public static void setStartCount(Context context, int startCount) {
		final TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
		preferences.remove(START_COUNT_KEY);
		preferences.putInt(START_COUNT_KEY, startCount);
		preferences.commit();
	} //public static void setStartCount(Context context, int startCount) {
	
	
} //public class StartCounter {
