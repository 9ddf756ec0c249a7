/*
 * Tests the app's rate loading against StandInServer, whose static request log, reply overrides
 * and last-header fields the tests read and set. A start logs in, keeps the key and resends it,
 * then fetches names and quotes. It shows the EUR to USD rate and stores names, rates and times in
 * three preference files. The reload button asks /quote for the shown pair, and failed or broken
 * replies show a toast while the shown and stored rates stay as they were.
 */
package com.sollaro.android.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sollaro.android.currencyconverter.authentication.AnonymousLogin;
import com.sollaro.android.currencyconverter.util.GlobalSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class RatesTest extends AppTestBase {

	private static SharedPreferences store(String name) {
		return context().getSharedPreferences(name, 0);
	}

	@Test
	public void loginKeyIsKeptAndSentWithLaterRequests() {
		startApp();
		String token = GlobalSettings.anonymousUserToken;
		assertNotNull(token);
		assertEquals(token, prefs().getString(AnonymousLogin.ANONYMOUS_USER_TOKEN));
		// The server logs each request as its path plus its Cache-Control header, so the first
		// entry shows the login went first and uncached.
		assertEquals("/login no-cache", StandInServer.requests.get(0));
		// lastUserToken holds the UserToken header of the latest request, which came after the
		// login, so equality shows the kept key is sent again.
		assertEquals(token, StandInServer.lastUserToken);
	}

	@Test
	public void ratesAreFetchedStoredAndShown() throws Exception {
		MainActivity main = startApp();
		assertEquals("US Dollar", text(main, R.id.tt_textViewToCurrencyName));
		assertEquals(dataRate("EUR", "USD"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
		assertEquals("12/16/26   16:00:00", text(main, R.id.tt_textViewCurrencyRateDateTime));

		assertEquals("Swiss Franc", store("TTCurrencyConverterNames").getString("CHF", null));
		// Rates are stored as text under the two ids joined, so USD to CHF sits under USDCHF and
		// is parsed back for the check.
		assertEquals(dataRate("USD", "CHF"), Double.parseDouble(store("TTCurrencyConverterRates").getString("USDCHF", null)), 1e-12);
		assertEquals("2026-12-16T15:00:00", store("TTCurrencyConverterDateTime").getString("EURJPY", null));
		// the cached fetch, then its no-cache follow-up
		assertEquals("[/login no-cache, /currencies max-stale=86400, /quotes max-stale=86400, /currencies no-cache, /quotes no-cache]",
				StandInServer.requests.toString());
	}

	@Test
	public void refreshShowsAndStoresThePairsRate() throws Exception {
		startApp();
		StandInServer.stop();
		// With the server stopped, the second start can't fetch, so the 2.0 written here is what
		// the screen must show, with four decimals.
		store("TTCurrencyConverterRates").edit().putString("EURUSD", "2.0").commit();
		MainActivity main = startApp();
		assertEquals("2.0000", text(main, R.id.tt_textViewToCurrencyRate));

		StandInServer.start();
		// The reload sends the pair's request with the Payload header checked below, and replaces
		// both the shown and the stored EURUSD rate.
		click(main, R.id.tt_reloadImageView);
		assertEquals(dataRate("EUR", "USD"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
		assertEquals(dataRate("EUR", "USD"), Double.parseDouble(store("TTCurrencyConverterRates").getString("EURUSD", null)), 1e-12);
		assertTrue(StandInServer.requests.contains("/quote no-cache"));
		assertEquals("Currencies pair", StandInServer.lastPayload);
	}

	@Test
	public void refreshBeforeAnyRatesLeavesTheScreenAsItIs() throws Exception {
		// This start gets no fetched rates because the server is down; the reload then reaches the
		// server, yet the rate text must still match what this start displayed.
		StandInServer.stop();
		MainActivity main = startApp();
		String shown = text(main, R.id.tt_textViewToCurrencyRate);
		StandInServer.start();
		click(main, R.id.tt_reloadImageView);
		assertTrue(StandInServer.requests.contains("/quote no-cache"));
		assertEquals(shown, text(main, R.id.tt_textViewToCurrencyRate));
	}

	@Test
	public void brokenRepliesKeepTheShownRatesAndShowAnError() throws Exception {
		startApp();
		// a name item without its name, a symbol without its target, and no names at all
		String[][] broken = {
				{"/currencies", "<Currencies><Item value=\"USD\" description=\"US Dollar\"/><Item value=\"EUR\"/></Currencies>", "Unspecified error"},
				{"/quotes", "<Quotes><Symbol currencyFrom=\"EUR\"/><Quote last=\"2\"/></Quotes>", "Unspecified error"},
				{"/currencies", null, "Internet communication error"}};
		// Each round breaks a single path while the others are computed as usual; a null reply
		// makes the server answer 500, which the app reports as a communication error, not an
		// unspecified one.
		for (String[] reply : broken) {
			StandInServer.replies.clear();
			StandInServer.replies.put(reply[0], reply[1]);
			ShadowToast.reset();
			MainActivity main = startApp();
			assertEquals(reply[2], ShadowToast.getTextOfLatestToast());
			assertEquals(dataRate("EUR", "USD"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
		}

		// a pair's reply without its quote
		StandInServer.replies.clear();
		MainActivity main = startApp();
		// The override is set after this start succeeds, so only the reload gets an empty Quotes
		// reply, and the stored EURUSD rate must survive it.
		StandInServer.replies.put("/quote", "<Quotes></Quotes>");
		ShadowToast.reset();
		click(main, R.id.tt_reloadImageView);
		assertEquals("Unspecified error", ShadowToast.getTextOfLatestToast());
		assertEquals(dataRate("EUR", "USD"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
		assertEquals(dataRate("EUR", "USD"), Double.parseDouble(store("TTCurrencyConverterRates").getString("EURUSD", null)), 1e-12);
	}

	@Test
	public void withTheServerDownStoredRatesStayAndTheErrorShows() throws Exception {
		startApp();
		// Stopping after a successful start leaves stored rates to fall back on; the next start
		// and the reload must then both fail with the same toast.
		StandInServer.stop();
		ShadowToast.reset();
		MainActivity main = startApp();
		assertEquals("Internet communication error", ShadowToast.getTextOfLatestToast());
		assertEquals(dataRate("EUR", "USD"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);

		ShadowToast.reset();
		click(main, R.id.tt_reloadImageView);
		assertEquals("Internet communication error", ShadowToast.getTextOfLatestToast());
		assertEquals(dataRate("EUR", "USD"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
	}
}
