package com.sollaro.android.currencyconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class StockMarketsDialogFragment extends DialogFragment {
	
	private TextView stockMarketsDialogText;

	public StockMarketsDialogFragment() {
	}

	/**
	 * The arguments Bundle is empty; it exists so the fragment can be recreated the standard way.
	 */
	static StockMarketsDialogFragment newInstance() {
		StockMarketsDialogFragment stockMarketsDialogFragment = new StockMarketsDialogFragment();
		Bundle args = new Bundle();
		stockMarketsDialogFragment.setArguments(args);
		return stockMarketsDialogFragment;
	}	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// No parent is given because setView lets the AlertDialog place the view itself.
		View dialogView = inflater.inflate(R.layout.tt_stock_markets_dialog, null);
		stockMarketsDialogText = (TextView) dialogView.findViewById(R.id.stock_markets_dialog_text);
		stockMarketsDialogText.setText(R.string.tt_download_stockMarkets_app);

		// One handler serves both buttons and acts only on the positive one.
		ChooseActionClickHandler myOnClickListener = new ChooseActionClickHandler();
		
		builder.setCustomTitle(inflater.inflate(R.layout.tt_stock_markets_dialog_title, null));
		
		builder.setPositiveButton(getString(R.string.tt_download), myOnClickListener);
		builder.setNegativeButton(getString(R.string.tt_later), myOnClickListener);
		
		builder.setView(dialogView);

		return builder.create();
	}

	private class ChooseActionClickHandler implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == AlertDialog.BUTTON_POSITIVE) {
				String pkgName = getActivity().getPackageName();
				Resources res = getActivity().getResources();
				// The app id is found by resource name at runtime. If that string resource is
				// missing, getIdentifier returns 0 and getString throws
				// Resources.NotFoundException.
				int resId = res.getIdentifier("tt_app_stock_markets_name", "string", pkgName);
				Uri uri = Uri.parse("market://details?id=" + getActivity().getString(resId));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getActivity().startActivity(intent);
			}	    	
		}
	}
}
