/*
 * Shows one list as a grid. It reads the key and modx extras, places a page label above a
 * LiveColumnSort and passes the sort view a handler for its callbacks. Message 4 updates the label
 * as arg1/arg2. Message 1 opens another instance of this screen for the key in obj and carries
 * modx along, so nested categories stack as activities.
 */
package com.briredex.android.iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briredex.android.view.live.LiveColumnSort;

/** The grid of one list (extras key, modx), with the selected position over the total. */
public class LiveColumnActivity extends Activity {

	private TextView pagetext;

	/**
	 * Created during activity construction on the main thread, so it uses the main looper and may
	 * touch pagetext; message codes other than 4 and 1 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				// Example: arg1 3 and arg2 40 show 3/40.
				pagetext.setText(msg.arg1 + "/" + msg.arg2);
			} else if (msg.what == 1) {
				// a category entry: open its nested list
				Intent intent = new Intent(LiveColumnActivity.this, LiveColumnActivity.class);
				intent.putExtra("key", msg.obj.toString());
				intent.putExtra("modx", getIntent().getStringExtra("modx"));
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IptvApplication app = (IptvApplication) getApplication();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(app.background);
		pagetext = new TextView(this);
		layout.addView(pagetext);
		layout.addView(new LiveColumnSort(this, getIntent().getStringExtra("key"),
				getIntent().getStringExtra("modx"), handler));
		setContentView(layout);
	}
}
