/*
 * Drives the settings screen that a paid member reaches from the home menu. Choosing MX Player
 * sets the application's player and writes it encoded to Data/player.txt. Choosing a background
 * stores it in the application and in the SETTINGInfos preferences, after which the main screen,
 * still running, repaints. Buttons are found by their text among the direct children of the
 * settings layout.
 */
package com.briredex.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briredex.android.tool.NetBossUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	@Test
	public void choosingMxPlayerSetsThePlayerAndItsFile() throws Exception {
		SetActivity set = settings(Screens.paid(stub));
		IptvApplication app = (IptvApplication) set.getApplication();
		// The player is system before any choice is made.
		assertEquals("system", app.mx);
		button(set, "MX Player").performClick();
		assertEquals("mxplayer", app.mx);
		File player = new File(Environment.getExternalStorageDirectory(), "Data/player.txt");
		// Decodes only the first line, with the key Iptv, the way MemberCheckTest.decodedLine
		// does.
		assertEquals("mxplayer", NetBossUtils.hashmapt(Files.readAllLines(player.toPath()).get(0), "Iptv"));
	}

	@Test
	public void choosingABackgroundKeepsItAndTheMainScreenTakesItFromTheBroadcast() throws Exception {
		IptvActivity main = Screens.paid(stub);
		// Kept so the later wait reads this main screen's background after the change made in
		// settings.
		View mainlayout = main.findViewById(R.id.mainlayout1);
		assertEquals(R.drawable.background1, shadowOf(mainlayout.getBackground()).getCreatedFromResId());
		SetActivity set = settings(main);
		IptvApplication app = (IptvApplication) set.getApplication();
		button(set, "Background 2").performClick();
		assertEquals(R.drawable.background2, app.background);
		assertEquals(R.drawable.background2, set.getSharedPreferences("SETTINGInfos", 0).getInt("THEME", 0));
		// The new background reaches the main screen only through the main looper, so the test
		// waits instead of asserting at once.
		StubServer.waitFor(() -> shadowOf(mainlayout.getBackground()).getCreatedFromResId()
				== R.drawable.background2);
	}

	/** The settings that the home menu's settings tile opens. */
	private static SetActivity settings(IptvActivity main) throws InterruptedException {
		HomeMenuActivity home = Screens.home(main);
		// The backup view is the tile that opens settings.
		home.findViewById(R.id.backup).performClick();
		return Screens.open(home, SetActivity.class);
	}

	private static Button button(SetActivity set, String text) {
		// The first child of the content frame is the layout the screen set; every child is cast
		// to Button, so each child has to be one.
		ViewGroup layout = (ViewGroup) ((ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (((Button) layout.getChildAt(i)).getText().toString().equals(text)) {
				return (Button) layout.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + text);
	}
}
