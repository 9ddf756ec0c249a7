/*
 * Runs start-up work off the main thread: a one-time setup through Once, then an anonymous login
 * whose result becomes the task's result, or -2 if anything throws. When the task finishes, back
 * on the main thread, it clears the splash flag and starts the main activity whatever the result
 * was.
 */
package com.sollaro.android.currencyconverter;

import android.os.AsyncTask;

import com.sollaro.android.currencyconverter.authentication.AnonymousLogin;
import com.sollaro.android.currencyconverter.util.GlobalSettings;
import com.sollaro.android.currencyconverter.util.Once;

import java.util.Locale;

public class SplashScreenAsyncTask extends AsyncTask<Void, Void, Integer> {
	
	private final SollaRoStartActivity mStartActivity;
	
	/**
	 * Stays -1 until the login returns.
	 */
	private int loginResult = -1;
	
	SplashScreenAsyncTask(SollaRoStartActivity mStartActivity) {
		this.mStartActivity = mStartActivity;
	}

	@Override
	protected Integer doInBackground(Void... params) {
    	try {	Once.doItOnce(mStartActivity.getApplicationContext());
    	
	    	for (int i = 0; i <= 3; i++) {
	    		if (Locale.getDefault().getLanguage().equals(GlobalSettings.getCurrentLanguageSettingsString(mStartActivity.getApplicationContext())))
	    			break;
	    	}
	    	
			loginResult = new AnonymousLogin().anonymousLogin(mStartActivity);
			return loginResult;
    	} catch (Exception x) {
    		return -2;
    	}	    
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	
		if (SollaRoStartActivity.showSplashScreen == true) 			
			SollaRoStartActivity.showSplashScreen = false;
		mStartActivity.startMainActivity();
	}

}
