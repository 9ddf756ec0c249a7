package com.sollaro.android.currencyconverter.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.sollaro.android.currencyconverter.R;

import java.util.List;
import java.util.UUID;

public class Util {

	/**
	 * True when the task on top of the device belongs to another package, so this app has gone to
	 * the background. Without any task information it reports false.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	} //public static boolean isApplicationBroughtToBackground(Context context) {

	/**
	 * The look that every list of the app shares: a thin separator line and no cache colour.
	 */
	public static void setListView(Context context, ListView listView) {
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.tt_market_security_color)));
		listView.setDividerHeight(1);
	} //public static void setListView(Context context, ListView listView) {

	public static String createUID() {
		return UUID.randomUUID().toString();
	} //public static String createUID() {

} //public class Util {
