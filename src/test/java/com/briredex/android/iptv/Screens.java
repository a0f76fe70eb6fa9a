package com.briredex.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app's screens in tests. */
public class Screens {

	/**
	 * Starts the main screen. The member check's progress dialog, cancelled before it is shown,
	 * cancels the check's task as soon as the main looper runs; on a device the task has begun by
	 * then and goes on. So the looper waits here until the check has asked for the config.
	 */
	public static IptvActivity main(StubServer stub) throws InterruptedException {
		int asked = configRequests(stub);
		ActivityController<IptvActivity> main = Robolectric.buildActivity(IptvActivity.class).create();
		long end = System.currentTimeMillis() + 15000;
		while (configRequests(stub) == asked) {
			if (System.currentTimeMillis() > end) {
				fail("the member check did not start");
			}
			Thread.sleep(5);
		}
		return main.start().postCreate(null).resume().visible().topActivityResumed(true).get();
	}

	/** A paid member: the device registers on a first start, the test pays it, a second start validates it. */
	public static IptvActivity paid(StubServer stub) throws InterruptedException {
		IptvApplication app = (IptvApplication) main(stub).getApplication();
		// the first check ends in the buy dialog (other dialogs may come after it)
		StubServer.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.findViewById(R.id.macaddress) != null));
		stub.server.setExpire(app.mac, 30);
		IptvActivity main = main(stub);
		// the handler's validated case sets the screen mode
		StubServer.waitFor(() -> app.ScreenPlay != null);
		return main;
	}

	/** The home menu that the English button of the main screen opens. */
	public static HomeMenuActivity home(IptvActivity main) throws InterruptedException {
		main.findViewById(R.id.en).performClick();
		return open(main, HomeMenuActivity.class);
	}

	/** Waits until from starts an activity, checks that it is a cls and starts it. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) throws InterruptedException {
		Intent[] next = new Intent[1];
		StubServer.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	private static int configRequests(StubServer stub) {
		synchronized (stub.server.requests) {
			return (int) stub.server.requests.stream()
					.filter(r -> r.startsWith("cms/jsp/frontmember/getconfig.do")).count();
		}
	}
}
