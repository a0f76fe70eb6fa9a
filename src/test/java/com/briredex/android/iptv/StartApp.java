/*
 * Prints what the first screen shows and asserts nothing. It starts the stub and the launcher and
 * waits until the member name has text and more than two dialogs have been shown. It then prints
 * the texts in the main window and in each dialog still showing, with an alert's title and
 * message.
 */
package com.briredex.android.iptv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the stub server on localhost, then IptvActivity (the launcher) as Robolectric
 * launches it; prints what the first screen shows. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Rule
	public StubServer stub = new StubServer();

	@Test
	public void start() throws Exception {
		final IptvActivity main = StubServer.startMain().get();
		final TextView member = (TextView) main.findViewById(R.id.mebmername);
		StubServer.waitFor(() -> member.getText().length() > 0 && ShadowDialog.getShownDialogs().size() > 2);
		System.out.println("== Screen: " + main.getClass().getSimpleName());
		print(main.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown but have closed since are skipped.
			if (d.isShowing()) {
				System.out.println("== Dialog: " + (d instanceof AlertDialog
						? org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle() + " / "
								+ org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage()
						: d.getClass().getSimpleName()));
				print(d.getWindow().getDecorView());
			}
		}
	}

	private static void print(View v) {
		// A TextView counts as a leaf, so buttons and edit fields print their text and empty ones
		// print nothing; only ViewGroups are descended.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
