/*
 * JUnit rule that starts a fresh IptvServer before each test, points the app's iptv system
 * properties at it and fixes the MAC the device reports, then stops the server and ForceTV after
 * the test. current holds this test's server for the static helpers, which tests call without the
 * rule instance. startMain and waitFor are how every test drives the launcher and the main looper.
 */
package com.briredex.android.iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.forcetech.android.ForceTV;

import iptvserver.IptvServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The IPTV server stand-in on this machine, with the app's iptv.path, iptv.macpath and
 * iptv.resolve pointing at it, and a device MAC for a host without network cards (the boot
 * setting that getmac() reads last).
 */
public class StubServer extends ExternalResource {

	public IptvServer server;
	private static IptvServer current;

	@Override
	protected void before() throws Throwable {
		server = new IptvServer(0);
		// Static, so startMain and configRequests count requests on the server of the test now
		// running.
		current = server;
		System.setProperty("iptv.path", server.path());
		System.setProperty("iptv.macpath", "http://" + server.path() + "/apptest/mac/mac.php");
		System.setProperty("iptv.resolve", "http://" + server.path());
		ShadowSystemProperties.override("ubootenv.var.ethaddr", "00:1a:79:00:00:01");
	}

	@Override
	protected void after() {
		server.stop();
		new ForceTV().stop();
	}

	/**
	 * Starts the main screen. The member check's progress dialog, cancelled before it is shown,
	 * cancels the check's task as soon as the main looper runs; on a device the task has begun by
	 * then and goes on. So the looper waits here until the check has asked for the config.
	 */
	public static ActivityController<IptvActivity> startMain() throws InterruptedException {
		// Counted before the create, so only a request made by this start ends the wait; the
		// second start in Screens.paid relies on this.
		int asked = configRequests();
		ActivityController<IptvActivity> main = Robolectric.buildActivity(IptvActivity.class).create();
		long end = System.currentTimeMillis() + 15000;
		while (configRequests() == asked) {
			if (System.currentTimeMillis() > end) {
				fail("the member check did not start");
			}
			Thread.sleep(5);
		}
		// The remaining lifecycle steps run only after the check's request, and end with the
		// activity visible and top-resumed as on a real launch.
		return main.start().postCreate(null).resume().visible().topActivityResumed(true);
	}

	private static int configRequests() {
		// Locks the list for the count, since it must not change while the stream runs.
		synchronized (current.requests) {
			return (int) current.requests.stream()
					.filter(r -> r.startsWith("cms/jsp/frontmember/getconfig.do")).count();
		}
	}

	/** Runs the main looper until cond holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Every due task runs before each check, so a condition that already holds still gets
			// one idle first; the 20 ms sleep gives the server and background threads time.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
