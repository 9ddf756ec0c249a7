/*
 * Tests the currency choice dialog that the converter's currency fields open. They cover choosing
 * a side, a currency equal on both sides, the wait toast before any rates arrive, search,
 * reordering by drag and its storage, and the order sent back on close. The helpers scroll a row
 * into view before reading it, because only laid-out rows are children of the list. Drags are sent
 * as raw touch events, so they run through TouchListView's own interception.
 */
package com.sollaro.android.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sollaro.android.currencyconverter.view.TouchListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ChoiceDialogTest extends AppTestBase {

	private static CurrenciesChoiceListDialogFragment openChoice(MainActivity main, int id) {
		click(main, id);
		// The dialog is shown with an empty tag, and this lookup gives null once the dialog has
		// closed.
		return (CurrenciesChoiceListDialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
	}

	private static View row(CurrenciesChoiceListDialogFragment dialog, int position) {
		// setSelection scrolls the row into view. Idling lets the list lay it out, so the child
		// index, taken relative to the first visible position, finds it.
		dialog.tlv.setSelection(position);
		idle();
		return dialog.tlv.getChildAt(position - dialog.tlv.getFirstVisiblePosition());
	}

	/** The id of a currency row, or the text of a title row. */
	private static String rowText(CurrenciesChoiceListDialogFragment dialog, int position) {
		View row = row(dialog, position);
		// Title rows have no id view, so their name field is read.
		return row.findViewById(R.id.tt_currencyID) != null ? text(row, R.id.tt_currencyID) : text(row, R.id.tt_currencyName);
	}

	private static void search(CurrenciesChoiceListDialogFragment dialog, String text, int expectedRows) throws Exception {
		((EditText) dialog.getDialog().findViewById(R.id.searchView)).setText(text);
		// The filtered count settles only after the filter's result is posted, so this polls
		// instead of idling once.
		waitFor(() -> dialog.tlv.getCount() == expectedRows);
	}

	/** Presses at x on one row and releases over another. */
	private static void drag(TouchListView list, float x, int from, int to) {
		View fromRow = list.getChildAt(from - list.getFirstVisiblePosition());
		View toRow = list.getChildAt(to - list.getFirstVisiblePosition());
		// The y is each row's vertical middle, so pointToPosition resolves to that row. The x is
		// the same for all three events and decides whether the press lands on the sort icon.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromRow.getTop() + fromRow.getHeight() / 2f, 0));
		// During a drag, TouchListView ignores moves: only the release position counts.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, toRow.getTop() + toRow.getHeight() / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, toRow.getTop() + toRow.getHeight() / 2f, 0));
		idle();
	}

	private static void dragBySortIcon(CurrenciesChoiceListDialogFragment dialog, int from, int to) {
		// Selecting the upper row puts it at the top, so the lower row is laid out too and drag
		// can find both.
		row(dialog, Math.min(from, to));
		// An x of 10 px falls on the sort icon here; the 200 px press below does not.
		drag(dialog.tlv, 10, from, to);
	}

	@Test
	public void choosingACurrencySetsThatSide() throws Exception {
		MainActivity main = startApp();
		CurrenciesChoiceListDialogFragment dialog = openChoice(main, R.id.tt_textViewToCurrency);
		// Rows 0 and 9 are titles, so favourites are rows 1 to 8 and the others start at 10.
		assertEquals("Favorites", rowText(dialog, 0));
		assertEquals("Others", rowText(dialog, 9));
		click(row(dialog, 3).findViewById(R.id.tt_currencyID));
		assertNull(main.getSupportFragmentManager().findFragmentByTag(""));
		assertEquals("CHF", text(main, R.id.tt_textViewToCurrency));
		assertEquals("CHF", prefs().getString("toCurrencyKey"));

		dialog = openChoice(main, R.id.tt_textViewFromCurrencyName);
		click(row(dialog, 4).findViewById(R.id.tt_currencyName));
		assertEquals("GBP", text(main, R.id.tt_textViewFromCurrency));
		// The rate now runs from GBP to CHF and is checked against the ratio taken from the data
		// file.
		assertEquals(dataRate("GBP", "CHF"), amount(main, R.id.tt_textViewToCurrencyRate), 0.00001);
	}

	@Test
	public void theSameCurrencyOnBothSidesConvertsAtOne() throws Exception {
		MainActivity main = startApp();
		click(row(openChoice(main, R.id.tt_textViewToCurrency), 2).findViewById(R.id.tt_currencyID));
		assertEquals("EUR", text(main, R.id.tt_textViewToCurrency));
		assertEquals("1.0000", text(main, R.id.tt_textViewToCurrencyRate));
		// The rate of 1 gives 1000 for the 1000 field, shown with four decimals.
		assertEquals("1000.0000", text(main, R.id.tt_textViewToCurrencyValue1000));

		// a source equal to the target, in place of another, also converts the list from itself
		click(row(openChoice(main, R.id.tt_textViewToCurrency), 1).findViewById(R.id.tt_currencyID));
		click(row(openChoice(main, R.id.tt_textViewFromCurrency), 1).findViewById(R.id.tt_currencyID));
		assertEquals("1.0000", text(main, R.id.tt_textViewToCurrencyRate));
		swipeTo(main, 2);
		// List row 1 is EUR, converted from the new source, USD.
		assertEquals(dataRate("USD", "EUR"), amount(main, R.id.tt_textViewToCurrencyValue_1), 0.0001);
	}

	@Test
	public void choosingBeforeAnyDataAsksToWait() {
		// With the server down, no rates load, and the field answers with a toast instead of the
		// dialog.
		StandInServer.stop();
		MainActivity main = startApp();
		click(main, R.id.tt_textViewFromCurrency);
		assertEquals("Please wait, the rates are loading.", ShadowToast.getTextOfLatestToast());
		assertNull(main.getSupportFragmentManager().findFragmentByTag(""));
	}

	@Test
	public void searchFiltersByCodeOrNameWithoutTitles() throws Exception {
		CurrenciesChoiceListDialogFragment dialog = openChoice(startApp(), R.id.tt_textViewToCurrency);
		// Upper case "FRANC" still finds CHF by name, and "usd" finds the code, so matching
		// ignores case. An empty query brings back all 14 rows: 2 titles and 12 currencies.
		search(dialog, "FRANC", 1);
		assertEquals("CHF", rowText(dialog, 0));
		search(dialog, "usd", 1);
		assertEquals("USD", rowText(dialog, 0));
		search(dialog, "dollar", 3);
		assertEquals("USD", rowText(dialog, 0));
		search(dialog, "", 14);
		assertEquals("Favorites", rowText(dialog, 0));
	}

	@Test
	public void draggingBySortIconSwapsRowsAndTheOrderIsKept() throws Exception {
		MainActivity main = startApp();
		CurrenciesChoiceListDialogFragment dialog = openChoice(main, R.id.tt_textViewToCurrency);
		dragBySortIcon(dialog, 2, 5);
		// Dropping row 2 (EUR) on row 5 (AUD) swaps the two rows; it does not shift the rows
		// between them.
		assertEquals("AUD", rowText(dialog, 2));
		assertEquals("EUR", rowText(dialog, 5));
		// the title rows stay, and a drag started off the sort icon moves nothing
		dragBySortIcon(dialog, 1, 0);
		dragBySortIcon(dialog, 9, 3);
		row(dialog, 0);
		drag(dialog.tlv, 200, 1, 3);
		assertEquals("USD", rowText(dialog, 1));
		assertEquals("CHF", rowText(dialog, 3));
		assertEquals("Others", rowText(dialog, 9));
		// EUR's stored place counts favourites from 0 and skips the title: row 5 minus 1 gives 4.
		assertEquals(4, prefs().getInt("EUR", -1));

		// A new start reads the order back from the preferences, so the converter's list and the
		// dialog both follow it.
		main = startApp();
		swipeTo(main, 2);
		assertEquals("AUD", text(main, R.id.tt_textViewFromCurrencyValue_1));
		assertEquals("EUR", text(main, R.id.tt_textViewFromCurrencyValue_4));
		assertEquals("AUD", rowText(openChoice(main, R.id.tt_textViewToCurrency), 2));
	}

	@Test
	public void aCurrencyWithoutAStoredPlaceIsListedOnce() {
		dragBySortIcon(openChoice(startApp(), R.id.tt_textViewToCurrency), 2, 5);
		// as for a currency that the server lists anew
		prefs().remove("CAD");
		prefs().commit();
		CurrenciesChoiceListDialogFragment dialog = openChoice(startApp(), R.id.tt_textViewToCurrency);
		Set<String> rows = new HashSet<>();
		for (int position = 0; position < 14; position++)
			rows.add(rowText(dialog, position));
		// A row listed twice would make the set smaller than 14.
		assertEquals(14, rows.size());
	}

	@Test
	public void backReportsTheNewOrderToTheConverter() {
		MainActivity main = startApp();
		swipeTo(main, 2);
		CurrenciesChoiceListDialogFragment dialog = openChoice(main, R.id.tt_textViewToCurrency);
		dragBySortIcon(dialog, 2, 5);
		// While the dialog is open, the converter still shows the old order, with EUR in row 1.
		assertEquals("EUR", text(main, R.id.tt_textViewFromCurrencyValue_1));

		// Back is sent as a down and up pair to the dialog's window. The dismissal it causes
		// passes the new order on.
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(dialog.isAdded());
		assertEquals("AUD", text(main, R.id.tt_textViewFromCurrencyValue_1));
		assertEquals("EUR", text(main, R.id.tt_textViewFromCurrencyValue_4));
	}
}
