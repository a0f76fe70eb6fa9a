/*
 * Scrolls its single line by posting itself: startScroll records the start time, and each run
 * derives the offset from elapsed time and posts again after 20 ms while the view is shown.
 */
package com.briredex.android.view;

import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

/** One line of text that moves across its window, in from the right edge and out past the left. */
public class HorizontalMessageView extends TextView implements Runnable {

	private long start;

	public HorizontalMessageView(Context context, String text) {
		super(context);
		setText(text);
		setSingleLine(true);
	}

	/** Starts the movement; it goes on, pass after pass, while the view shows. */
	public void startScroll() {
		start = SystemClock.uptimeMillis();
		post(this);
	}

	/** Moves the text to where it is now: 100 pixels a second from the right edge. */
	public void run() {
		int pass = getWidth() + (int) getPaint().measureText(getText().toString()) + 1;
		// Example: width 400 and text 200 give pass 601, so x runs from -400 (text just past the
		// right edge) to 200 (text gone past the left edge) and wraps to -400 every 6010 ms.
		scrollTo((int) ((SystemClock.uptimeMillis() - start) / 10 % pass) - getWidth(), 0);
		if (isShown()) {
			postDelayed(this, 20);
		}
	}
}
