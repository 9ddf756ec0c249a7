package com.sollaro.android.currencyconverter.datafetching;

import android.content.Context;

import com.sollaro.android.currencyconverter.util.GlobalSettings;
import com.sollaro.android.currencyconverter.util.Once;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ResponseCache;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Opens an HTTPS request with the app's standard headers and wraps the result in an HttpResponse.
 * Failures are not thrown; they come back as a response with null content.
 */
public class HttpDataServer {

	public static final String REQUEST_TYPE__NO_CACHE = "no-cache";
	/**
	 * Accepts a cached response up to 24 * 60 * 60 = 86400 seconds (one day) stale.
	 */
	public static final String REQUEST_TYPE__CACHE = "max-stale=" + Integer.toString(24 * 60 * 60);

	private final Context mContext;

	public HttpDataServer(Context context) {
		mContext = context;
		// Installs the HTTP response cache once per process. Without it the Cache-Control header
		// below has no cache to act on.
		if (ResponseCache.getDefault() == null) {
			Once.initHttpResponseCache(mContext);
		}
	}

	/**
	 * Synchronized on the instance, so requests through one HttpDataServer run one at a time.
	 */
	synchronized public HttpResponse connectAndGetInputStream(String serverString, String cacheSetting,
			final String payload) {
		return connectAndGetInputStream(serverString, cacheSetting, payload, null, null);
	}

	/**
	 * @param serverString the HTTP-URI-String of the request
	 * @param cacheControlString the cache-header of the request ("no-cache" or
	 *            see REQUEST_TYPE__CACHE from above)
	 * @param payload value of the "Payload" request header, or null to omit it
	 * @param jSonObjectPost the object to post as JSON, or null if nothing is posted
	 * @param payloadKey not used
	 * @return A HttpResponse-object which provides the InputStream of the connection
	 *         AND the cache-status AND server-state (200, 304,...)
	 */
	synchronized public HttpResponse connectAndGetInputStream(String serverString, String cacheControlString,
			final String payload, JSONObject jSonObjectPost, final String payloadKey) {

		int responseCode = 0;
		try {
			URL mTelchartServerURL = new URL(serverString);
			// An empty setting falls back to no-cache. A null one throws here and is returned as
			// ERROR.
			if (cacheControlString.equalsIgnoreCase("")) cacheControlString = REQUEST_TYPE__NO_CACHE; // Default
			int cachingStatus = HttpResponse.FROM_SERVER;

			// A non-https URL fails this cast, and the exception is returned as ERROR.
			HttpsURLConnection urlConnection = (HttpsURLConnection) mTelchartServerURL.openConnection();

			if (payload != null) {
				urlConnection.setRequestProperty("Payload", payload);
			}

			urlConnection.setRequestProperty("Lang", GlobalSettings.getCurrentLanguageSettingsString(mContext));
			urlConnection.setRequestProperty("Timezone", GlobalSettings.getCurrentTimezoneSettings());
			urlConnection.setRequestProperty("User-Agent", GlobalSettings.getHttpUserAgent(mContext));
			urlConnection.setRequestProperty("UserToken", GlobalSettings.anonymousUserToken);

			if (jSonObjectPost != null) {
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setRequestMethod("POST");
			}

			urlConnection.addRequestProperty("Cache-Control", cacheControlString);
			urlConnection.setUseCaches(true);
			// All request properties must be set before connect().
			urlConnection.connect();

			// write JSON object
			if (jSonObjectPost != null) {
				// The body is written before any header or response code is read, because reading
				// the response ends the request.
				byte[] outputInBytes = jSonObjectPost.toString().getBytes("UTF-8");
				OutputStream os = urlConnection.getOutputStream();
				os.write(outputInBytes);
				os.close();
			}

			try {
				// a "110" warning header marks a stale response served from the cache
				for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
					final String key = entry.getKey();
					final List<String> value = entry.getValue();
					if (key != null) {
						if (key.equalsIgnoreCase("warning")) {
							if (value.get(0).contains("110")) {
								cachingStatus = HttpResponse.FROM_CACHE;
							}
						}
					}
				}

				responseCode = urlConnection.getResponseCode();
			} catch (EOFException ex) { // End of Stream reached
				responseCode = HttpsURLConnection.HTTP_NOT_MODIFIED;
			}

			return new HttpResponse((InputStream) urlConnection.getContent(), cachingStatus, responseCode);

		} catch (IOException e) {
			e.printStackTrace();
			// responseCode stays 0 if the failure came before the code was read.
			return new HttpResponse(null, HttpResponse.IO_ERROR, responseCode);
		} catch (Exception e) {
			e.printStackTrace();
			return new HttpResponse(null, HttpResponse.ERROR, responseCode);
		}

	}

}
