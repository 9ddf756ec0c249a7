package com.sollaro.android.currencyconverter.customcomponents;

/**
 * interface that every thing which is a status line holder should implement
 * 
 */
public interface IStatusLineHolder {
	/**
	 * this method updates the status bar to show disconnection status bar should
	 * change its visual state. when the user should be informed about something
	 * by the status bar that this method should be implemented
	 * 
	 * @param isConnected
	 */
	public void setConnectionStatus(boolean isConnected);

}
