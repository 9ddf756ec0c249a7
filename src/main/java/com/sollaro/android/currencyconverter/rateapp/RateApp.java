/*
 * Holds the preference keys for the rating flow and starts it. Constructing it runs the
 * first-install check only when rating is not yet done, then always runs the version-update check.
 * callRating marks rating done and then opens the app's store page.
 */
package com.sollaro.android.currencyconverter.rateapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sollaro.android.currencyconverter.SollaRoStartActivity;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;

public class RateApp {

	//Rating dialog states
	public static String RATING_DONE_KEY = "rating_done";
	public static String LATER_KEY = "rating_later";
	public static String VERSION_KEY = "version";

	public RateApp(Context ctx) {
		boolean alreadyRated = TTPreferenceManager.getPreferences(ctx).getBoolean(RateApp.RATING_DONE_KEY, false);
		if (!alreadyRated) {
			new FirstInstalationRating(ctx);
		}
		new UpdateInstalationRating(ctx);
	}

	public static void ratingDone(Context ctx) {
		TTPreferenceManager preferences = TTPreferenceManager.getPreferences(ctx);
		preferences.remove(RateApp.RATING_DONE_KEY);
		preferences.putBoolean(RateApp.RATING_DONE_KEY, true);
		preferences.commit();
	}

	/**
	 * Call rating
	 *
	 * @param ctx
	 */
	public static void callRating(Context ctx) {
		// The done flag is committed before startActivity, so it is already set by the time the
		// store is asked to open.
		ratingDone(ctx);
		String packageName = ctx.getPackageName();
		String appname = ctx.getString(ctx.getResources().getIdentifier("tt_app_name", "string", packageName));

		Uri ratingURI = null;
		if (SollaRoStartActivity.mBuildType == SollaRoStartActivity.BuildType.AMAZON) {
			ratingURI = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appname + "&showAll=1");
		} else {
			ratingURI = Uri.parse("market://details?id=" + appname);
		}

		Intent rateAppintent = new Intent(Intent.ACTION_VIEW, ratingURI);
		rateAppintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		ctx.startActivity(rateAppintent);
	}

}
