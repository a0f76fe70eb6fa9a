/*
 * Covers the launcher's member check against the stub server. The tests cover how the device MAC
 * is chosen and kept in iptv.db and Data/log.txt, how an unknown device is registered, the buy
 * dialog for an unpaid member and the validation of a paid one. They also cover the scrolling
 * server message and the error dialog for broken server data. Static helpers read and write the
 * app's encoded Data files and iptv.db tables, and TopUpTest shares them. Each test gets a new
 * server from the StubServer rule.
 */
package com.briredex.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briredex.android.tool.NetBossUtils;
import com.briredex.android.tool.SQLiteHelper;
import com.briredex.android.view.HorizontalMessageView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MemberCheckTest {

	/** A MAC that an earlier start stored (the machine's own is whatever getmac() reads). */
	private static final String STORED = "00:11:22:33:44:55";

	@Rule
	public StubServer stub = new StubServer();

	/** Starts the launcher and runs it until the buy dialog shows. */
	static ActivityController<IptvActivity> startUntilBuyDialog() throws Exception {
		// startMain returns once the check has asked for the config; the dialog comes later, so
		// the looper is idled until it shows.
		ActivityController<IptvActivity> main = StubServer.startMain();
		StubServer.waitFor(() -> buyDialog() != null);
		return main;
	}

	/** The buy dialog (moneylayout) when it is the latest dialog and shows, else null. */
	static Dialog buyDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The macaddress view marks the buy dialog. Only the latest dialog is looked at, so this
		// is null while any later dialog sits on top.
		return d != null && d.isShowing() && d.findViewById(R.id.macaddress) != null ? d : null;
	}

	static File dataFile(String name) {
		// Resolves against the shadow's external storage root, where the app keeps log.txt,
		// player.txt and display.txt.
		return new File(Environment.getExternalStorageDirectory() + "/Data", name);
	}

	static String decodedLine(String name) throws Exception {
		// Only the first line is decoded, with the key Iptv; a missing file makes readAllLines
		// throw NoSuchFileException.
		return NetBossUtils.hashmapt(Files.readAllLines(dataFile(name).toPath()).get(0), "Iptv");
	}

	static void writeEncoded(String name, String value) throws Exception {
		// Files.write makes no parent directories, so Data is created first; the value is written
		// in the encoded form the app reads back, as the log.txt test relies on.
		dataFile(name).getParentFile().mkdirs();
		Files.write(dataFile(name).toPath(),
				(NetBossUtils.ehasmapt(value, "Iptv") + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private static SQLiteDatabase db() {
		return new SQLiteHelper(RuntimeEnvironment.getApplication(), "iptv.db", null, 1)
				.getWritableDatabase();
	}

	/** What an earlier start stored in iptv.db. */
	private static void storeMac(String mac) {
		ContentValues values = new ContentValues();
		values.put("Mac", mac);
		// Runs before the start, leaving the row an earlier start would have left.
		db().insert("macaddress", "ID", values);
	}

	private static List<String> rows(String sql) {
		List<String> rows = new ArrayList<String>();
		// Keeps only the first column of each row, so callers select a single column.
		Cursor c = db().rawQuery(sql, null);
		while (c.moveToNext()) {
			rows.add(c.getString(0));
		}
		c.close();
		return rows;
	}

	private static String showText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static List<HorizontalMessageView> messageViews() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		List<HorizontalMessageView> found = new ArrayList<HorizontalMessageView>();
		// Walks every view added straight to the window manager, which is where the message
		// overlay lives, not inside an activity's window.
		for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			if (v instanceof HorizontalMessageView) {
				found.add((HorizontalMessageView) v);
			}
		}
		return found;
	}

	@Test
	public void unknownDeviceIsRegisteredAndUnpaidMemberGetsBuyDialog() throws Exception {
		IptvActivity main = startUntilBuyDialog().get();
		IptvApplication app = (IptvApplication) main.getApplication();
		// Registration sends the device MAC as both sn and mac.
		assertTrue(stub.server.requests.contains("addmem?sn=" + app.mac + "&mac=" + app.mac));
		assertTrue(stub.server.isMember(app.mac));
		// A device that has just registered is shown with zero days.
		assertEquals("[Member1]   Expire : 0Day",
				((TextView) main.findViewById(R.id.mebmername)).getText().toString());
		assertEquals("www.iptv.example",
				((TextView) main.findViewById(R.id.mainweb)).getText().toString());
	}

	@Test
	public void firstStartStoresTheMacInDbAndLogTxt() throws Exception {
		IptvActivity main = startUntilBuyDialog().get();
		String mac = ((IptvApplication) main.getApplication()).mac;
		// Exactly one row, so the first start stores the MAC it found once.
		assertEquals(List.of(mac), rows("SELECT Mac FROM macaddress"));
		assertEquals(mac, decodedLine("log.txt"));
		assertEquals(mac, showText(buyDialog(), R.id.macaddress));
	}

	@Test
	public void sharedMacIsReplacedByTheServersAndRegisteredUnderIt() throws Exception {
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.mac = "00:e0:4c:87:00:00"; // read before the start, as getmac() then keeps it
		startUntilBuyDialog();
		// With that MAC set, the app asks the iptv.macpath service for another one and uses the
		// answer in the registration, the db and the dialog.
		assertTrue(stub.server.requests.contains("apptest/mac/mac.php"));
		assertTrue(app.mac.matches("00:1b:2c:..:..:.."));
		assertTrue(stub.server.isMember(app.mac));
		assertEquals(List.of(app.mac), rows("SELECT Mac FROM macaddress"));
		assertEquals(app.mac, showText(buyDialog(), R.id.macaddress));
	}

	@Test
	public void secondStartTakesTheStoredMac() throws Exception {
		// A stored row wins over the boot setting that StubServer provides.
		storeMac(STORED);
		startUntilBuyDialog();
		assertEquals(STORED, ((IptvApplication) RuntimeEnvironment.getApplication()).mac);
		assertTrue(stub.server.isMember(STORED));
		assertEquals(STORED, showText(buyDialog(), R.id.macaddress));
	}

	@Test
	public void macCachedInLogTxtIsTakenWhenNoneIsStored() throws Exception {
		// With no db row, log.txt supplies the MAC, and the start copies it into the db.
		writeEncoded("log.txt", STORED);
		startUntilBuyDialog();
		assertEquals(STORED, ((IptvApplication) RuntimeEnvironment.getApplication()).mac);
		assertEquals(List.of(STORED), rows("SELECT Mac FROM macaddress"));
	}

	@Test
	public void memberWithExpiryIsValidated() throws Exception {
		storeMac(STORED);
		// known to the stub, as a first start would have registered it
		new URL("http://" + stub.server.path() + "/addmem?mac=" + STORED).openStream().close();
		// Thirty days makes the member paid, so this start validates instead of offering the buy
		// dialog.
		stub.server.setExpire(STORED, 30);
		writeEncoded("player.txt", "mxplayer");
		IptvActivity main = StubServer.startMain().get();
		IptvApplication app = (IptvApplication) main.getApplication();
		// app.mx takes the player.txt value only during validation, so reaching it shows that the
		// check has finished.
		StubServer.waitFor(() -> "mxplayer".equals(app.mx));
		assertEquals("[Member1]   Expire : 30Day",
				((TextView) main.findViewById(R.id.mebmername)).getText().toString());
		assertEquals(List.of("TH"), rows("SELECT LanguageS FROM display"));
		assertEquals(List.of("Normal Screen"), rows("SELECT DisplayS FROM display"));
		// display.txt and ScreenPlay carry the same screen mode.
		assertEquals(decodedLine("display.txt"), app.ScreenPlay);
		assertNull(buyDialog());
		// For a validated member the English button starts the home menu directly, with no alert.
		main.findViewById(R.id.en).performClick();
		assertEquals(HomeMenuActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The one message view shown: the stub's message for mac, its colour and size, in at the right
	 * edge and moving left as the main looper's clock runs.
	 */
	private static HorizontalMessageView assertMessageShown(String mac) {
		assertEquals(1, messageViews().size());
		HorizontalMessageView shown = messageViews().get(0);
		assertEquals("Welcome " + mac + ", enjoy the new channels", shown.getText().toString());
		assertEquals(0xFFFFFF00, shown.getCurrentTextColor());
		// 30 sp converted with this view's display metrics, with 0.01 px allowed.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30,
				shown.getResources().getDisplayMetrics()), shown.getTextSize(), 0.01f);
		// idle runs the tasks due now without moving the clock, so the first run puts the text at
		// -width or less than 100 ms' worth past it.
		shadowOf(Looper.getMainLooper()).idle();
		int x = shown.getScrollX(); // 100 pixels a second from the right edge
		assertTrue(x >= -shown.getWidth() && x < 100 - shown.getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After 1 s the run posted every 20 ms lands exactly on the new time, and (a+1000)/10
		// equals a/10+100, so x grows by exactly 100, for example from -470 to -370.
		assertEquals(x + 100, shown.getScrollX());
		return shown;
	}

	@Test
	public void serverMessageScrollsOverMainScreenAgainAfterResume() throws Exception {
		ActivityController<IptvActivity> main = startUntilBuyDialog();
		String mac = ((IptvApplication) main.get().getApplication()).mac;
		HorizontalMessageView shown = assertMessageShown(mac);
		main.pause().resume();
		// After pause and resume exactly one message view shows again, and it is a new object, not
		// the first one added again.
		assertNotSame(shown, assertMessageShown(mac));
	}

	/** Runs the main looper until the latest alert dialog shows message. */
	static void waitForAlert(String message) throws Exception {
		StubServer.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null", so equals never throws here.
			return d != null && d.isShowing()
					&& message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	private void assertErrorDialogWhenBroken(String file) throws Exception {
		// The stub now serves the text <broken in place of this file.
		stub.server.data.put(file, "<broken");
		StubServer.startMain();
		// The expected text comes from the app's R.string.error resource, so the check follows any
		// change to that string.
		waitForAlert(RuntimeEnvironment.getApplication().getString(R.string.error));
	}

	@Test
	public void configThatFailsShowsErrorDialog() throws Exception {
		assertErrorDialogWhenBroken("config.xml");
	}

	@Test
	public void memberStatusThatFailsShowsErrorDialog() throws Exception {
		assertErrorDialogWhenBroken("member.xml");
	}
}
