/*
 * Shows the terms of use in a full-screen dialog holding a WebView, unless they were already
 * accepted. For onboarding and update callers, the constructor returns early when the accepted
 * flag is stored. Otherwise it builds, shows and wires up the dialog. Accept stores the flag and
 * clears the onboarding-decline marker, while Cancel records a decline when the caller is
 * onboarding and then ends the process. From the information screen the dialog is always shown and
 * cancelable, with the buttons and title hidden, so it is read-only.
 */
package com.sollaro.android.currencyconverter.termsofuse;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.TTActivity;
import com.sollaro.android.currencyconverter.util.GlobalSettings;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;

import java.util.Locale;

public class TermsOfUse {

  /**
   * Caller codes passed as from. They decide the early return, cancelability, button visibility
   * and whether a decline is recorded.
   */
  public static final int FROM_ON_BOARDING = 1;
  public static final int FROM_UPDATE_INSTALATION_RATING = 2;
  public static final int FROM_INFORMATION = 3;
  private int whereFrom;

  public static final String termsOfUseAcceptedKey = "TERMS_OF_USE_ACCEPTED";
  public static final String termsOfUseCanceledFromOnBoardingKey = "TERMS_OF_USE_CANCELED_FROM_ON_BOARDING";

  /**
   * Stays null when the constructor returns early because the terms were already accepted.
   */
  public Dialog termsOfUseDialog;

  public TermsOfUse(final TTActivity activity, int from) {
    whereFrom = from;

    // The information screen skips the accepted check, so it can show the terms again at any time.
    if (from != FROM_INFORMATION) {
      TTPreferenceManager pref = TTPreferenceManager.getPreferences(activity);
      boolean accepted =
          pref.getBoolean(
              TermsOfUse.termsOfUseAcceptedKey,
              false);
      if (accepted) {
        // terms were already accepted
        return;
      }
    }

    termsOfUseDialog = new Dialog(activity) {

      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tt_accept_user_terms_dialog);
        // Set after the content view so the dialog fills the whole screen.
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      }
    };

    if (whereFrom == FROM_INFORMATION) {
      termsOfUseDialog.setCancelable(true);
    }
    else {
      termsOfUseDialog.setCancelable(false);
    }
    // Called before the findViewById calls below, because the dialog's onCreate, which sets the
    // content view, runs during show.
    termsOfUseDialog.show();
    GlobalSettings.termsOfUseShownFlag = true;
    TextView title = (TextView) termsOfUseDialog.findViewById(R.id.tt_releaseNotesTitle);
    WebView wv = (WebView) termsOfUseDialog.findViewById(R.id.adview);
    wv.setVerticalScrollBarEnabled(true);
    wv.setHorizontalScrollBarEnabled(false);
    wv.setBackgroundColor(Color.BLACK);
    int connectionType = GlobalSettings.getConnectionType(activity);// -1: no
                                                                    // connection
    if (connectionType == -1) {
      // we load the static html page from assets
      if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
        wv.loadUrl("file:///android_asset/tou_de.html");
      }
      else {
        wv.loadUrl("file:///android_asset/tou.html");
      }
    }
    else {
      // When online, the language placeholder in the URL resource is replaced with the current
      // language code.
      wv.loadUrl(activity.getString(R.string.tt_information_urlTerms).replace("__LANGUAGE_HOLDER__", GlobalSettings.getCurrentLanguageCode(activity)));
    }

    Button btn = (Button) termsOfUseDialog.findViewById(R.id.btn_accept);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        GlobalSettings.termsOfUseShownFlag = false;
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(activity);

        // Storing acceptance and removing the decline marker are saved together by one commit.
        pref.putBoolean(TermsOfUse.termsOfUseAcceptedKey, true);
        pref.remove(TermsOfUse.termsOfUseCanceledFromOnBoardingKey);
        pref.commit();
        termsOfUseDialog.dismiss();

      }
    });

    Button cancelBtn = (Button) termsOfUseDialog.findViewById(R.id.btn_cancel);
    cancelBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Only the onboarding caller records a decline. The update caller exits without storing
        // anything.
        if (whereFrom == TermsOfUse.FROM_ON_BOARDING) {
          // remember that the terms were declined from OnBoarding
          TTPreferenceManager pref = TTPreferenceManager.getPreferences(activity);
          pref.putBoolean(TermsOfUse.termsOfUseCanceledFromOnBoardingKey, true);
          pref.commit();
        }

        GlobalSettings.termsOfUseShownFlag = false;
        // Ends the whole process, not only the dialog.
        System.exit(0); // App closes
      }
    }
    );

    // With both buttons hidden, the back key is the only way to close the cancelable dialog.
    if (whereFrom == FROM_INFORMATION) {
      btn.setVisibility(View.GONE);
      cancelBtn.setVisibility(View.GONE);
      title.setVisibility(View.GONE);
    }
  }
}
