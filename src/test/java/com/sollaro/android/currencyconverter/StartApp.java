package com.sollaro.android.currencyconverter;

import android.view.View;

import org.junit.Test;

/**
 * The start: `mvn -q test -Dtest=StartApp` launches the app as Android's launcher would, with
 * Robolectric standing in for Android and the stand-in server for the data server, and prints the
 * converter screen. Left out of the plain test run.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startApp();
		View screen = main.findViewById(R.id.tt_content_frame);
		StringBuilder out = new StringBuilder("\n== " + text(screen, R.id.tt_headerTextView) + " ==\n");
		out.append(String.format("%-4s %-22s %14s%n", text(screen, R.id.tt_textViewFromCurrency),
				text(screen, R.id.tt_textViewFromCurrencyName), text(screen, R.id.tt_textViewFromCurrencyRate)));
		out.append(String.format("%-4s %-22s %14s%n", text(screen, R.id.tt_textViewToCurrency),
				text(screen, R.id.tt_textViewToCurrencyName), text(screen, R.id.tt_textViewToCurrencyRate)));
		out.append("updated " + text(screen, R.id.tt_textViewCurrencyRateDateTime) + "\n");
		out.append(String.format("-- table --%n%-12s %14s%n", text(screen, R.id.tt_textViewFromCurrencyId), text(screen, R.id.tt_textViewToCurrencyId)));
		int[] amounts = {1, 2, 5, 10, 50, 100, 500, 1000};
		for (int amount : amounts) {
			out.append(String.format("%-12s %14s%n", text(screen, id("tt_textViewFromCurrencyValue" + amount)),
					text(screen, id("tt_textViewToCurrencyValue" + amount))));
		}
		// the list page is attached once the user swipes to it
		swipeTo(main, 2);
		out.append("-- list: " + text(screen, R.id.tt_textViewFromCurrencyRate) + " " + text(screen, R.id.tt_textViewThreeFromCurrencyId) + " --\n");
		for (int row = 0; row < 8; row++) {
			out.append(String.format("%-12s %14s%n", text(screen, id("tt_textViewFromCurrencyValue_" + row)),
					text(screen, id("tt_textViewToCurrencyValue_" + row))));
		}
		System.out.println(out);
	}

	private static int id(String name) {
		return context().getResources().getIdentifier(name, "id", context().getPackageName());
	}
}
