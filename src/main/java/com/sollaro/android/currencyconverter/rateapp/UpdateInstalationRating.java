/*
 * Compares the app's versionName with the one saved in preferences and, when it has changed, shows
 * a full-screen dialog with that version's release notes plus OK and Rate buttons. Rating is also
 * tracked per version, under RATING_DONE_KEY with the version appended. The Rate button sets this
 * per-version flag after callRating has set the plain flag. The constructor saves the current
 * version at the end whether or not the dialog appeared, so a given version change triggers the
 * dialog at most once.
 */
package com.sollaro.android.currencyconverter.rateapp;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;

public class UpdateInstalationRating {

	private Context context;

	public UpdateInstalationRating(Context ctx) {
		this.context = ctx;
		String currentVersion = getCurrentVersion();

		// has user rated already
		boolean alreadyRated = TTPreferenceManager.getPreferences(ctx).getBoolean(
				RateApp.RATING_DONE_KEY + currentVersion, false);

		// check saved version string
		String version = TTPreferenceManager.getPreferences(ctx).getString(RateApp.VERSION_KEY, "");

		// The "start_count" key is read here as a literal and defaults to -1 when absent; a stored
		// value of exactly 1 skips the dialog.
		int startsNumber = TTPreferenceManager.getPreferences(ctx).getInt("start_count", -1);

		// Whatever this check decides, the current version is saved right after it.
		if (!alreadyRated && startsNumber != 1) {
			// An empty saved version, as when nothing has been stored yet, never shows the dialog;
			// a saved "1.2" with current "1.3" shows it, and "1.3" is then saved.
			if (!version.equals("") && !version.equals(currentVersion)) {
				showNewVersionDialog();
			}
		}

		// save current version in preferences
		saveCurrentVersion(ctx);
	}

	private void showNewVersionDialog() {
		// get the localized strings from client app
		final String packageName = context.getPackageName();
		String okButtonText = context.getString(context.getResources().getIdentifier("tt_ok", "string", packageName));
		String rateButtonText = context.getString(context.getResources().getIdentifier("tt_rate", "string", packageName));
		String newVersionInformation = context.getString(context.getResources().getIdentifier("tt_info_version", "string", packageName));

		String newVersionNumber = getCurrentVersion();
		newVersionInformation = newVersionInformation.replace("{1}", newVersionNumber);
		String titleString = context.getString(context.getResources().getIdentifier("tt_new_version_title", "string", packageName));

		// Dialog
		final Dialog dialog = new Dialog(context, R.style.full_screen_dialog) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// The title feature has to be requested before setContentView, or the framework
				// throws.
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.tt_version_dialog);
				getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			}
		};
		// show() comes before the findViewById calls because the content view is only set in
		// onCreate, which runs when the dialog is first shown.
		dialog.show();

		TextView textView = (TextView) dialog.findViewById(R.id.tt_releaseNotesTitle);
		textView.setText(titleString);

		textView = (TextView) dialog.findViewById(R.id.tt_versionInfo);
		textView.setText(newVersionInformation);

		WebView myWebView = (WebView) dialog.findViewById(R.id.adview);
		myWebView.setVerticalScrollBarEnabled(true);
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setBackgroundColor(Color.BLACK);
		// The release notes are passed as an HTML string with an empty base URL.
		myWebView.loadDataWithBaseURL("", getInfoString(packageName), "text/html", "UTF-8", "");

		// OK - Button

		Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
		okButton.setText(okButtonText);

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Rate-Button
		Button rateButton = (Button) dialog.findViewById(R.id.btn_rate);
		rateButton.setText(rateButtonText);

		// The dialog stays open after Rate is tapped; only the OK button dismisses it.
		rateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RateApp.callRating(context);
				versionRatingDone();
			}
		});

	}

	/**
	 * Get html-formated-string of what's new
	 *
	 * @param packagename Application package name to find the resource
	 * @return the what's new
	 */
	private String getInfoString(String packagename) {
		try {

			// The resource name comes from the version, so "1.4.2" becomes tt_version_1_4_2. If no
			// such string exists, getIdentifier returns 0, getString throws, and the catch below
			// returns fallback text.
			String inf = "tt_version_" + getCurrentVersion().replace('.', '_');
			String resultInfo = context.getString(context.getResources().getIdentifier(inf, "string", packagename));
			// Each _NEW_LINE_ marker becomes an opening list-item tag inside the ul written below.
			resultInfo = resultInfo.replaceAll("_NEW_LINE_", "<li>");
			StringBuffer buffer = new StringBuffer();

			buffer.append("<html><style type=\"text/css\"> a {color:#dddddd} ");
			buffer.append(" span.left { float: left; font-size:12px; width: auto;} span.right { float: right; font-size:12px; width: auto;} span.headline {font-size:18px; color:#dddddd;}");
			buffer.append("img {max-width:320px;}body {");
			buffer.append("background-color:#000000;color:#FFFFFF;margin-top:5px;padding-top:0px; margin-left:5px; font-size:15px;font-family:Helvetica;");
			buffer.append("} </style> <meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/>");
			buffer.append("<body><span class=\"headline\"><ul>");
			buffer.append(resultInfo);
			buffer.append("</ul></body></html>");

			return buffer.toString();

		} catch (Exception e) {
			return "New version description n/a";
		}
	}

	private String getCurrentVersion() {
		String result = "";

		try {
			// If the package lookup fails, the result stays an empty string.
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { // should not happen
		}

		return result;
	}

	private void saveCurrentVersion(Context ctx) {
		String currentVersion = getCurrentVersion();

		TTPreferenceManager preferences = TTPreferenceManager.getPreferences(ctx);
		// Replaces any stored version with the current versionName and commits it.
		preferences.remove(RateApp.VERSION_KEY);
		preferences.putString(RateApp.VERSION_KEY, currentVersion);
		preferences.commit();
	}

	private void versionRatingDone() {
		TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
		// The key has the version appended, for example "rating_done1.3", so each version keeps
		// its own flag.
		preferences.remove(RateApp.RATING_DONE_KEY + getCurrentVersion());
		preferences.putBoolean(RateApp.RATING_DONE_KEY + getCurrentVersion(), true);
		preferences.commit();
	}
}
