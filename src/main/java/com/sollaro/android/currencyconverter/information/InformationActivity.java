/*
 * Shows an InformationFragment in the base activity's content frame and slides the screen in from
 * the bottom each time the activity resumes.
 */
package com.sollaro.android.currencyconverter.information;

import android.os.Bundle;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.TTActivity;

public class InformationActivity extends TTActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is only added when the layout has tt_content_frame.
		if (findViewById(R.id.tt_content_frame) != null) {
			replaceFragment(new InformationFragment());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}

}
