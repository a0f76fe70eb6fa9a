package com.briredex.android.view;

/** Field type of LiveColumnSort; nothing uses it. */
public class PageControlView {
}
