/*
 * A four-tile home menu that sizes its tiles from the display and routes each tile to a screen.
 * The live, vod and special tiles start a LoadVodAsyncTask with a list-type code and the shared
 * handler, and the special tile first asks for the account password. The vod and special flows
 * then show a two-button server dialog, and each button picks a different code. The task reports
 * back through the handler, whose message code picks the activity to open. The backup tile opens
 * the settings activity directly.
 */
package com.briredex.android.view.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briredex.android.data.LoadVodAsyncTask;
import com.briredex.android.iptv.IptvApplication;
import com.briredex.android.iptv.LiveColumnActivity;
import com.briredex.android.iptv.R;
import com.briredex.android.iptv.SetActivity;
import com.briredex.android.iptv.VodActivity;

public class HomeMenu extends LinearLayout implements View.OnClickListener,
		View.OnKeyListener, View.OnFocusChangeListener {
	/**
	 * List-type codes passed to LoadVodAsyncTask.execute: live uses 1, vod uses 4 or 3 and special
	 * uses 5 or 2, by server button. These are not the message codes the handler switches on.
	 */
	private static final int GETVODTYPELIST = 1;
	private static final int GETVODTYPELISTSIAM = 2;
	private static final int GETVODTYPELISTSIAMV = 3;
	private static final int GETVODTYPELISTV = 4;
	private static final int GETVODTYPELISTA=5;
	/**
	 * Used for creating dialogs and starting activities; set in the constructor from the caller's
	 * context rather than the inflater's.
	 */
	Context context;
	View.OnKeyListener onkey;
	/**
	 * Password dialog of the special flow; the close and ok listeners read this field when
	 * clicked.
	 */
	private Dialog myDialog;
	private EditText passwordtext;
	private ProgressDialog pdialog;
	public LinearLayout vod, live, special, music;
	/**
	 * Reused for every launch; each branch builds a fresh Intent before starting an activity.
	 */
	private Intent intent;
	private IptvApplication app;
	TextView vodtext, cardtext, mactext, livetext, specialtext, backuptext;
	/**
	 * Server dialog shared by the vod and special flows. The button listeners read this field when
	 * they run, so they cancel whichever dialog was stored here last.
	 */
	private Dialog typeDialog;

	// Opens the screen that matches the list type reported by LoadVodAsyncTask
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With no payload the "key" extra falls back to "0".
			String str = "0";
			if (msg.obj != null) {
				str = msg.obj.toString();
			}
			switch (msg.what) {
			// Codes 1 and 2 open the same column activity with the payload and differ only in the
			// "modx" extra. Code 3 opens VodActivity without extras. Any other code is ignored.
			case 1:
				intent = new Intent();
				intent.putExtra("key", str);
				intent.putExtra("modx", "1");
				intent.setClass(context, LiveColumnActivity.class);
				context.startActivity(intent);
				break;

			case 2:
				intent = new Intent();
				intent.putExtra("key", str);
				intent.putExtra("modx", "2");
				intent.setClass(context, LiveColumnActivity.class);
				context.startActivity(intent);
				break;
			case 3:
				intent = new Intent();
				intent.setClass(context, VodActivity.class);
				context.startActivity(intent);
				break;

			}
		}
	};

	public HomeMenu(Context context) {
		this(context, null);
	}

	/**
	 * Inflates home_menu into this layout and wires all four tiles to this object as click, key
	 * and focus listener. It then scales every tile and its inner views to the screen. The app
	 * fields dp, display_w and display_h must already be set, because every size below is derived
	 * from them.
	 */
	public HomeMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (IptvApplication) context.getApplicationContext();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.home_menu, this);
		this.context = context;
		vod = (LinearLayout) view.findViewById(R.id.vod);
		vod.setOnClickListener(this);
		live = (LinearLayout) view.findViewById(R.id.live);
		live.setOnClickListener(this);
		// Lets the live tile take focus even in touch mode, so the requestFocus that follows lands
		// on it and the menu opens with live selected.
		live.setFocusableInTouchMode(true);
		live.requestFocus();
		special = (LinearLayout) view.findViewById(R.id.special);
		special.setOnClickListener(this);

		// This tile is the backup view, held in the field named music; onClick routes it to the
		// settings screen.
		music = (LinearLayout) view.findViewById(R.id.backup);
		music.setOnClickListener(this);

		live.setOnKeyListener(this);
		live.setOnFocusChangeListener(this);

		vod.setOnKeyListener(this);
		vod.setOnFocusChangeListener(this);

		
		special.setOnKeyListener(this);
		special.setOnFocusChangeListener(this);
		

		music.setOnKeyListener(this);
		music.setOnFocusChangeListener(this);
		
		vodtext = (TextView) view.findViewById(R.id.vodtext);
		livetext = (TextView) view.findViewById(R.id.livetext);
		specialtext = (TextView) view.findViewById(R.id.movietext);
		backuptext = (TextView) view.findViewById(R.id.musictext);
		
		// Sizes are scaled from a 960x720 design layout to the actual display
		view.findViewById(R.id.homemenu_layout).getLayoutParams().width = app.display_w;
		
		((ViewGroup.MarginLayoutParams) view.findViewById(R.id.homemenu_layout)
				.getLayoutParams()).topMargin = (int) (50 * app.dp * ((app.display_h / app.dp) / 720));
		// Each width formula reduces to design size times display_w/960, since the dp factors
		// cancel. On a 1920-wide screen with dp 2: 217 * 2 * ((1920/2)/960) = 434, twice the
		// design size. The top margin above works the same way by height: 50 at 1080 high gives
		// 75.
		Log.v("debug", "HomeMenu8");
		((ViewGroup.MarginLayoutParams) live.getLayoutParams()).width = (int) (217 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) live.findViewById(R.id.live_mbg)
				.getLayoutParams()).width = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) live.findViewById(R.id.live_sbg)
				.getLayoutParams()).width = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) live.findViewById(R.id.livelayout)
				.getLayoutParams()).width = (int) (150 * app.dp * ((app.display_w / app.dp) / 960));
		Log.v("debug", "HomeMenu9");
	
		((ViewGroup.MarginLayoutParams) vod.getLayoutParams()).width = (int) (217 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) vod.findViewById(R.id.vod_mbg)
				.getLayoutParams()).width = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) vod.findViewById(R.id.vod_sbg)
				.getLayoutParams()).width = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) vod.findViewById(R.id.vodlayout)
				.getLayoutParams()).width = (int) (150 * app.dp * ((app.display_w / app.dp) / 960));
		Log.v("debug", "HomeMenu10");
		
		((ViewGroup.MarginLayoutParams) special.getLayoutParams()).width = (int) (217 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) special.findViewById(R.id.special_mbg)
				.getLayoutParams()).width = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) special.findViewById(R.id.special_sbg)
				.getLayoutParams()).width = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) special.findViewById(R.id.movielayout)
				.getLayoutParams()).width = (int) (150 * app.dp * ((app.display_w / app.dp) / 960));
		
		Log.v("debug", "HomeMenu11");
		((ViewGroup.MarginLayoutParams) music.getLayoutParams()).width = (int) (217 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) music.findViewById(R.id.backup_mbg)
				.getLayoutParams()).width = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) music.findViewById(R.id.backup_sbg)
				.getLayoutParams()).width = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) music.findViewById(R.id.musiclayout)
				.getLayoutParams()).width = (int) (150 * app.dp * ((app.display_w / app.dp) / 960));
		// Tile heights scale by display_h/720, so 360 becomes 540 on a 1080-high screen. The _mbg
		// and _sbg heights use the width ratio instead, so those backgrounds keep equal sides: 171
		// by 171 at design size.
		Log.v("debug", "HomeMenu12");
		((ViewGroup.MarginLayoutParams) live.getLayoutParams()).height = (int) (360 * app.dp * ((app.display_h / app.dp) / 720));
		
		((ViewGroup.MarginLayoutParams) live.findViewById(R.id.live_mbg)
				.getLayoutParams()).height = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) live.findViewById(R.id.live_sbg)
				.getLayoutParams()).height = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		
		((ViewGroup.MarginLayoutParams) live.findViewById(R.id.livelayout)
				.getLayoutParams()).height = (int) (45 * app.dp * ((app.display_h / app.dp) / 720));
		
		Log.v("debug", "HomeMenu13");
		((ViewGroup.MarginLayoutParams) vod.getLayoutParams()).height = (int) (360 * app.dp * ((app.display_h / app.dp) / 720));
		((ViewGroup.MarginLayoutParams) vod.findViewById(R.id.vod_mbg)
				.getLayoutParams()).height = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		((ViewGroup.MarginLayoutParams) vod.findViewById(R.id.vod_sbg)
				.getLayoutParams()).height = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		((ViewGroup.MarginLayoutParams) vod.findViewById(R.id.vodlayout)
				.getLayoutParams()).height = (int) (45 * app.dp * ((app.display_h / app.dp) / 720));
		Log.v("debug", "HomeMenu14");
		((ViewGroup.MarginLayoutParams) special.getLayoutParams()).height = (int) (360 * app.dp * ((app.display_h / app.dp) / 720));
		((ViewGroup.MarginLayoutParams) special.findViewById(R.id.special_mbg)
				.getLayoutParams()).height = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		((ViewGroup.MarginLayoutParams) special.findViewById(R.id.special_sbg)
				.getLayoutParams()).height = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		Log.v("debug", "HomeMenu15");
		((ViewGroup.MarginLayoutParams) special.findViewById(R.id.movielayout)
				.getLayoutParams()).height = (int) (45 * app.dp * ((app.display_h / app.dp) / 720));
		((ViewGroup.MarginLayoutParams) music.getLayoutParams()).height = (int) (360 * app.dp * ((app.display_h / app.dp) / 720));
		((ViewGroup.MarginLayoutParams) music.findViewById(R.id.backup_mbg)
				.getLayoutParams()).height = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		((ViewGroup.MarginLayoutParams) music.findViewById(R.id.backup_sbg)
				.getLayoutParams()).height = (int) (171 * app.dp * ((app.display_w / app.dp) / 960));
		((ViewGroup.MarginLayoutParams) music.findViewById(R.id.musiclayout)
				.getLayoutParams()).height = (int) (45 * app.dp * ((app.display_h / app.dp) / 720));
		Log.v("debug", "HomeMenu16");
		// Dense screens get the smaller label size. setTextSize(int) uses scaled pixels, which
		// grow with density already, so the density check avoids doubling the growth.
		if (app.dp >= 2.0f) {
			((TextView) findViewById(R.id.livetext)).setTextSize(15);
			((TextView) findViewById(R.id.vodtext)).setTextSize(15);
			((TextView) findViewById(R.id.movietext)).setTextSize(15);
			((TextView) findViewById(R.id.musictext)).setTextSize(15);
		} else {
			((TextView) findViewById(R.id.livetext)).setTextSize(35);
			((TextView) findViewById(R.id.vodtext)).setTextSize(35);
			((TextView) findViewById(R.id.movietext)).setTextSize(35);
			((TextView) findViewById(R.id.musictext)).setTextSize(35);
		}

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live:
			// special_set is written on the application object before the task starts, so later
			// screens can tell the live path ("1") from the special path ("2").
			app.special_set="1";
			LoadVodAsyncTask menu_click_l = new LoadVodAsyncTask();
			menu_click_l.init(context, handler);
			// The task gets this object's handler, so its result comes back to handleMessage and
			// opens the next screen.
			Integer[] getid_value_l = { GETVODTYPELIST };
			menu_click_l.execute(getid_value_l);
			break;

		// Shows a server picker instead of loading at once. Server1 sends code 4 and Server2 sends
		// code 3, and each button cancels the picker before starting its task.
		case R.id.vod:
			typeDialog = new Dialog(context);
			typeDialog.show();
			typeDialog.setCanceledOnTouchOutside(false);
			// Transparent, so only the inflated layout is visible.
			typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			typeDialog.getWindow().setContentView(R.layout.moneylayout);
			// The decor view holds the inflated moneylayout, so the dialog's text views and
			// buttons are looked up from it.
			View passwordview1 = typeDialog.getWindow().getDecorView();

			cardtext = (TextView) passwordview1.findViewById(R.id.moneycard);
			cardtext.setText("Please Select Server! ");
			cardtext.setTextSize(24);
			mactext = (TextView) passwordview1.findViewById(R.id.macaddress);
			mactext.setTextSize(24);
			mactext.setText("กรุณาเลือกเซิฟเวอร์");
			Button truee = (Button) passwordview1.findViewById(R.id.truee);
			// Server1 is made focusable in touch mode so remote-control navigation can land on it.
			truee.setFocusableInTouchMode(true);
			truee.setTextSize(26);
			truee.setText("Server1");
			truee.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returning false still lets the dialog handle the key too.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						typeDialog.cancel();
					}
					return false;
				}
			});
			truee.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					typeDialog.cancel();
					LoadVodAsyncTask menu_click_v = new LoadVodAsyncTask();
					menu_click_v.init(context, handler);
					Integer[] getid_value_v = { GETVODTYPELISTV };
					menu_click_v.execute(getid_value_v);
				}
			});
			Button siam = (Button) passwordview1.findViewById(R.id.siam);
			siam.setTextSize(26);
			siam.setText("Server2");
			siam.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						typeDialog.cancel();
					}
					return false;
				}
			});
			siam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					typeDialog.cancel();
					LoadVodAsyncTask menu_click_v = new LoadVodAsyncTask();
					menu_click_v.init(context, handler);
					Integer[] getid_value_v = { GETVODTYPELISTSIAMV };
					menu_click_v.execute(getid_value_v);
				}
			});

			break;

		// Requires the account password before the server picker. A match opens the same
		// two-button picker as vod, but with codes 5 and 2.
		case R.id.special:
			app.special_set="2";
			myDialog = new Dialog(context);
			myDialog.show();
			myDialog.setCanceledOnTouchOutside(false);
			myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			myDialog.getWindow().setContentView(R.layout.passwordlayout);
			View passwordview = myDialog.getWindow().getDecorView();
			passwordtext = (EditText) passwordview.findViewById(R.id.password);
			// The password field gets the listener held in onkey.
			passwordtext.setOnKeyListener(onkey);
			Button close = (Button) passwordview.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.cancel();
				}
			});
			Button ok = (Button) passwordview.findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads the application object so the comparison uses its current userinfo.
					app = (IptvApplication) context.getApplicationContext();
					// An exact, case-sensitive match against the stored password. An empty entry
					// passes only if the stored password is also empty.
					if (passwordtext.getText().toString()
							.equals(app.userinfo.getPassword()))

					{
						// The password dialog closes before typeDialog is replaced, so only the
						// server picker stays on screen.
						myDialog.cancel();
						typeDialog = new Dialog(context);
						typeDialog.show();
						typeDialog.setCanceledOnTouchOutside(false);
						typeDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						typeDialog.getWindow().setContentView(R.layout.moneylayout);
						View passwordview1 = typeDialog.getWindow()
								.getDecorView();

						cardtext = (TextView) passwordview1
								.findViewById(R.id.moneycard);
						cardtext.setText("Please Select Server! ");
						cardtext.setTextSize(24);
						mactext = (TextView) passwordview1
								.findViewById(R.id.macaddress);
						mactext.setTextSize(24);
						mactext.setText("กรุณาเลือกเซิฟเวอร์");
						Button truee = (Button) passwordview1
								.findViewById(R.id.truee);
						truee.setFocusableInTouchMode(true);
						truee.setTextSize(26);
						truee.setText("Server1");
						truee.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									typeDialog.cancel();
								}
								return false;
							}
						});
						truee.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								typeDialog.cancel();
								LoadVodAsyncTask menu_click_a = new LoadVodAsyncTask();
								menu_click_a.init(context,handler);
								Integer[] getid_value_a = { GETVODTYPELISTA };
								menu_click_a.execute(getid_value_a);
							}
						});
						Button siam = (Button) passwordview1
								.findViewById(R.id.siam);
						siam.setTextSize(26);
						siam.setText("Server2");
						siam.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									typeDialog.cancel();
								}
								return false;
							}
						});
						siam.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								typeDialog.cancel();
								LoadVodAsyncTask menu_click_a = new LoadVodAsyncTask();
								menu_click_a.init(context,handler);
								Integer[] getid_value_a = { GETVODTYPELISTSIAM };
								menu_click_a.execute(getid_value_a);
							}
						});

					} else {
						// Wrong password: the password dialog stays open under this notice, so the
						// user can retype after pressing OK.
						pdialog = new ProgressDialog(context);
						pdialog.setIndeterminate(false);
						pdialog.setCanceledOnTouchOutside(false);
						pdialog.setTitle("info....");
						pdialog.setMessage("Password is not correct, please re-input.");
						pdialog.setButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.cancel();
							}
						});
						pdialog.show();
					}
				}
			});
			break;
		// The backup tile needs no data load and opens SetActivity directly.
		case R.id.backup:
			intent = new Intent();
			intent.setClass(context, SetActivity.class);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Puts focus back on the live tile, for example when the menu is shown again.
	 */
	public void setFocues() {
		live.requestFocus();
	}

	/**
	 * Shared key listener for all four tiles. Left and right presses only set flag to true, and
	 * returning false leaves normal focus movement to the framework.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (!flag) {
				flag = true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (!flag) {
				flag = true;

			}
		}
		return false;
	}

	/**
	 * While false, onFocusChange pulls focus off the vod and special tiles. Left or right on any
	 * tile sets it back to true.
	 */
	public boolean flag = true;

	/**
	 * hasFocus is not checked, so a tile's focus change runs this whether the tile gains or loses
	 * focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		switch (v.getId()) {

		// With flag false, focus reaching vod jumps to live, and focus reaching special jumps to
		// the backup tile.
		case R.id.vod:
			if (!flag) {
				live.setFocusableInTouchMode(true);
				live.requestFocus();
			}
			break;

		case R.id.special:
			if (!flag) {
				music.setFocusableInTouchMode(true);
				music.requestFocus();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reloads the four tile labels from string resources, so they follow the current resource
	 * configuration. The views were found in the constructor, so this only works after
	 * construction.
	 */
	public void setText() {
		vodtext.setText(R.string.vod);
		livetext.setText(R.string.live);
		specialtext.setText(R.string.movie);
		backuptext.setText(R.string.set);
	}
}
