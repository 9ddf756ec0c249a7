/*
 * Adapts a currency choice list for CurrenciesChoiceListDialogFragment from two parallel lists of
 * ids and names. The lists start as the dialog's and are replaced by the setters or by ItemFilter
 * results. Ids "0" and "9" mark title rows: these use the title layout, are disabled, never report
 * a choice and are left out of non-empty searches. Other rows show a sort arrow, id, name and a
 * flag found through resources, and a click on any of the last three reports the id to the dialog.
 * ItemFilter matches text against the dialog's Currency list without regard to case.
 */
package com.sollaro.android.currencyconverter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.currencyconverter.CurrenciesChoiceListDialogFragment;
import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.model.Currency;

import java.util.ArrayList;
import java.util.List;

public class CurrenciesChoiceAdapter extends ArrayAdapter<String> implements Filterable {
	private int resId_layout_currencies_choice_line;
	private int resId_id_icon_sort;
	private int resId_drawable_ic_down_row;
	private int resId_drawable_ic_up_row;
	private int resId_drawable_ic_up_down_row;
	private int resId_color_bg_dark;
	private int resId_dimen_row_height;
	private int resId_color_market_security_color;
	private int resId_color_black;
	private int resId_market_row_separator;
	private int resId_id_currencyID;
	private int resId_id_currencyName;
	private int resId_id_currencyFlag;
	
	private final CurrenciesChoiceListDialogFragment mCurrenciesChoiceListDialogFragment;
	private final Context context;
	/**
	 * Parallel to filteredNames: getView reads the same index from both, so names must be at least
	 * as long as ids.
	 */
	private List<String> filteredIds = null;
	private List<String> filteredNames = null;
	private List<Currency> originalCurrencies;
	
	public boolean searchMode = false;
	/**
	 * Last list published by ItemFilter.
	 */
	private List<Currency> mObjects;
	private ItemFilter mFilter = new ItemFilter();

	private void setResourceIds() {
		resId_layout_currencies_choice_line = R.layout.tt_currencies_choice_line;
		resId_id_icon_sort = R.id.tt_icon_sort;
		resId_drawable_ic_down_row = R.drawable.tt_ic_down_row;
		resId_drawable_ic_up_row = R.drawable.tt_ic_up_row;
		resId_drawable_ic_up_down_row = R.drawable.tt_ic_up_down_row;
		resId_id_currencyID = R.id.tt_currencyID;
		resId_id_currencyName = R.id.tt_currencyName;
		resId_id_currencyFlag = R.id.tt_currency_flag;
		resId_color_bg_dark = R.color.tt_bg_dark;
		resId_dimen_row_height = R.dimen.tt_row_height;
		resId_color_market_security_color = R.color.tt_market_security_color;
		resId_color_black = R.color.tt_black;
		resId_market_row_separator = R.layout.tt_market_row_separator;
	}
	
	public CurrenciesChoiceAdapter(CurrenciesChoiceListDialogFragment currenciesChoiceDialog, int layoutResourceId) {
		// The application context is used here and for inflation, so rows take the application
		// theme rather than the activity's.
		super(currenciesChoiceDialog.getActivity().getApplicationContext(), layoutResourceId);
		mCurrenciesChoiceListDialogFragment = currenciesChoiceDialog;
		context = currenciesChoiceDialog.getActivity().getApplicationContext();
		filteredIds = currenciesChoiceDialog.getCurrencyIds();
		filteredNames = currenciesChoiceDialog.getCurrenciesNames();
		// originalCurrencies is the dialog's list and serves as the unfiltered source for
		// ItemFilter.
		originalCurrencies = currenciesChoiceDialog.getCurrencies();
		mObjects = new ArrayList<Currency>();
		
		setResourceIds();
	}

	/**
	 * Replaces the list without notifyDataSetChanged; callers must update filteredNames to match
	 * and then notify.
	 */
	public void setFilteredIds(List<String> filtered) {
		filteredIds = filtered;
	}
	
	public void setFilteredNames(List<String> filtered) {
		filteredNames = filtered;
	}
	
	@Override
	public int getCount() {
    	// The row count comes from the ids alone.
    	return filteredIds.size();
	}

	@Override
	public String getItem(int position) {
    	return filteredIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates a new row.
		final String currencyId = filteredIds.get(position);
		final String currencyName = filteredNames.get(position);
		
		final TouchListener touchListener = new TouchListener(currencyId);

		View view;
		// "0" and "9" mark title rows, which use tt_currencies_title_line instead.
		if (!currencyId.equals("0") && !currencyId.equals("9")) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resId_layout_currencies_choice_line, parent, false);

