/*
 * Robolectric tests of the app's self-upgrade and of the offer to install a missing player
 * package, run against the StubServer rule, whose data map holds the answers such as
 * updatestb.txt. An upgrade check runs either at startup after the member check or on a click of
 * the help button. signed sets up the signatures that the downloaded iptv_4.0.apk is compared
 * with. assertInstallStarted proves that a download ended in an install intent for that file and
 * that the activity finished. mxDialog finds the "Information" dialog that offers the player
 * package.
 */
package com.briredex.android.iptv;

import static com.briredex.android.iptv.MemberCheckTest.buyDialog;
import static com.briredex.android.iptv.MemberCheckTest.startUntilBuyDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.briredex.android.data.IptvConstant;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * An update answer listing a version of 28 and a download address; the stub is then asked for
	 * iptv-28.apk, as higherVersionSignedByAnotherIsNotInstalled checks.
	 */
	private static final String VERSION_28 = "[android]\nversion=28\nurl={base}/iptv-28.apk";

	@Rule
	public StubServer stub = new StubServer();

	/** Waits for the install intent of the downloaded iptv_4.0.apk, which holds apkName's bytes. */
	private static void assertInstallStarted(IptvActivity main, String apkName) throws Exception {
		// The download and the intent that follows it do not happen at once, so the test polls
		// until an activity start is recorded before it takes that start.
		StubServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		File apk = new File(main.getFilesDir(), "iptv_4.0.apk");
		assertEquals(IptvConstant.VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// Each stub apk body begins with its own name and a newline, so this line tells which
		// download was saved to the shared file name, for example "iptv-28.apk\n...".
		assertTrue(Files.readString(apk.toPath()).startsWith(apkName + "\n"));
		// The activity finishes once it has handed the file on to the installer.
		assertTrue(main.isFinishing());
	}

	/** This app, signed with "0a0b", and the package that the download becomes, signed with signer. */
	private static void signed(String signer) {
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// The running app is given the signature "0a0b"; a test passes the same string as signer
		// for a match or "0c0d" for a mismatch.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b") };
		PackageInfo apk = new PackageInfo();
		apk.packageName = app.getPackageName();
		apk.signatures = new Signature[] { new Signature(signer) };
		// The archive info is keyed by the path where the app saves the download, the same path
		// that assertInstallStarted reads.
		shadowOf(pm).setPackageArchiveInfo(new File(app.getFilesDir(), "iptv_4.0.apk").getPath(), apk);
	}

	/** MXInstall's dialog, or null when it was not shown. */
	private static AlertDialog mxDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs are told apart only by the title text, so a change to that title makes every
			// mxDialog call return null.
			if (d instanceof AlertDialog
					&& "Information".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void higherVersionAfterMemberCheckIsDownloadedAndInstalled() throws Exception {
		signed("0a0b");
		stub.server.data.put("updatestb.txt", VERSION_28);
		// With a higher version listed, the upgrade starts with no click at all, right after the
		// member check.
		IptvActivity main = StubServer.startMain().get();
		assertInstallStarted(main, "iptv-28.apk");
	}

	@Test
	public void helpButtonDoesNothingForTheSameVersionAndInstallsAHigherOne() throws Exception {
		signed("0a0b");
		IptvActivity main = startUntilBuyDialog().get();
		// The dialogs shown so far are counted, so the first click can be shown to add none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		main.findViewById(R.id.help).performClick();
		// A condition that is true at once is used only to let the click's work settle before the
		// negative checks that follow.
		StubServer.waitFor(() -> true);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertFalse(new File(main.getFilesDir(), "iptv_4.0.apk").exists());
		// Only after the stub lists a higher version does a second click on the same button
		// download and install.
		stub.server.data.put("updatestb.txt", VERSION_28);
		main.findViewById(R.id.help).performClick();
		assertInstallStarted(main, "iptv-28.apk");
	}

	@Test
	public void higherVersionSignedByAnotherIsNotInstalled() throws Exception {
		signed("0c0d");
		stub.server.data.put("updatestb.txt", VERSION_28);
		IptvActivity main = StubServer.startMain().get();
		// With a different signer, the download still happens, as the recorded request shows, but
		// it ends in the error alert.
		MemberCheckTest.waitForAlert(main.getString(R.string.error));
		assertTrue(stub.server.requests.contains("iptv-28.apk"));
		assertNull(shadowOf(main).peekNextStartedActivity());
		// The rejected download leaves no file behind, nothing is installed and the activity stays
		// open.
		assertFalse(new File(main.getFilesDir(), "iptv_4.0.apk").exists());
		assertFalse(main.isFinishing());
	}

	@Test
	public void noUpgradeAnswerShowsErrorDialog() throws Exception {
		IptvActivity main = startUntilBuyDialog().get();
		// With the answer removed, the check started by the help button fails and shows the error
		// alert.
		stub.server.data.remove("updatestb.txt");
		main.findViewById(R.id.help).performClick();
		MemberCheckTest.waitForAlert(main.getString(R.string.error));
	}

	@Test
	public void missingMxPlayerYesDownloadsAndInstallsIt() throws Exception {
		IptvActivity main = startUntilBuyDialog().get();
		// The stub's player package is not installed by default, so the offer is already showing
		// once the buy dialog is.
		assertTrue(mxDialog().isShowing());
		mxDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertInstallStarted(main, "mxplayer.apk");
	}

	@Test
	public void missingMxPlayerNoLeavesTheScreenAsItWas() throws Exception {
		IptvActivity main = startUntilBuyDialog().get();
		// The buy dialog is captured before No is clicked, so the test can show that it stays up.
		Dialog buy = buyDialog();
		mxDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StubServer.waitFor(() -> true);
		assertFalse(mxDialog().isShowing());
		assertTrue(buy.isShowing());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertFalse(new File(main.getFilesDir(), "iptv_4.0.apk").exists());
	}

	@Test
	public void installedMxPlayerGivesNoDialog() throws Exception {
		PackageInfo mx = new PackageInfo();
		// Installing a package by this name is enough to stop the offer from being shown.
		mx.packageName = "com.mxtech.videoplayer.ad";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.installPackage(mx);
		startUntilBuyDialog();
		assertNull(mxDialog());
	}
}
