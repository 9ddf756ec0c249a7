/*
 * Loads the stored currency data through a CurrencyListSharedPrefferenceManager and passes it to
 * the fragment, reading before sending as that manager requires.
 */
package com.sollaro.android.currencyconverter;

import android.content.Context;

public class SharedPrefferenceReader {
	
	private CurrencyListSharedPrefferenceManager currencyListSharedPrefferenceManager;
	
	public SharedPrefferenceReader(Context context, MainActivityFragment fragment) {
		currencyListSharedPrefferenceManager = new CurrencyListSharedPrefferenceManager(context, fragment);	
	}
	
	public void read() {
		currencyListSharedPrefferenceManager.read();
		currencyListSharedPrefferenceManager.sendToFragment();
	}
	
}
