/*
 * Robolectric tests of the home menu tiles. Screens.paid signs in a paid member and Screens.home
 * opens the menu, and each tile click starts an activity that Screens.open builds from the started
 * intent. Some tiles first show a server dialog whose buttons must carry the expected labels, and
 * the special tile also asks for the member's password. The helpers read the grid items back: the
 * names on them, the resource of an item's picture, and all the text under a view.
 */
package com.briredex.android.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredex.android.iptv.HomeMenuActivity;
import com.briredex.android.iptv.IptvApplication;
import com.briredex.android.iptv.LiveColumnActivity;
import com.briredex.android.iptv.R;
import com.briredex.android.iptv.Screens;
import com.briredex.android.iptv.StubServer;
import com.briredex.android.iptv.VodActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	@Rule
	public StubServer stub = new StubServer();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void liveTileOpensTheChannelGrid() throws Exception {
		// the stub serves no pictures: News's image address names one on this machine
		File png = folder.newFile("news.png");
		// A small real PNG gives the image loader a file to decode.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		stub.server.data.put("live.xml", stub.server.data.get("live.xml")
				.replace("{base}/img/news.png", "file://" + png.getAbsolutePath()));
		HomeMenuActivity home = Screens.home(Screens.paid(stub));
		IptvApplication app = (IptvApplication) home.getApplication();
		home.findViewById(R.id.live).performClick();
		LiveColumnActivity live = Screens.open(home, LiveColumnActivity.class);
		// columnToDoc maps the column name "LiveList" to its four entries.
		assertEquals(4, app.columnToDoc.get("LiveList").size());
		// Names are numbered from 1 in grid order.
		assertEquals(Arrays.asList("1.News", "2.Sports", "3.Music", "4.Kids"), names(live));
		GridView grid = (GridView) live.findViewById(R.id.move_girdView);
		// the image loads on the loader's threads; an entry without one shows the placeholder
		StubServer.waitFor(() -> resource(grid, 0) == -1);
		assertEquals(R.drawable.livechannelbg2, resource(grid, 1));
		// The page label is the first child of the grid's grandparent and reads selected position
		// plus one over the count.
		TextView page = (TextView) ((ViewGroup) grid.getParent().getParent()).getChildAt(0);
		assertEquals("1/4", page.getText().toString());
		grid.setSelection(2);
		// Selecting position 2 turns "1/4" into "3/4".
		StubServer.waitFor(() -> page.getText().toString().equals("3/4"));
	}

	@Test
	public void vodTileServer1OpensCategoriesAndACategoryItsNestedList() throws Exception {
		HomeMenuActivity home = Screens.home(Screens.paid(stub));
		home.findViewById(R.id.vod).performClick();
		Dialog servers = ShadowDialog.getLatestDialog();
		button(servers, R.id.truee, "Server1").performClick();
		VodActivity vod = Screens.open(home, VodActivity.class);
		assertEquals(Arrays.asList("1.Action", "2.Comedy"), names(vod));
		GridView grid = (GridView) vod.findViewById(R.id.move_girdView);
		// the click does not wait for the category's list: the server answers only after it
		CountDownLatch slow = stub.server.hold("list/vod-action");
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		slow.countDown();
		LiveColumnActivity action = Screens.open(vod, LiveColumnActivity.class);
		// The category's key extra joins its id and name, here "81.Action".
		assertEquals("81.Action", action.getIntent().getStringExtra("key"));
		assertEquals(Arrays.asList("1.Chase"), names(action));
	}

	@Test
	public void server2OfTheVodAndSpecialTilesLoadsItsOwnList() throws Exception {
		HomeMenuActivity home = Screens.home(Screens.paid(stub));
		IptvApplication app = (IptvApplication) home.getApplication();
		home.findViewById(R.id.vod).performClick();
		button(ShadowDialog.getLatestDialog(), R.id.siam, "Server2").performClick();
		assertEquals(Arrays.asList("1.Drama"), names(Screens.open(home, VodActivity.class)));
		home.findViewById(R.id.special).performClick();
		// Screens.password types the given text into the password dialog and returns that dialog.
		Screens.password(app.userinfo.getPassword());
		button(ShadowDialog.getLatestDialog(), R.id.siam, "Server2").performClick();
		assertEquals(Arrays.asList("1.Classic"), names(Screens.open(home, LiveColumnActivity.class)));
	}

	@Test
	public void specialTileWithTheMembersPasswordOpensTheSpecialList() throws Exception {
		HomeMenuActivity home = Screens.home(Screens.paid(stub));
		IptvApplication app = (IptvApplication) home.getApplication();
		home.findViewById(R.id.special).performClick();
		Dialog passwordDialog = Screens.password(app.userinfo.getPassword());
		assertFalse(passwordDialog.isShowing());
		button(ShadowDialog.getLatestDialog(), R.id.truee, "Server1").performClick();
		LiveColumnActivity special = Screens.open(home, LiveColumnActivity.class);
		// The special list is opened with a modx extra of "2".
		assertEquals("2", special.getIntent().getStringExtra("modx"));
		assertEquals(Arrays.asList("1.Concert", "2.Premiere", "3.Festival"), names(special));
	}

	@Test
	public void specialTileWithAWrongPasswordAsksAgain() throws Exception {
		HomeMenuActivity home = Screens.home(Screens.paid(stub));
		IptvApplication app = (IptvApplication) home.getApplication();
		home.findViewById(R.id.special).performClick();
		// Appending "0" to the member's password makes it wrong.
		Dialog passwordDialog = Screens.password(app.userinfo.getPassword() + "0");
		Dialog info = ShadowDialog.getLatestDialog();
		assertNotEquals(passwordDialog, info);
		assertTrue(passwordDialog.isShowing());
		assertTrue(texts(info.getWindow().getDecorView()).contains("Password is not correct, please re-input."));
		// A wrong password starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static View button(Dialog dialog, int id, String text) {
		TextView button = (TextView) dialog.findViewById(id);
		// Checking the label also makes sure the id found the expected server button.
		assertEquals(text, button.getText().toString());
		return button;
	}

	private static int resource(GridView grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		// Robolectric records the resource id a drawable was made from, which tells the
		// placeholder apart from a loaded image.
		return shadowOf(((ImageView) item.findViewById(R.id.move_picture)).getDrawable())
				.getCreatedFromResId();
	}

	/** The names on the grid's items. */
	private static List<String> names(Activity list) {
		GridView grid = (GridView) list.findViewById(R.id.move_girdView);
		List<String> names = new ArrayList<String>();
		// getView with no view to reuse builds each item fresh, so every item is read, not only
		// those laid out.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) item.findViewById(R.id.move_text)).getText().toString());
		}
		return names;
	}

	/**
	 * Depth first, so the texts come in child order.
	 */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}
}
