/*
 * Tests navigation between the screens. The drawer lists the three screens and highlights the
 * current one. Back on any other screen returns to the converter, and back on the converter exits
 * only on a second press. A language choice is stored and shown on every screen. The information
 * screen shows the terms read-only, from the server or, without a network, from a bundled page.
 * From on-boarding, the terms stay shown until accepted.
 */
package com.sollaro.android.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollaro.android.currencyconverter.information.InformationActivity;
import com.sollaro.android.currencyconverter.settings.SettingsActivity;
import com.sollaro.android.currencyconverter.termsofuse.TermsOfUse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTestBase {

	/** Opens the drawer with its button and taps a row; returns the intent of the screen it opens. */
	private static Intent fromDrawer(TTActivity activity, int row) {
		// This image button opens the drawer. The row is then tapped directly, with the row index
		// as both position and id.
		click(activity, R.id.tt_informationImageView);
		ListView list = activity.findViewById(R.id.left_drawer);
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
		// Each screen opens another by starting an activity, so the result is the intent of that
		// activity, which open then builds.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean checked(TTActivity activity, int id) {
		return ((RadioButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void drawerListsTheScreensAndOpensThem() {
		MainActivity main = startApp();
		click(main, R.id.tt_informationImageView);
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		ListView list = main.findViewById(R.id.left_drawer);
		// the drawer slides on drawn frames, which Robolectric doesn't draw: step them here
		for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(list); frame++) {
			drawer.computeScroll();
			idleFor(16);
		}
		assertTrue(drawer.isDrawerOpen(list));
		String[] labels = {"Currency converter", "Settings", "Information"};
		for (int row = 0; row < 3; row++) {
			TextView label = (TextView) list.getChildAt(row);
			assertEquals(labels[row], label.getText().toString());
			// Index 0 holds the left compound drawable, so each row has its icon.
			assertTrue(label.getCompoundDrawables()[0] != null);
		}
		int highlight = main.getResources().getColor(R.color.tt_list_item_pressed);
		// The current screen's row uses the pressed colour: row 0 on the converter and row 1 on
		// settings.
		assertEquals(highlight, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
		assertNotEquals(highlight, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

		SettingsActivity settings = open(SettingsActivity.class, fromDrawer(main, 1)).get();
		list = settings.findViewById(R.id.left_drawer);
		assertEquals(highlight, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
		open(InformationActivity.class, fromDrawer(settings, 2));
	}

	@Test
	public void backTwiceOnTheConverterExitsAndOtherScreensReturnToIt() {
		MainActivity main = startApp();
		SettingsActivity settings = open(SettingsActivity.class, fromDrawer(main, 1)).get();
		InformationActivity information = open(InformationActivity.class, fromDrawer(settings, 2)).get();

		information.onBackPressed();
		assertTrue(information.isFinishing());
		// Back on information and on settings finishes that screen and starts the converter.
		open(MainActivity.class, next(information));
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		open(MainActivity.class, next(settings));

		main.onBackPressed();
		// The first back press only shows the toast and leaves the activity running.
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// the second press counts only within 2 s
		idleFor(2100);
		ShadowToast.reset();
		main.onBackPressed();
		// After the 2 s window has passed, this press counts as a first press again and shows the
		// toast again.
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		try {
			main.onBackPressed();
			fail("the JVM has no System.runFinalizersOnExit, so the exit ends there");
		} catch (NoSuchMethodError expected) {
		}
		assertTrue(main.isFinishing());
		// The exit finishes every tracked screen and resets the splash flag, so the next launch
		// shows the splash again.
		for (TTActivity screen : TTActivity.ttActivities)
			assertTrue(screen.isFinishing());
		assertTrue(SollaRoStartActivity.showSplashScreen);
	}

	@Test
	public void languageChoiceIsStoredAndShownOnEveryScreen() {
		MainActivity main = startApp();
		SettingsActivity settings = open(SettingsActivity.class, fromDrawer(main, 1)).get();
		assertEquals("Settings", text(settings, R.id.tt_headerTextView));
		assertTrue(checked(settings, R.id.tt_radioButtonEnglish));

		// A tap on the row, not only on its radio button, selects the language. The screen then
		// restarts itself, so its next intent opens settings again in German.
		click(settings, R.id.tt_RowDeutsch);
		assertEquals("de", prefs().getString("storedLocale"));
		assertTrue(checked(settings, R.id.tt_radioButtonGerman));
		assertFalse(checked(settings, R.id.tt_radioButtonEnglish));
		settings = open(SettingsActivity.class, next(settings)).get();
		assertEquals("Einstellungen", text(settings, R.id.tt_headerTextView));
		assertTrue(checked(settings, R.id.tt_radioButtonGerman));

		// The radio button itself also selects the language.
		click(settings, R.id.tt_radioButtonHungarian);
		assertEquals("hu", prefs().getString("storedLocale"));
		settings = open(SettingsActivity.class, next(settings)).get();
		assertEquals("Beállítások", text(settings, R.id.tt_headerTextView));
		// The drawer labels change with the language too.
		assertEquals("Valutaváltó", ((TextView) ((ListView) settings.findViewById(R.id.left_drawer)).getChildAt(0)).getText().toString());

		click(settings, R.id.tt_navigation_arrow_back);
		// The back arrow opens the converter, which also shows its header in Hungarian.
		main = open(MainActivity.class, next(settings)).get();
		assertEquals("Valutaváltó", text(main, R.id.tt_headerTextView));
		// The logo on settings opens the information screen.
		click(settings, R.id.tt_ttlogo);
		open(InformationActivity.class, next(settings));
	}

	private static String termsShown(InformationActivity information) {
		click(information, R.id.tt_RowTermsOfUse);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Both buttons are hidden, which keeps the terms read-only; the URL returned is what the
		// web view loaded last.
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_accept).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		return shadowOf((WebView) dialog.findViewById(R.id.adview)).getLastLoadedUrl();
	}

	@Test
	public void informationShowsTheTermsReadOnly() {
		InformationActivity information = open(InformationActivity.class, fromDrawer(startApp(), 2)).get();
		assertEquals("Information", text(information, R.id.tt_headerTextView));
		assertEquals("https://localhost:18443/terms?lang=2", termsShown(information));
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		// Without an active network, the bundled English page is loaded instead of the server's.
		assertEquals("file:///android_asset/tou.html", termsShown(information));

		click(information, R.id.tt_navigation_arrow_back);
		open(MainActivity.class, next(information));
	}

	@Test
	public void germanTermsOfUseOnAGermanDevice() {
		// The stored German locale selects a different language value in the server URL and the
		// German bundled page.
		prefs().putString("storedLocale", "de");
		prefs().commit();
		InformationActivity information = open(InformationActivity.class, fromDrawer(startApp(), 2)).get();
		assertEquals("https://localhost:18443/terms?lang=1", termsShown(information));
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/tou_de.html", termsShown(information));
	}

	@Test
	public void termsFromOnBoardingShowUntilAccepted() {
		MainActivity main = startApp();
		TermsOfUse terms = new TermsOfUse(main, TermsOfUse.FROM_ON_BOARDING);
		assertTrue(terms.termsOfUseDialog.isShowing());
		// From on-boarding, the dialog cannot be cancelled, so only accepting closes it.
		assertFalse(shadowOf(terms.termsOfUseDialog).isCancelable());
		click(terms.termsOfUseDialog.findViewById(R.id.btn_accept));
		assertFalse(terms.termsOfUseDialog.isShowing());
		assertTrue(prefs().getBoolean(TermsOfUse.termsOfUseAcceptedKey, false));
		// Once the terms are accepted, a new on-boarding instance creates no dialog.
		assertNull(new TermsOfUse(main, TermsOfUse.FROM_ON_BOARDING).termsOfUseDialog);
	}
}
