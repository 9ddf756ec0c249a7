/*
 * Shows the splash layout in portrait and, after DELAYED_RESPONSE milliseconds, runs
 * SplashScreenAsyncTask on this activity. startMainActivity opens MainActivity and closes the
 * splash. The fragment-holder callbacks are passed on: the status line holder goes to the receiver
 * shared by all TTActivity screens, and a chosen currency goes to the fragment tagged
 * "CurrencyConverter".
 */
package com.sollaro.android.currencyconverter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.sollaro.android.currencyconverter.customcomponents.IStatusLineHolder;
import com.sollaro.android.currencyconverter.util.StartCounter;

public class SollaRoStartActivity extends TTActivity implements MainActivityFragment.IMarketFragmentHolder, MainActivityFragment.ICurrencyFragmentHolder {
	/**
	 * Delay in milliseconds between onCreate and the start of SplashScreenAsyncTask.
	 */
	public static final int DELAYED_RESPONSE = 1500;

	/**
	 * Static, so it outlives this activity; TTActivity.onAppExit sets it back to true.
	 */
	public static boolean showSplashScreen = true;
	public static BuildType mBuildType = BuildType.GOOGLE;
	
	private Handler handler;
	
    public enum BuildType {
    	DEV,
        HOCKEY,
        GOOGLE,
        AMAZON;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartCounter.startActivityStarted(this);
		
		// setContentView replaces the drawer layout that TTActivity.onCreate inflated, but the
		// drawer fields there still hold the views found before this call.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tt_splash_screen);

		// Created on the main thread, so the posted runnable also runs there; onDestroy clears its
		// queue.
		handler = new Handler();
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashScreenAsyncTask splashScreenAsyncTask = new SplashScreenAsyncTask(SollaRoStartActivity.this);
				splashScreenAsyncTask.execute();
			}
		}, DELAYED_RESPONSE);
		
		// Inherited from TTActivity; it hands the application and the reporting modules to
		// AppCenter.start.
		runAppCenterFunctionality();
	}

	@Override
	public void onDestroy() {
		// A splash left within the delay starts nothing.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The extra is MAIN_ACTIVITY, which is 0, so the drawer in MainActivity highlights row 0;
	 * finish() takes the splash off the back stack so Back cannot return to it.
	 */
	void startMainActivity() {
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("selectedNavigationMenuItem", MAIN_ACTIVITY);
		startActivity(i);

		finish();
	}

	@Override
	public void setStatusLineHolder(IStatusLineHolder statuslineHolder) {
		// The receiver is static and shared, so this holder serves every TTActivity instance, not
		// just this one.
		onConnectionChangeReceiver.setStatusLineHolder(statuslineHolder);
	}

	/**
	 * The cast and call fail if no fragment with the tag "CurrencyConverter" is attached to this
	 * activity's fragment manager.
	 */
	@Override
	public void currencyChoosen(String currencyID, int leftOrRight) {
		((MainActivityFragment) getSupportFragmentManager().findFragmentByTag("CurrencyConverter")).currencyChoosen(currencyID, leftOrRight);
	}
}
