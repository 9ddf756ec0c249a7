/*
 * Base dialog fragment with shared UI helpers: hiding the soft keyboard, wiring an information
 * image to open the host's drawer, and click listeners that open the information screen or the
 * rating flow. The helpers cast the host activity to TTActivity. setResourceIds must run before
 * showNavigationDrawer, because the drawer wiring reads the view id that it sets. Failures such as
 * a missing view or a detached fragment are swallowed.
 */
package com.sollaro.android.currencyconverter.customcomponents;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.TTActivity;
import com.sollaro.android.currencyconverter.rateapp.RateApp;

public class TTFragment extends DialogFragment {

	protected View mainFragmentLayout;
	
	/**
	 * The given view supplies the window token. When the fragment is detached, getActivity is null
	 * and the resulting exception is swallowed.
	 */
	protected void hideSoftKeyboard(View view){
		try{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		catch (Exception e){
			
		}
	}
	
/******************* start hamburger menu special methods **************************/
	
	private int resIdInformationView;

	/**
	 * set all the resource ids of the fragment
	 */
	protected void setResourceIds(){
		// Subclasses can override this to point the drawer wiring at a different view id.
		resIdInformationView = R.id.tt_informationImageView;
	};
	
	protected void showNavigationDrawer(View view)
	{
		// set the listeners for the hamburger menu
		try {
			((ImageView) view.findViewById(resIdInformationView))
					.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										((TTActivity) getActivity())
												.openDrawer();
									} catch (Exception e) {
									}
								}
							});
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Returns early when detached, because the cast and the call need a host activity.
	 */
	protected View.OnClickListener optionMenuTTLogoOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() == null)
				return;

			((TTActivity) getActivity()).decideOnId(TTActivity.INFORMATION_ACTIVITY);
		}
	};
	
	protected View.OnClickListener topTTLogoOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() == null)
				return;

			RateApp.callRating(getActivity());
		}
	};
	
	
/******************* END hamburger menu special methods *********************************/
	
	public void resumeFragment()
	{
		
	}
	
	public void pauseFragment()
	{
		
	}
	

}
