/*
 * Groups static helpers: reading a URL's body as text with ten-second connect and read timeouts,
 * looking up the installed version code, and switching the locale of a context's resources.
 */
package com.briredex.android.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class Tools {

	/** The body of a GET on url, its lines joined. */
	public static String getHttpText(String url) throws MalformedURLException,
			IOException {
		// A status of 400 or above makes getInputStream throw an IOException to the caller.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops the line breaks, so a multi-line body comes back joined; for example,
			// a, newline, b becomes ab.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} finally {
			// disconnect runs in finally, so it also runs when reading fails.
			conn.disconnect();
		}
	}

	public static String getHttpText1(String url) throws MalformedURLException,
			IOException {
		// Returns exactly what getHttpText returns.
		return getHttpText(url);
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives -1 when the package lookup fails.
			return -1;
		}
	}

	public static void setLanguage(Context context, Locale locale) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// Changes the shared Resources configuration in place, so the locale holds for every later
		// lookup through these resources, not just this call.
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
