/*
 * Builds the information screen's view. onCreate sets the resource ids first, and onCreateView
 * then inflates the layout with them and sets the header text. It wires three taps: the
 * terms-of-use row opens the terms dialog in its information mode, the logo uses the inherited
 * options listener, and the back arrow sends the activity to the main screen. NavigationTest shows
 * this dialog with its accept and cancel buttons hidden.
 */
package com.sollaro.android.currencyconverter.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.TTActivity;
import com.sollaro.android.currencyconverter.customcomponents.TTFragment;
import com.sollaro.android.currencyconverter.termsofuse.TermsOfUse;

/**
 * Information screen with one row, the terms of use, shown read only.
 */
public class InformationFragment extends TTFragment {

  // Resources ID values
  private int resIdLayout;
  private int resIdRowTermsOfUse;
  private int resIdStringInformation;
  private int resId_id_headerTextView;
  protected int resId_id_ttLogo;
  private int resIdNavigationArrowBack;

  /**
   * Calls super first so the base fragment's ids are set along with this screen's own.
   */
  @Override
  protected void setResourceIds() {
    super.setResourceIds();
    resIdLayout = R.layout.tt_information;
    resIdRowTermsOfUse = R.id.tt_RowTermsOfUse;
    resIdStringInformation = R.string.tt_information;
    resId_id_headerTextView = R.id.tt_headerTextView;
    resId_id_ttLogo = R.id.tt_ttlogo;
    resIdNavigationArrowBack = R.id.tt_navigation_arrow_back;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before onCreateView reads the fields: until then they are 0, and inflating resource
    // 0 throws.
    setResourceIds();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mainFragmentLayout = inflater.inflate(resIdLayout, container, false);
    mainFragmentLayout.findViewById(resIdRowTermsOfUse).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // A tap that arrives after the fragment is detached finds no activity and does nothing.
        if (getActivity() == null)
          return;
        // The constructor shows the dialog itself, so nothing keeps the instance.
        new TermsOfUse((TTActivity) getActivity(), TermsOfUse.FROM_INFORMATION);
      }
    });
    ((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(resIdStringInformation);
    showNavigationDrawer(mainFragmentLayout);
    mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);
    ImageView backArrow = ((ImageView) mainFragmentLayout.findViewById(resIdNavigationArrowBack));
    backArrow.setVisibility(View.VISIBLE);
    backArrow.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (getActivity() == null)
          return;
        ((TTActivity) getActivity()).decideOnId(TTActivity.MAIN_ACTIVITY);
      }
    });

    return mainFragmentLayout;
  }
}
