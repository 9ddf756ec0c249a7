package com.sollaro.android.currencyconverter;

import android.os.Bundle;

import com.sollaro.android.currencyconverter.customcomponents.IStatusLineHolder;

public class MainActivity extends TTActivity implements
		MainActivityFragment.IMarketFragmentHolder,
		MainActivityFragment.ICurrencyFragmentHolder {

	private MainActivityFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is created only when the layout has tt_content_frame. Otherwise it stays
		// null, and currencyChoosen has nothing to forward to. A fragment restored with the
		// activity keeps its saved state, such as its current page.
		if (findViewById(R.id.tt_content_frame) != null) {
			fragment = (MainActivityFragment) getSupportFragmentManager().findFragmentById(R.id.tt_content_frame);
			if (fragment == null) {
				fragment = new MainActivityFragment();
				replaceFragment(fragment);
			}
		}
	}

	@Override
	public void currencyChoosen(String id, int fromTo) {
		fragment.currencyChoosen(id, fromTo);
	}

	@Override
	public void setStatusLineHolder(IStatusLineHolder statusLineHolder) {
		onConnectionChangeReceiver.setStatusLineHolder(statusLineHolder);
	}


	protected void onResume() {
		super.onResume();
		// The slide animation is applied on every resume, not only on first start.
		overridePendingTransition(R.anim.abc_slide_in_top,
				R.anim.abc_slide_out_bottom);
	}



}
