/*
 * Decides, while being constructed, whether to show a rate-the-app dialog, using the stored start
 * count and the rating flags in preferences. The dialog appears only when rating is not yet done
 * and the count is a positive multiple of ten. Both buttons reset the start count to zero. "Rate"
 * goes through RateApp.callRating, which marks rating done and opens the store page; "later"
 * stores the later flag.
 */
package com.sollaro.android.currencyconverter.rateapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.util.StartCounter;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;

public class FirstInstalationRating {

	/**
	 * Serves both as the minimum start count and as the divisor in the multiple-of-ten test.
	 */
	private int startingCounter = 10; //every 10 start open dialog for rating
	private Context context;

	private final DialogInterface.OnClickListener rateButtonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			StartCounter.setStartCount(context, 0);
			RateApp.callRating(context);
		}
	};

	private final DialogInterface.OnClickListener laterButtonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Save rating later
			TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
			// Sets the later flag to true and commits it.
			preferences.remove(RateApp.LATER_KEY);
			preferences.putBoolean(RateApp.LATER_KEY, true);
			preferences.commit();
			StartCounter.setStartCount(context, 0);
		}
	};

	public FirstInstalationRating(Context ctx) {

		this.context = ctx;

		// has user rated already
		boolean alreadyRated = TTPreferenceManager.getPreferences(ctx).getBoolean(RateApp.RATING_DONE_KEY, false);
		if (alreadyRated) {
			return;
		}

		int startCount = StartCounter.getStartCount(context);

		// Counts below ten never show the dialog, including zero right after either button resets
		// the count.
		if (startCount < startingCounter) return;

		boolean later = TTPreferenceManager.getPreferences(ctx).getBoolean(RateApp.LATER_KEY, false);

		// Integer division rounds down to a multiple of ten: a count of 23 gives 20, which
		// differs, so nothing shows; a count of 30 gives 30 and the dialog is shown.
		int roundedStartCount = startingCounter * (startCount / startingCounter);

		// The later flag only picks a branch; both branches apply the same test.
		if (!later) {
			if (roundedStartCount == startCount) {
				//show rating dialog
				showRatingDialog();
			}
		} else {
			if (roundedStartCount == startCount) {
				//show rating dialog
				showRatingDialog();
			}
		}

	}

	private void showRatingDialog() {

		//get the localized strings from client app
		String packageName = context.getPackageName();
		// Strings are looked up by name in the running package's resources rather than through R
		// ids.
		String rateString = context.getString(context.getResources().getIdentifier("tt_please_rate", "string", packageName));
		String buttonRate = context.getString(context.getResources().getIdentifier("tt_rate", "string", packageName));
		String buttonLater = context.getString(context.getResources().getIdentifier("tt_later", "string", packageName));

		//Dialog (use holo dialog)
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflater.inflate(R.layout.tt_rate_app_dialog_view, null);

		TextView textView = (TextView) dialogview.findViewById(R.id.textView);
		textView.setText(rateString);
		builder.setView(dialogview);

		builder.setPositiveButton(buttonRate, rateButtonListener);
		builder.setNeutralButton(buttonLater, laterButtonListener);

		builder.create().show();

	}

}
