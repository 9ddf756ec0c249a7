/*
 * Wraps one private SharedPreferences file behind a singleton created on first request. Reads go
 * straight to the shared preferences, while puts and removes are queued in one editor shared by
 * all callers and take effect only when commit() runs. The constructor always sets mUseApply to
 * true, so commit() takes the apply() branch. A separate path creates an application UID once,
 * persists it and caches it in a static field.
 */
package com.sollaro.android.currencyconverter.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class TTPreferenceManager {
    private static final String preferencesName = "SollaRoCurrencyConverter";
    private static String APPLICATION_UID = ""; //read once and retain in static variables to save OS time for repeated requests
    private static final String applicationUIDKey = "ApplicationUID";
    public static synchronized String getApplicationUID(Context context) { //created once and stored; returned unchanged afterwards
        if (APPLICATION_UID.equals("")) {
            SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            APPLICATION_UID = sp.getString(applicationUIDKey, "");
            // Neither the cache nor the preferences hold a UID, so a new one is created and
            // written with a synchronous commit.
            if (APPLICATION_UID.equals("")) {
                APPLICATION_UID = Util.createUID();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(applicationUIDKey, APPLICATION_UID);
                editor.commit();
            }
        } //if (APPLICATION_UID.equals("")) {
        return APPLICATION_UID;
    } //public static synchronized String getApplicationUID(Context context) {
    
    
    private static SharedPreferences preferences;
    private static void initPreferences(Context context) {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }
    private TTPreferenceManager(Context context) {
        initPreferences(context);
        preferencesEditor = preferences.edit();
    	mUseApply = true;
    }
    private static TTPreferenceManager sInstance;
    /**
     * The first caller's context opens the preferences; later calls return that same instance
     * whatever context they pass.
     */
    public static TTPreferenceManager getPreferences(Context context) {
        if (sInstance == null) {
            sInstance = new TTPreferenceManager(context);
        }
        return sInstance;
    } //public static TTPreferenceManager getPreferences(Context context) {
    
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
    public String getString(String key) {
        return preferences.getString(key, "");
    }
    
    
    //shared editor; changes are written on commit()
    SharedPreferences.Editor preferencesEditor;
    public void putBoolean(String key, boolean value) {
        preferencesEditor.putBoolean(key, value);
    }
    
    public void putInt(String key, int value) {
        preferencesEditor.putInt(key, value);
    }
    public void putString(String key, String value) {
        preferencesEditor.putString(key, value);
    }
    
    
    private final boolean mUseApply;
    /**
     * apply() updates the in-memory values at once and writes them to disk in the background.
     */
    public void commit() {
        if (mUseApply) {
            preferencesEditor.apply();
        } else {
            preferencesEditor.commit();
        }
    }
    
    public void remove(String key) {
    	preferencesEditor.remove(key);
    }
    
    /**
     * Returns only values already committed; edits still queued in the editor are not included.
     */
    public Map<String,?> getAll() {
        return preferences.getAll();
    }
    
} //public class TTPreferenceManager {
