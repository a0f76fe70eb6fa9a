/*
 * Exercises the buy dialog an unpaid member gets. The top-up button reopens it, and its pay-online
 * button starts PaymentActivity on the stub's payment page for the device MAC. A refused or empty
 * prepaid card brings the server's message and then a new buy dialog. A card the stub knows
 * extends the member to 30 days, after which the language button opens the home menu. The buy
 * dialog helpers come from MemberCheckTest.
 */
package com.briredex.android.iptv;

import static com.briredex.android.iptv.MemberCheckTest.buyDialog;
import static com.briredex.android.iptv.MemberCheckTest.startUntilBuyDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

	@Rule
	public StubServer stub = new StubServer();

	/** Opens the buy dialog's prepaid card dialog and gives it card. */
	private static void enterCard(String card) {
		// The siam button opens the card dialog; its prompt text is checked so that a wrong dialog
		// fails here, not later.
		buyDialog().findViewById(R.id.siam).performClick();
		Dialog cardDialog = ShadowDialog.getLatestDialog();
		assertEquals("Prepaid Card,Insert Password",
				((TextView) cardDialog.findViewById(R.id.textcard)).getText().toString());
		((EditText) cardDialog.findViewById(R.id.password)).setText(card);
		cardDialog.findViewById(R.id.ok).performClick();
	}

	@Test
	public void topUpButtonOpensBuyDialogWhosePayOnlineButtonOpensThePaymentPage()
			throws Exception {
		IptvActivity main = startUntilBuyDialog().get();
		Dialog first = buyDialog();
		// Cancelled so the buy dialog found after the top-up click can only be a new one.
		first.cancel();
		main.findViewById(R.id.topup).performClick();
		StubServer.waitFor(() -> buyDialog() != null);
		assertNotSame(first, buyDialog());
		buyDialog().findViewById(R.id.truee).performClick();
		Intent payment = shadowOf(main).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
		// The payment page's content is a WebView, and its last URL carries the device MAC as mac.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://" + stub.server.path() + "/payment?mac="
				+ ((IptvApplication) main.getApplication()).mac, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void refusedOrEmptyCardGivesTheServersMessageThenTheBuyDialogAgain() throws Exception {
		startUntilBuyDialog();
		// The empty card goes down the same path as a refused one.
		for (String card : new String[] { "123456", "" }) {
			Dialog buy = buyDialog();
			enterCard(card);
			MemberCheckTest.waitForAlert("The card is not valid.");
			// Clicking OK is followed by a new buy dialog, different from the one before, which
			// the next pass then uses.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
					.performClick();
			StubServer.waitFor(() -> buyDialog() != null && buyDialog() != buy);
		}
	}

	@Test
	public void validCardExtendsAndValidatesTheMember() throws Exception {
		IptvActivity main = startUntilBuyDialog().get();
		// The card has to be known to the stub before it is entered.
		stub.server.addCard("4321", 30);
		enterCard("4321");
		// player.txt appears once validation has run, so its existence ends the wait; it holds the
		// default player, system.
		StubServer.waitFor(() -> MemberCheckTest.dataFile("player.txt").exists());
		assertEquals("[Member1]   Expire : 30Day",
				((TextView) main.findViewById(R.id.mebmername)).getText().toString());
		assertEquals("system", MemberCheckTest.decodedLine("player.txt"));
		// After validation the Thai button starts the home menu instead of raising an alert.
		main.findViewById(R.id.th).performClick();
		assertEquals(HomeMenuActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
