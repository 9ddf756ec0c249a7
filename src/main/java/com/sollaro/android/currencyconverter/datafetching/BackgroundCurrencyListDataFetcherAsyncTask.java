package com.sollaro.android.currencyconverter.datafetching;

import android.content.Context;
import android.os.AsyncTask;

import com.sollaro.android.currencyconverter.CurrencyListSharedPrefferenceManager;
import com.sollaro.android.currencyconverter.MainActivityFragment;
import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.TTActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches currency names, then each currency's rate against EUR, and derives every cross rate from
 * these. requestType goes to HttpDataServer and also decides whether a follow-up "no-cache" fetch
 * is started.
 */
public class BackgroundCurrencyListDataFetcherAsyncTask
		extends
		AsyncTask<Integer, Void, Integer> {

	private final MainActivityFragment mFragment;
	private final Context mContext;

	private String requestType;

	private Hashtable<String, String> currencyNamesHash;
	private Hashtable<String, String> eurCurrencyRatesHash;
	private Hashtable<String, String> eurCurrencyRatesDateTimeHash;
	private Hashtable<String, String> allCurrenciesRatesHash;
	private Hashtable<String, String> allCurrenciesDateTimeHash;

	ArrayList<String> currencyIdsArray;

	String eurCurrencyFromID = "";
	String eurCurrencyToID = "";
	String eurRate = "1";
	String eurDateTime = "";

	public BackgroundCurrencyListDataFetcherAsyncTask(Context context,
			MainActivityFragment fragment, String requestType) {
		mFragment = fragment;
		mContext = context;
		this.requestType = requestType;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// New collections on every run, because the SAX handlers fill these fields.
		currencyNamesHash = new Hashtable<String, String>();
		eurCurrencyRatesHash = new Hashtable<String, String>();
		eurCurrencyRatesDateTimeHash = new Hashtable<String, String>();
		currencyIdsArray = new ArrayList<String>();

		allCurrenciesRatesHash = new Hashtable<String, String>();
		allCurrenciesDateTimeHash = new Hashtable<String, String>();

		int status = HttpResponse.ERROR;

		String url = createCurrenciesNamesRequestUrl();

		try {
			if (!url.equals("")) {

				HttpResponse response = new HttpDataServer(mContext)
						.connectAndGetInputStream(url, requestType,
								"Currencies names");

				status = response.getStatus();

				parseCurrenciesNamesXMLresult(response.getContent());
				// A failed names request ends the fetch, so the rates request can't hide its error.
				if (status == HttpResponse.ERROR || status == HttpResponse.IO_ERROR)
					return status;
			}

		} catch (Exception e) {
			e.printStackTrace();
			status = HttpResponse.ERROR;
			return status;
		}

		// Must come after the names are parsed, since this url lists one EUR pair for each known
		// currency.
		url = createEurCurrenciesCrossRatesRequestUrl();
		try {
			if (!url.equals("")) {
				HttpResponse response = new HttpDataServer(mContext)
						.connectAndGetInputStream(url, requestType,
								"Eur Currencies rates");

				// The names request succeeded to get here, so onPostExecute sees the rates request's
				// status.
				status = response.getStatus();
				parseEurCurrenciesCrossRatesXMLresult(response.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = HttpResponse.ERROR;
			return status;
		}

		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {

		if (status != HttpResponse.ERROR && status != HttpResponse.IO_ERROR) {
			// calculate the rates for the cross currencies

			double currency1 = 0, currency2 = 0;
			String rate, nameKey, dateTime;

			// Every ordered pair, including i == j, gets an entry keyed by the two ids joined.
			// With EUR rates USD 1.10 and CHF 0.95, the key "USDCHF" gets 0.95 / 1.10 ≈ 0.8636.
			for (int i = 0; i < currencyIdsArray.size(); i++) {
				// rate of i to j = (eur to j) / (eur to i)

				for (int j = 0; j < currencyIdsArray.size(); j++) {
					currency1 = 0;
					currency2 = 0;

					try {
						currency1 = Double.parseDouble(eurCurrencyRatesHash
								.get(currencyIdsArray.get(i)));
						currency2 = Double.parseDouble(eurCurrencyRatesHash
								.get(currencyIdsArray.get(j)));
						// A base rate of zero or below gives 0 instead of dividing. If either rate
						// cannot be parsed, the pair also stays 0.
						if (currency1 > 0)
							currency2 = currency2 / currency1;
						else
							currency2 = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					rate = String.valueOf(currency2);
					nameKey = currencyIdsArray.get(i) + currencyIdsArray.get(j);
					allCurrenciesRatesHash.put(nameKey, rate);

					// The timestamp comes from the target currency's EUR quote; when the target is
					// EUR itself, it comes from the source currency's quote.
					String dateTimeCurrencyId = currencyIdsArray.get(j);
					if (dateTimeCurrencyId.equals("EUR"))
						dateTimeCurrencyId = currencyIdsArray.get(i);
					dateTime = eurCurrencyRatesDateTimeHash.get(dateTimeCurrencyId);

					allCurrenciesDateTimeHash.put(nameKey, dateTime);
				}
			}

			// Results are stored before they are shown. On failure the stored data are read back
			// instead.
			new CurrencyListSharedPrefferenceManager(mContext, mFragment)
					.write(currencyNamesHash, allCurrenciesRatesHash,
							allCurrenciesDateTimeHash);

			mFragment
					.dataFetched(currencyNamesHash, allCurrenciesRatesHash,
							allCurrenciesDateTimeHash);
		} else {
			// show old data
			new CurrencyListSharedPrefferenceManager(mContext, mFragment)
					.read();

			// display error message
			TTActivity.showErrorMsg(mContext, status);
		}

		mFragment.removeProgressBar();

		// the shown data may be from the cache, so ask the server for fresh data
		if (status == HttpResponse.FROM_CACHE || requestType.equals(HttpDataServer.REQUEST_TYPE__CACHE)) {
			new BackgroundCurrencyListDataFetcherAsyncTask(mContext,
					mFragment, HttpDataServer.REQUEST_TYPE__NO_CACHE).execute();
		}
	}

	/**
	 * create the url for the currencies names request
	 * 
	 * @return
	 */
	private String createCurrenciesNamesRequestUrl() {
		return mContext.getResources().getString(R.string.tt_leading_server_url)
				+ mContext.getResources().getString(
						R.string.tt_currency_list_url);
	}

	/**
	 * gets the xml result of the currencies names from the inputStream and
	 * updates the currencyIdsArray and the currencyNamesHash
	 * 
	 * @param is
	 * @throws Exception
	 */
	private void parseCurrenciesNamesXMLresult(InputStream is) throws Exception {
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

					// A repeated id overwrites its name in the hash but is added to the list
					// again.
					if (elementName.equals("Item")) {

						String id = attributes.getValue("value");
						String descr = attributes.getValue("description");
						currencyNamesHash.put(id, descr);

						currencyIdsArray.add(id);

					}

				}

				@Override
				public void endElement(String uri, String localName, String name)
						throws SAXException {

				}
			};

			parser.parse(is, handler);

		} catch (Exception e) {
			e.printStackTrace();
			// A broken reply fails the fetch, so the stored data stay.
			throw e;
		} finally {
			is.close();
		}

	}

	/**
	 * create the url for the eur currencies rates request
	 * 
	 * @return
	 */
	private String createEurCurrenciesCrossRatesRequestUrl() {
		String url = mContext.getResources().getString(R.string.tt_leading_server_url)
				+ mContext.getResources()
						.getString(R.string.tt_eur_currency_rates_url);

		StringBuffer currenciesParameters = new StringBuffer();
		// EUREUR is always requested, so EUR itself gets a rate entry. With names USD and CHF the
		// result is "EUREUR+EURUSD+EURCHF+", ordered by Hashtable enumeration and not by server
		// order.
		currenciesParameters.append("EUREUR+");

		String currencyId;
		for (Enumeration<String> k = currencyNamesHash.keys(); k
				.hasMoreElements();) {
			currencyId = "EUR" + k.nextElement();
			currenciesParameters.append(currencyId);
			currenciesParameters.append("+");
		}

		url = url.replace("__CURRENCIES_NAMES_HOLDER__",
				currenciesParameters.toString());
		return url;
	}

	/**
	 * gets the xml result of the eur currencies rates from the inputStream
	 * and updates the eurCurrencyRatesHash and eurCurrencyRatesDateTimeHash
	 * 
	 * @param is
	 * @throws Exception
	 */
	private void parseEurCurrenciesCrossRatesXMLresult(InputStream is)
			throws Exception {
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

					// A Symbol sets the pair for the next Quote. The Quote is stored under the
					// target currency and the pair is then cleared, so a Quote without a preceding
					// Symbol is ignored. A Symbol missing an attribute leaves a null id; the check
					// below then throws, and the fetch fails.
					if (elementName.equals("Symbol")) {
						eurCurrencyFromID = attributes
								.getValue("currencyFrom");
						eurCurrencyToID = attributes.getValue("currencyTo");

					}
					if (elementName.equals("Quote")) {
						eurRate = attributes.getValue("last");
						// A Quote without last is stored as "1", and one without dateTime gets an
						// empty timestamp.
						if (eurRate == null)
							eurRate = "1";
						eurDateTime = attributes.getValue("dateTime");
						if (eurDateTime == null)
							eurDateTime = "";

						if (!eurCurrencyFromID.equals("")
								&& !eurCurrencyToID.equals("")) {
							eurCurrencyRatesHash.put(eurCurrencyToID, eurRate);
							eurCurrencyRatesDateTimeHash.put(eurCurrencyToID,
									eurDateTime);
							eurCurrencyFromID = "";
							eurCurrencyToID = "";

						}
					}
				}

				@Override
				public void endElement(String uri, String localName, String name)
						throws SAXException {

				}
			};

			parser.parse(is, handler);

		} catch (Exception e) {
			e.printStackTrace();
			// A broken reply fails the fetch, so the stored data stay.
			throw e;
		} finally {
			is.close();
		}

		// remove the currencies that got no eur rate
		String currencyId;
		// Runs only if parsing succeeded. After each removal the scan restarts from index 0 (i = -1,
		// then i++), so no id is skipped when the list shifts.
		for (int i = 0; i < currencyIdsArray.size(); i++) {
			currencyId = currencyIdsArray.get(i);

			if (eurCurrencyRatesHash.containsKey(currencyId)) {
				// ok
			} else {
				currencyIdsArray.remove(i);
				currencyNamesHash.remove(currencyId);
				i = -1;
			}
		}
	}

	/**
	 * adds a new calculated value according to the eur values to the
	 * eurCurrencyRatesHash, eurCurrencyRatesDateTimeHash and to the
	 * currencyIdsArray and to the currencyNamesHash
	 * 
	 * @param newCurrencyName
	 * @param newCurrencyDescription
	 * @param currencyToCalculateFrom
	 * @param ratioOfValuesFromEur
	 */
	private void addCalculatedCurrency(String newCurrencyName,
			String newCurrencyDescription, String currencyToCalculateFrom,
			double ratioOfValuesFromEur) {
		try {
			String info;
			currencyIdsArray.add(newCurrencyName);
			currencyNamesHash.put(newCurrencyName, newCurrencyDescription);
			double value = Double.parseDouble(eurCurrencyRatesHash
					.get(currencyToCalculateFrom));
			value *= ratioOfValuesFromEur;

			info = "" + value;
			eurCurrencyRatesHash.put(newCurrencyName, info);

			info = eurCurrencyRatesDateTimeHash.get(currencyToCalculateFrom);
			eurCurrencyRatesDateTimeHash.put(newCurrencyName, info);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
