/*
 * Holds the app's locale in a static field, loaded on first use from the stored language or the
 * device language and limited to seven language codes. Setting a locale also changes the JVM
 * default locale, rebuilds the Formaters and updates the context's resource configuration. The
 * language-code helpers map German to "1" and every other language to "2". The class also builds a
 * cached HTTP user agent and reports network state, storing the last connection type in a public
 * static field.
 */
package com.sollaro.android.currencyconverter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GlobalSettings {

    /**
     * Written by each getConnectionType call: the active network's type, or -1 when there is none.
     */
    public static int CURRENT_CONNECION_TYPE; 

    /**
     * Reads the locale's language directly, so "de" gives "1" and any other language, supported or
     * not, gives "2".
     */
    public static String getCurrentLanguageCodeForTermsOfUse(Context context) {
        if (getCurrentLocaleSettings(context).getLanguage().equals("de")) {
            return "1";
        } else {
            return "2";
        }
    }
    
    public static boolean termsOfUseShownFlag = false;
    public static String anonymousUserToken = null;
    
    public static void setCurrentLocaleSettings(Context context, Locale locale, boolean permanently) {
        // Assigned first because resetFormaters below calls getCurrentLocaleSettings, which would
        // otherwise find the field null and call back into this method.
        currentLocale = locale;
        Locale.setDefault(currentLocale);
        
        if (!permanently) { //the language is only written to the preferences when this flag is false
            TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
            preferences.putString("storedLocale", locale.getLanguage());
            preferences.commit();
        }
        
        Formaters.resetFormaters(context); //because they will need to adopt to the Locale and recreate.
        
        // A copy of the current configuration is changed and handed to updateConfiguration, which
        // applies the new locale to this context's resources.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        
    } //public static void setCurrentLocaleSettings(Context context, Locale locale, boolean permanently) {
    private static Locale currentLocale;
    public static Locale getCurrentLocaleSettings(Context context) {
    	if (currentLocale == null) {
    		// The device configuration's language is the default, used when no language has been
    		// stored yet.
    		final String storedLocale = TTPreferenceManager.getPreferences(context).getString("storedLocale", context.getResources().getConfiguration().locale.getLanguage());
			Locale loadingLocale;
			// Only these seven codes are kept; a stored "fr", for example, loads Locale.ENGLISH.
			if ((storedLocale.equals("en")) || (storedLocale.equals("de")) || (storedLocale.equals("hu")) || (storedLocale.equals("es")) || (storedLocale.equals("sr")) || (storedLocale.equals("pl")) || (storedLocale.equals("ru"))) {
				loadingLocale = new Locale(storedLocale);
			} else {
				loadingLocale = Locale.ENGLISH;
			} //unsupported languages fall back to English
			// Passing true keeps the loaded language out of the preferences; the call also sets
			// currentLocale, so later calls return it without reading preferences.
			setCurrentLocaleSettings(context, loadingLocale, true);
    	}
    	return GlobalSettings.currentLocale;
    } //public static Locale getCurrentLocaleSettings(Context context) {
    /**
     * Uses the same seven codes, so a locale set directly with an unsupported language such as
     * "it" still yields "en".
     */
    public static String getCurrentLanguageSettingsString(Context context) {
    	final Locale locale = getCurrentLocaleSettings(context);
    	final String localeString = locale.getLanguage();
		String languageString;
		if ((localeString.equals("en")) || (localeString.equals("de")) || (localeString.equals("hu")) || (localeString.equals("es")) || (localeString.equals("sr")) || (localeString.equals("pl")) || (localeString.equals("ru"))) {
			languageString = localeString;
		} else {
			languageString = "en";
		} //unsupported languages fall back to English
		return languageString;
    } //public static String getCurrentLanguageSettingsString(Context context) {
    
    public static String getCurrentLanguageCode(Context context) {
        if (getCurrentLanguageSettingsString(context).equals("de")) {
        	return "1";
        } else {
        	return "2";
        }
    } //public static String getCurrentLanguageCode(Context context) {
    
	/**
	 * Leaves currentLocale and the default locale untouched; only the returned context carries the
	 * new locale, so callers must use it instead of the one passed in.
	 */
	public static Context updateLocale(Context context, Locale locale) {
		Configuration configuration = new Configuration(context.getResources().getConfiguration());

		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration);
	} //public static Context updateLocale(Context context, Locale locale) { 


/**
 * Returns the default time zone's ID, for example "Europe/Berlin".
 */
public static String getCurrentTimezoneSettings() {
    Calendar cal = Calendar.getInstance();
    TimeZone tz = cal.getTimeZone();
    return tz.getID();
} //public static String getCurrentTimezoneSettings() {

    

    private static String HTTP_USER_AGENT = "";
	public static String getHttpUserAgent(Context context) {
		if (HTTP_USER_AGENT.equals("")) { //built only once and cached
        	String appVersion = "0.0";
            try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                               // If the package lookup fails, appVersion keeps "0.0".
                               appVersion =  info.versionName;

			} catch (PackageManager.NameNotFoundException e) {}
			
         // Gives a string such as
         // "CurrencyConverter/1.2/Android/manufacturer-device-product-model/release".
         HTTP_USER_AGENT = "CurrencyConverter/" + appVersion + "/Android/";
		    HTTP_USER_AGENT += Build.MANUFACTURER + "-"  + Build.DEVICE + "-" + Build.PRODUCT + "-" + Build.MODEL + "/";
		    HTTP_USER_AGENT += Build.VERSION.RELEASE; 
        } //if (HTTP_USER_AGENT.equals("")) {
        return HTTP_USER_AGENT;
    } //public static String getHttpUserAgent(Context context) {

    
    /**
     * Returns a ConnectivityManager network type constant, or -1, and stores the same value in
     * CURRENT_CONNECION_TYPE.
     */
    public static int getConnectionType(Context context) {
    	final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	if ((activeNetwork != null) && (cm.getBackgroundDataSetting())) { //a connection with background data disabled counts as none
    		CURRENT_CONNECION_TYPE = activeNetwork.getType();
    		return CURRENT_CONNECION_TYPE;
    	} else {
    		CURRENT_CONNECION_TYPE = -1;
    		return -1;
    	} //if ((activeNetwork != null) && (cm.getBackgroundDataSetting())) {
    } //public static int getConnectionType(Context context) {
    
    
    /**
     * Returns false for a null context, a missing connectivity service or no active network;
     * unlike getConnectionType it ignores the background data setting.
     */
    public static boolean isOnline(final Context context) {
        if (context == null) {
            return false;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo == null) {
            return false;
        }
        return netInfo.isConnectedOrConnecting();
    }
    
} //public class GlobalSettings {
