/*
 * Caches currency names, rates and rate timestamps in three private SharedPreferences files, one
 * Hashtable per file. read loads every entry of all three files into fresh tables, and
 * sendToFragment hands them to the fragment only when none is empty. read or the table form of
 * write must therefore come first, because until then the tables are null. write either stores
 * whole tables, which also replaces the ones held in memory, or stores one rate and its timestamp
 * under a key made of the two currency ids.
 */
package com.sollaro.android.currencyconverter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CurrencyListSharedPrefferenceManager {

	// Hash tables for holding the critical information from disk
	private Hashtable<String, String> currencyNamesHash;
	/**
	 * Each table is replaced, not merged, by read and by the table form of write.
	 */
	private Hashtable<String, String> currencyRatesHash;
	private Hashtable<String, String> currencyRatesDateTimeHash;

	private final MainActivityFragment mFragment;

	private final Context mContext;

	// Preferences names
	private static final String PREFERENCES_NAMES = "TTCurrencyConverterNames";
	private static final String PREFERENCES_RATES = "TTCurrencyConverterRates";
	private static final String PREFERENCES_DATE_TIME = "TTCurrencyConverterDateTime";

	public CurrencyListSharedPrefferenceManager(Context mContext, MainActivityFragment fragment) {
		mFragment = fragment;
		this.mContext = mContext;

	}

	public void read() {
		currencyNamesHash = new Hashtable<String, String>();
		currencyRatesHash = new Hashtable<String, String>();
		currencyRatesDateTimeHash = new Hashtable<String, String>();
		readCurrenciesFromSharedPrefference();
	}

	public void sendToFragment() {
		// If any table is empty, the fragment is not called at all and gets no notice.
		if (areDataCorrect())
			mFragment.dataFetched(currencyNamesHash, currencyRatesHash, currencyRatesDateTimeHash);
	}

	public void write(Hashtable<String, String> currencyNamesHash, Hashtable<String, String> currencyRatesHash, Hashtable<String, String> currencyRatesDateTimeHash) {
		this.currencyNamesHash = currencyNamesHash;
		this.currencyRatesHash = currencyRatesHash;
		this.currencyRatesDateTimeHash = currencyRatesDateTimeHash;
		writeCurrenciesToSharedPrefference();
	}

	/**
	 * The key is the two ids joined, so "EUR" and "USD" give "EURUSD". The rate and the timestamp
	 * go to separate files, each with its own apply, and both are written in the background.
	 */
	public void write(String currencyFrom, String currencyTo, String rate, String dateTime) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCES_RATES, Context.MODE_PRIVATE).edit();
		editor.remove(currencyFrom + currencyTo);
		editor.putString(currencyFrom + currencyTo, rate);
		editor.apply();
		SharedPreferences.Editor editorDateTime = mContext.getSharedPreferences(PREFERENCES_DATE_TIME, Context.MODE_PRIVATE).edit();
		editorDateTime.remove(currencyFrom + currencyTo);
		editorDateTime.putString(currencyFrom + currencyTo, dateTime);
		editorDateTime.apply();
	}

	/**
	 * Only checks that each table has at least one key; it does not check that the keys match
	 * across the tables.
	 */
	private boolean areDataCorrect() {
		if (currencyNamesHash.keySet().isEmpty())
			return false;
		if (currencyRatesHash.keySet().isEmpty())
			return false;
		if (currencyRatesDateTimeHash.keySet().isEmpty())
			return false;
		return true;
	}

	private void readCurrenciesFromSharedPrefference() {
		Map<String, ?> map;
		Iterator<?> iterator;
		String key, value;
		// names
		map = mContext.getSharedPreferences(PREFERENCES_NAMES, Context.MODE_PRIVATE).getAll();
		iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Entry<String, String> pairs = (Entry<String, String>) iterator.next();
			key = pairs.getKey();
			value = pairs.getValue();
			// Entries with a null key or value are skipped rather than stored.
			if (key != null && value != null) {
				currencyNamesHash.put(key, value);
			}
		}
		map = mContext.getSharedPreferences(PREFERENCES_RATES, Context.MODE_PRIVATE).getAll();
		iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Entry<String, String> pairs =(Entry<String, String>) iterator.next();
			key = pairs.getKey();
			value = pairs.getValue();
			if (key != null && value != null) {
				currencyRatesHash.put(key, value);
			}
		}
		map = mContext.getSharedPreferences(PREFERENCES_DATE_TIME, Context.MODE_PRIVATE).getAll();
		iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Entry<String, String> pairs =(Entry<String, String>) iterator.next();
			key = pairs.getKey();
			value = pairs.getValue();
			if (key != null && value != null) {
				currencyRatesDateTimeHash.put(key, value);
			}
		}
	}

	private void writeCurrenciesToSharedPrefference() {
		// Writes only when the names and rates tables are set, but the date-time table is iterated
		// too, so it must be non-null as well. Keys missing from the tables are left untouched on
		// disk, so a write only adds or overwrites entries.
		if (currencyNamesHash != null && currencyRatesHash != null) {
			SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCES_NAMES, Context.MODE_PRIVATE).edit();
			Enumeration<String> keys = currencyNamesHash.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = currencyNamesHash.get(key);
				editor.remove(key);
				editor.putString(key, value);
			}
			editor.apply();
			editor = mContext.getSharedPreferences(PREFERENCES_RATES, Context.MODE_PRIVATE).edit();
			keys = currencyRatesHash.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = currencyRatesHash.get(key);
				editor.remove(key);
				editor.putString(key, value);
			}
			editor.apply();
			editor = mContext.getSharedPreferences(PREFERENCES_DATE_TIME, Context.MODE_PRIVATE).edit();
			keys = currencyRatesDateTimeHash.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = currencyRatesDateTimeHash.get(key);
				editor.remove(key);
				editor.putString(key, value);
			}
			editor.apply();
		}
	}

}
