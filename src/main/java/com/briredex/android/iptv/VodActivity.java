/*
 * Reuses the list grid for the VOD list by forcing the key extra to LoadVodAsyncTask.VOD before
 * the parent's onCreate reads the intent.
 */
package com.briredex.android.iptv;

import android.os.Bundle;

import com.briredex.android.data.LoadVodAsyncTask;

/** The VOD list that LoadVodAsyncTask loaded, shown as a LiveColumnActivity. */
public class VodActivity extends LiveColumnActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("key", LoadVodAsyncTask.VOD);
		super.onCreate(savedInstanceState);
	}
}
