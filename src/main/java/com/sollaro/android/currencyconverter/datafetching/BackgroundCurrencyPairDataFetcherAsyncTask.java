/*
 * Refreshes the rate of one currency pair. doInBackground builds a request URL from the two ids,
 * fetches without cache and parses the XML on the worker thread into the rate and dateTime fields.
 * onPostExecute reads those fields on the UI thread: on success it saves and shows the pair,
 * otherwise it reloads stored data and shows an error. It then removes the progress bar in both
 * cases. An AsyncTask executes only once, so these fields start fresh for each refresh.
 */
package com.sollaro.android.currencyconverter.datafetching;

import android.content.Context;
import android.os.AsyncTask;

import com.sollaro.android.currencyconverter.CurrencyListSharedPrefferenceManager;
import com.sollaro.android.currencyconverter.MainActivityFragment;
import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.TTActivity;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundCurrencyPairDataFetcherAsyncTask
		extends
		AsyncTask<Integer, Void, Integer> {

	private final MainActivityFragment mFragment;
	private final Context mContext;

	/**
	 * The requested pair. Parsing accepts only a Quote whose preceding Symbol names exactly these
	 * two ids.
	 */
	String currencyFromID;
	String currencyToID;

	/**
	 * These defaults stay for a matching Quote without last or dateTime. A reply without a
	 * matching Quote fails the refresh.
	 */
	String rate = "1";
	String dateTime = "";
	boolean quoteFound = false;

	/**
	 * Ids from the most recent Symbol element. They start empty, so a Quote that comes before any
	 * Symbol doesn't match.
	 */
	String currencyFromIDTmp = "";
	String currencyToIDTmp = "";

	public BackgroundCurrencyPairDataFetcherAsyncTask(Context context,
			MainActivityFragment fragment, String currencyFromID,
			String currencyToID) {
		mFragment = fragment;
		mContext = context;

		this.currencyFromID = currencyFromID;
		this.currencyToID = currencyToID;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		
		// Stays ERROR when the URL is empty and no request is made.
		int status = HttpResponse.ERROR;

		String url = createCurrenciesCrossRatesRequestUrl();

		try {
			if (!url.equals("")) {
				HttpResponse response = new HttpDataServer(mContext)
						.connectAndGetInputStream(url, HttpDataServer.REQUEST_TYPE__NO_CACHE,
								"Currencies pair");

				// The status is read before parsing. A parse failure or a missing quote throws,
				// and the catch replaces the status with ERROR.
				status = response.getStatus();
				parseCurrenciesCrossRatesXMLresult(response.getContent());
			}
		} catch (Exception e) {
			// Covers both fetch and parse failures; onPostExecute then shows stored data and an
			// error message.
			status = HttpResponse.ERROR;
			return status;
		}

		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		// Any status other than ERROR and IO_ERROR counts as success.
		if (status != HttpResponse.ERROR && status != HttpResponse.IO_ERROR) {
			// store the refreshed pair and show it
			new CurrencyListSharedPrefferenceManager(mContext, mFragment)
					.write(currencyFromID, currencyToID, rate, dateTime);
			mFragment.dataRefreshed(currencyFromID, currencyToID, rate,
					dateTime);
		} else {
			// show old data
			new CurrencyListSharedPrefferenceManager(mContext, mFragment)
					.read();

			// display error message
			TTActivity.showErrorMsg(mContext, status);
		}

		mFragment.removeProgressBar();
	}

	/**
	 * create the url for the currencies rates request
	 * 
	 * @return
	 */
	private String createCurrenciesCrossRatesRequestUrl() {
		String url = mContext.getResources().getString(R.string.tt_leading_server_url)
				+ mContext.getResources().getString(
						R.string.tt_currency_rates_url);

		StringBuffer currenciesParameters = new StringBuffer();

		// With ids EUR and USD the placeholder becomes "EUR+USD".
		currenciesParameters.append(currencyFromID);
		currenciesParameters.append("+");
		currenciesParameters.append(currencyToID);

		url = url.replace("__CURRENCIES_HOLDER__",
				currenciesParameters.toString());
		return url;
	}

	private void parseCurrenciesCrossRatesXMLresult(InputStream is)
			throws Exception {
		// A null stream skips both parsing and the quote check, so the default rate "1" and an
		// empty dateTime are reported with the fetch status.
		if (is == null)
			return;

		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setValidating(false);
			parserFactory.setNamespaceAware(true);
			SAXParser parser = parserFactory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {
				@Override
				public void startElement(String namespaceURI,
						String elementName, String qName, Attributes attributes)
						throws SAXException {

					// A Symbol without currencyFrom or currencyTo leaves a null id. The equals
					// call on the next Quote then throws, and the refresh fails.
					if (elementName.equals("Symbol")) {
						currencyFromIDTmp = attributes.getValue("currencyFrom");
						currencyToIDTmp = attributes.getValue("currencyTo");

					}
					// The temporary ids aren't cleared after a match, so every later Quote under
					// the same Symbol overwrites the values and the last matching Quote wins.
					if (elementName.equals("Quote")
							&& currencyToIDTmp.equals(currencyToID)
							&& currencyFromIDTmp.equals(currencyFromID)) {
						quoteFound = true;
						rate = attributes.getValue("last");
						if (rate == null)
							rate = "1";
						dateTime = attributes.getValue("dateTime");
						if (dateTime == null)
							dateTime = "";

					}
				}

				@Override
				public void endElement(String uri, String localName, String name)
						throws SAXException {

				}
			};

			parser.parse(is, handler);
			// Checked only after a complete parse. It is thrown inside the try, so it is printed
			// and rethrown like any parse error.
			if (!quoteFound)
				throw new SAXException("No quote for " + currencyFromID + currencyToID);

		} catch (Exception e) {
			e.printStackTrace();
			// A broken reply fails the refresh, so the stored rate stays.
			throw e;
		} finally {
			// Closes the stream on every path, including after the catch rethrows.
			is.close();
		}
	}
}
