/*
 * Pager adapter whose pages are views held in a list. Each page's view is also its key object, so
 * isViewFromObject compares identity and getItemPosition looks up the index. Pages are only
 * appended, and each addition notifies the pager.
 */
package com.sollaro.android.currencyconverter.customcomponents;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TTPagerAdapter extends PagerAdapter {
	// the "pages" array are the views to be shown
	protected final ArrayList<View> pages = new ArrayList<View>();
	
	
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view is added to the container and returned as the page key.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// A view no longer in the list reports POSITION_NONE, so the pager drops it.
		int index = pages.indexOf(object);
		if (index == -1)
			return POSITION_NONE;
		else
			return index;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));

	}

	public void addPage(View addedPage) {
		pages.add(addedPage);
		notifyDataSetChanged();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// A page that doesn't implement PagerChild gets an empty title, because the failed cast is
		// swallowed.
		String currencyName = "";
		try {
			currencyName = ((PagerChild) pages.get(position))
					.getPagerControlName();
		} catch (Exception ex) {
		}

		return currencyName;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
