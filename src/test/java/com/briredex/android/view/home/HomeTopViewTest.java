/*
 * A Robolectric test that HomeMenuActivity's top bar shows the time and the WiFi and LAN state,
 * updates on connectivity broadcasts while the menu is alive, and stops updating once it is
 * destroyed.
 */
package com.briredex.android.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.briredex.android.iptv.HomeMenuActivity;
import com.briredex.android.iptv.IptvActivity;
import com.briredex.android.iptv.R;
import com.briredex.android.iptv.Screens;
import com.briredex.android.iptv.StubServer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeTopViewTest {

	@Rule
	public StubServer stub = new StubServer();

	@Test
	public void topBarFollowsTheNetworkUntilTheHomeMenuCloses() throws Exception {
		// The time is read before and after the menu opens, so a minute change during setup still
		// passes.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		IptvActivity main = Screens.paid(stub);
		main.findViewById(R.id.en).performClick();
		ActivityController<HomeMenuActivity> controller = Robolectric.buildActivity(
				HomeMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		HomeMenuActivity home = controller.get();
		String after = new SimpleDateFormat("HH:mm").format(new Date());
		TextView wifi = (TextView) home.findViewById(R.id.wifitxt);
		String time = ((TextView) home.findViewById(R.id.timetxt)).getText().toString();
		assertTrue(time, Arrays.asList(before, after).contains(time));
		// No network is set yet, so both the WiFi and LAN labels show off.
		assertEquals("WiFi off", wifi.getText().toString());
		assertEquals("LAN off", ((TextView) home.findViewById(R.id.lantxt)).getText().toString());

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		// Once WiFi reports connected, the broadcast makes the label change to "WiFi".
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StubServer.waitFor(() -> wifi.getText().toString().equals("WiFi"));

		// leaving the home menu stops its receiver: the bar keeps the last state
		controller.pause().stop().destroy();
		// WiFi is removed and the broadcast is sent from the application context, since the menu
		// itself is destroyed.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		home.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The wait lets any pending delivery run, so the unchanged label shows that the receiver
		// is gone.
		StubServer.waitFor(() -> true);
		assertEquals("WiFi", wifi.getText().toString());
	}
}
