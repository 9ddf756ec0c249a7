/*
 * Tests the rating prompt, the store links, the release notes, the stock-markets dialog and the
 * application id, each through a MainActivity started by the test base. Start counts are seeded in
 * the preferences before a start, which adds one, so a seed picks which start is tested. Choices
 * are checked by the flags they leave in the preferences and by the data of the next started
 * intent.
 */
package com.sollaro.android.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import com.sollaro.android.currencyconverter.information.InformationActivity;
import com.sollaro.android.currencyconverter.rateapp.RateApp;
import com.sollaro.android.currencyconverter.util.StartCounter;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RatingTest extends AppTestBase {

	private static final String STORE_PAGE = "market://details?id=com.sollaro.android.currencyconverter";

	private static void seedStartCount(int count) {
		prefs().putInt("start_count", count);
		prefs().commit();
	}

	@Test
	public void tenthStartAsksForRatingAndRateOpensTheStore() {
		// One start adds one, as StartTest shows going from zero to one, so a seed of 9 makes this
		// the tenth start.
		seedStartCount(9);
		MainActivity main = startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("If you like the currency converter, please rate it.", text(dialog.getWindow().getDecorView(), R.id.textView));
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(STORE_PAGE, next(main).getDataString());
		assertTrue(prefs().getBoolean(RateApp.RATING_DONE_KEY, false));
		assertEquals(0, StartCounter.getStartCount(main));
	}

	@Test
	public void laterPutsTheRatingOffForAnotherTenStarts() {
		// A seed of 19 makes this the twentieth start, which also shows the prompt; its neutral
		// button sets the later flag and resets the count to 0.
		seedStartCount(19);
		startApp();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		assertTrue(prefs().getBoolean(RateApp.LATER_KEY, false));
		assertEquals(0, StartCounter.getStartCount(context()));

		// After the reset, a null latest dialog proves that the next start, the ninth counted
		// after the reset, showed none.
		ShadowAlertDialog.reset();
		seedStartCount(8);
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoOpensTheStoreUntilRatedThenInformation() {
		// Set before the start, the build type selects which store link the logo opens.
		SollaRoStartActivity.mBuildType = SollaRoStartActivity.BuildType.AMAZON;
		ActivityController<MainActivity> controller = startAppController();
		MainActivity main = controller.get();
		click(main, R.id.tt_logo_imageView);
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.sollaro.android.currencyconverter&showAll=1", next(main).getDataString());

		// After a pause and resume of the same activity, the logo is expected to open
		// InformationActivity instead.
		controller.pause().resume();
		click(main, R.id.tt_logo_imageView);
		open(InformationActivity.class, next(main));
	}

	@Test
	public void afterAnUpdateWhatsNewShowsTheReleaseNotes() {
		// A stored version older than the app's makes this start show the release notes dialog.
		prefs().putString(RateApp.VERSION_KEY, "0.9");
		seedStartCount(4);
		MainActivity main = startApp();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("What's new", text(dialog.getWindow().getDecorView(), R.id.tt_releaseNotesTitle));
		assertEquals("Version 1.0", text(dialog.getWindow().getDecorView(), R.id.tt_versionInfo));
		// The notes are read back from the data last loaded into the dialog's WebView.
		String notes = shadowOf((WebView) dialog.findViewById(R.id.adview)).getLastLoadDataWithBaseURL().data;
		assertTrue(notes, notes.contains("<ul><li>Rates of all currencies against each other<li>"));

		click(dialog.findViewById(R.id.btn_rate));
		assertEquals(STORE_PAGE, next(main).getDataString());
		// The rating flag from this dialog is kept per version: the base key with 1.0 appended.
		assertTrue(prefs().getBoolean(RateApp.RATING_DONE_KEY + "1.0", false));
		click(dialog.findViewById(R.id.btn_ok));
		assertFalse(dialog.isShowing());
		assertEquals("1.0", prefs().getString(RateApp.VERSION_KEY));
	}

	@Test
	public void stockMarketsDialogOffersTheStockMarketsApp() {
		MainActivity main = startApp();
		int[] openers = {R.id.tt_stockMarket_holder, R.id.tt_stockMarket_icon, R.id.tt_stockMarket_text};
		// Each of the three views opens the same dialog, and its negative button must close it
		// without starting anything.
		for (int opener : openers) {
			click(main, opener);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
			assertFalse(dialog.isShowing());
			assertNull(next(main));
		}
		click(main, R.id.tt_stockMarket_holder);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("market://details?id=com.example.stockmarkets", next(main).getDataString());
	}

	@Test
	public void applicationIdIsMadeOnceAndKept() throws Exception {
		MainActivity main = startApp();
		String uid = TTPreferenceManager.getApplicationUID(main);
		// 36 is the length of a UUID in its standard hyphenated text form.
		assertEquals(36, uid.length());
		assertEquals(uid, TTPreferenceManager.getApplicationUID(main));
		// a new process reads it back from the preferences
		setStatic(TTPreferenceManager.class, "APPLICATION_UID", "");
		assertEquals(uid, TTPreferenceManager.getApplicationUID(main));
	}
}
