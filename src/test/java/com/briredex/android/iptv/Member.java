package com.briredex.android.iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.briredex.android.data.LoadVodAsyncTask;
import com.briredex.android.tool.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The app as a member uses it: the member check against the stub, a list opened and clicked. */
public class Member {

	public final StubServer stub;
	public IptvApplication app;
	public LiveColumnActivity list;
	/** The players made so far, newest last. */
	public final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** Starts the app; once its member check is done, paid sets the member's expiry on the stub. */
	public Member(StubServer stub, boolean paid) throws InterruptedException {
		this.stub = stub;
		IptvActivity main = StubServer.startMain().get();
		app = (IptvApplication) main.getApplication();
		StubServer.waitFor(() -> app.userinfo != null);
		if (paid) {
			stub.server.setExpire(app.mac, 30);
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Loads list code as the home menu does and opens it: special "1" live, "2" special. */
	public GridView open(int code, String key, String special) throws InterruptedException {
		app.special_set = special;
		LoadVodAsyncTask task = new LoadVodAsyncTask();
		task.LoadVodAsyncTask(app, new Handler());
		task.execute(code);
		StubServer.waitFor(() -> app.columnToDoc.get(key) != null);
		list = Robolectric.buildActivity(LiveColumnActivity.class,
				new Intent().putExtra("key", key).putExtra("modx", special)).setup().get();
		return (GridView) list.findViewById(R.id.move_girdView);
	}

	/** Clicks entry position of the grid, then the detail dialog's button when one shows; the started intent. */
	public Intent click(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		Dialog detail = ShadowDialog.getLatestDialog();
		if (detail != null && detail.isShowing() && detail.findViewById(R.id.transmit) != null) {
			detail.findViewById(R.id.transmit).performClick();
		}
		return shadowOf(list).getNextStartedActivity();
	}

	/** The stub's address of a stream of its data. */
	public String base() {
		return "http://" + stub.server.path();
	}

	/** Gives the host's player a stream at url; it prepares after ms of looper time, never when -1. */
	public static void media(String url, int ms) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
				new ShadowMediaPlayer.MediaInfo(600000, ms));
	}

	/** The lastplay rows: Name/Servertype/Columnkey/Position. */
	public String lastplay() {
		Cursor c = new SQLiteHelper(app, "iptv.db", null, 1).getReadableDatabase().rawQuery(
				"SELECT Name, Servertype, Columnkey, Position FROM lastplay", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0) + "/" + c.getInt(1) + "/" + c.getString(2) + "/" + c.getInt(3) + ";");
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Runs main-looper tasks one at a time until cond holds: while a player plays, its progress
	 * message posts itself again at once, so the looper never goes idle for StubServer.waitFor.
	 */
	public static void step(BooleanSupplier cond) throws InterruptedException {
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
