/*
 * Robolectric tests of LivePlayerActivity, each starting from a paid Member who opens the live
 * grid and clicks an entry. The click yields the intent the activity is built with, Member.media
 * registers the stream the player will get, and Member.players records each ShadowMediaPlayer as
 * it is made; the newest one is the current player. m and grid hold the member and grid for the
 * running test, and started keeps every controller so end can take them all down. The tests cover
 * p2p against direct channels, the control popup, channel switching by list and keys, resolved
 * links, the periodic check and the time limit for limited members.
 */
package com.briredex.android.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.briredex.android.iptv.IptvActivity;
import com.briredex.android.iptv.Member;
import com.briredex.android.iptv.R;
import com.briredex.android.iptv.StubServer;
import com.briredex.android.tool.Tools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

	/**
	 * The local address the p2p channels play from; fetching it returns the stub's p2p/news.ts
	 * body, which is how the tests show the client sits in between.
	 */
	private static final String NEWS = "http://127.0.0.1:9906/news.ts";

	@Rule
	public StubServer stub = new StubServer();

	private Member m;
	private GridView grid;
	/**
	 * Every controller built here, so that end can tear down the players a test leaves running.
	 */
	private final List<ActivityController<LivePlayerActivity>> started = new ArrayList<>();

	/** A player left running would go on touching its views from its timer in later tests. */
	@After
	public void end() {
		// The controllers go through pause, stop and destroy in the lifecycle's own order.
		started.forEach(c -> c.pause().stop().destroy());
	}

	/** A paid member's click on live entry position; the player started with it, preparing after ms. */
	private LivePlayerActivity play(int position, String url, int ms) throws Exception {
		// A new member on each call, so play suits only a test's first player; later ones use
		// start with the same m and grid.
		m = new Member(stub);
		grid = m.live();
		return start(position, url, ms).get();
	}

	private ActivityController<LivePlayerActivity> start(int position, String url, int ms) {
		Intent intent = m.click(grid, position);
		// The stream is registered before setup, since the first player may be made for this url
		// as soon as the screen opens.
		Member.media(url, ms);
		ActivityController<LivePlayerActivity> c = Robolectric.buildActivity(LivePlayerActivity.class, intent);
		started.add(c);
		return c.setup();
	}

	private ShadowMediaPlayer player() {
		// This throws on an empty list, which is why playing checks isEmpty first.
		return m.players.get(m.players.size() - 1);
	}

	/** Waits until the newest player plays url (the first may come after the screen has opened). */
	private void playing(String url) throws InterruptedException {
		// Member.step polls until the newest player has this data source and has reached STARTED.
		Member.step(() -> !m.players.isEmpty()
				&& player().getDataSource().equals(DataSource.toDataSource(url))
				&& player().getState() == State.STARTED);
	}

	private static void key(LivePlayerActivity live, int code) {
		// Most keys reach the activity as key-ups only; the number key in
		// programListSwitchesByClickUpDownAndNumberKeys is sent to onKeyDown.
		live.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void p2pChannelPlaysThroughTheClientAndDirectOnePlaysItsTmpurl() throws Exception {
		LivePlayerActivity live = play(0, NEWS, 1000);
		playing(NEWS);
		// p2pset is 1 while a p2p channel plays, and it is back to 0 after the switch to the
		// direct channel at position 2.
		assertEquals(1, m.app.p2pset);
		assertTrue(Tools.getHttpText(NEWS).startsWith("p2p/news.ts"));
		// The channel number shown is one more than the grid position: position 0 shows "1".
		assertEquals("1", ((TextView) live.findViewById(R.id.pdid)).getText().toString());

		end(); // the progress message of a playing player keeps the looper busy
		// Cleared so that the @After teardown does not run a second time on controllers already
		// destroyed.
		started.clear();
		String music = m.base() + "/stream/music.m3u8";
		// start reuses the m and grid set by play, and adds the new controller to started.
		start(2, music, 1000);
		playing(music);
		assertEquals(0, m.app.p2pset);
	}

	@Test
	public void controlsWork() throws Exception {
		LivePlayerActivity live = play(0, NEWS, 1000);
		View controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		playing(NEWS);
		controls.findViewById(R.id.button1).performClick();
		assertEquals(State.PAUSED, player().getState());
		controls.findViewById(R.id.button1).performClick();
		assertEquals(State.STARTED, player().getState());

		// Each click moves to the next brightness level, so four clicks must give these four
		// values in this order.
		for (float level : new float[] { 0.8f, 2f, 0.5f, 0.65f }) {
			controls.findViewById(R.id.button4).performClick();
			assertEquals(level, live.getWindow().getAttributes().screenBrightness, 0);
		}
		// button3 switches between full width and the default size.
		controls.findViewById(R.id.button3).performClick();
		assertEquals(live.getWindowManager().getDefaultDisplay().getWidth(),
				live.findViewById(R.id.vv).getLayoutParams().width);
		controls.findViewById(R.id.button3).performClick(); // and back to the default size
		// The default height is the display height less 25, as asserted.
		assertEquals(live.getWindowManager().getDefaultDisplay().getHeight() - 25,
				live.findViewById(R.id.vv).getLayoutParams().height);

		AudioManager audio = (AudioManager) live.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		controls.findViewById(R.id.button6).performClick();
		PopupWindow sound = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sound.isShowing());
		// A touch at the popup's origin sets the music stream to its maximum, as asserted.
		sound.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A long click mutes, and a second one brings back the volume from before the mute.
		controls.findViewById(R.id.button6).performLongClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controls.findViewById(R.id.button6).performLongClick();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		controls.findViewById(R.id.button2).performClick();
		// Stop ends the player for good, so the play click after it must make a second player.
		assertEquals(State.END, player().getState());
		controls.findViewById(R.id.button1).performClick();
		assertEquals(2, m.players.size());
		playing(NEWS);
		controls.findViewById(R.id.button5).performClick();
		assertTrue(live.isFinishing());
	}

	private static ProgramView program(LivePlayerActivity live) {
		// The program list is the flipper's child 1; child 0 is the one shown by default.
		return (ProgramView) ((ViewFlipper) live.findViewById(R.id.rcontrol)).getChildAt(1);
	}

	@Test
	public void programListSwitchesByClickUpDownAndNumberKeys() throws Exception {
		LivePlayerActivity live = play(0, NEWS, 1000);
		playing(NEWS);
		String music = m.base() + "/stream/music.m3u8", kids = m.base() + "/stream/kids.m3u8";
		// Both streams are registered before the keys, since each switch makes a new player.
		Member.media(music, 1000);
		Member.media(kids, 1000);
		// The list wraps: down from the first of the four channels goes to the last, and up from
		// the last goes to the first.
		key(live, KeyEvent.KEYCODE_DPAD_DOWN); // down on the first channel: the last
		playing(kids);
		key(live, KeyEvent.KEYCODE_DPAD_UP); // up on the last: the first
		playing(NEWS);

		ViewFlipper flipper = (ViewFlipper) live.findViewById(R.id.rcontrol);
		// The center key flips to the program list, and back flips it away again.
		key(live, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, flipper.getDisplayedChild());
		// Item 2 is Music, which shows as "3" and is saved with position 2 in its last-play row.
		program(live).plist.performItemClick(null, 2, 2);
		playing(music);
		assertEquals("3", ((TextView) live.findViewById(R.id.pdid)).getText().toString());
		assertEquals("Music////0/LiveList/2;", m.lastplay());
		key(live, KeyEvent.KEYCODE_BACK);
		assertEquals(0, flipper.getDisplayedChild());

		String sports = "http://127.0.0.1:9906/sports.ts";
		Member.media(sports, 1000);
		// The 2 key picks the channel numbered 2, Sports, and the clock is moved on three seconds
		// before the switch is awaited.
		live.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		playing(sports);
		// the client was switched with Sports's own link, which it hands on to the source
		assertTrue(Tools.getHttpText(sports).startsWith("p2p/sports.ts"));
		// The stub recorded the client's request, carrying Sports's link value as its link
		// parameter.
		assertTrue(stub.server.requests.contains("p2p/sports.ts?link=token-2"));
		assertEquals("Sports/sports/" + stub.server.path() + "/p2p/ts/2/LiveList/1;", m.lastplay());
	}

	@Test
	public void switchToAType2ChannelWhoseLinkComesBackEmptyGoesOnWithoutALastPlayRow() throws Exception {
		String music = "http://" + stub.server.path() + "/stream/music.m3u8";
		LivePlayerActivity live = play(2, music, 1000);
		playing(music);
		// From here on the validation answer carries an empty link.
		stub.server.data.put("playvalidate.xml", "<validate result=\"1\" filmid=\"{filmid}\" link=\"\" info=\"\"/>");
		String sports = "http://127.0.0.1:9906/sports.ts";
		Member.media(sports, 1000);
		program(live).plist.performItemClick(null, 1, 1);
		playing(sports);
		// The switch still plays Sports, but the last-play row stays the one saved for Music.
		assertEquals("3.Music////0/LiveList/2;", m.lastplay());
	}

	@Test
	public void p1pEntryOfServertype1PlaysThroughTheClient() throws Exception {
		// A fifth entry, Gala at position 4, is added with an enc:p1p address and servertype 1.
		stub.server.data.put("live.xml", stub.server.data.get("live.xml").replace("</docs>",
				"<doc name=\"Gala\" img=\"\" server=\"\" column=\"live\" description=\"\"><link vodid=\"5\""
						+ " httpurl=\"enc:p1p://{host}/iptv/p2p/gala.ts\" filmid=\"\" linkid=\"\" format=\"ts\""
						+ " price=\"0\" servertype=\"1\" type=\"1\"/></doc></docs>"));
		String gala = "http://127.0.0.1:9906/gala.ts";
		play(4, gala, 1000);
		playing(gala);
		assertTrue(Tools.getHttpText(gala).startsWith("p2p/gala.ts"));
		assertTrue(stub.server.requests.contains("p2p/gala.ts?link=token-2"));
		assertEquals("5.Gala/gala/" + stub.server.path() + "/p2p/ts/1/LiveList/4;", m.lastplay());
	}

	@Test
	public void linkWithAQueryOnTheOperatorServerPlaysTheStreamItResolvesTo() throws Exception {
		// The Music and Kids links are rewritten to the stub's resolve address with a film query,
		// for example {base}/resolve?film=music.
		stub.server.data.put("live.xml", stub.server.data.get("live.xml")
				.replaceAll("\\{base\\}/stream/(music|kids).m3u8", "{base}/resolve?film=$1"));
		String resolved = "http://" + stub.server.path() + "/stream/music.mp4";
		// The resolve answer is held until countDown, so the screen has opened before the link is
		// resolved.
		CountDownLatch slow = stub.server.hold("resolve"); // the screen opens before the server answers
		LivePlayerActivity live = play(2, resolved, 1000);
		slow.countDown();
		playing(resolved);

		String kids = "http://" + stub.server.path() + "/stream/kids.mp4";
		// Kids resolves to /stream/kids.mp4, so that is the stream registered for the switch.
		Member.media(kids, 1000); // and a switch to such a link plays what it resolves to
		program(live).plist.performItemClick(null, 3, 3);
		playing(kids);
	}

	@Test
	public void periodicVerifyZeroEndsPlayback() throws Exception {
		LivePlayerActivity live = play(0, NEWS, -1);
		// With the expiry set to 0, the switch below ends the activity instead of making a second
		// player.
		stub.server.setExpire(m.app.mac, 0);
		program(live).plist.performItemClick(null, 2, 2);
		StubServer.waitFor(live::isFinishing);
		assertEquals(1, m.players.size());
	}

	@Test
	public void limitedMemberIsStoppedAfterMGroupLTime() throws Exception {
		m = new Member(stub);
		stub.server.setType(m.app.mac, "Limited");
		StubServer.startMain();
		// The member's type has to reach userinfo from the startup check before the grid is
		// opened.
		StubServer.waitFor(() -> "Limited".equals(m.app.userinfo.getType()));
		grid = m.live();
		LivePlayerActivity live = start(0, NEWS, -1).get();
		key(live, KeyEvent.KEYCODE_DPAD_CENTER);
		// After 59 idle seconds the player is still open, and after 61 it is finishing, so the
		// limit falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(live.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(live.isFinishing());
	}
}
