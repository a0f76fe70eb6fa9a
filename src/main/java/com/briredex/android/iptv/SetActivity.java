/*
 * Builds a settings screen of four buttons whose tags carry the choice: a String tag picks the
 * player, an Integer tag a background drawable. A player choice updates app.mx and writes it,
 * encoded by NetBossUtils.ehasmapt with key Iptv, as the only line of Data/player.txt on external
 * storage. A background choice updates app.background, saves it under THEME in SETTINGInfos and
 * broadcasts IptvConstant.BG.
 */
package com.briredex.android.iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briredex.android.data.IptvConstant;
import com.briredex.android.tool.NetBossUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Settings: the player (kept in Data/player.txt) and the background (SETTINGInfos THEME). */
public class SetActivity extends Activity implements View.OnClickListener {

	private IptvApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (IptvApplication) getApplication();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(app.background);
		addButton(layout, "System player", "system");
		addButton(layout, "MX Player", "mxplayer");
		addButton(layout, "Background 1", R.drawable.background1);
		addButton(layout, "Background 2", R.drawable.background2);
		setContentView(layout);
	}

	private void addButton(LinearLayout layout, String text, Object choice) {
		Button button = new Button(this);
		button.setText(text);
		button.setTag(choice);
		button.setOnClickListener(this);
		layout.addView(button);
	}

	@Override
	public void onClick(View v) {
		// The tag's type decides the branch, not the button text.
		if (v.getTag() instanceof String) {
			app.mx = (String) v.getTag();
			// app.mx is already changed before the write, so after an IOException the choice holds
			// in memory for this run only.
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), "Data");
				dir.mkdirs();
				// false opens the file for overwriting, so it holds only the latest choice; mkdirs
				// returns false when the folder already exists, and the write goes ahead either
				// way.
				FileWriter writer = new FileWriter(new File(dir, "player.txt"), false);
				writer.write(NetBossUtils.ehasmapt(app.mx, "Iptv") + "\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			app.background = (Integer) v.getTag();
			getSharedPreferences("SETTINGInfos", MODE_PRIVATE).edit()
					.putInt("THEME", app.background).commit();
			sendBroadcast(new Intent(IptvConstant.BG));
		}
	}
}
