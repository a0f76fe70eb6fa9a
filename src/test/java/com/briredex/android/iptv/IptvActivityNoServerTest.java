/*
 * Starts the launcher with no StubServer rule and iptv.path set to port 1 on localhost, and checks
 * that the latest alert dialog shows with the given Thai title.
 */
package com.briredex.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IptvActivityNoServerTest {

	@Test
	public void withoutServerTheCannotConnectDialogShows() {
		// Set before the activity is built, so the member check uses this address.
		System.setProperty("iptv.path", "127.0.0.1:1/iptv");
		Robolectric.buildActivity(IptvActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("ไม่สามารถเชื่อมต่อระบบได้", shadowOf(dialog).getTitle().toString());
	}
}
