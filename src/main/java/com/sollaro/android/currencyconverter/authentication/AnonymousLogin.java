/*
 * Requests an anonymous token from the auth server, parses it from the XML reply and, on success,
 * keeps it in GlobalSettings and in the stored preferences. anonymousLogin builds the URL, fetches
 * without cache and passes the stream to parseToken. It then reads the registrationToken field the
 * parser left behind and returns 1 for a stored token or -1 otherwise.
 */
package com.sollaro.android.currencyconverter.authentication;

import android.content.Context;

import com.sollaro.android.currencyconverter.R;
import com.sollaro.android.currencyconverter.datafetching.HttpDataServer;
import com.sollaro.android.currencyconverter.datafetching.HttpResponse;
import com.sollaro.android.currencyconverter.util.GlobalSettings;
import com.sollaro.android.currencyconverter.util.TTPreferenceManager;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AnonymousLogin {

	public static final String ANONYMOUS_USER_TOKEN = "anonymous_user_token";
	public static final String TOKEN_DURATION = "1440000";

	/**
	 * @param context
	 * @return
	 * -1 if error
	 * 1 if success
	 */
	public int anonymousLogin(Context context) {
		// The duration constant replaces the placeholder in the joined auth URL before the request
		// is sent.
		String url = (context.getString(R.string.tt_leading_server_auth_url) + context
				.getString(R.string.tt_anonymous_login_url)).replace(
				"__TOKEN_DURATION_HOLDER_IN_MINUTES__", TOKEN_DURATION);

		HttpResponse response = new HttpDataServer(context)
				.connectAndGetInputStream(url, HttpDataServer.REQUEST_TYPE__NO_CACHE, "Login");

		// Only IO_ERROR stops here; any other status still goes on to parsing.
		if (response.getStatus() == HttpResponse.IO_ERROR)
			return -1;

		parseToken(response.getContent());
		try {

			// An empty string means no Security key was seen or parsing failed, and "err" means a
			// ResultError element was seen. A Security element without a Key attribute leaves
			// null, so equals throws and the catch returns -1.
			if (!registrationToken.equals("")
					&& !registrationToken.equals("err")) {
				GlobalSettings.anonymousUserToken = registrationToken;
				TTPreferenceManager.getPreferences(context).putString(
						ANONYMOUS_USER_TOKEN, registrationToken);
				TTPreferenceManager.getPreferences(context).commit();

				return 1;
			} else
				return -1;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	String registrationToken = "";

	private void parseToken(InputStream is) {
		// The stream is closed however parsing ends.
		try (InputStream content = is) {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setValidating(false);
			parserFactory.setNamespaceAware(true);
			SAXParser parser = parserFactory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {
				@Override
				public void startElement(String namespaceURI,
						String elementName, String qName, Attributes attributes)
						throws SAXException {

					// Elements are matched by local name, ignoring case. When both appear the
					// later one wins: Security followed by ResultError yields "err".
					if (elementName.equalsIgnoreCase("Security"))
						registrationToken = attributes.getValue("Key");
					if (elementName.equalsIgnoreCase("ResultError"))
						registrationToken = "err";

				}
			};

			parser.parse(content, handler);

		} catch (Exception e) {
			e.printStackTrace();
			registrationToken = "";
		}
	}
}
