/*
 * Provides HTTP helpers over the Apache client: a static form POST that returns the body as UTF-8
 * text, and an instance GET that builds a query string and lets a ResponseHandler turn the
 * response into any object. Each request uses a new DefaultHttpClient, so no cookies or
 * connections carry over between calls. An IOException is printed and reported as null rather than
 * thrown.
 */
package com.briredex.android.tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/** POSTs params (none when null) to url; the body, or null when the request fails. */
	public static String post(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			// A null or empty list still sends an empty form body.
			post.setEntity(new UrlEncodedFormEntity(
					params == null ? new ArrayList<NameValuePair>() : params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Any status other than 200, other 2xx codes included, gives null, the same as a
			// network failure.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GETs url with params added to its query and hands the response to handler; with async
	 * the request runs on its own thread and null is returned.
	 */
	public Object get(String url, final ResponseHandler handler,
			List<NameValuePair> params, boolean async) {
		if (params != null && !params.isEmpty()) {
			// Example: url a?x=1 with the pair y=2 becomes a?x=1&y=2, and a url without ? gets
			// ?y=2.
			url += (url.contains("?") ? "&" : "?")
					+ URLEncodedUtils.format(params, "UTF-8");
		}
		final HttpGet get = new HttpGet(url);
		if (async) {
			// In async mode the handler's result is discarded and the handler runs on this new
			// thread, so UI work inside it must be posted to the main thread.
			new Thread() {
				public void run() {
					execute(get, handler);
				}
			}.start();
			return null;
		}
		return execute(get, handler);
	}

	private static Object execute(HttpGet get, ResponseHandler handler) {
		try {
			return new DefaultHttpClient().execute(get, handler);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
