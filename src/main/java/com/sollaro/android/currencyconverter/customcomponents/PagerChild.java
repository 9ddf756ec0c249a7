package com.sollaro.android.currencyconverter.customcomponents;

/**
 * an interface that every class that is a child of the pager should
 * implement
 * 
 */
public interface PagerChild {

	/**
	 * @return String - will return the name of the control on the parent class
	 */
	public String getPagerControlName();

}
