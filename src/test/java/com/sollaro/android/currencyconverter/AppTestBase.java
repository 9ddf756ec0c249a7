package com.sollaro.android.currencyconverter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.microsoft.appcenter.AppCenter;
import com.sollaro.android.currencyconverter.util.GlobalSettings;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Starts the app as the launcher does, against the stand-in server, with the app's statics reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetApp() throws Exception {
		StandInServer.start();
		StandInServer.requests.clear();
		StandInServer.replies.clear();
		setStatic(TTPreferenceManager.class, "sInstance", null);
		setStatic(TTPreferenceManager.class, "APPLICATION_UID", "");
		setStatic(GlobalSettings.class, "currentLocale", null);
		GlobalSettings.anonymousUserToken = null;
		TTActivity.ttActivities.clear();
		SollaRoStartActivity.showSplashScreen = true;
		SollaRoStartActivity.mBuildType = SollaRoStartActivity.BuildType.GOOGLE;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppCenter.setNetworkRequestsAllowed(false);
		// as on a device: since API 14 getBackgroundDataSetting() is always true; Robolectric says false
		shadowOf(connectivity()).setBackgroundDataSetting(true);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The app's own preferences file, where the pair, the counts and the flags are kept. */
	static TTPreferenceManager prefs() {
		return TTPreferenceManager.getPreferences(context());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds, for work that other threads post. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The launcher's start: the splash, its delay and login, then MainActivity with its rates. */
	static ActivityController<MainActivity> startAppController() {
		SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class).setup().get();
		idleFor(SollaRoStartActivity.DELAYED_RESPONSE);
		idle();
		return open(MainActivity.class, shadowOf(start).getNextStartedActivity());
	}

	static MainActivity startApp() {
		return startAppController().get();
	}

	/** Opens the screen that an activity started, as Android would. */
	static <T extends TTActivity> ActivityController<T> open(Class<T> type, Intent intent) {
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** The intent of the screen that an activity started last. */
	static Intent next(TTActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Swipes the converter's pager to a page, as the user does. */
	static void swipeTo(MainActivity main, int page) {
		((ViewPager) main.findViewById(R.id.tt_curency_calculator_pager)).setCurrentItem(page);
		idle();
	}

	static void click(View view) {
		assertTrue(view.performClick());
		idle();
	}

	static void click(TTActivity activity, int id) {
		click(activity.findViewById(id));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(TTActivity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static double amount(TTActivity activity, int id) {
		return Double.parseDouble(text(activity, id));
	}

	/** The rate from one currency to another, computed from the stand-in's data file. */
	static double dataRate(String from, String to) throws Exception {
		double rateFrom = 0, rateTo = 0;
		for (String line : Files.readAllLines(Paths.get("stubs/currencies.csv"))) {
			String[] fields = line.split(";");
			if (fields[0].equals(from))
				rateFrom = Double.parseDouble(fields[2]);
			if (fields[0].equals(to))
				rateTo = Double.parseDouble(fields[2]);
		}
		return rateTo / rateFrom;
	}
}
