/*
 * Adds one view to the window manager as an overlay across the top of the screen, full width and
 * as tall as its content, in the overlay type the API level allows. setView has to come before
 * show, since show does nothing without a view, and shown makes repeated show or remove calls do
 * nothing.
 */
package com.briredex.android.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/** A window floating over the screens, holding one view. */
public class MyToast {

	private WindowManager windowManager;
	private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private View view;
	private boolean shown = false;

	public MyToast(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		params.type = Build.VERSION.SDK_INT >= 26
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
	}

	public void setView(View v) {
		view = v;
	}

	/**
	 * Changes only the not-focusable flag and leaves the other flags; a new LayoutParams starts
	 * with flags 0, so the window takes focus until this is called with false.
	 */
	public void setFocusable(boolean focusable) {
		if (focusable) {
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
	}

	public void show() {
		if (!shown && view != null) {
			windowManager.addView(view, params);
			shown = true;
		}
	}

	public void remove() {
		if (shown) {
			windowManager.removeView(view);
			shown = false;
		}
	}
}
