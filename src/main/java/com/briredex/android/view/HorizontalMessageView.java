package com.briredex.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/** One line of text that scrolls across the screen. */
public class HorizontalMessageView extends TextView {

	public HorizontalMessageView(Context context, String text) {
		super(context);
		setText(text);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	public void startScroll() {
		setSelected(true);
	}
}
