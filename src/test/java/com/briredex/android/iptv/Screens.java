/*
 * Static steps the tests share to bring the app to a screen. paid runs two launcher starts around
 * paying on the stub; home and open wait for a started activity, check its class and build it;
 * password answers the latest password dialog. Every wait goes through StubServer.waitFor, so a
 * step that never happens fails after 15 s.
 */
package com.briredex.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app's screens in tests. */
public class Screens {

	/** A paid member: the device registers on a first start, the test pays it, a second start validates it. */
	public static IptvActivity paid(StubServer stub) throws InterruptedException {
		IptvApplication app = (IptvApplication) StubServer.startMain().get().getApplication();
		// the first check ends in the buy dialog (other dialogs may come after it)
		StubServer.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.findViewById(R.id.macaddress) != null));
		// Paying only sets the expiry on the stub, so the second start's check finds 30 days.
		stub.server.setExpire(app.mac, 30);
		IptvActivity main = StubServer.startMain().get();
		// the handler's validated case sets the screen mode
		StubServer.waitFor(() -> app.ScreenPlay != null);
		return main;
	}

	/** The home menu that the English button of the main screen opens. */
	public static HomeMenuActivity home(IptvActivity main) throws InterruptedException {
		main.findViewById(R.id.en).performClick();
		return open(main, HomeMenuActivity.class);
	}

	/** Types text into the open password dialog and clicks its OK; the dialog. */
	public static Dialog password(String text) {
		// Works only when the password dialog is the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password)).setText(text);
		dialog.findViewById(R.id.ok).performClick();
		return dialog;
	}

	/** Waits until from starts an activity, checks that it is a cls and starts it. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it took off the queue; asking again would
		// return the next intent, not this one.
		StubServer.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		// setup runs create through resume and makes the activity visible, so its views can be
		// clicked at once.
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}
}
