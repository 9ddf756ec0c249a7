/*
 * Shows a searchable, reorderable list of currencies in a frameless dialog. Ids and names arrive
 * through the arguments as two parallel arrays and are kept in step. A drop swaps an entry in both
 * arrays, saves the new id order and rebuilds the adapter from the arrays. Typing in the search
 * field filters the adapter. currencyChoosen passes an id, together with fromTo, to the host
 * activity, and Back hands the current names to the target fragment.
 */
package com.sollaro.android.currencyconverter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sollaro.android.currencyconverter.adapter.CurrenciesChoiceAdapter;
import com.sollaro.android.currencyconverter.model.Currency;
import com.sollaro.android.currencyconverter.util.CurrencyOrderUtility;
import com.sollaro.android.currencyconverter.util.Util;
import com.sollaro.android.currencyconverter.view.TouchListView;

import java.util.ArrayList;
import java.util.List;

public class CurrenciesChoiceListDialogFragment extends DialogFragment {

	/**
	 * Index i of currenciesIds pairs with index i of currenciesNames. moveStringInArray swaps both
	 * arrays at the same indexes so the pairs stay matched, and getCurrencies rebuilds them by
	 * index.
	 */
	private String[] currenciesIds;
	private String[] currenciesNames;
	private CurrenciesChoiceAdapter listAdapter;
	TouchListView tlv;
	private EditText searchEditText;
	
	private MainActivityFragment.ICurrencyFragmentHolder currencyFragmentHolder;
	/**
	 * Passed back unchanged with every chosen id, so the host can tell which side the choice is
	 * for.
	 */
	private int fromTo;
	private final OnDrop onDrop = new OnDrop();

	/**
	 * The values travel in the arguments Bundle so they survive when the framework recreates the
	 * fragment; onCreate reads them back, so create instances here rather than with the bare
	 * constructor.
	 */
	static CurrenciesChoiceListDialogFragment newInstance(String[] currenciesIds, String[] currenciesNames, int fromTo) {
		CurrenciesChoiceListDialogFragment frag = new CurrenciesChoiceListDialogFragment();
		Bundle args = new Bundle();
		args.putStringArray("currenciesIds", currenciesIds);
		args.putStringArray("currenciesNames", currenciesNames);
		args.putInt("fromTo", fromTo);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ICurrencyFragmentHolder; the cast fails at attach
			// with a readable message instead of later, when currencyChoosen runs.
			currencyFragmentHolder = (MainActivityFragment.ICurrencyFragmentHolder) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ICurrencyFragmentHolder");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currenciesIds = getArguments().getStringArray("currenciesIds");
		currenciesNames = getArguments().getStringArray("currenciesNames");
		fromTo = getArguments().getInt("fromTo");

		// setStyle only takes effect before the dialog is built, which is why it is called in
		// onCreate.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.tt_currency_calculator_currencies_choice, container, true);
		searchEditText = (EditText) layoutView.findViewById(R.id.searchView);
		searchEditText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Runs on every keystroke; listAdapter is assigned a few lines below, before the
				// view is shown, so it is set by the time text can change.
				listAdapter.getFilter().filter(s);
			}
		});
		listAdapter = new CurrenciesChoiceAdapter(this, R.layout.tt_currencies_choice_line);
		resetAdapter();
		tlv = (TouchListView) layoutView.findViewById(R.id.tt_currenciesChoiceListView);
		
		tlv.setAdapter(listAdapter);
		tlv.setDropListener(onDrop);
		Util.setListView(getActivity().getApplicationContext(), tlv);
		
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

		        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
		        	// Back reports RESULT_CANCELED to the target fragment once, on release, and
		        	// attaches the current, possibly reordered, names. Returning false lets the
		        	// dialog still handle Back itself.
		        	int tarReqCode = getTargetRequestCode();
	        		// putExtra modifies the activity's own Intent, so the names extra stays on
	        		// that Intent after the dialog closes.
	        		Intent resultIntent = getActivity().getIntent().putExtra("currenciesNames", currenciesNames);
	        		Fragment targetFragment = getTargetFragment();
	        		targetFragment.onActivityResult(tarReqCode, Activity.RESULT_CANCELED, resultIntent);
		        }
		        return false;
		    }  
		});
		
		return layoutView;
	}
	
	/**
	 * Restores the full, unfiltered list: it turns search mode off, re-adds every id in the
	 * current array order and gives the filter fresh copies of all ids and names. It runs once at
	 * creation and again after each accepted drop.
	 */
	private void resetAdapter() {
		listAdapter.searchMode = false;
		listAdapter.clear();
		for (int i = 0; i < currenciesIds.length; i++) {
			listAdapter.add(currenciesIds[i]);
		}
		listAdapter.setFilteredIds(getCurrencyIds());		
		listAdapter.setFilteredNames(getCurrenciesNames());
		listAdapter.notifyDataSetChanged();
	}

	private class OnDrop implements TouchListView.DropListener {
		@Override
		public void drop(int from, int to) {
			// Drops onto the same row, or from or to row 0 or row 9, are ignored, so those two
			// rows never move. For example, drop(3, 5) swaps rows 3 and 5, while drop(0, 4)
			// changes nothing.
			if (from == to)
				return;
			if (from == 0 || to == 0)
				return;
			if (from == 9 || to == 9)
				return;
			moveStringInArray(from, to);
			resetAdapter();
		}
	}
	
	/**
	 * Swaps rather than shifts: moving 2 to 5 exchanges those two entries and leaves rows 3 and 4
	 * in place. The new id order is then saved.
	 */
	public void moveStringInArray(int from, int to) {
		String temp;
		temp = currenciesIds[from];
		currenciesIds[from] = currenciesIds[to];
		currenciesIds[to] = temp;
		temp = currenciesNames[from];
		currenciesNames[from] = currenciesNames[to];
		currenciesNames[to] = temp;
		CurrencyOrderUtility.saveNewCurrenciesOrder(currenciesIds, getActivity().getApplicationContext());
	}
	
	public String getCurrencyName(int position) {
		return currenciesNames[position];
	}
	
	/**
	 * Each list getter returns a new ArrayList, so changing the list does not touch the arrays.
	 */
	public List<String> getCurrenciesNames() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < currenciesNames.length; i++) {
			list.add(currenciesNames[i]);
		}
		return list;
	}
	
	public List<Currency> getCurrencies() {
		List<Currency> list = new ArrayList<Currency>();
		for (int i = 0; i < currenciesNames.length; i++) {
			list.add(new Currency(currenciesIds[i], currenciesNames[i]));
		}
		return list;
	}
	
	public List<String> getCurrencyIds() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < currenciesIds.length; i++) {
			list.add(currenciesIds[i]);
		}
		return list;
	}

	public void currencyChoosen(String currencyId) {
		currencyFragmentHolder.currencyChoosen(currencyId, fromTo);
	}
}
