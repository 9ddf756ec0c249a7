/*
 * Tests the splash SollaRoStartActivity. Setting it up counts one start and configures AppCenter.
 * Only once DELAYED_RESPONSE milliseconds have passed on the main looper does it start
 * MainActivity on menu item 0 and finish, and if it is left early it starts nothing.
 */
package com.sollaro.android.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.microsoft.appcenter.AppCenter;
import com.sollaro.android.currencyconverter.util.StartCounter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

	@Test
	public void splashWaitsThenFinishesIntoConverter() {
		SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class).setup().get();
		assertEquals(1, StartCounter.getStartCount(start));
		assertTrue(AppCenter.isConfigured());

		// Idling to 100 ms short of the delay checks that nothing starts early; peek leaves the
		// intent queue untouched for the later get.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SollaRoStartActivity.DELAYED_RESPONSE - 100));
		assertNull(shadowOf(start).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		idle();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("selectedNavigationMenuItem", -1));
		assertTrue(start.isFinishing());
		assertFalse(SollaRoStartActivity.showSplashScreen);

		// MainActivity is built from the captured intent, so it receives the menu item extra.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("Currency converter", text(main.getWindow().getDecorView(), R.id.tt_headerTextView));
		assertEquals("EUR", text(main.getWindow().getDecorView(), R.id.tt_textViewFromCurrency));
	}

	@Test
	public void leavingTheSplashWithinTheDelayStartsNothing() {
		ActivityController<SollaRoStartActivity> controller = Robolectric.buildActivity(SollaRoStartActivity.class).setup();
		// The back press and a full teardown happen before the delay, and idling the whole delay
		// afterwards must still start no activity.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		idleFor(SollaRoStartActivity.DELAYED_RESPONSE);
		idle();
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());
	}
}
