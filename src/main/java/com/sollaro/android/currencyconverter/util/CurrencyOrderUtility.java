package com.sollaro.android.currencyconverter.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class CurrencyOrderUtility {

    /**
     * Every entry except "0" and "9" is stored under its own key with its position among the
     * stored entries, so ["0","USD","EUR","9","CHF"] stores USD=0, EUR=1 and CHF=2.
     */
    public static void saveNewCurrenciesOrder(String[] currenciesList, Context context) {

        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);

        int currentPosition = 0; //positions are only counted for the stored items, so they stay continuous

        for (int i = 0; i < currenciesList.length; i++) {
            if (!currenciesList[i].equals("0") && !currenciesList[i].equals("9")) { //entries "0" and "9" get no stored position
                preferences.putInt(currenciesList[i], currentPosition);
                currentPosition++;
            } 
        } //for (int i = 0; i < currenciesList.length; i++) {

        preferences.commit();
    } //public static void saveNewCurrenciesOrder(String[] currenciesList, Context context) {



    public static void readCurrenciesOrder(Vector<String> currencies, Context context) {

        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);

        boolean first_visit = (preferences.getInt("EUR", -1) == -1); //no stored EUR position means no order has been saved yet
                 
        // The alphabetical order is the fallback: a currency with no stored position keeps its
        // sorted index.
        Collections.sort(currencies);
        
        // The copy is reordered, so currencies keeps the sorted order that gives the fallback
        // index.
        ArrayList<String> resetList = new ArrayList<String>();
        
        for (int i = 0; i < currencies.size(); i++) {
            resetList.add(currencies.elementAt(i));
        }
        
        
        // Each currency is sorted to its stored position. The sort is stable, so where a currency
        // without one meets a stored position at its sorted index, both stay, in sorted order.
        Collections.sort(resetList, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return preferences.getInt(first, currencies.indexOf(first)) - preferences.getInt(second, currencies.indexOf(second));
            }
        });
        
        //on first use, put the main currencies at the top
        if (first_visit) {
            // Each of these codes must be in the list, because moveCurrency uses its index
            // unchecked.
            moveCurrency("USD", 0, resetList);
            moveCurrency("EUR", 1, resetList);
            moveCurrency("CHF", 2, resetList);
            moveCurrency("GBP", 3, resetList);
            moveCurrency("AUD", 4, resetList);
            moveCurrency("RUB", 5, resetList);
            moveCurrency("BTC", 6, resetList);
            moveCurrency("JPY", 7, resetList);
        }

                  
        // The caller's Vector is refilled in place, so references held to it see the new order.
        currencies.removeAllElements();
        for (int i = 0; i < resetList.size(); i++) {
            currencies.addElement(resetList.get(i));
        } //for (int i = 0; i < resetList.size(); i++) {
        
    } //public static void readCurrenciesOrder(Vector<String> currencies, Context context) {
    
    
    /**
     * After the removal the later items shift up one place, and newPosition counts in that
     * shortened list.
     */
    private static void moveCurrency(String currency, int newPosition, ArrayList<String> toList) {
        int index = toList.indexOf(currency);
        toList.remove(index);
        toList.add(newPosition, currency);
    }

} //public class CurrencyOrderUtility {
