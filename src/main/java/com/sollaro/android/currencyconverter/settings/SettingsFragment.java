/*
 * Shows five language rows, each with a radio button, and switches the app locale when one is
 * picked. onCreate fills the resource id fields, and onCreateView needs them to inflate the layout
 * and find views. setListenersLanguages binds every row and button to one shared listener and
 * checks the button of the stored language. When a click picks a language whose code is not
 * already in the stored language string, the listener saves the new locale through GlobalSettings.
 * It then passes a configuration holding that locale to the activity's onConfigurationChanged,
 * which in SettingsActivity restarts the screen.
 */
package com.sollaro.android.currencyconverter.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.TTActivity;
import com.sollaro.android.currencyconverter.customcomponents.TTFragment;
import com.sollaro.android.currencyconverter.util.GlobalSettings;

import java.util.Locale;

public class SettingsFragment extends TTFragment {

  /**
   * Row containers and their radio buttons. The listener matches a clicked view against these by
   * reference, so a row and its button act alike.
   */
  private View trEnglish;
  private View trDeutsch;
  private View trMagyar;
  private View trEspanol;
  private View trSrpski;

  private RadioButton buttonEnglish;
  private RadioButton buttonGerman;
  private RadioButton buttonHungarian;
  private RadioButton buttonEspanol;
  private RadioButton buttonSrpski;

  // Resources ID values
  private int resIdLayout;
  /**
   * Assigned in setResourceIds. They must be set before onCreateView runs, because inflation and
   * every view lookup use them.
   */
  private int resIdRowEnglish;
  private int resIdRowDeutsch;
  private int resIdRowMagyar;
  private int resIdRowEspanol;
  private int resIdRowSrpski;
  private int resIdRadioButtonEnglish;
  private int resIdRadioButtonDeutsch;
  private int resIdRadioButtonMagyar;
  private int resIdRadioButtonEspanol;
  private int resIdRadioButtonSrpski;
  private int resIdStringSettings;
  private int resId_id_headerTextView;
  protected int resId_id_ttLogo;
  private int resIdNavigationArrowBack;

  /**
   * Starts from the stored locale and changes it only when the clicked language is not already
   * selected. For example, if the stored language is "de" and the English row is tapped, "de" does
   * not contain "en", so the locale becomes en_UK, all buttons are cleared and English is checked.
   * Tapping the language already in use leaves localeChanged false and does nothing. The test uses
   * contains, so a stored string such as "en_UK" also counts as English.
   */
  private final View.OnClickListener settingsOnClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      Locale locale = GlobalSettings.getCurrentLocaleSettings(getActivity().getApplicationContext());
      boolean localeChanged = false;

