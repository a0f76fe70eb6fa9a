/*
 * Plays one live channel in the layout's VideoView and lets the viewer switch channels, seek,
 * pause, and set volume and brightness. A channel with an id is played through a local relay once
 * vv.sendHttpRequest accepts a switch_chan request; otherwise a stream link is resolved on a
 * worker thread and handed back to the UI thread. A ViewFlipper shows either an empty layout over
 * the video (child 0) or the ProgramView channel list (child 1), and keys and gestures move
 * between them. Three Handlers share the activity's fields. myHandler runs the progress loop,
 * hides the controller and performs channel switches (what 5). myhandler commits a typed channel
 * number, and myhandlerDisplay clears the overlay, treats a stuck spinner as a failure and
 * enforces the viewing time limit. Two Timers run a periodic key check and a once-a-second task
 * that dismisses the loading spinner when playback starts.
 */
package com.briredex.android.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.briredex.android.iptv.IptvApplication;
import com.briredex.android.iptv.R;
import com.briredex.android.tool.Tools;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * All fields are read and written on the UI thread, except in runcheck_key (on breakTimer's
 * thread) and in the link-resolving threads, which touch only tmpurl or a local copy before
 * posting back with runOnUiThread.
 */
public class LivePlayerActivity extends Activity {
	private Uri videoListUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	private VideoView vv = null;
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	private GestureDetector mGestureDetector = null;
	private AudioManager mAudioManager = null;
	/**
	 * Both volumes are in AudioManager stream steps and feed findAlphaFromSound; currentVolume
	 * keeps the chosen level even while muted.
	 */
	private int maxVolume = 0;
	private int currentVolume = 0;
	private int maxChannel = 0;

	private ImageButton bn1 = null;
	private ImageButton bn2 = null;
	private ImageButton bn3 = null;
	private ImageButton bn4 = null;
	private ImageButton bn5 = null;
	private ImageButton bn6 = null;

	private View controlView = null;
	private PopupWindow controler = null;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	
	private static final String TAG = "LivePlayerActivity";
	/**
	 * Icount counts digit keys pressed in the current entry; it is reset together with StrkeyCode
	 * and keyCodeAdd when myhandler commits the entry.
	 */
	int Icount = 0;
	StringBuffer StrkeyCode = new StringBuffer();
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	/**
	 * Delay in milliseconds before a HIDE_CONTROLER message hides the controls;
	 * onStopTrackingTouch uses it too.
	 */
	private static final int TIME = 6868;

	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;

	private boolean isControllerShow = true;
	private boolean isPaused = false;
	private boolean isStoped = false;

	private static int position;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Always a quarter of the screen height, recomputed by getScreenSize.
	 */
	private static int controlHeight = 0;
	private static String decode_s = "Iptv";

	/**
	 * Number typed so far on the number keys, at most three digits; myhandlerDisplay also clears
	 * it when the overlay times out.
	 */
	int keyCodeAdd = 0; // ----选频道用到
	private ViewFlipper flipper;
	private LinearLayout l;
	private boolean isFullScreen = false;
	private boolean isSilent = false;
	private boolean isSoundShow = false;

	private String channelId = "";
	private String serverInfo = "";
	private String antilink = "";
	private String videoType = "";

	private String channelUrl = "";
	private String servertype = "";
	private String adurl = "";
	/** Start of the operator server's address, whose links with "?" are resolved (setting iptv.resolve). */
	private String resolvePrefix = System.getProperty("iptv.resolve", "http://203");

	private Bundle extras;
	/**
	 * brightSet 1 to 4 selects brightLoca 0.5, 0.65, 0.8 or 2; the start pair (2, 0.65) matches
	 * the level that onCreate applies.
	 */
	private float brightLoca = 0.65f;
	private int brightSet = 2;

	private String tmpurl = "";
	private int playedTime;
	/**
	 * Target position in ms while seeking with the D-pad; 0 means the next key press starts from
	 * the player's current position.
	 */
	private int fastforward = 0;
	/**
	 * While false, the PROGRESS_CHANGED loop stops, so a D-pad seek preview on the seek bar is not
	 * overwritten; hideController and a single tap turn it back on.
	 */
	private boolean auto = true;

	private IptvApplication app;
	private TextView pdid, pdid1;
	private ProgressDialog pd;
	private LinearLayout adlayout;
	private LinearLayout mainlayout;
	private ProgramView program;
	/**
	 * When false, the next onKeyDown or onKeyUp skips the superclass handling once and sets it
	 * back to true.
	 */
	private boolean back = true;
	private Timer breakTimer = new Timer(true);
	/**
	 * Set to 1 once myhandlerDisplay has put the close image on adlayout; cleared when the layout
	 * is hidden again.
	 */
	private int adshow = 0;
	private View decorView;

