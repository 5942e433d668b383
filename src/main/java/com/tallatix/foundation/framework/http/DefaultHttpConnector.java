/*
 * Opens HttpURLConnections and reads their response codes. openConnectionWithMethod checks for an
 * active network, opens the connection, then applies the method and fixed timeouts without
 * connecting. getResponseCode then connects and reads the status. Failures become a printed stack
 * trace plus a null connection or a code of -1.
 */
package com.tallatix.foundation.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Process-wide connector that holds only the application context, so an activity passed in is not
 * kept alive by the singleton.
 */
public final class DefaultHttpConnector implements HttpConnector {
	private final Context appContext;
	private static HttpConnector instance;

	/**
	 * The first call's context fixes the stored application context; later calls ignore their
	 * argument.
	 */
	public static HttpConnector getInstance(Context context) {
		if (instance == null) {
			instance = new DefaultHttpConnector(context);
		}
		return instance;
	}

	private DefaultHttpConnector(Context context) {
		appContext = context.getApplicationContext();
	}

	@Override
	public HttpURLConnection openConnection(String url) {

		return openConnectionWithMethod(url, null);
	}

	public HttpURLConnection openConnectionWithMethod(String url, String method) {

		HttpURLConnection connection = null;
		try {
			URL mURL = new URL(url);
			ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = manager.getActiveNetworkInfo();
			// With no active network, null is returned before any connection is opened; callers
			// must handle null.
			if(netInfo == null){
				return null;
			}

			// Opening does not send anything yet; the request goes out when getResponseCode calls
			// connect.
			connection = (HttpURLConnection) mURL.openConnection();
			// method 为空时使用默认的GET
			if (method != null) {
				// POST needs output enabled so a request body can be written; other methods keep
				// the default.
				if (method.equalsIgnoreCase("POST")) {
					connection.setDoOutput(true);
				}
				connection.setRequestMethod(method);
			}
			// Timeouts are 15 s to connect and 30 s to read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoInput(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a caught exception, whatever connection was assigned so far is returned: null if
		// the failure came before openConnection, otherwise a connection without the later
		// settings.
		return connection;
	}

	@Override
	public int getResponseCode(HttpURLConnection conn) {
		// -1 means there was no connection or the request failed with an I/O error.
		int code = -1;
		try {
			if (conn != null) {
				conn.connect();
				// An unreachable host or an expired timeout makes connect throw, leaving the code
				// at -1.
				code = conn.getResponseCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return code;
	}

}