      // en
      if (v == trEnglish || v == buttonEnglish) {
        if (!GlobalSettings.getCurrentLanguageSettingsString(getActivity().getApplicationContext()).contains("en")) {
          locale = new Locale("en", "UK");
          localeChanged = true;
          uncheckAll();
          buttonEnglish.setChecked(true);
        }
      }
      // de
      else if (v == trDeutsch || v == buttonGerman) {
        if (!GlobalSettings.getCurrentLanguageSettingsString(getActivity().getApplicationContext()).contains("de")) {
          locale = new Locale("de", "AT");
          localeChanged = true;
          uncheckAll();
          buttonGerman.setChecked(true);
        }
      }
      // hu
      else if (v == trMagyar || v == buttonHungarian) {
        if (!GlobalSettings.getCurrentLanguageSettingsString(getActivity().getApplicationContext()).contains("hu")) {
          locale = new Locale("hu", "HU");
          localeChanged = true;
          uncheckAll();
          buttonHungarian.setChecked(true);
        }
      }
      // es
      else if (v == trEspanol || v == buttonEspanol) {
        if (!GlobalSettings.getCurrentLanguageSettingsString(getActivity().getApplicationContext()).contains("es")) {
          locale = new Locale("es", "ES");
          localeChanged = true;
          uncheckAll();
          buttonEspanol.setChecked(true);
        }
      }
      // sr
      else if (v == trSrpski || v == buttonSrpski) {
        if (!GlobalSettings.getCurrentLanguageSettingsString(getActivity().getApplicationContext()).contains("sr")) {
          locale = new Locale("sr", "RS");
          localeChanged = true;
          uncheckAll();
          buttonSrpski.setChecked(true);
        }
      }
      if (localeChanged) {
        // Copies the current configuration so every field other than the locale is kept.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = locale;

        // The locale is stored before the activity is notified, so it is already saved when
        // SettingsActivity restarts the screen.
        GlobalSettings.setCurrentLocaleSettings(getActivity().getApplicationContext(), locale, false);
        // Calls the activity's handler directly rather than waiting for a system configuration
        // change. In SettingsActivity this finishes the other activities and relaunches settings.
        getActivity().onConfigurationChanged(config);
      }
    }
  };

  @Override
  protected void setResourceIds() {
    // The base ids are set first, then the ids of this screen are added.
    super.setResourceIds();
    resIdLayout = R.layout.tt_settings;
    resIdRowEnglish = R.id.tt_RowEnglish;
    resIdRowDeutsch = R.id.tt_RowDeutsch;
    resIdRowMagyar = R.id.tt_RowMagyar;
    resIdRowEspanol = R.id.tt_RowEspanol;
    resIdRowSrpski = R.id.tt_RowSrpski;
    resIdRadioButtonEnglish = R.id.tt_radioButtonEnglish;
    resIdRadioButtonDeutsch = R.id.tt_radioButtonGerman;
    resIdRadioButtonMagyar = R.id.tt_radioButtonHungarian;
    resIdRadioButtonEspanol = R.id.tt_radioButtonEspanol;
    resIdRadioButtonSrpski = R.id.tt_radioButtonSrpski;
    resIdStringSettings = R.string.tt_settings;
    resId_id_headerTextView = R.id.tt_headerTextView;
    resId_id_ttLogo = R.id.tt_ttlogo;
    resIdNavigationArrowBack = R.id.tt_navigation_arrow_back;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before onCreateView, which reads every id assigned here.
    setResourceIds();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Stored in the inherited mainFragmentLayout field and returned at the end.
    mainFragmentLayout = inflater.inflate(resIdLayout, container, false);
    setListenersLanguages(mainFragmentLayout);
    ((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(resIdStringSettings);
    showNavigationDrawer(mainFragmentLayout);
    mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);
    // The back arrow is made visible on this screen, and tapping it asks the activity to go to the
    // main activity.
    ImageView backArrow = ((ImageView) mainFragmentLayout.findViewById(resIdNavigationArrowBack));
    backArrow.setVisibility(View.VISIBLE);
    backArrow.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // getActivity returns null once the fragment is detached, so a late tap is ignored instead
        // of failing.
        if (getActivity() == null)
          return;
        ((TTActivity) getActivity()).decideOnId(TTActivity.MAIN_ACTIVITY);
      }
    });

    return mainFragmentLayout;
  }

  private void setListenersLanguages(View v) {
    trEnglish = v.findViewById(resIdRowEnglish);
    trEnglish.setOnClickListener(settingsOnClickListener);
    trDeutsch = v.findViewById(resIdRowDeutsch);
    trDeutsch.setOnClickListener(settingsOnClickListener);
    trMagyar = v.findViewById(resIdRowMagyar);
    trMagyar.setOnClickListener(settingsOnClickListener);
    trEspanol = v.findViewById(resIdRowEspanol);
    trEspanol.setOnClickListener(settingsOnClickListener);
    trSrpski = v.findViewById(resIdRowSrpski);
    trSrpski.setOnClickListener(settingsOnClickListener);
    buttonEnglish = (RadioButton) v.findViewById(resIdRadioButtonEnglish);
    buttonEnglish.setOnClickListener(settingsOnClickListener);
    buttonGerman = (RadioButton) v.findViewById(resIdRadioButtonDeutsch);
    buttonGerman.setOnClickListener(settingsOnClickListener);
    buttonHungarian = (RadioButton) v.findViewById(resIdRadioButtonMagyar);
    buttonHungarian.setOnClickListener(settingsOnClickListener);
    buttonEspanol = (RadioButton) v.findViewById(resIdRadioButtonEspanol);
    buttonEspanol.setOnClickListener(settingsOnClickListener);
    buttonSrpski = (RadioButton) v.findViewById(resIdRadioButtonSrpski);
    buttonSrpski.setOnClickListener(settingsOnClickListener);

    // show selected language
    String languageCode = GlobalSettings.getCurrentLanguageSettingsString(getActivity().getApplicationContext());
    if (!languageCode.equalsIgnoreCase("")) {
      if (languageCode.equalsIgnoreCase("EN")) {
        uncheckAll();
        buttonEnglish.setChecked(true);
      }
      else if (languageCode.equalsIgnoreCase("DE")) {
        uncheckAll();
        buttonGerman.setChecked(true);
      }
      else if (languageCode.equalsIgnoreCase("HU")) {
        uncheckAll();
        buttonHungarian.setChecked(true);
      }
      else if (languageCode.equalsIgnoreCase("ES")) {
        uncheckAll();
        buttonEspanol.setChecked(true);
      }
      else if (languageCode.equalsIgnoreCase("SR")) {
        uncheckAll();
        buttonSrpski.setChecked(true);
      }
    }
  }

  /**
   * Clears all five buttons so that exactly one is checked after the caller sets its choice.
   */
  private void uncheckAll() {
    buttonEnglish.setChecked(false);
    buttonGerman.setChecked(false);
    buttonHungarian.setChecked(false);
    buttonEspanol.setChecked(false);
    buttonSrpski.setChecked(false);
  }

}