	private TimerTask breakTimerTask;
	/**
	 * posi is the zero-based channel index as text, taken from the extras or a switch message; pos
	 * is the list row the D-pad and number keys move.
	 */
	private String posi;
	private int pos;
	/**
	 * mTimerTask is scheduled on this Timer every second from onCreate and stops when onPause
	 * cancels the Timer.
	 */
	private Timer mTimer = new Timer() {
		public void run() {
			if (vv.isPlaying()) {

			}
			pd.dismiss();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		decorView = getWindow().getDecorView();
		// The combined system-UI flags are only stored in uiOptions here.
		uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		app = (IptvApplication) this.getApplication();

		// Displays shorter than 500 px get the alternative layout; both layouts must provide the
		// view ids looked up below.
		if (app.display_h < 500) {
			setContentView(R.layout.liveplayermain1);
		} else {
			setContentView(R.layout.liveplayermain);
		}
		// Starts the spinner-dismiss check at once, repeating every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);
		extras = getIntent().getExtras();

		breakTimerTask = new TimerTask() {
			public void run() {

				runcheck_key();

			}
		};
		// The key check first runs after 3 s and then every VerifyTime minutes, e.g. "5" gives
		// 300000 ms. A missing or non-numeric value makes Integer.valueOf throw here.
		breakTimer.schedule(breakTimerTask, 3000, Integer.valueOf(
				app.mainConfigMap.get("VerifyTime")).intValue() * 60 * 1000L);

		flipper = (ViewFlipper) findViewById(R.id.rcontrol);
		pdid = (TextView) findViewById(R.id.pdid);
		pdid1 = (TextView) findViewById(R.id.pdid1);

		l = new LinearLayout(this);

		String key = extras.getString("key");
		// ProgramView receives myHandler so it can post messages such as the what-5 channel
		// switch.
		program = new ProgramView(this, myHandler, key);

		// Order matters: child 0 is the empty layout that leaves the video visible, child 1 is the
		// channel list, and the fling and key code test these indexes.
		flipper.addView(l);
		flipper.addView(program);

		adlayout = (LinearLayout) findViewById(R.id.adlayout);
		pd = new ProgressDialog(this);

		Log.d("OnCreate", getIntent().toString());

		// ----显示空闲时处理
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			// Returning false removes the handler after one run, so the controller is shown once,
			// on the first idle moment after the views are laid out.
			public boolean queueIdle() {
				if (controler != null && vv.isShown()) {
					controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
				}
				return false;
			}
		});

