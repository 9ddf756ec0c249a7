/*
 * Carries the outcome of one HTTP request: the body stream, a status saying whether data came from
 * the server, the cache or an error, and the server's HTTP code.
 */
package com.sollaro.android.currencyconverter.datafetching;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {

	public static int FROM_SERVER = 1;
	public static int FROM_CACHE = 0;
	public static int ERROR = -1;
	public static int IO_ERROR = -2;

	private int status;
	private InputStream content;
	private final int serverStatusCode;

	/**
	 * True only when the stored server code is 304; the cache status field plays no part in this.
	 */
	public boolean isDataNotModified() {
		if (serverStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
			return true;
		} else {
			return false;
		}
	}

	public HttpResponse(InputStream is, int status, int serverStatusCode) {
		setContent(is);
		this.setStatus(status);
		this.serverStatusCode = serverStatusCode;
	}

	public InputStream getContent() {
		return content;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
