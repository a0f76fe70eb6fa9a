/*
 * Builds the home screen in code. It sets the resource locale from app.language, stacks the top
 * bar over the menu on the chosen background, and then calls homeMenu.setText to fill the labels.
 * onDestroy calls homeTopView.closeReceiver before the superclass teardown.
 */
package com.briredex.android.iptv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.briredex.android.tool.Tools;
import com.briredex.android.view.home.HomeMenu;
import com.briredex.android.view.home.HomeTopView;

import java.util.Locale;

/** The home menu under the top bar, labelled in the language chosen on the main screen. */
public class HomeMenuActivity extends Activity {

	/**
	 * Kept in a field only so that onDestroy can reach it.
	 */
	private HomeTopView homeTopView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IptvApplication app = (IptvApplication) getApplication();
		// Language 0 picks Thai and any other value picks English. This runs before any view is
		// built, so resources read afterwards come in that locale.
		Tools.setLanguage(this, app.language == 0 ? new Locale("th", "TH")
				: Locale.ENGLISH);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(app.background);
		homeTopView = new HomeTopView(this);
		HomeMenu homeMenu = new HomeMenu(this);
		layout.addView(homeTopView);
		layout.addView(homeMenu);
		setContentView(layout);
		homeMenu.setText();
	}

	@Override
	protected void onDestroy() {
		homeTopView.closeReceiver();
		super.onDestroy();
	}
}
