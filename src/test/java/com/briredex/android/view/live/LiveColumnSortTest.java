package com.briredex.android.view.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.briredex.android.data.Document;
import com.briredex.android.data.Link;
import com.briredex.android.iptv.Member;
import com.briredex.android.iptv.R;
import com.briredex.android.iptv.StubServer;
import com.briredex.android.videoplayer.LivePlayerActivity;
import com.briredex.android.videoplayer.VideoPlayerActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveColumnSortTest {

	@Rule
	public StubServer stub = new StubServer();

	private static String extras(Intent intent) {
		Bundle b = intent.getExtras();
		return b.getString("Servertype") + "|" + b.getString("ChannelId") + "|"
				+ b.getString("ServerInfo") + "|" + b.getString("VideoType") + "|"
				+ b.getString("link") + "|" + b.getString("tmpurl") + "|"
				+ b.getString("position") + "|" + b.getString("key");
	}

	@Test
	public void paidClickReportsAndStartsLivePlayerWithTheEntrysExtras() throws Exception {
		Member m = new Member(stub);
		GridView grid = m.live();
		String p2p = stub.server.path() + "/p2p";

		Intent music = m.click(grid, 2);
		assertEquals(LivePlayerActivity.class.getName(), music.getComponent().getClassName());
		assertEquals("0|||||" + m.base() + "/stream/music.m3u8|2|LiveList", extras(music));
		assertFalse(music.hasExtra("name"));
		assertEquals("3|||||" + m.base() + "/stream/kids.m3u8|3|LiveList",
				extras(m.click(grid, 3)));
		assertEquals("3|news|" + p2p + "|ts|news-link||0|LiveList", extras(m.click(grid, 0)));
		assertEquals("2|sports|" + p2p + "|ts|token-2||1|LiveList", extras(m.click(grid, 1)));

		assertTrue(stub.server.requests.stream().anyMatch(r -> r.startsWith(
				"playvalidate?memberid=1&type=1&filmid=") && r.endsWith("&vodid=2")));
		StubServer.waitFor(() -> stub.server.requests.contains("playstatistic?type=1&name=2.Sports&price=0"));
		assertEquals(4, stub.server.requests.stream().filter(r -> r.equals("mplayso?mac=" + m.app.mac)).count());
		// each click replaced the last-play row
		assertEquals("2.Sports/sports/" + p2p + "/ts/2/LiveList/1;", m.lastplay());
	}

	@Test
	public void clickOnceTheMemberIsUnpaidStartsNothing() throws Exception {
		Member m = new Member(stub);
		GridView grid = m.live();
		stub.server.setExpire(m.app.mac, 0);
		assertNull(m.click(grid, 0));
		assertTrue(stub.server.requests.stream().anyMatch(r -> r.startsWith("verify?key=")));
		assertFalse(stub.server.requests.stream().anyMatch(r -> r.startsWith("mplayso")));
		assertEquals("", m.lastplay());
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp")
	public void specialClickShowsTheDetailWhoseButtonStartsVideoPlayer() throws Exception {
		Member m = new Member(stub);
		GridView grid = m.special(R.id.truee);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("1.Concert", ((TextView) detail.findViewById(R.id.scanname)).getText().toString());
		assertEquals("Live concert film", ((TextView) detail.findViewById(R.id.der)).getText().toString());

		detail.findViewById(R.id.transmit).performClick();
		assertFalse(detail.isShowing());
		Intent concert = shadowOf(m.list).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), concert.getComponent().getClassName());
		assertEquals("7|||||" + m.base() + "/stream/concert.mp4|0|SpecialList1", extras(concert));
		assertEquals("9|||||" + m.base() + "/resolve?film=premiere|1|SpecialList1",
				extras(m.click(grid, 1)));
	}

	@Test
	@Config(qualifiers = "w1000dp-h720dp")
	public void specialClickOnAMiddleWidthScreenShowsTheDetailToo() throws Exception {
		Member m = new Member(stub);
		GridView grid = m.special(R.id.truee);
		assertEquals("7|||||" + m.base() + "/stream/concert.mp4|0|SpecialList1",
				extras(m.click(grid, 0)));
	}

	@Test
	public void aSearchListFillsTheGrid() {
		Document found = new Document();
		found.setDocName("Found");
		found.getLinks().add(new Link());
		LiveColumnSort sort = new LiveColumnSort(Robolectric.buildActivity(Activity.class)
				.setup().get(), "1", Arrays.asList(found), new Handler(Looper.getMainLooper()));
		GridView grid = (GridView) sort.findViewById(R.id.move_girdView);
		assertEquals("1.Found", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
	}
}
