/*
 * Fetches one list off the main thread. The menu code picks a config entry name, that name is
 * looked up in app.mainConfigMap, and the XML at the address is parsed by
 * SaxPersonService.readdocXML and stored in app.columnToDoc. init must run before execute, because
 * both doInBackground and onPostExecute use the context and handler it sets. key is written on the
 * background thread and read back in onPostExecute on the main thread.
 */
package com.briredex.android.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.briredex.android.iptv.IptvApplication;

import java.net.URL;

/**
 * Loads the list of a home menu code into app.columnToDoc and tells the handler:
 * 1 (live) and 2 (special) with the list's key as obj, 3 for the VOD list, kept under VOD.
 */
public class LoadVodAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	/** Key of the VOD list in app.columnToDoc. */
	public static final String VOD = "Vod";

	private Context context;
	private Handler handler;
	private String key;

	public void init(Context c, Handler h) {
		context = c;
		handler = h;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		IptvApplication app = (IptvApplication) context.getApplicationContext();
		String address;
		int what;
		// Codes 4 and 3 both store under VOD, so whichever loads last replaces the other; any code
		// other than 1, 3, 4 or 5 falls to SpecialList2. Example: code 5 stores under
		// "SpecialList1" and sends what 2.
		switch (params[0]) {
		case 1:
			address = "LiveList";
			key = address;
			what = 1;
			break;
		case 4:
			address = "VodList1";
			key = VOD;
			what = 3;
			break;
		case 3:
			address = "VodList2";
			key = VOD;
			what = 3;
			break;
		case 5:
			address = "SpecialList1";
			key = address;
			what = 2;
			break;
		default:
			address = "SpecialList2";
			key = address;
			what = 2;
			break;
		}
		// On any failure, such as a missing config entry (new URL(null) throws), a network error
		// or a parse error, the old list under key is kept and the handler still gets the message.
		try {
			app.columnToDoc.put(key, SaxPersonService.readdocXML(new URL(
					app.mainConfigMap.get(address)).openStream()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return what;
	}

	@Override
	protected void onPostExecute(Integer what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = key;
		handler.sendMessage(msg);
	}
}
