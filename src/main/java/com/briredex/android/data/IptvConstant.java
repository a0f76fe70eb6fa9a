/*
 * Holds shared constants: the broadcast action strings that screens send and listen for, an alias
 * of the view intent action, and a data-folder path. The path is a mutable static that
 * IptvApplication.onCreate overwrites; before that it holds the default shown.
 */
package com.briredex.android.data;

import android.content.Intent;

public class IptvConstant {

	/** Broadcast of the member line, website and MX Player address to the main screen. */
	public static final String MEMBERNAME = "com.briredex.android.MEMBERNAME";

	/** Broadcast that the background was changed. */
	public static final String BG = "com.briredex.android.BG";

	public static final String VIEW = Intent.ACTION_VIEW;

	/** The app's data folder; IptvApplication sets it, so that its "/files/" is openFileOutput's. */
	public static String upgradepath = "/data/data/com.briredex.android.iptv";
}
