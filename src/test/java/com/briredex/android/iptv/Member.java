/*
 * Drives a member's session for playback tests. The constructor brings a paid member to the home
 * menu and records every media player the shadow creates. live and special open a tile's list and
 * keep it in list, and click runs a grid entry through its detail dialog and returns the intent
 * that entry started. The static helpers register shadow media, read the lastplay table and step
 * the main looper one task at a time.
 */
package com.briredex.android.iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;

import com.briredex.android.tool.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The app as a member uses it: a paid member on the home menu, a list opened from its tile and clicked. */
public class Member {

	public final StubServer stub;
	public IptvApplication app;
	public HomeMenuActivity home;
	public LiveColumnActivity list;
	/** The players made so far, newest last. */
	public final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** A paid member (Screens.paid) on the home menu that the English button opens. */
	public Member(StubServer stub) throws InterruptedException {
		this.stub = stub;
		home = Screens.home(Screens.paid(stub));
		app = (IptvApplication) home.getApplication();
		// setCreateListener is static, so each new Member replaces the listener; players holds
		// only players made after this point.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Opens the live tile's list. */
	public GridView live() throws InterruptedException {
		home.findViewById(R.id.live).performClick();
		return grid();
	}

	/** Opens the special tile's list on server (R.id.truee or R.id.siam), with the member's password. */
	public GridView special(int server) throws InterruptedException {
		home.findViewById(R.id.special).performClick();
		// The special tile asks for a password first; the member's own password from userinfo
		// passes, and the latest dialog then offers the server buttons.
		Screens.password(app.userinfo.getPassword());
		ShadowDialog.getLatestDialog().findViewById(server).performClick();
		return grid();
	}

	private GridView grid() throws InterruptedException {
		// list is set only here, so click needs live or special to have run first.
		list = Screens.open(home, LiveColumnActivity.class);
		return (GridView) list.findViewById(R.id.move_girdView);
	}

	/** Clicks entry position of the grid, then the detail dialog's button when one shows; the started intent. */
	public Intent click(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		Dialog detail = ShadowDialog.getLatestDialog();
		// The transmit button is pressed only when the latest dialog is open and has one, so
		// entries that start playback straight away skip it.
		if (detail != null && detail.isShowing() && detail.findViewById(R.id.transmit) != null) {
			detail.findViewById(R.id.transmit).performClick();
		}
		// Null when the click started no activity.
		return shadowOf(list).getNextStartedActivity();
	}

	/** The stub's address of a stream of its data. */
	public String base() {
		return "http://" + stub.server.path();
	}

	/** Gives the host's player a stream at url; it prepares after ms of looper time, never when -1. */
	public static void media(String url, int ms) {
		// Duration 600000 ms, ten minutes; the second argument is the preparation delay in looper
		// time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
				new ShadowMediaPlayer.MediaInfo(600000, ms));
	}

	/** The lastplay rows: Name/Film/ServerInfo/Format/Servertype/Columnkey/Position. */
	public String lastplay() {
		Cursor c = new SQLiteHelper(app, "iptv.db", null, 1).getReadableDatabase().rawQuery(
				"SELECT Name, Film, ServerInfo, Format, Servertype, Columnkey, Position FROM lastplay", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < 7; i++) {
				// Columns are joined by "/" and each row ends in ";", so two rows give
				// a/b/c/d/e/f/g;h/i/j/k/l/m/n; and an empty table gives "".
				sb.append(c.getString(i)).append(i < 6 ? "/" : ";");
			}
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Runs main-looper tasks one at a time until cond holds: while a player plays, its progress
	 * message posts itself again at once, so the looper never goes idle for StubServer.waitFor.
	 */
	public static void step(BooleanSupplier cond) throws InterruptedException {
		// Same 15 s limit as StubServer.waitFor, but it runs a single task between checks, so a
		// message that posts itself again cannot keep it busy for ever; the 1 ms sleep gives the
		// other threads time.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(1);
		}
	}
}