		// ----创建控制PopupWindow
		controlView = getLayoutInflater().inflate(R.layout.controler, null);
		controler = new PopupWindow(controlView);

		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);

		// ----创建SoundView
		mSoundView = new SoundView(this);
		mSoundView
				.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
					// Cancels the pending hide first and re-arms it afterwards, so the controls
					// stay up for a full TIME after each volume change.
					public void setYourVolume(int index) {
						System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd@@@@@@@@");
						cancelDelayHide();
						updateVolume(index);
						hideControllerDelay();
					}
				});

		// ----创建SoundWindow
		mSoundWindow = new PopupWindow(mSoundView);

		position = -1;
		bn1 = (ImageButton) controlView.findViewById(R.id.button1);
		bn2 = (ImageButton) controlView.findViewById(R.id.button2);
		bn3 = (ImageButton) controlView.findViewById(R.id.button3);
		bn4 = (ImageButton) controlView.findViewById(R.id.button4);
		bn5 = (ImageButton) controlView.findViewById(R.id.button5);
		bn6 = (ImageButton) controlView.findViewById(R.id.button6);
		
		vv = (VideoView) findViewById(R.id.vv);

		Uri uri = getIntent().getData();

		System.out.println(uri + "###########");

		// A data URI is played directly; otherwise the channel is described by the extras below.
		if (uri != null) {
			if (vv.getVideoHeight() == 0) {
				vv.setVideoURI(uri);
			}
			bn1.setImageResource(R.drawable.pause02);
		} else {
			bn1.setImageResource(R.drawable.play02);

			extras = getIntent().getExtras();
			if (extras != null) {
				try {
					tmpurl = extras.getString("tmpurl");
					channelId = extras.getString("ChannelId");

					serverInfo = extras.getString("ServerInfo");
					servertype = extras.getString("Servertype");
					videoType = extras.getString("VideoType");
					antilink = extras.getString("link");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Builds the relay query, e.g. Servertype "3" with link "abc" adds
				// "&link=abc&userid=" plus app.mac. Type "5" gets no userid, and type "6" also
				// gets a deviceid. The Servertype extra must be present, since equals is called on
				// it.
				if (!(antilink == null || (antilink.equals("")))) {
					serverInfo += "&link=" + antilink;
				}
				if (!servertype.equals("5")) {
					serverInfo += "&userid=" + app.mac;
				}
				if (servertype.equals("6")) {
					serverInfo += "&deviceid=00:1a:cc:";
				}

				adurl = extras.getString("adUrl");
				posi = extras.getString("position");

				program.update_ch(extras.getString("name"));
				pdid1.setText(extras.getString("name"));
				// posi is zero-based and shown one-based, so "4" displays as 5.
				pdid.setText(Integer.toString(Integer.parseInt(posi) + 1));
				// After 20 s message 1 clears the number overlay; if the spinner is still up then,
				// the channel is treated as unplayable.
				myhandlerDisplay.removeMessages(1);
				myhandlerDisplay.sendEmptyMessageDelayed(1, 20000);
				program.update_ch(extras.getString("name"));
				pos = Integer.parseInt(posi);
				program.plist.setSelection(pos);
				program.plist.setClickable(true);
				program.plist.setFocusable(true);

				program.plist.setFocusableInTouchMode(true);
				maxChannel = app.channel_max;
				// Shows position and total, e.g. "5/120" for posi "4" with 120 channels.
				program.numberCH.setText(Integer.toString(Integer
						.parseInt(posi) + 1)
						+ "/"
						+ Integer.toString(maxChannel));
			}

			if (channelId != null && !channelId.equals("")) {

				// Only when the relay accepts the switch is the stream opened and the channel
				// recorded on app with p2pset 1. If the request fails, nothing is played and the
				// spinner stays up until myhandlerDisplay's timeout.
				if (vv.sendHttpRequest(channelId, serverInfo, "switch_chan")) {

					app.p2pset = 1;
					app.ch = channelId;
					app.server = serverInfo;
					if (app.mx.equals("system")) {
						vv.setVideoURI(Uri.parse("http://127.0.0.1:9906/"
								+ channelId + "." + videoType));
					} else if (app.mx.equals("mxplayer")) {
						vv.setVideoMXHW("http://127.0.0.1:9906/" + channelId
								+ "." + videoType);
					} else {
						vv.setVideoURI(Uri.parse("http://127.0.0.1:9906/"
								+ channelId + "." + videoType));
					}
				}

			} else {
				// the link is resolved off the UI thread, and played on it
				new Thread() {
					public void run() {
						if (tmpurl.endsWith(".m3u8") || tmpurl.endsWith(".mp4")
								|| tmpurl.endsWith(".ts") || tmpurl.endsWith(".flv")
								|| tmpurl.endsWith(".f4v")) {
						} else {
							if (tmpurl.indexOf("?") >= 1
									&& tmpurl.startsWith(resolvePrefix)) {
								try {
									tmpurl = Tools.getHttpText(tmpurl);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();

								}
							} else {
								tmpurl += "&.m3u8";
							}

						}

						runOnUiThread(new Runnable() {
							public void run() {
								// The activity may have finished while the link was being resolved
								// (onPause finishes it), so the player is not touched then.
								if (isFinishing()) {
									return;
								}
								app.p2pset = 0;
								if (app.mx.equals("system")) {
									vv.setVideoUrl(tmpurl);
								} else if (app.mx.equals("mxplayer")) {
									// With mxplayer, a dp of 3 or more, or a display exactly 1024
									// px wide, uses setVideoMXSW; every other case uses
									// setVideoMXHW.
									if (app.dp >= 3) {
										vv.setVideoMXSW(tmpurl);
									} else {
										if (app.display_w == 1024) {
											vv.setVideoMXSW(tmpurl);
										} else {
											vv.setVideoMXHW(tmpurl);
										}
									}
								} else {
									vv.setVideoMXHW(tmpurl);
								}
							}
						});
					}
				}.start();

			}
		}

		// 187 of 255 makes the controller buttons partly transparent; bn6's alpha instead follows
		// the volume.
		bn1.setAlpha(187);
		bn2.setAlpha(187);
		bn3.setAlpha(187);
		bn4.setAlpha(187);
		bn5.setAlpha(187);
		/* 设置音量相应按钮上 */
		mAudioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE); // 获得音频管理器
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获得最大音量
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获得当前音量

		bn6.setAlpha(findAlphaFromSound());

		// Three states: after stop, the stream is reopened from its source (relay or tmpurl);
		// otherwise the button toggles between pause and resume, and resuming re-arms the auto
		// hide.
		bn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				cancelDelayHide();
				if (isStoped) {
					if (channelId != null && !channelId.equals("")) {
						if (vv.sendHttpRequest(channelId, serverInfo,
								"switch_chan")) {
							vv.setVideoPath("http://127.0.0.1:9906/"
									+ channelId + "." + videoType);
						}
					} else {
						vv.setVideoUrl(tmpurl);
					}
					bn1.setImageResource(R.drawable.pause02);
					isStoped = false;

				} else {
					if (isPaused) {
						vv.start();
						bn1.setImageResource(R.drawable.pause02);
						hideControllerDelay();
					} else {
						vv.pause();
						bn1.setImageResource(R.drawable.play02);
					}

					isPaused = isPaused ? false : true;

				}
			}
		});
		// Applies the starting level so the window brightness matches brightSet 2.
		brightnessMax(brightLoca);
		bn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 System.out.println("^^^^^^^^^^^"+brightSet);
				// Each press advances one level and wraps from 4 back to 1, e.g. 3 goes to 4 with
				// brightness 2f.
				switch (brightSet) {
				case 1:
					brightSet = 2;
					brightLoca = 0.65f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light02b);
					break;
				case 2:
					brightSet = 3;
					brightLoca = 0.8f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light03b);
					break;
				case 3:
					brightSet = 4;
					brightLoca = 2f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light04b);
					break;
				case 4:
					brightSet = 1;
					brightLoca = 0.5f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light01b);
					break;

				default:
					break;
				}

			}
		});
		// Same toggle as the double tap, plus the button icon; the controller is shown again after
		// rescaling.
		bn3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isFullScreen) {
					setVideoScale(SCREEN_DEFAULT);
					bn3.setImageResource(R.drawable.small02);
				} else {
					setVideoScale(SCREEN_FULL);
					bn3.setImageResource(R.drawable.full02);
				}

				isFullScreen = isFullScreen ? false : true;
				Log.d(TAG, "onDoubleTap");
				if (isControllerShow) {
					showController();
				}
			}
		});
		bn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println("stop;;;;;;;;;;;" + isStoped);
				// Stops only once; bn1 then reopens the source because isStoped is true.
				if (!isStoped) {
					position = -1;
					seekBar.setProgress(0);
					vv.stopPlayback();
					bn1.setImageResource(R.drawable.play02);
					bn2.setImageResource(R.drawable.stop01);

					isStoped = true;
				}
			}
		});
		bn5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				vv.stopPlayback();
				LivePlayerActivity.this.finish();
			}
		});
		// Toggles the volume popup 15 px from the right edge, vertically centred, at 44 by 163 px;
		// the update call sets that size after showing it.
		bn6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				cancelDelayHide();

				if (isSoundShow) {
					mSoundWindow.dismiss();
				} else {
					if (mSoundWindow.isShowing()) {
						mSoundWindow.update(15, 0, 44, 163);
					} else {
						mSoundWindow.showAtLocation(vv, Gravity.RIGHT
								| Gravity.CENTER_VERTICAL, 15, 0);
						mSoundWindow.update(15, 0, 44, 163);
					}
				}

				isSoundShow = isSoundShow ? false : true;

				hideControllerDelay();
			}
		});
		bn6.setOnLongClickListener(new View.OnLongClickListener() { // 长按静音图标事件

					// Muting passes the stored currentVolume to updateVolume, which sets the
					// stream to 0 but keeps the level, so unmuting restores it.
					public boolean onLongClick(View v) {
						if (isSilent) {
							bn6.setImageResource(R.drawable.sound01b);
						} else {
							bn6.setImageResource(R.drawable.mute02);
						}

						isSilent = !isSilent;

						updateVolume(currentVolume);

						cancelDelayHide();
						hideControllerDelay();
						return true;
					} // mute
				});

		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// setProgress calls from the progress loop and from the D-pad report fromUser
				// false, so only dragging the bar seeks.
				if (fromUser) {
					vv.seekTo(progress);
				}
			}

			// The controls are kept up while the bar is dragged and hidden TIME ms after release.
			public void onStartTrackingTouch(SeekBar v) {
				myHandler.removeMessages(HIDE_CONTROLER);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
		});

		getScreenSize();

		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {

						if (isFullScreen) {
							setVideoScale(SCREEN_DEFAULT);
						} else {
							setVideoScale(SCREEN_FULL);
						}

						isFullScreen = isFullScreen ? false : true;
						Log.d(TAG, "onDoubleTap");
						if (isControllerShow) {
							showController();
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (isPaused) {
							vv.start();
							bn1.setImageResource(R.drawable.pause02);

							cancelDelayHide();
							hideControllerDelay();
						} else {
							vv.pause();
							bn1.setImageResource(R.drawable.play02);

							cancelDelayHide();
							showController();
						}

						isPaused = isPaused ? false : true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						Log.v("onfling", "%%%%%%%%%%%%%%%%%%%%%%%%%%%%"
								+ flipper.getDisplayedChild());

						// A horizontal swipe over 120 px switches views: right to left while the
						// list shows returns to the video, left to right while the video shows
						// opens the list.
						if (e1.getX() - e2.getX() > 120
								&& flipper.getDisplayedChild() == 1) {
							flipper.setOutAnimation(AnimationUtils.loadAnimation(
									LivePlayerActivity.this,
									R.anim.push_left_out));
							flipper.showPrevious();
						} else if ((e1.getX() - e2.getX()) < -120
								&& flipper.getDisplayedChild() == 0) {
							flipper.setInAnimation(AnimationUtils.loadAnimation(
									LivePlayerActivity.this,
									R.anim.push_right_in));
							flipper.showNext();
						}

						return true;
					}

					// Fires only for taps that are not part of a double tap; hiding the controls
					// also restarts the progress loop with auto set.
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (!isControllerShow) {
							showController();
							hideControllerDelay();
						} else {

							cancelDelayHide();
							hideController();
							auto = true;
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);
						}

						return true;
					}

				});

		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				Log.v("debug",
						"+++++++++++++++++++++++++++++++++%%%%%%%%%%%%%");
				// A showing spinner is hidden; otherwise the ad or close image layout is removed
				// instead.
				if (pd.isShowing()) {
					pd.hide();
				} else {
					adlayout.setVisibility(View.GONE);

				}
				vv.start();

				setVideoScale(SCREEN_FULL);
				isFullScreen = false;

				if (isControllerShow) {
					showController();
				}

				// Duration in ms becomes the seek bar maximum and hh:mm:ss text, e.g. 3725000 →
				// 3725 s → minute 62, hour 1, second 5, minute 2 → "01:02:05".
				int i = vv.getDuration();
				Log.d("onCompletion", i + "");
				seekBar.setMax(i);
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				durationTextView.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
				bn1.setImageResource(R.drawable.pause02);
				hideControllerDelay();

				// Starts the PROGRESS_CHANGED loop that updates the seek bar and played time.
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);

			}

		});

		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The end of the stream closes the player.
				finish();
			}

		});

		// A cached ad image is shown as the background while loading, and no spinner is shown;
		// with no usable cached image the spinner shows instead. An entry whose soft reference was
		// cleared shows neither.
		if ((adurl != null) && !(adurl.equals("")) && app.imageCache.containsKey(adurl)) {
			SoftReference<Drawable> softReference = app.imageCache
					.get(adurl);
			if (softReference.get() != null) {
				adlayout.setBackgroundDrawable(softReference.get());

			}
		} else {
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.loading));
			pd.show();
		}
	}

	/**
	 * Sets the brightness override of this window only, through its layout attributes; the device
	 * setting is not changed.
	 */
	private void brightnessMax(float location) { // 设置窗口亮度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0235\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + location + "###");
		lp.screenBrightness = location;

		getWindow().setAttributes(lp);

	}

	/**
	 * Touches go to the gesture detector first and to the default handling only when it does not
	 * use them.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = mGestureDetector.onTouchEvent(event);
		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

			}

			result = super.onTouchEvent(event);
		}
		return result;
	};

	/**
	 * The screen size is read again after rotation, and the controller is hidden and shown so it
	 * is placed for the new size.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		getScreenSize(); // 屏幕旋转

		if (isControllerShow) {
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Leaving the screen stops playback, cancels mTimer and finishes the activity, so it is never
	 * resumed with a stale player.
	 */
	protected void onPause() {
		vv.stopPlayback();
		bn1.setImageResource(R.drawable.play02);
		pd.dismiss();
		controler.dismiss();
		mTimer.cancel();
		finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Removes pending progress and hide messages and cancels both timer tasks, so none of them
	 * touches views after destruction.
	 */
	@Override
	protected void onDestroy() {
		if (controler.isShowing()) {
			controler.dismiss();
		}
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
		}
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		breakTimerTask.cancel();
		mTimerTask.cancel();
		super.onDestroy();
	}

	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		controlHeight = screenHeight / 4;
	}

	/**
	 * Resets the D-pad seek state and restarts the progress loop. The controller popup is shrunk
	 * to zero size with update rather than dismissed.
	 */
	private void hideController() {

			fastforward = 0;
			auto = true;
			myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			if (controler.isShowing()) {
				controler.update(0, 0, 0, 0);
				isControllerShow = false;
			}

			if (mSoundWindow.isShowing()) {
				mSoundWindow.dismiss();
				isSoundShow = false;
			}
	}

	private void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * isControllerShow becomes true even when the popup was already showing.
	 */
	private void showController() {
			if (!controler.isShowing()) {
				controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
			}
		isControllerShow = true;
	}

	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/***
	 * 
	 * @param flag
	 *            flag=0表示全屏模式 flag=1表示保持比例的默认模式
	 */
	private void setVideoScale(int flag) {

		vv.getLayoutParams();

		switch (flag) {
		case SCREEN_FULL:// 全屏模式
			vv.setVideoScale(screenWidth, screenHeight);
			break;
		case SCREEN_DEFAULT: // 默认

			int videoWidth = vv.getVideoWidth();
			int videoHeight = vv.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight - 25;
			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;

				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			
			vv.setVideoScale(mWidth, mHeight);
			break;

		default:
			break;
		}

	}

	/* 从音量获得透明度 */
	private int findAlphaFromSound() {
		if (mAudioManager != null) {
			return (85 + (currentVolume * 119) / maxVolume);
		}
		return 204;
	}

	/* 更新音量 */
	private void updateVolume(int index) {
		if (mAudioManager != null) {
			if (isSilent) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // 静音
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
						0); // 设置音量
			}
			currentVolume = index;
			bn6.setAlpha(findAlphaFromSound());
		}
	}

	/**
	 * PROGRESS_CHANGED re-sends itself with no delay, so the seek bar and played time are
	 * refreshed continuously while auto is true.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) { // Override
			switch (msg.what) {
			case PROGRESS_CHANGED:
				if (auto) {
					int i = vv.getCurrentPosition();
					seekBar.setProgress(i);
					i /= 1000;
					int minute = i / 60;
					int hour = minute / 60;
					int second = i % 60;
					minute %= 60;
					playedTextView.setText(String.format("%02d:%02d:%02d",
							hour, minute, second));
					sendEmptyMessage(PROGRESS_CHANGED);
				}

				break;
			case HIDE_CONTROLER:
				hideController();

				break;

			// Re-adds the empty layout and the channel list to the flipper.
			case 4 :{

				flipper.addView(l);
				flipper.addView(program);
				break;
			}
			// Switches to the channel described by the message data. The key is verified with a
			// blocking HTTP request on the UI thread, and only the reply "1" proceeds; any other
			// reply or a failed request leaves the current channel playing. The query here uses
			// "&userinfo=" instead of "&userid=".
			case 5:
				final Bundle data = msg.getData();
				String tmpurl = data.getString("tmpurl");
				String channelId = data.getString("channelId");
				String serverInfo = data.getString("serverInfo");
				String videoType = data.getString("videoType");

				String servertype = data.getString("Servertype");
				String antilink = data.getString("link");
				if (!(antilink == null || (antilink.equals("")))) {
					serverInfo += "&link=" + antilink;
				}

				serverInfo += "&userinfo=" + app.mac;

				posi = Integer.toString(data.getInt("position"));
				String mac = app.mac;

				String strresult = "";
				try {
					strresult = Tools
							.getHttpText(app.mainConfigMap.get("Verify") +
							"?key=" + app.userinfo.getPlayKey() + "&mac="
							+ mac + "&ip="
							+ app.IpAddress);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (strresult.equals("1")) {
					// A new dialog is made only when none is showing, so a visible spinner is
					// reused.
					if (!pd.isShowing()) {
						adlayout.setVisibility(View.GONE);
						pd = new ProgressDialog(LivePlayerActivity.this);
						pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pd.setMessage(getString(R.string.loading));
					}
					pd.show();

					if (adshow == 1) {
						adlayout.setVisibility(View.GONE);
						adshow = 0;
					}
					// Accounts whose type is not "Unlimited" get message 2 after MGroupLTime
					// minutes, which stops playback and closes the player.
					if (!(app.userinfo.getType().equals("Unlimited"))) {
						myhandlerDisplay.sendEmptyMessageDelayed(2, Integer
								.valueOf(
										app.mainConfigMap.get("MGroupLTime"))
								.intValue()
								* 60
								* 1000L);

					}

					if ((channelId != null) && !(channelId.equals(""))) {

						// The current stream is stopped only after the relay accepted the switch,
						// then the relay stream for the new id is opened.
						if (vv.sendHttpRequest(channelId, serverInfo,
								"switch_chan")) {
							if (vv.isPlaying()) {
								vv.stopPlayback();
							}
							vv.setVideoURI(Uri.parse("http://127.0.0.1:9906/"
									+ channelId + "." + videoType));
							app.p2pset = 1;
							app.ch = channelId;
							app.server = serverInfo;
						}
					} else {

						// resolved off the UI thread, as in onCreate
						final String given = tmpurl;
						new Thread() {
							public void run() {
								String tmpurl = given;
								if (tmpurl.endsWith(".m3u8") || tmpurl.endsWith(".mp4")
										|| tmpurl.endsWith(".ts")
										|| tmpurl.endsWith(".flv")
										|| tmpurl.endsWith(".f4v")) {
								} else {
									if (tmpurl.indexOf("?") >= 1
											&& tmpurl.startsWith(resolvePrefix)) {
										try {
											tmpurl = Tools.getHttpText(tmpurl);
										} catch (MalformedURLException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();

										}
									} else {
										tmpurl += "&.m3u8";
									}

								}

								final String url = tmpurl;
								runOnUiThread(new Runnable() {
									public void run() {
										if (isFinishing()) {
											return;
										}
										if (vv.isPlaying()) {
											vv.stopPlayback();
										}
										if (servertype.equals("4")) {
											vv.setVideoUrl(url);
											app.p2pset = 0;
										} else {
											vv.setVideoUrl(url);
											app.p2pset = 0;
										}
									}
								});
							}
						}.start();
					}
					// Updates the number overlay, the list position and the "n/total" text for the
					// new channel, and restarts the 20 s overlay timeout.
					pdid.setText(Integer.toString(Integer.parseInt(posi) + 1));
					pos = Integer.parseInt(posi);
					program.numberCH.setText(Integer.toString(Integer
							.parseInt(posi) + 1)
							+ "/"
							+ Integer.toString(maxChannel));

					pdid1.setText(data.getString("name"));
					program.update_ch(data.getString("name"));
					myhandlerDisplay.removeMessages(1);
					myhandlerDisplay.sendEmptyMessageDelayed(1, 20000);
					// Reports the channel name as the form field "channel" (UTF-8) to the MPlaySO
					// address plus the MAC. Errors are ignored, and the client is shut down
					// afterwards either way.
					HttpClient httpclient = new DefaultHttpClient();

					HttpPost httppost = new HttpPost(
							app.mainConfigMap.get("MPlaySO") + mac);
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								2);

						nameValuePairs.add(new BasicNameValuePair("channel",
								data.getString("name")));
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));
						httpclient.execute(httppost);
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
					httpclient.getConnectionManager().shutdown();

				}

				break;

			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Commits a typed number 3 s after its first digit: pos is the number minus one, e.g. "12"
	 * selects row 11. A number above the channel count wraps to 0, and 0 wraps to maxChannel. The
	 * digit state is then cleared for the next entry.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				pos = keyCodeAdd - 1;

				maxChannel = app.channel_max;
				if (pos > maxChannel) {
					pos = 0;
					program.page(pos);
				} else if (pos < 0) {
					pos = maxChannel;
					program.page(pos);
				} else {
					program.plist.setSelection(pos);
					program.plist.setClickable(true);
					program.numberCH.setText(Integer.toString(Integer
							.parseInt(posi) + 1)
							+ "/" + Integer.toString(maxChannel));
					program.page(pos);

				}

				StrkeyCode = new StringBuffer();
				Icount = 0;
				keyCodeAdd = 0;
				break;

			}
		}
	};
	private int uiOptions;

	/**
	 * Message 1 clears the number overlay after 20 s; if the spinner is still up then, playback
	 * stops, the close image is shown with an alert and the key checks stop. Message 2 ends the
	 * viewing time limit.
	 */
	Handler myhandlerDisplay = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pdid.setText("");
				pdid1.setText("");
				keyCodeAdd = 0;
				if (pd.isShowing()) {
					pd.dismiss();
					if (vv.isPlaying()) {
						vv.stopPlayback();
					}
					Drawable drawable = getResources().getDrawable(
							R.drawable.close);
					adlayout.setBackgroundDrawable(drawable);
					adshow = 1;
					AlertDialog.Builder urlDialog = new AlertDialog.Builder(
							LivePlayerActivity.this).setTitle("ไม่สามารถดูรายการนี้ได้");
					urlDialog.show();

					breakTimer.cancel();
				}
				break;
			case 2:
				vv.stopPlayback();
				breakTimer.cancel();
				LivePlayerActivity.this.finish();

				break;
			}
		}
	};

	/**
	 * Runs on the Timer's thread and posts to the UI thread. Once the player reports playing, it
	 * dismisses the spinner and removes the close image if it was shown.
	 */
	TimerTask mTimerTask = new TimerTask() {
		public void run() {
			// the player and the views are used on the UI thread only
			runOnUiThread(new Runnable() {
				public void run() {
					if (vv != null && vv.isPlaying()) {
						pd.dismiss();
						if (adshow == 1) {
							adlayout.setVisibility(View.GONE);
							adshow = 0;
						}

					}
				}
			});
		}
	};

	/**
	 * Digits count only while the video view shows and no spinner is up. Up to three digits are
	 * accumulated, e.g. 1, 2, 5 gives 125, and later digits are ignored. The first digit schedules
	 * myhandler's commit for 3 s later, and each digit restarts the 20 s overlay timeout.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((flipper.getDisplayedChild() == 0)
				&& ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9))
				&& (!pd.isShowing())) {
			Icount++;
			if (Icount < 4) {
				keyCodeAdd = (keyCodeAdd * 10)
						+ (keyCode - KeyEvent.KEYCODE_0);
				pdid.setText(Integer.toString(keyCodeAdd));
			}
			if (Icount == 1) {
				myhandler.sendEmptyMessageDelayed(1, 3000); // 选台时间；
			}
			myhandlerDisplay.removeMessages(1);
			myhandlerDisplay.sendEmptyMessageDelayed(1, 20000);
		}

		boolean firstflag = true;
		if (back) {
			firstflag = super.onKeyDown(keyCode, event);
		} else {
			back = true;
			firstflag = true;
		}
		return firstflag;

	}

	// 校验播放密钥，服务器返回0时关闭播放
	private void runcheck_key() {

		String strresult = "";
		try {
			String strgetlogin = (String) app.mainConfigMap.get("Verify")
					+ "?key=" + app.userinfo.getPlayKey() + "&mac="
					+ app.mac + "&ip=" + app.IpAddress;
			strresult = Tools.getHttpText(strgetlogin);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			if (strresult.equals("0")) {
				breakTimer.cancel();
				finish();
			}
	}

	/**
	 * BACK while the list shows returns to the video; the flipper has two children, so showNext
	 * wraps to 0. Otherwise relay playback is stopped and the player closes.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((flipper.getDisplayedChild() == 1)) {
				flipper.showNext();
			} else {
				if (vv.isPlaying() && app.p2pset == 1) {
					vv.stopPlayback();
				}
				breakTimerTask.cancel();
				mTimerTask.cancel();
				finish();
			}

			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& event.getAction() == KeyEvent.ACTION_UP) {

			// The first left or right press only shows the controls; later presses move the seek
			// preview.
			if (!isControllerShow) {
				showController();
			} else { // 如果控制栏显示

				// Each press moves 1% of the duration, e.g. 36000 ms for a one-hour stream,
				// clamped to 0..max. Only the seek bar moves, since setProgress from code does not
				// seek, and auto is cleared so the loop does not overwrite it.
				int max = seekBar.getMax();
				int step = (int) (max * 0.01);

				if (fastforward == 0) { // 如果快进为0
					int current = vv.getCurrentPosition();
					fastforward = current;
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && fastforward >= 0) {
					fastforward = fastforward - step >= 0 ? fastforward - step
							: 0;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& fastforward <= max) {
					fastforward = fastforward + step <= max ? fastforward
							+ step : max;
				}

				auto = false;
				seekBar.setProgress(fastforward);

			}

			cancelDelayHide();
			hideControllerDelay();
		} else if (flipper.getDisplayedChild() == 0
				&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {

			// Opens the channel list and gives its list view focus so the D-pad moves within it.
			flipper.showNext();
			program.findViewById(R.id.plist).requestFocus();

		} else if ((flipper.getDisplayedChild() == 0)
				&& (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
			// 频道+
			if (!pd.isShowing()) {
				// Channel up wraps from the last row to 0 and restarts the 20 s overlay timeout on
				// wrap; nothing moves while the spinner is up.
				pos = pos + 1;
				maxChannel = app.channel_max;
				if (pos >= maxChannel) {
					pos = 0;
					myhandlerDisplay.removeMessages(1);
					myhandlerDisplay.sendEmptyMessageDelayed(1, 20000);
				}
				program.plist.setSelection(pos);
				program.plist.setClickable(true);
				program.numberCH.setText(Integer.toString(Integer
						.parseInt(posi) + 1)
						+ "/" + Integer.toString(maxChannel));
				program.page(pos);
			}
		} else if ((flipper.getDisplayedChild() == 0)
				&& (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {

			// 频道-
			if (!pd.isShowing()) {
				// Channel down wraps from row 0 to the last row, maxChannel - 1.
				pos = pos - 1;
				maxChannel = app.channel_max;
				if (pos < 0) {
					pos = maxChannel - 1;
					myhandlerDisplay.removeMessages(1);
					myhandlerDisplay.sendEmptyMessageDelayed(1, 20000);
				}
				program.plist.setSelection(pos);
				program.plist.setClickable(true);
				program.numberCH.setText(Integer.toString(Integer
						.parseInt(posi) + 1)
						+ "/" + Integer.toString(maxChannel));
				program.page(pos);
			}

		}
		// Every key release for a non-Unlimited account queues another time-limit message,
		// measured from that release.
		if (!(app.userinfo.getType().equals("Unlimited"))) {

			myhandlerDisplay.sendEmptyMessageDelayed(2, Integer.valueOf(
					app.mainConfigMap.get("MGroupLTime")).intValue()
					* 60 * 1000L);
		}
		boolean firstflag = true;
		if (back) {
			firstflag = super.onKeyUp(keyCode, event);
		} else {
			back = true;
			firstflag = true;
		}
		return firstflag;

	}
}
