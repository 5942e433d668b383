/*
 * Abstracts opening an HttpURLConnection for a URL and reading its response code.
 */
package com.tallatix.foundation.framework.http;

import java.net.HttpURLConnection;

public interface HttpConnector {

	HttpURLConnection openConnection(String url);

	int getResponseCode(HttpURLConnection conn);
}
