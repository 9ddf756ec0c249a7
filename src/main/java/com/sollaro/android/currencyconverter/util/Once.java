package com.sollaro.android.currencyconverter.util;

import android.content.Context;
import android.net.http.HttpResponseCache;

import java.io.File;

public class Once {
	
	/**
	 * Installs a cache of 10 * 1024 * 1024 = 10,485,760 bytes in a subfolder of the app's cache
	 * directory.
	 */
	public static void initHttpResponseCache(Context context) {
        File httpCacheDir = new File(context.getCacheDir(), "tt_http_cache");
        try {
        	HttpResponseCache.install(httpCacheDir, 10 * 1024 * 1024);
		} catch (Error err) { //the cache is optional; failures are ignored
		} catch (Exception ex) {
		} 
	} //public static void initHttpResponseCache(Context context) {
	
	
	/**
	 * Setup meant to run once; at present it only installs the HTTP cache.
	 */
	public static void doItOnce(Context context) {
		initHttpResponseCache(context);
	} //public static void doItOnce(Context context) {
	
	
	public static void flushCache() { //writes the installed HTTP cache to disk, if any
		try {
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			if (cache != null) {
				cache.flush();
			}
		} catch (Error err) {
		} catch (Exception ex) {
		} 
	} //public static void flushCache() {
	
} //public class Once {
