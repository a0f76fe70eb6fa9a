/*
 * Checks the main screen's Thai and English buttons against a fresh stub server: for a paid member
 * each button opens the home menu with its tile labels in that language. For an unpaid member each
 * button raises an info alert, and no activity starts.
 */
package com.briredex.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Rule
	public StubServer stub = new StubServer();

	@Test
	public void thaiAndEnglishButtonsOpenTheHomeMenuInTheirLanguage() throws Exception {
		IptvActivity main = Screens.paid(stub);
		main.findViewById(R.id.th).performClick();
		// Screens.open takes the intent off the started-activity queue, so the English check below
		// sees only the intent from the English click.
		HomeMenuActivity thai = Screens.open(main, HomeMenuActivity.class);
		assertEquals("ทีวีสด", ((TextView) thai.findViewById(R.id.livetext)).getText().toString());
		assertEquals("ภาพยนตร์", ((TextView) thai.findViewById(R.id.vodtext)).getText().toString());
		assertEquals("พิเศษ", ((TextView) thai.findViewById(R.id.movietext)).getText().toString());
		assertEquals("ตั้งค่า", ((TextView) thai.findViewById(R.id.musictext)).getText().toString());
		// The same main screen is reused; its language choice decides the labels of the next home
		// menu it starts.
		main.findViewById(R.id.en).performClick();
		HomeMenuActivity english = Screens.open(main, HomeMenuActivity.class);
		assertEquals("Live TV", ((TextView) english.findViewById(R.id.livetext)).getText().toString());
		assertEquals("Movies", ((TextView) english.findViewById(R.id.vodtext)).getText().toString());
		assertEquals("Special", ((TextView) english.findViewById(R.id.movietext)).getText().toString());
		assertEquals("Settings", ((TextView) english.findViewById(R.id.musictext)).getText().toString());
	}

	@Test
	public void unpaidMemberGetsAuthenticationFailedInsteadOfTheHomeMenu() throws Exception {
		IptvActivity main = StubServer.startMain().get();
		// The unpaid start ends in the buy dialog, found by its macaddress view among all shown
		// dialogs, because other dialogs may come after it.
		StubServer.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.findViewById(R.id.macaddress) != null));
		for (int button : new int[] { R.id.th, R.id.en }) {
			main.findViewById(button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("info", shadowOf(dialog).getTitle().toString());
			assertEquals("This member could not be validated.", shadowOf(dialog).getMessage().toString());
			// Closed before the next button, so each pass checks an alert raised by its own click.
			dialog.dismiss();
		}
		// The queue of started intents is empty: neither button started the home menu.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
