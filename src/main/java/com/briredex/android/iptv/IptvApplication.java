/*
 * Holds state that every screen reads and writes directly through public fields, one instance per
 * process. That state covers device, display and player choices, the server config map, the parsed
 * lists and an image cache. LoadVodAsyncTask writes columnToDoc from a background thread while
 * screens read it on the main thread.
 */
package com.briredex.android.iptv;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.briredex.android.data.IptvConstant;
import com.briredex.android.data.UserInfo;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** State shared by the screens of the app. */
public class IptvApplication extends Application {

	/** Key of R.string.serverpath. */
	public static String appnames = "Iptv";

	public String path, mac, IpAddress, ScreenPlay, server, ch;
	/** "system" or "mxplayer". */
	public String mx = "system";
	/** "1" in the live list, "2" in the special list. */
	public String special_set = "";
	public int display_w, display_h, p2pset, channel_max, statelv4, language;
	/** Channels on one screen of a list. */
	public int column_gr = 10;
	/** Drawable of the screens' background. */
	public int background = R.drawable.background1;
	public float dp;
	public UserInfo userinfo;
	/**
	 * Filled by SaxPersonService.mainConfig; other code looks up addresses in it by entry name,
	 * for example LiveList.
	 */
	public Map<String, String> mainConfigMap = new HashMap<String, String>();
	/** Lists by column key: List<Document>, and "Messages": List<Messages>. */
	@SuppressWarnings("rawtypes")
	public Map<String, List> columnToDoc = new HashMap<String, List>();
	/**
	 * Values are soft references, so the system may clear an image under memory pressure, and a
	 * reader must handle get() returning null.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public List<String> cookie;

	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces the constant's default with the parent of getFilesDir, the app's real data
		// folder, before any activity is created.
		IptvConstant.upgradepath = getFilesDir().getParent();
	}
}
