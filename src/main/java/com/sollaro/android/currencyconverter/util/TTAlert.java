/*
 * Shows long toasts, cancelling the previously shown one so only the latest message stays on
 * screen.
 */
package com.sollaro.android.currencyconverter.util;

import android.content.Context;
import android.widget.Toast;

public class TTAlert {
	
	private static Toast toast;
	
	public static void show(final Context context, String message) {
	    if (context == null) { //nothing to show without a context
	    	return;
	    }
	    if (toast != null) {
	    	toast.cancel();
	    }
	    toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
	    toast.show();
	}
}
