package com.sollaro.android.currencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.microsoft.appcenter.AppCenter;
import com.sollaro.android.currencyconverter.util.GlobalSettings;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		setStatic(TTPreferenceManager.class, "sInstance", null);
		setStatic(TTPreferenceManager.class, "APPLICATION_UID", "");
		setStatic(GlobalSettings.class, "currentLocale", null);
		GlobalSettings.anonymousUserToken = null;
		TTActivity.ttActivities.clear();
		SollaRoStartActivity.showSplashScreen = true;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppCenter.setNetworkRequestsAllowed(false);
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's start: the splash, its delay and login, then MainActivity with its rates. */
	static MainActivity startApp() {
		SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SollaRoStartActivity.DELAYED_RESPONSE));
		idle();
		Intent next = shadowOf(start).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		return main;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
