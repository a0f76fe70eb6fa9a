/*
 * Robolectric tests of VideoPlayerActivity for entries of a special list. open makes a paid Member
 * and loads the special grid of one server. play registers the stream and builds the activity from
 * the clicked entry's intent, and player is the newest ShadowMediaPlayer the member recorded. The
 * tests cover direct, resolved and https links, the controls and seek keys, and a quit dialog that
 * ends a p2p stream.
 */
package com.briredex.android.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.briredex.android.iptv.Member;
import com.briredex.android.iptv.R;
import com.briredex.android.iptv.StubServer;
import com.briredex.android.tool.Tools;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	private Member m;
	private GridView grid;

	/** A paid member's click on special entry position; its player, playing url after ms. */
	private VideoPlayerActivity play(int position, String url, int ms) {
		// The stream must be registered before setup, which may already make the player.
		Member.media(url, ms);
		// open must have run first, since m and grid are set only there.
		return Robolectric.buildActivity(VideoPlayerActivity.class, m.click(grid, position)).setup().get();
	}

	private ShadowMediaPlayer player() {
		return m.players.get(m.players.size() - 1);
	}

	private static void key(VideoPlayerActivity video, int code) {
		video.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The special list of server (R.id.truee or R.id.siam). */
	private void open(int server) throws Exception {
		m = new Member(stub);
		grid = m.special(server);
	}

	@Test
	public void playsDirectResolvedAndHttpsLinks() throws Exception {
		open(R.id.truee);
		String https = "https://" + stub.server.path() + "/stream/festival.mp4";
		String[] urls = { m.base() + "/stream/concert.mp4", m.base() + "/stream/premiere.mp4", https };
		for (int i = 0; i < urls.length; i++) {
			// One hold for each entry, since any of the three may ask the resolve address before
			// its screen opens.
			CountDownLatch slow = stub.server.hold("resolve"); // the screen opens before the server answers
			play(i, urls[i], -1);
			slow.countDown();
			// The loop index changes, so a fixed copy is needed for the lambda; each play adds
			// exactly one player.
			int made = i + 1;
			Member.step(() -> m.players.size() == made);
			assertEquals(DataSource.toDataSource(urls[i]), player().getDataSource());
			// None of these links goes through the p2p client.
			assertEquals(0, m.app.p2pset);
		}
	}

	@Test
	public void controlsAndSeekKeysWork() throws Exception {
		open(R.id.truee);
		String concert = m.base() + "/stream/concert.mp4";
		VideoPlayerActivity video = play(0, concert, 1000);
		View controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		VideoView vv = (VideoView) video.findViewById(R.id.vv);
		Member.step(() -> player().getState() == State.STARTED);

		// Each step is 6000 ms, so two steps forward reach 12000 and one back returns to 6000.
		key(video, KeyEvent.KEYCODE_MEDIA_NEXT); // 1% of 600000 ms on
		key(video, KeyEvent.KEYCODE_MEDIA_NEXT);
		Member.step(() -> vv.getCurrentPosition() == 12000);
		key(video, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		Member.step(() -> vv.getCurrentPosition() == 6000);
		// Right moves only the seek bar's progress to 12000; the video stays at 6000 until center
		// is pressed.
		key(video, KeyEvent.KEYCODE_DPAD_RIGHT); // picks a position on the bar
		assertEquals(12000, ((SeekBar) controls.findViewById(R.id.seekbar)).getProgress());
		assertEquals(6000, vv.getCurrentPosition());
		key(video, KeyEvent.KEYCODE_DPAD_CENTER); // and seeks there
		Member.step(() -> vv.getCurrentPosition() == 12000);
		// Key code 85 toggles between pause and play, as the assertions show.
		key(video, 85);
		assertEquals(State.PAUSED, player().getState());
		key(video, 85);
		assertEquals(State.STARTED, player().getState());

		controls.findViewById(R.id.button1).performClick();
		assertEquals(State.PAUSED, player().getState());
		controls.findViewById(R.id.button2).performClick();
		// Stop ends the player, so the following play click must make a second one.
		assertEquals(State.END, player().getState());
		controls.findViewById(R.id.button1).performClick();
		Member.step(() -> m.players.size() == 2 && player().getState() == State.STARTED);
		controls.findViewById(R.id.button4).performClick();
		// The first brightness step gives 0.8, as in the live player.
		assertEquals(0.8f, video.getWindow().getAttributes().screenBrightness, 0);
		controls.findViewById(R.id.button3).performClick();
		assertEquals(video.getWindowManager().getDefaultDisplay().getWidth(), vv.getLayoutParams().width);
		controls.findViewById(R.id.button3).performClick(); // and back to the default size
		assertEquals(video.getWindowManager().getDefaultDisplay().getHeight() - 25, vv.getLayoutParams().height);
		controls.findViewById(R.id.button6).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// A long click on button6 mutes the music stream.
		controls.findViewById(R.id.button6).performLongClick();
		AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controls.findViewById(R.id.button5).performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void quitDialogSendsStopChanAfterAP2pStart() throws Exception {
		// The stub answers with one entry whose server is its own p2p path, with servertype 9 and
		// type 3.
		stub.server.data.put("special2.xml", "<docs><doc name=\"Classic\" img=\"\" server=\"{host}/iptv/p2p\""
				+ " column=\"special\" description=\"\"><link vodid=\"40\" httpurl=\"\" filmid=\"classic\""
				+ " linkid=\"\" format=\"mp4\" price=\"0\" servertype=\"9\" type=\"3\"/></doc></docs>");
		open(R.id.siam);
		String classic = "http://127.0.0.1:9906/classic.mp4";
		VideoPlayerActivity video = play(0, classic, -1);
		// Opening the entry starts the p2p client, whose local address then serves the stub's p2p
		// body.
		assertEquals(1, m.app.p2pset);
		assertTrue(Tools.getHttpText(classic).startsWith("p2p/classic.mp4"));

		key(video, KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).runOneTask(); // hides the controls
		// With the controls hidden, this back key opens the quit dialog.
		key(video, KeyEvent.KEYCODE_BACK);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the dialog and leaves the player running.
		quit.findViewById(R.id.quitcancel).performClick();
		assertFalse(quit.isShowing());
		assertFalse(video.isFinishing());

		key(video, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.quitok).performClick();
		assertTrue(video.isFinishing());
		// After the confirmed quit, the local address no longer answers, which shows the stream
		// was stopped.
		assertThrows(IOException.class, () -> Tools.getHttpText(classic));
	}
}
