/*
 * Tests the converter screen of MainActivity. The starting pair is EUR to USD, and amounts are
 * checked against rates worked out from the data file. The tests cover keypad editing, the table
 * page's fixed amounts and their scaling for small rates, the list page's eight currencies,
 * swapping and its storage, the pager dots across recreation, the connection indicator, and a
 * stored pair and rate that come back on a start without the server.
 */
package com.sollaro.android.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ConverterTest extends AppTestBase {

	/**
	 * The list page's order on a first start: row i shows the entry at index i.
	 */
	private static final String[] FIRST_VISIT_ORDER = {"USD", "EUR", "CHF", "GBP", "AUD", "RUB", "BTC", "JPY"};

	private static void press(MainActivity main, int... keys) {
		for (int key : keys)
			click(main, key);
	}

	private static int dots(MainActivity main) {
		// Each page sets the dots image from its own drawable, so the resource id tells which page
		// is shown.
		return shadowOf(((ImageView) main.findViewById(R.id.dotsNavigation)).getDrawable()).getCreatedFromResId();
	}

	private static boolean visible(MainActivity main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void keypadEditsTheAmount() throws Exception {
		MainActivity main = startApp();
		double rate = dataRate("EUR", "USD");
		// The second decimal key is ignored: 5, 2, ., ., 3 gives 52.3.
		press(main, R.id.tt_calculator_five, R.id.tt_calculator_two, R.id.tt_calculator_decimal, R.id.tt_calculator_decimal, R.id.tt_calculator_three);
		assertEquals("52.3", text(main, R.id.tt_textViewFromCurrencyRate));
		assertEquals(52.3 * rate, amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
		press(main, R.id.tt_calculator_back);
		// Back removes only the last character, which leaves the trailing decimal sign.
		assertEquals("52.", text(main, R.id.tt_textViewFromCurrencyRate));

		main.findViewById(R.id.tt_calculator_back).performLongClick();
		// A long press on back clears the amount to 0, and the next digit replaces that 0, so the
		// result is 7 and not 07.
		assertEquals("0", text(main, R.id.tt_textViewFromCurrencyRate));
		press(main, R.id.tt_calculator_seven);
		assertEquals("7", text(main, R.id.tt_textViewFromCurrencyRate));

		// after a pause of over 3 s the next key starts a new amount; a decimal sign first gives "0."
		Thread.sleep(3100);
		press(main, R.id.tt_calculator_decimal, R.id.tt_calculator_nine);
		assertEquals("0.9", text(main, R.id.tt_textViewFromCurrencyRate));
		swipeTo(main, 2);
		// List row 0 is USD, so it shows 0.9 times the EUR to USD rate.
		assertEquals(0.9 * rate, amount(main, R.id.tt_textViewToCurrencyValue_0), 0.00001);
	}

	@Test
	public void tablePageConvertsFixedAmounts() throws Exception {
		MainActivity main = startApp();
		assertEquals("EUR", text(main, R.id.tt_textViewFromCurrencyId));
		assertEquals("500", text(main, R.id.tt_textViewFromCurrencyValue500));
		assertEquals(500 * dataRate("EUR", "USD"), amount(main, R.id.tt_textViewToCurrencyValue500), 0.00001);

		// a rate under 0.01 shows a thousand times the amounts
		prefs().putString("toCurrencyKey", "BTC");
		prefs().commit();
		// The second start reads the stored target currency.
		main = startApp();
		assertEquals("1000", text(main, R.id.tt_textViewFromCurrencyValue1));
		assertEquals("1000000", text(main, R.id.tt_textViewFromCurrencyValue1000));
		assertEquals(1000 * dataRate("EUR", "BTC"), amount(main, R.id.tt_textViewToCurrencyValue1), 0.00001);
	}

	@Test
	public void listPageConvertsToTheFirstEightCurrencies() throws Exception {
		MainActivity main = startApp();
		press(main, R.id.tt_calculator_two);
		swipeTo(main, 2);
		assertEquals("EUR", text(main, R.id.tt_textViewThreeFromCurrencyId));
		for (int row = 0; row < 8; row++) {
			int idRow = main.getResources().getIdentifier("tt_textViewFromCurrencyValue_" + row, "id", main.getPackageName());
			int valueRow = main.getResources().getIdentifier("tt_textViewToCurrencyValue_" + row, "id", main.getPackageName());
			assertEquals(FIRST_VISIT_ORDER[row], text(main, idRow));
			// Each row shows 2 EUR converted into that row's currency.
			assertEquals(2 * dataRate("EUR", FIRST_VISIT_ORDER[row]), amount(main, valueRow), 0.00001);
		}
		// Row 1 is EUR itself, so 2 EUR shows as 2.0000, with four decimals.
		assertEquals("2.0000", text(main, R.id.tt_textViewToCurrencyValue_1));
	}

	@Test
	public void swapExchangesTheCurrencies() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.tt_imageViewSwitchCurrencies);
		assertEquals("USD", text(main, R.id.tt_textViewFromCurrency));
		// The name field on the target side now shows the full name of the former source.
		assertEquals("Euro", text(main, R.id.tt_textViewToCurrencyName));
		assertEquals(dataRate("USD", "EUR"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
		// A swap stores both keys, and the last test reads them back on the next start.
		assertEquals("USD", prefs().getString("fromCurrencyKey"));
		assertEquals("EUR", prefs().getString("toCurrencyKey"));
	}

	@Test
	public void swapBeforeAnyDataAsksToWait() {
		StandInServer.stop();
		MainActivity main = startApp();
		click(main, R.id.tt_imageViewSwitchCurrencies);
		assertEquals("Please wait, the rates are loading.", ShadowToast.getTextOfLatestToast());
		// Without data, a swap is refused and the pair stays as it was.
		assertEquals("EUR", text(main, R.id.tt_textViewFromCurrency));
	}

	@Test
	public void pagesSetTheDotsAndSurviveRecreation() {
		ActivityController<MainActivity> controller = startAppController();
		MainActivity main = controller.get();
		assertEquals(R.drawable.tt_dots_1, dots(main));
		swipeTo(main, 1);
		assertEquals(R.drawable.tt_dots_2, dots(main));
		// A tap on the target amount brings the pager back to page 0. The 200 ms of idle time
		// gives any delayed work posted by that tap time to run before the dots are read.
		click(main, R.id.tt_textViewToCurrencyRate);
		idleFor(200);
		assertEquals(R.drawable.tt_dots_1, dots(main));

		swipeTo(main, 2);
		// Recreation keeps page 2, and the dots follow the restored page.
		controller.recreate();
		idle();
		main = controller.get();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.tt_curency_calculator_pager)).getCurrentItem());
		assertEquals(R.drawable.tt_dots_3, dots(main));
	}

	@Test
	public void connectionIndicatorFollowsTheNetwork() {
		ActivityController<MainActivity> controller = startAppController();
		MainActivity main = controller.get();
		assertEquals(true, visible(main, R.id.tt_status_indicator_green));
		assertEquals(false, visible(main, R.id.tt_status_indicator_red));

		NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		// No active network, together with a broadcast that carries a disconnected info, turns the
		// indicator red.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, disconnected));
		idle();
		assertEquals(true, visible(main, R.id.tt_status_indicator_red));
		assertEquals(false, visible(main, R.id.tt_status_indicator_green));

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity()).setActiveNetworkInfo(wifi);
		// No broadcast is sent for the reconnect: pausing and resuming the activity is enough for
		// the indicator to turn green again.
		controller.pause().resume();
		assertEquals(true, visible(main, R.id.tt_status_indicator_green));
		assertEquals(false, visible(main, R.id.tt_status_indicator_red));
	}

	@Test
	public void savedPairAndItsStoredRateComeBackOnTheNextStart() throws Exception {
		// The first start saves the swapped USD/EUR pair. The second start has no server, so the
		// rate it shows must be the one stored on the first run.
		click(startApp(), R.id.tt_imageViewSwitchCurrencies);
		StandInServer.stop();
		MainActivity main = startApp();
		assertEquals("USD", text(main, R.id.tt_textViewFromCurrency));
		assertEquals("EUR", text(main, R.id.tt_textViewToCurrency));
		assertEquals(dataRate("USD", "EUR"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
	}
}
