/*
 * Base activity for the app's screens. It applies the saved locale to the base context, inflates a
 * navigation drawer whose rows map through decideOnId to activities, and registers one shared
 * connectivity receiver while resumed. Lifecycle flags and a static registry of live instances are
 * kept; onAppExit uses the registry to finish every other screen. Back handling depends on the
 * concrete class name: MainActivity needs two presses within 2000 ms to exit the process, three
 * named screens return to MainActivity, and anything else just finishes.
 */
package com.sollaro.android.currencyconverter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.sollaro.android.currencyconverter.broadcast.OnConnectionChangeReceiver;
import com.sollaro.android.currencyconverter.datafetching.HttpResponse;
import com.sollaro.android.currencyconverter.information.InformationActivity;
import com.sollaro.android.currencyconverter.settings.SettingsActivity;
import com.sollaro.android.currencyconverter.util.GlobalSettings;
import com.sollaro.android.currencyconverter.util.Once;
import com.sollaro.android.currencyconverter.util.TTAlert;
import com.sollaro.android.currencyconverter.util.Util;

import java.util.Vector;

public class TTActivity extends FragmentActivity {
	/**
	 * Key handed to AppCenter.start in runAppCenterFunctionality.
	 */
	private static final String APP_CENTER_SECRET = "YOUR_APP_CENTER_SECRET";

	/**
	 * These ids double as drawer row positions and as the "selectedNavigationMenuItem" extra that
	 * the adapter compares with each row position.
	 */
	public static final int MAIN_ACTIVITY = 0;
	public static final int SETTINGS_ACTIVITY = 1;
	public static final int INFORMATION_ACTIVITY = 2;
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	
	/**
	 * True between onStart and onStop.
	 */
	protected boolean isRunning = false;
	/**
	 * True between onPause and onResume.
	 */
	protected boolean isPaused = false;
	protected boolean isDestroyed = false;
	/**
	 * Set in onPause and cleared in onStart.
	 */
	protected boolean fromBackground = false;
	/**
	 * Set by the first Back press on MainActivity and reset 2000 ms later.
	 */
	protected boolean doubleBackToExitPressedOnce = false;

	/**
	 * Each instance adds itself in onCreate and removes itself in onDestroy; Vector's synchronized
	 * methods guard single adds and removes.
	 */
	public static Vector<TTActivity> ttActivities = new Vector<>();

	private NavigationDrawerListAdapter navigationDrawerListAdapter;

	/**
	 * One receiver for all screens: registered in onResume and unregistered in onPause of
	 * whichever instance is in front.
	 */
	protected static OnConnectionChangeReceiver onConnectionChangeReceiver = new OnConnectionChangeReceiver();
	private static IntentFilter connectionChangedIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

	protected int resIdLayout;

	private int resIdNavigationDrawerLayout;
	private int resIdNavigationDrawerLeftDrawer;
	private int resIdDrawerListItem;
	
	private int drawerRowOffset = 0;

	public TTActivity() {
	}

	/**
	 * Runs in onCreate before setContentView and setNavigationMenu, which read these ids.
	 */
	private void findResourcesIds() {
		resIdLayout = R.id.tt_content_frame;

		resIdNavigationDrawerLayout = R.id.drawer_layout;
		resIdNavigationDrawerLeftDrawer = R.id.left_drawer;

		resIdDrawerListItem = R.layout.tt_drawer_list_item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ttActivities.add(this);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		findResourcesIds();
		setContentView(R.layout.tt_navigation_drawer);

		setNavigationMenu();
		isDestroyed = false;
	}

