package com.briredex.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberCheckTest {

	@Rule
	public StubServer stub = new StubServer();

	@Test
	public void unpaidMemberSeesMemberLineAndBuyDialogWithMac() throws Exception {
		IptvActivity main = Robolectric.buildActivity(IptvActivity.class).setup().get();
		TextView member = (TextView) main.findViewById(R.id.mebmername);
		StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.macaddress) != null);
		IptvApplication app = (IptvApplication) main.getApplication();
		assertTrue(stub.server.isMember(app.mac));
		assertEquals("[Member1]   Expire : 0Day", member.getText().toString());
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy.isShowing());
		assertEquals(app.mac, ((TextView) buy.findViewById(R.id.macaddress)).getText().toString());
	}
}
