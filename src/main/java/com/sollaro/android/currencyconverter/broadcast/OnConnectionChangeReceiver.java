/*
 * Listens for connectivity broadcasts and shows connected or disconnected on an attached status
 * line holder. Each handled broadcast records its state in a static field shared by all receiver
 * instances. Any exception, such as a missing network info extra, is swallowed, so the broadcast
 * ends quietly.
 */
package com.sollaro.android.currencyconverter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sollaro.android.currencyconverter.customcomponents.IStatusLineHolder;
import com.sollaro.android.currencyconverter.util.GlobalSettings;

public class OnConnectionChangeReceiver extends BroadcastReceiver {

	private static NetworkInfo.State previousNetworkState;

	private IStatusLineHolder statusLineHolder = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// update the status line with the connection state
			NetworkInfo networkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			NetworkInfo.State networkState = networkInfo.getState();

			// A CONNECTED event while the current connection type is neither Wi-Fi nor mobile only
			// records the state and leaves the status line untouched.
			if (GlobalSettings.getConnectionType(context) != ConnectivityManager.TYPE_WIFI
					&& GlobalSettings.getConnectionType(context) != ConnectivityManager.TYPE_MOBILE
					&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				previousNetworkState = networkState;
				return;
			}

			// Without a holder set through setStatusLineHolder only the state is recorded. States
			// other than CONNECTED and DISCONNECTED, such as CONNECTING, change nothing.
			if (statusLineHolder != null) {
				if (networkState == NetworkInfo.State.DISCONNECTED) {
					statusLineHolder.setConnectionStatus(false);
				} else if (networkState == NetworkInfo.State.CONNECTED) {
					statusLineHolder.setConnectionStatus(true);
				}
			}

			previousNetworkState = networkState;

		} catch (Exception e) {
		}
	}

	public void setStatusLineHolder(IStatusLineHolder statusLineHolder) {
		this.statusLineHolder = statusLineHolder;
	}
}