	@Override
	protected void onPause() {
		isPaused = true;
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered
		// with this context; that case is ignored.
		try {
			unregisterReceiver(onConnectionChangeReceiver);
		} catch (IllegalArgumentException e) {
		}
		// The Once cache is flushed only when the whole app goes to the background, not when
		// moving between its own screens.
		if (Util.isApplicationBroughtToBackground(this)) {
			Once.flushCache();
		}
		fromBackground = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		closeDrawer();
		
		registerReceiver(onConnectionChangeReceiver, connectionChangedIntentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		fromBackground = false;
		isRunning = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isRunning = false;
	}

	@Override
	public void onDestroy() {
		isDestroyed = true;
		ttActivities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale is applied before any resources are loaded, so getString and layouts in every
		// subclass use the chosen language.
		super.attachBaseContext(GlobalSettings.updateLocale(newBase, GlobalSettings.getCurrentLocaleSettings(newBase)));
	}

	@Override
	public void onBackPressed() {
		closeDrawer();
		
		// Matching is by simple class name, so renaming one of these subclasses changes its Back
		// behaviour.
		if (getClass().getSimpleName().equals("MainActivity")) {
			// Second press inside the window: other screens are finished, this one is torn down,
			// and the process exits.
			if (doubleBackToExitPressedOnce) {
				onAppExit();
				onDestroy();
				finish();
				System.runFinalizersOnExit(true);
				System.exit(0);
				return;
			}
			
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();

			// Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms each show the
			// toast, because the flag was reset at 2000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		
		} else if (getClass().getSimpleName().equals("InformationActivity") || getClass().getSimpleName().equals("SettingsActivity") || getClass().getSimpleName().equals("StockMarketsActivity")) {
			// No extra is set, so the adapter's default of 0 highlights the MAIN_ACTIVITY row; the
			// zero animations make the switch instant.
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * commit() is asynchronous, and calling it after the activity state has been saved throws
	 * IllegalStateException.
	 */
	public void replaceFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.tt_content_frame, fragment);
		ft.commit();
	}

	/**
	 * Finishes every registered instance except this one, then resets showSplashScreen so the next
	 * launch shows the splash again.
	 */
	protected void onAppExit() {
		for (TTActivity tta : ttActivities) {
			if (tta != this)
				tta.finish();
		}
		Once.flushCache();
		SollaRoStartActivity.showSplashScreen = true;
	}

	/**
	 * Unknown ids open MainActivity, but the extra keeps the original id; for example, id 5
	 * highlights drawer row 5 if there is one.
	 */
	public void decideOnId(int id) {
		Intent i;
		switch (id) {
		case MAIN_ACTIVITY:
			i = new Intent(this, MainActivity.class);
			break;
		case SETTINGS_ACTIVITY:
			i = new Intent(this, SettingsActivity.class);
			break;
		case INFORMATION_ACTIVITY:
			i = new Intent(this, InformationActivity.class);
			break;
		default:
			i = new Intent(this, MainActivity.class);
		}
		i.putExtra("selectedNavigationMenuItem", id);
		startActivity(i);
		// This activity is not finished, so it stays under the new one on the back stack.
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}

	protected void runAppCenterFunctionality() {
		AppCenter.start(getApplication(), APP_CENTER_SECRET, Analytics.class, Crashes.class);		
	}

	/**
	 * Labels come from a string array; NavigationDrawerListAdapter takes icons from a matching
	 * array by the same row position.
	 */
	protected void setNavigationMenu() {
		mDrawerLayout = (DrawerLayout) findViewById(resIdNavigationDrawerLayout);
		mDrawerList = (ListView) findViewById(resIdNavigationDrawerLeftDrawer);

		String[] stringLabels = getResources().getStringArray(R.array.tt_main_drawer_menu_items_labels_short);
		
		navigationDrawerListAdapter = new NavigationDrawerListAdapter(getApplicationContext(), resIdDrawerListItem, stringLabels);
		mDrawerList.setAdapter(navigationDrawerListAdapter);
		Util.setListView(getApplicationContext(), mDrawerList);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}
	
	private void closeDrawer() {
		try {
			mDrawerLayout.openDrawer(mDrawerList);
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} catch (Exception e) {
			// the drawer may not be available in this lifecycle state, so just do nothing
		}

	}

	/**
	 * Unlike closeDrawer, this has no guard and throws if the drawer views were not found.
	 */
	public void openDrawer() {
		mDrawerLayout.openDrawer(mDrawerList);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// drawerRowOffset shifts the clicked row to a decideOnId id. At 0, row n opens id n.
			position += drawerRowOffset;
			mDrawerList.setSelection(position);
			mDrawerLayout.closeDrawer(mDrawerList);
			decideOnId(position);
		}
	}

	/**
	 * A null context shows nothing, and so does any response code other than HttpResponse.ERROR or
	 * IO_ERROR.
	 */
	public static void showErrorMsg(Context ctx, int responsecode) {
		if (ctx == null)
			return;

		if (responsecode == HttpResponse.ERROR) {
			TTAlert.show(ctx, ctx.getString(R.string.tt_unspecified_error));
		} else if (responsecode == HttpResponse.IO_ERROR) {
			TTAlert.show(ctx, ctx.getString(R.string.tt_internet_communication_error));
		}
	}

	/**
	 * Row n gets label n and icon n, so the icons array must be at least as long as the labels
	 * array and in the same order.
	 */
	private class NavigationDrawerListAdapter extends ArrayAdapter<String> {
		public NavigationDrawerListAdapter(Context context, int resourceId, String[] stringLabels) {
			super(context, resourceId, stringLabels);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(resIdDrawerListItem, null);
			}

			TextView textView = (TextView) v.findViewById(R.id.tt_list_text);
			// The typed array is obtained and recycled for each row so it is never held between
			// calls.
			TypedArray a = getResources().obtainTypedArray(R.array.tt_main_drawer_menu_items_icons_short);
			Drawable drawableIcon = a.getDrawable(position);
			a.recycle();
			textView.setCompoundDrawablesWithIntrinsicBounds(drawableIcon, null, null, null);

			textView.setText(getItem(position));
			
			// A missing extra reads as 0, so the MAIN_ACTIVITY row is highlighted by default.
			if (getIntent().getIntExtra("selectedNavigationMenuItem", 0) == position) {
				textView.setBackgroundDrawable(getResources().getDrawable(R.color.tt_list_item_pressed));
			} else {
				textView.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			}
			
			return v;
		}
	}
}
