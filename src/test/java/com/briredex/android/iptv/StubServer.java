package com.briredex.android.iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.forcetech.android.ForceTV;

import iptvserver.IptvServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** The IPTV server stand-in on this machine, with the app's iptv.path pointing at it. */
public class StubServer extends ExternalResource {

	public IptvServer server;

	@Override
	protected void before() throws Throwable {
		server = new IptvServer(0);
		System.setProperty("iptv.path", server.path());
	}

	@Override
	protected void after() {
		server.stop();
		new ForceTV().stop();
	}

	/** Runs the main looper until cond holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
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
