/*
 * Deletes the plain files directly inside the app's cache folder or its shared_prefs folder;
 * subfolders and whatever they hold are left in place.
 */
package com.briredex.android.data;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	public static void cleanSharedPreference(Context context) {
		deleteFilesIn(new File(context.getFilesDir().getParent(), "shared_prefs"));
	}

	private static void deleteFilesIn(File dir) {
		// listFiles gives null when the folder is missing or is not a folder, so that case does
		// nothing.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}
}
