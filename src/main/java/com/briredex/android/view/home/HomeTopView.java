/*
 * Inflates home_top into itself and fills four labels from current state: WiFi and Ethernet
 * connection through ConnectivityManager, the external storage mount state, and the clock as
 * HH:mm. A receiver registered on the context in the constructor reruns the refresh on every
 * connectivity change and every minute's time tick, and closeReceiver is the only place it is
 * unregistered, so the owner calls it when the view goes away.
 */
package com.briredex.android.view.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briredex.android.iptv.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Top bar: WiFi, LAN and USB state and the time, kept current by a receiver. */
public class HomeTopView extends LinearLayout {

	private TextView wifitxt, lantxt, usbtxt, timetxt;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update();
		}
	};

	public HomeTopView(Context context) {
		this(context, null);
	}

	public HomeTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.home_top, this);
		wifitxt = (TextView) findViewById(R.id.wifitxt);
		lantxt = (TextView) findViewById(R.id.lantxt);
		usbtxt = (TextView) findViewById(R.id.usbtxt);
		timetxt = (TextView) findViewById(R.id.timetxt);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_TIME_TICK);
		// Registered before the first update, so a change in between still triggers a refresh.
		getContext().registerReceiver(receiver, filter);
		update();
	}

	/**
	 * Reads everything anew on each call, so either kind of broadcast refreshes all four labels.
	 */
	private void update() {
		ConnectivityManager cm = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifitxt.setText(connected(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
				? "WiFi" : "WiFi off");
		lantxt.setText(connected(cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET))
				? "LAN" : "LAN off");
		usbtxt.setText(Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? "USB" : "USB off");
		timetxt.setText(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	private static boolean connected(NetworkInfo info) {
		// getNetworkInfo gives null for a network type the device lacks; that counts as off.
		return info != null && info.isConnected();
	}

	public void closeReceiver() {
		// The framework throws if the receiver is no longer registered, so this belongs once per
		// view.
		getContext().unregisterReceiver(receiver);
	}
}