			// ICON SORT		
			ImageView iconSort = (ImageView) view.findViewById(resId_id_icon_sort);
			// Example with ids ["0","EUR","USD","GBP"]: EUR at position 1 gets the down arrow, GBP
			// at position 3 (count minus one) gets the up arrow, and USD gets up-down.
			if (position == 1) {
				iconSort.setImageDrawable(context.getResources().getDrawable(resId_drawable_ic_down_row));
			} else if (position == getCount() - 1) {
				iconSort.setImageDrawable(context.getResources().getDrawable(resId_drawable_ic_up_row));
			} else if (currencyId.equals("0") || currencyId.equals("9")) {
				iconSort.setImageDrawable(context.getResources().getDrawable(R.drawable.tt_empty_image));
			} else {
				iconSort.setImageDrawable(context.getResources().getDrawable(resId_drawable_ic_up_down_row));
			}	
			
			// CURRENCY ID
			TextView currencyIdView = (TextView) view.findViewById(resId_id_currencyID);
			currencyIdView.setText(currencyId);
			currencyIdView.setOnClickListener(touchListener);
			
			// CURRENCY FLAG
			ImageView currencyFlag = (ImageView) view.findViewById(resId_id_currencyFlag);
			currencyFlag.setOnClickListener(touchListener);

        	// CURRENCY NAME
			TextView currencyNameView = (TextView) view.findViewById(resId_id_currencyName);
			currencyNameView.setText(currencyName);
			currencyNameView.setOnClickListener(touchListener);

			// the currency id names a string resource whose value names the flag drawable
			try {
				String packageName = context.getPackageName();
				int resId = context.getResources().getIdentifier(currencyId, "string", packageName);
				String currencyLabel = context.getResources().getString(resId);
				resId = context.getResources().getIdentifier(currencyLabel, "drawable", packageName);
				currencyFlag.setImageDrawable(context.getResources().getDrawable(resId));
			} catch (Exception e) {
			}
			
			view.setEnabled(true);

		} else {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.tt_currencies_title_line, parent, false);

			TextView titleView = (TextView) view.findViewById(resId_id_currencyName);
			titleView.setText(currencyName);
			// Disabled so the title row does not act like a currency entry.
			view.setEnabled(false);
		}

		return view;
	}

	/**
	 * Keeps the id captured when the row was built, so a click reports that row's currency.
	 */
	class TouchListener implements View.OnClickListener {
		private String currencyId;

		TouchListener(String currencyId) {
			this.currencyId = currencyId;
		}

		public void onClick(View v) {
			if (!currencyId.equals("0") && !currencyId.equals("9")) {
				mCurrenciesChoiceListDialogFragment.currencyChoosen(currencyId);
			}
		}
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased with the default locale, so it matches the lowercased ids and names
            // below.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // An empty query restores the full dialog list, including title rows.
            if (filterString == null || filterString.length() == 0) {
            	ArrayList<Currency> list = new ArrayList<Currency>(originalCurrencies);
            	results.values = list;
            	results.count = list.size();
            } else {
            	ArrayList<Currency> list = new ArrayList<Currency>();

                for (int i = 0; i < originalCurrencies.size(); i++) {
                	Currency currency = originalCurrencies.get(i);
                	// Title rows are dropped during a search so that only currencies are listed.
                	if (currency.getId().equals("0") || currency.getId().equals("9"))
                		continue;
                    // Substring match: for example, "eu" matches id "EUR" and any name containing
                    // "eu".
                    if (currency.getId().toLowerCase().contains(filterString) ||
                    	currency.getName().toLowerCase().contains(filterString) ) {
                        list.add(currency);
                    }
                }
            	results.values = list;
                results.count = list.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
        	List<String> listIds = new ArrayList<String>();
        	List<String> listNames = new ArrayList<String>();
        	// Runs on the UI thread with the list built in performFiltering; a null value leaves
        	// both lists empty.
        	mObjects = (List<Currency>) results.values;
            if (mObjects != null) {

            	for (int i = 0; i < mObjects.size(); i++) {
                	Currency currency = mObjects.get(i);
                	listIds.add(currency.getId());
                	listNames.add(currency.getName());
                }
            }


        	// Both lists are swapped together so their indexes stay aligned for getView.
        	filteredIds = listIds;
        	filteredNames = listNames;
            notifyDataSetChanged();
        }
    }
}
