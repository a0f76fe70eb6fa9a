package com.briredex.android.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briredex.android.iptv.IptvApplication;
import com.briredex.android.iptv.R;
import com.briredex.android.tool.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoPlayerActivity extends Activity  implements View.OnFocusChangeListener{
	/**
	 * 常量
	 */
	private static final int TIME = 6868;
	private static final String TAG = "VideoPlayerActivity";
	private static int position = 0;
	/**
	 * Flags for setVideoScale: SCREEN_FULL stretches the video to the whole screen, and
	 * SCREEN_DEFAULT fits it inside the screen keeping its aspect ratio.
	 */
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	/**
	 * Message codes for myHandler. They share values with the scale flags, but they are only
	 * compared against msg.what.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	/**
	 * These are static, so the size read by getScreenSize is shared across instances;
	 * controlHeight is a quarter of screenHeight and sets the controller popup's height.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int controlHeight = 0;
	private static String decode_s = "Iptv";
	private Uri videoListUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	private VideoView vv = null;
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	private TextView nameTextView = null;
	private GestureDetector mGestureDetector = null;
	private AudioManager mAudioManager = null;
	/**
	 * Scratch strings for the link resolvers: s holds each line read from a response, and s1
	 * builds up the whole body, which is then decoded and cut down to the stream part.
	 */
	private String  s1, s = "", s3;
	private int  maxVolume = 0, currentVolume = 0;
	
	
	private ProgressDialog pd;
	private boolean driveplay=false;
	private String tmpurl0="",tmpurl1="",tmpurl2="",tmpurl3="",tmpurl4="";
	/**
	 * Stream URLs for format codes 37, 22, 59 and 18, in that order. An empty string means the
	 * code was not found, and the quality buttons use that to fall back to another entry.
	 */
	private String M1="",M2="",M3="",M4="";
	
	private ImageButton bn1, bn2, bn3, bn4, bn5,bn6;
	private View controlView = null;
	/**
	 * The controller popup wraps controlView. It is created once and is never rebuilt; hiding only
	 * shrinks it to zero size.
	 */
	private PopupWindow controler = null;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	/**
	 * Starts true. hideController clears it, and showController sets it again; the touch, key and
	 * configuration handlers branch on it.
	 */
	private boolean isControllerShow = true;
	private boolean isPaused = false,isStoped=false;
	private boolean isFullScreen = false,isSilent=false,isSoundShow=false;
	/**
	 * serverInfo becomes the query sent with each switch_chan and stop_chan request, after
	 * onCreate appends "&link=" and "&userid=" to it.
	 */
	private String channelId="",serverInfo="",antilink = "" ;
	private String videoType="",channelUrl="",servertype="",adurl="",channelName="";
	private Bundle extras;
	/**
	 * brightSet is the step (1 to 4) of the brightness cycle and brightLoca is its value; step 2
	 * pairs with 0.65, which matches the brightnessMax call in onCreate.
	 */
	private float brightLoca=0.65f;
	private int brightSet=2;
	private String tmpurl="";
	private int playedTime;
	private IptvApplication app;
	private LinearLayout adlayout;
	/**
	 * stateControl is the selected control: 0 for the seek bar and 1 to 6 for bn1 to bn6.
	 * onFocusChange and the click handlers write it, and onKeyUp reads it. fastforward is the
	 * pending seek target in ms for key seeking; 0 means no seek is in progress, so the next step
	 * starts from the current position.
	 */
	private int stateControl=0,fastforward=0;
	/**
	 * auto gates the progress loop: while it is false, PROGRESS_CHANGED stops re-posting itself,
	 * so a seek-bar position picked with the keys is not overwritten. back is cleared by the quit
	 * dialog's cancel button, so the next onKeyUp returns true without calling the superclass and
	 * then resets it.
	 */
	private boolean auto=true,back=true;
	private Dialog typeDialog;

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				// While auto is true, each message re-posts itself at once, so updating runs
				// continuously on the main thread. onPrepared, hideController, a single tap and
				// the seek keys restart it.
				if (auto) {
					int i = vv.getCurrentPosition();
					seekBar.setProgress(i);
					// Converts ms to h:m:s. Example: 3723456 ms gives i = 3723 s, minute = 62,
					// hour = 1, second = 3, then minute = 2, which displays "01:02:03".
					i /= 1000;
					int minute = i / 60;
					int hour = minute / 60;
					int second = i % 60;
					minute %= 60;
					playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
					sendEmptyMessage(PROGRESS_CHANGED);
				}
				break;
			case HIDE_CONTROLER:
				hideController();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playermain);
	    app = (IptvApplication)getApplication();
		adlayout=(LinearLayout) findViewById(R.id.adlayout);
		pd=new ProgressDialog(this);
		Log.d("OnCreate", getIntent().toString());

		// Runs the first time the main queue goes idle, after onCreate has built controler. It
		// shows the controller only if the video view is on screen, and returning false removes
		// the handler after that single run.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			public boolean queueIdle() {
				if (controler != null && vv.isShown()) {
					controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
					controler.update(0, 0, screenWidth, controlHeight);
				}
				return false;
			}
		});
		controlView = getLayoutInflater().inflate(R.layout.controler, null);
		controler = new PopupWindow(controlView);
		
		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		nameTextView = (TextView) controlView.findViewById(R.id.nameMovie);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);
		mSoundView = new SoundView(this);
		mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {

			public void setYourVolume(int index) {
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd@@@@@@@@");
				// Keeps the controller up while the volume slider moves: the pending hide is
				// cancelled, the volume is applied, and a fresh hide is scheduled.
				cancelDelayHide();
				updateVolume(index);
				hideControllerDelay();
			}
		});
		mSoundWindow = new PopupWindow(mSoundView);
		position=-1;
		bn1 = (ImageButton) controlView.findViewById(R.id.button1);
		bn2 = (ImageButton) controlView.findViewById(R.id.button2);
		bn3 = (ImageButton) controlView.findViewById(R.id.button3);
		bn4 = (ImageButton) controlView.findViewById(R.id.button4);
		bn5 = (ImageButton) controlView.findViewById(R.id.button5);
		bn6 = (ImageButton) controlView.findViewById(R.id.button6);
		vv = (VideoView) findViewById(R.id.vv);
		
		// A data URI is played as it is and the extras are ignored. It is set only while the view
		// reports no video height, that is before any video has loaded.
		Uri uri = getIntent().getData();
		System.out.println(uri+"###########");
		if (uri != null) {
			if(vv.getVideoHeight()==0)
			{
				vv.setVideoURI(uri);
			}			
			bn1.setImageResource(R.drawable.pause01);
		}
		else
		{
		bn1.setImageResource(R.drawable.play01);
		extras = getIntent().getExtras();
		if (extras != null) {
			tmpurl=extras.getString("tmpurl");
			channelName = extras.getString("name");
			nameTextView.setText(channelName);
			channelId = extras.getString("ChannelId");
			serverInfo = extras.getString("ServerInfo");
			videoType = extras.getString("VideoType");
			adurl = extras.getString("adUrl");
			antilink=extras.getString("link");
			// link is appended only when it is non-empty, and userid is appended every time;
			// app.mac supplies the user id.
			if(antilink!=null && !antilink.equals(""))
			serverInfo += "&link=" + antilink;
			serverInfo += "&userid=" + app.mac;
						
		}
		if(channelId!=null && !channelId.equals(""))
		{
			// Channel playback: the relay must accept switch_chan before the local URL is played.
			// app keeps p2pset, ch and server so other code can see which channel the relay is
			// serving; if the request fails, nothing is played here.
			if(vv.sendHttpRequest(channelId, serverInfo, "switch_chan"))
			{
				app.p2pset = 1;
				app.ch = channelId;
				app.server = serverInfo;
				// Only "system" mode goes through setVideoPath. "mxplayer" mode returns from
				// onCreate right after the hand-off, so the button listeners, the seek bar and the
				// player callbacks below are never set up in that case.
				if(app.mx.equals("system"))
					vv.setVideoPath("http://127.0.0.1:9906/"+channelId+"."+videoType);										
				else if(app.mx.equals("mxplayer"))
				{
					vv.setVideoMXHW("http://127.0.0.1:9906/"+channelId+"."+videoType);
					return;
				}
				else
					vv.setVideoMXHW("http://127.0.0.1:9906/"+channelId+"."+videoType);
			}
		}
		else
		{
			app.p2pset=0;
			if(tmpurl.startsWith("http://drive"))
			{
				
				 pd.hide();
				 // driveplay keeps the spinner hidden at the end of onCreate; pd is shown again
				 // only once a quality button is clicked.
				 driveplay=true;
				 tmpurl="https://drive.google.com/get_video_info?docid=" +tmpurl.substring(13);
				 
				  
				 try
				 {				   
						// the first request only collects the session cookies
						URL url = new URL(tmpurl);
						HttpURLConnection connection = (HttpURLConnection)url.openConnection();
						connection.setDoOutput(true);
						connection.setChunkedStreamingMode(0);
						connection.setRequestProperty("accept", "*/*");
						connection.setRequestProperty("Accept-Charset", "UTF-8");
						connection.setRequestProperty("connection","Keep-Alive");
						connection.setRequestProperty("user-agent","Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53");
						connection.setRequestProperty("Accept-Encoding","identity");
						// Reading the header fields sends the request. Any Set-Cookie values are
						// kept in app.cookie, so a later call that receives none can reuse them.
						List<String> cookies =  connection.getHeaderFields().get("Set-Cookie");
						if(cookies!=null)
						{
							app.cookie=cookies;
						}
						if(cookies==null)
							System.out.println("Drive7=null");
						// A fresh connection to the same URL sends the cookies back, each cut to
						// the part before its first semicolon; for example, "a=1; Path=/" is sent
						// as "a=1".
						connection = (HttpURLConnection)url.openConnection();
						connection.setDoOutput(true);
						connection.setChunkedStreamingMode(0);
						if(cookies!=null)
						{
							for(String cookie : cookies)
								connection.addRequestProperty("Cookie", cookie.split(";", 2)[0]);
						}
						else
						{
							for(String cookie : app.cookie)
								connection.addRequestProperty("Cookie", cookie.split(";", 2)[0]);
						}
						connection.setRequestProperty("accept", "*/*");
						connection.setRequestProperty("Accept-Charset", "UTF-8");
						connection.setRequestProperty("connection","Keep-Alive");
						connection.setRequestProperty("user-agent","Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53");
						connection.setRequestProperty("Accept-Encoding","identity");
						connection.setConnectTimeout(30000);
						connection.setAllowUserInteraction(false);
						connection.connect();
						// Lines are joined with no separator, so the body becomes a single string.
						// It is then percent-decoded twice, because the stream list inside it is
						// encoded a second time.
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						s=""; s1="";
						s = reader.readLine();
						while (s != null)
						{
							s1+=s;
							s = reader.readLine();
						} 
						connection.disconnect();
						s1 = URLDecoder.decode(s1, "UTF-8");																
						s1 = URLDecoder.decode(s1, "UTF-8");
						// error texts that mean the video cannot be played
						String word="\u0e08\u0e33\u0e19\u0e27\u0e19\u0e02\u0e2d\u0e07\u0e27\u0e35\u0e14\u0e35\u0e42\u0e2d\u0e17\u0e35\u0e48\u0e40\u0e25\u0e48\u0e19\u0e44\u0e14\u0e49\u0e40\u0e01\u0e34\u0e19\u0e02\u0e35\u0e14\u0e08\u0e33\u0e01\u0e31\u0e14\u0e41\u0e25\u0e49\u0e27";
						String word1="\u0e44\u0e21\u0e48\u0e21\u0e35\u0e27\u0e34\u0e14\u0e35\u0e42\u0e2d\u0e19\u0e35\u0e49";
						String word2="exist";
						// If any of the three marker texts appears, playback is abandoned: found3
						// picks one message, found4 or found5 picks another, and then the activity
						// finishes.
						Boolean found3=s1.contains(word);
						Boolean found4=s1.contains(word1);
						Boolean found5=s1.contains(word2);
						if(!found3&&!found4&&!found5)
						{	
							// Keeps the text after the first "fmt_stream_map". If the marker is
							// missing, get(1) throws and the outer catch shows a message and
							// returns.
							ArrayList<String> decodeList0=new ArrayList<String>(Arrays.asList(s1.split("fmt_stream_map")));
							s1=decodeList0.get(1);
							ArrayList<String> decodeList=new ArrayList<String>(Arrays.asList(s1.split("\\|")));
							// each url follows its format code: 37, 22, 59 and 18 from highest to lowest quality
							int  i=1;
							while (i<(decodeList.size()))
							{
								
								tmpurl0=decodeList.get(i-1);
								if(tmpurl0.length()<5)
									tmpurl0=tmpurl0.substring(tmpurl0.length()-2);
								else
									tmpurl0=tmpurl0.substring(tmpurl0.length()-2);
								if(tmpurl0.equals("37"))
								{
									tmpurl1=decodeList.get(i);
									M1=tmpurl1.substring(0, tmpurl1.length()-3);
								}
								if(tmpurl0.equals("22"))
								{
									tmpurl2=decodeList.get(i);
									M2=tmpurl2.substring(0, tmpurl2.length()-3);
								}
								if(tmpurl0.equals("59"))
								{
									tmpurl3=decodeList.get(i);
									M3=tmpurl3.substring(0, tmpurl3.length()-3);
								}
								if(tmpurl0.equals("18"))
								{
									tmpurl4=decodeList.get(i);
									M4=tmpurl4.substring(0, tmpurl4.length()-3);
								}
								i=i+1;
							}
							
							app.p2pset = 0;
							try
							{
								
								// In "system" mode a dialog offers four qualities. Each button
								// plays its own stream, or falls back through the others when that
								// one is empty. Playback starts only on a click, and pd stays up
								// until onPrepared hides it.
								if(app.mx.equals("system"))
								{	
									typeDialog = new Dialog(this);
								

						 			
									typeDialog.show();
								    typeDialog.setCanceledOnTouchOutside(false);
								    // The dialog is shown before its content is set. Its
								    // transparent window background leaves the look to the layout,
								    // and taps outside it do not dismiss it.
								    typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									typeDialog.getWindow().setContentView(R.layout.moviemodelayout);
									 View passwordview1 = typeDialog.getWindow().getDecorView();
									 Button fullhd = (Button)passwordview1.findViewById(R.id.fullhd);
									 fullhd.setFocusableInTouchMode(true);
									 // BACK pressed on a focused button closes the dialog.
									 // Returning false leaves the key event unconsumed.
									 fullhd.setOnKeyListener(new View.OnKeyListener(){
											public boolean onKey(View v, int keyCode,KeyEvent event) {
												if(keyCode == KeyEvent.KEYCODE_BACK)
													typeDialog.cancel();
												return false;
											}
										});
									 fullhd.setOnClickListener(new View.OnClickListener(){
										public void onClick(View view){
											typeDialog.cancel();
											// Highest quality first: codes 37, 22, 59, then 18.
											if(!M1.equals(""))
												vv.setVideoURI(Uri.parse(M1));
											else if(!M2.equals(""))
												vv.setVideoURI(Uri.parse(M2));
											else if(!M3.equals(""))
												vv.setVideoURI(Uri.parse(M3));
											else if(!M4.equals(""))
												vv.setVideoURI(Uri.parse(M4));
											pd.show();
										}
										});
									Button mediumhd = (Button)passwordview1.findViewById(R.id.mediumhd);
									mediumhd.setFocusableInTouchMode(true);
									// mediumhd takes the first focus, so a remote can confirm it
									// with a single press.
									mediumhd.requestFocus();
									mediumhd.setOnKeyListener(new View.OnKeyListener(){
										public boolean onKey(View v, int keyCode,KeyEvent event) {
											if(keyCode == KeyEvent.KEYCODE_BACK)
												typeDialog.cancel();
											return false;
										}
									});
									mediumhd.setOnClickListener(new View.OnClickListener(){
										public void onClick(View view){
										
											typeDialog.cancel();
											
											// Order: 22, 59, 18, then 37 as the last resort.
											if(!M2.equals(""))
												vv.setVideoURI(Uri.parse(M2));
											else if(!M3.equals(""))
												vv.setVideoURI(Uri.parse(M3));
											else if(!M4.equals(""))
												vv.setVideoURI(Uri.parse(M4));
											else if(!M1.equals(""))
												vv.setVideoURI(Uri.parse(M1));
											pd.show();
										}
										});
									Button fullsd = (Button)passwordview1.findViewById(R.id.fullsd);
									fullsd.setFocusableInTouchMode(true);
									fullsd.setOnKeyListener(new View.OnKeyListener(){
							
										public boolean onKey(View v, int keyCode,KeyEvent event) {
											if(keyCode == KeyEvent.KEYCODE_BACK)
												typeDialog.cancel();
											return false;
										}
									});
									fullsd.setOnClickListener(new View.OnClickListener(){
										public void onClick(View view){
											typeDialog.cancel();
											
											// Order: 59, 18, 22, then 37.
											if(!M3.equals(""))
												vv.setVideoURI(Uri.parse(M3));
											else if(!M4.equals(""))
												vv.setVideoURI(Uri.parse(M4));
											else if(!M2.equals(""))
												vv.setVideoURI(Uri.parse(M2));
											else if(!M1.equals(""))
												vv.setVideoURI(Uri.parse(M1));
											pd.show();
										}
										});
									Button mediumsd = (Button)passwordview1.findViewById(R.id.mediumsd);
									mediumsd.setFocusableInTouchMode(true);
									mediumsd.setOnKeyListener(new View.OnKeyListener(){
										public boolean onKey(View v, int keyCode,KeyEvent event) {
											if(keyCode == KeyEvent.KEYCODE_BACK)
												typeDialog.cancel();
											return false;
										}
									});
									mediumsd.setOnClickListener(new View.OnClickListener(){
										public void onClick(View view){
										
											typeDialog.cancel();
										
											// Lowest first: 18, 59, 22, then 37.
											if(!M4.equals(""))
												vv.setVideoURI(Uri.parse(M4));
											else if(!M3.equals(""))
												vv.setVideoURI(Uri.parse(M3));
											else if(!M2.equals(""))
												vv.setVideoURI(Uri.parse(M2));
											else if(!M1.equals(""))
												vv.setVideoURI(Uri.parse(M1));
											pd.show();
										}
										});	
								}
								else if(app.mx.equals("mxplayer"))
								{
									// The same four-button dialog, but each choice passes the raw
									// string to vv.setVideoMXMW, and no button asks for initial
									// focus.
									typeDialog = new Dialog(this);
			

				 			
									typeDialog.show();
								    typeDialog.setCanceledOnTouchOutside(false);
								    typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									typeDialog.getWindow().setContentView(R.layout.moviemodelayout);
									 View passwordview1 = typeDialog.getWindow().getDecorView();
									 Button fullhd = (Button)passwordview1.findViewById(R.id.fullhd);
									 fullhd.setFocusableInTouchMode(true);
									 fullhd.setOnKeyListener(new View.OnKeyListener(){
										
										public boolean onKey(View v, int keyCode,KeyEvent event) {
											if(keyCode == KeyEvent.KEYCODE_BACK)
												typeDialog.cancel();
											return false;
										}
									});
									 fullhd.setOnClickListener(new View.OnClickListener(){
										public void onClick(View view){
											typeDialog.cancel();
								
											if(!M1.equals(""))
												vv.setVideoMXMW(M1);
											else if(!M2.equals(""))
												vv.setVideoMXMW(M2);
											else if(!M3.equals(""))
												vv.setVideoMXMW(M3);
											else if(!M4.equals(""))
												vv.setVideoMXMW(M4);
											pd.show();
										}
										});
									Button mediumhd = (Button)passwordview1.findViewById(R.id.mediumhd);
									mediumhd.setFocusableInTouchMode(true);
									mediumhd.setOnKeyListener(new View.OnKeyListener(){
										public boolean onKey(View v, int keyCode,KeyEvent event) {
											if(keyCode == KeyEvent.KEYCODE_BACK)
												typeDialog.cancel();
											return false;
										}
									});
									mediumhd.setOnClickListener(new View.OnClickListener(){
										public void onClick(View view){
											
											typeDialog.cancel();
									
											if(!M2.equals(""))
												vv.setVideoMXMW(M2);
											else if(!M3.equals(""))
												vv.setVideoMXMW(M3);
											else if(!M4.equals(""))
												vv.setVideoMXMW(M4);
											else if(!M1.equals(""))
												vv.setVideoMXMW(M1);
											pd.show();
										}
										});
									Button fullsd = (Button)passwordview1.findViewById(R.id.fullsd);
									fullsd.setFocusableInTouchMode(true);
																
									fullsd.setOnKeyListener(new View.OnKeyListener(){
							
										public boolean onKey(View v, int keyCode,KeyEvent event) {
											if(keyCode == KeyEvent.KEYCODE_BACK)
												typeDialog.cancel();
											return false;
										}
									});
									fullsd.setOnClickListener(new View.OnClickListener(){
										public void onClick(View view){
										
											typeDialog.cancel();
										
											if(!M3.equals(""))
												vv.setVideoMXMW(M3);
											else if(!M4.equals(""))
												vv.setVideoMXMW(M4);
											else if(!M2.equals(""))
												vv.setVideoMXMW(M2);
											else if(!M1.equals(""))
												vv.setVideoMXMW(M1);
											pd.show();
										}
										});
									Button mediumsd = (Button)passwordview1.findViewById(R.id.mediumsd);
									mediumsd.setFocusableInTouchMode(true);
									mediumsd.setOnKeyListener(new View.OnKeyListener(){
										public boolean onKey(View v, int keyCode,KeyEvent event) {
											if(keyCode == KeyEvent.KEYCODE_BACK)
												typeDialog.cancel();
											return false;
										}
									});
									mediumsd.setOnClickListener(new View.OnClickListener(){
										public void onClick(View view){
										
											typeDialog.cancel();
																				
											if(!M4.equals(""))
												vv.setVideoMXMW(M4);
											else if(!M3.equals(""))
												vv.setVideoMXMW(M3);
											else if(!M2.equals(""))
												vv.setVideoMXMW(M2);
											else if(!M1.equals(""))
												vv.setVideoMXMW(M1);
											pd.show();
										}
										});				
								}
								else
									vv.setVideoPath(tmpurl);
							}
							catch(Exception e)
							{
								// If building the dialog throws, the info URL is played instead.
								vv.setVideoPath(tmpurl);
								
							}
						}
						else
						{	                    		
							if(found3)
								Toast.makeText(this,"\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e40\u0e25\u0e48\u0e19\u0e27\u0e35\u0e14\u0e35\u0e42\u0e2d\u0e19\u0e35\u0e49\u0e44\u0e14\u0e49 \u0e08\u0e33\u0e19\u0e27\u0e19\u0e02\u0e2d\u0e07\u0e27\u0e35\u0e14\u0e35\u0e42\u0e2d\u0e17\u0e35\u0e48\u0e40\u0e25\u0e48\u0e19\u0e44\u0e14\u0e49\u0e40\u0e01\u0e34\u0e19\u0e02\u0e35\u0e14\u0e08\u0e33\u0e01\u0e31\u0e14\u0e41\u0e25\u0e49\u0e27 \u0e42\u0e1b\u0e23\u0e14\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e43\u0e19\u0e20\u0e32\u0e22\u0e2b\u0e25\u0e31\u0e07",Toast.LENGTH_SHORT).show();
							if(found4||found5)		 
								Toast.makeText(this,"\u0e44\u0e21\u0e48\u0e21\u0e35\u0e27\u0e34\u0e14\u0e35\u0e42\u0e2d\u0e19\u0e35\u0e49\u0e41\u0e25\u0e49\u0e27 \u0e42\u0e1b\u0e23\u0e14\u0e25\u0e2d\u0e07\u0e40\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e2d\u0e37\u0e48\u0e19",Toast.LENGTH_SHORT).show();
							// finish only marks the activity to end; onCreate keeps running the
							// setup below on the finishing activity.
							finish();
						}
				}
				catch(Exception e)
				{
					// Any network or parse failure on this path shows a message and returns, so
					// the controls and player listeners below are never attached.
					Toast.makeText(this,"\u0e44\u0e21\u0e48\u0e21\u0e35\u0e27\u0e34\u0e14\u0e35\u0e42\u0e2d\u0e19\u0e35\u0e49\u0e41\u0e25\u0e49\u0e27 \u0e42\u0e1b\u0e23\u0e14\u0e25\u0e2d\u0e07\u0e40\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e2d\u0e37\u0e48\u0e19",Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else if(tmpurl.startsWith("https://drive") || tmpurl.startsWith("https://docs") || tmpurl.startsWith("https://www.ip"))
				{
				  		try
						{
				  			 URL url = new URL(tmpurl);
								
								HttpURLConnection connection = (HttpURLConnection)url.openConnection();
								List<String> cookies =  connection.getHeaderFields().get("Set-Cookie");
								if(cookies!=null)
								{
									app.cookie=cookies;
								}
								
								connection = (HttpURLConnection)url.openConnection();
								if(cookies!=null)
								{
									for(String cookie : cookies)
										connection.addRequestProperty("Cookie", cookie.split(";", 2)[0]);
								}
								else
								{
									for(String cookie : app.cookie)
										connection.addRequestProperty("Cookie", cookie.split(";", 2)[0]);
								}
	
								connection.setRequestProperty("accept", "*/*");
								connection.setRequestProperty("Accept-Charset", "UTF-8");
								connection.setRequestProperty("connection","Keep-Alive");
							
								connection.setRequestProperty("user-agent","Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53");
								
								connection.setConnectTimeout(30000);
								connection.setAllowUserInteraction(false);
								connection.connect();
								
								BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
								 s=""; s1="";
								s = reader.readLine();
								while (s != null)
								{
									s1+=s;
									s = reader.readLine();
								}
								// bmovie records that none of the four known codes was found, so
								// the rewrite further down is skipped.
								Boolean bmovie=false;
								s1 = URLDecoder.decode(s1, "UTF-8");											
								s1 = URLDecoder.decode(s1, "UTF-8");	
								
								ArrayList<String> decodeList0=new ArrayList<String>(Arrays.asList(s1.split("fmt_stream_map")));
								
								s1=decodeList0.get(1);
								ArrayList<String> decodeList;
								if (s1.indexOf("37|https")!=-1){decodeList=new ArrayList<String>(Arrays.asList(s1.split("37\\|https")));}
								else if (s1.indexOf("22|https")!=-1){decodeList=new ArrayList<String>(Arrays.asList(s1.split("22\\|https")));}
								else if (s1.indexOf("59|https")!=-1){decodeList=new ArrayList<String>(Arrays.asList(s1.split("59\\|https")));}
								else if (s1.indexOf("18|https")!=-1){decodeList=new ArrayList<String>(Arrays.asList(s1.split("18\\|https")));}
								else {decodeList=new ArrayList<String>(Arrays.asList(s1.split("\\|")));bmovie=true;}
								tmpurl=decodeList.get(1);
								if(!bmovie){
									ArrayList<String> decodeList1=new ArrayList<String>(Arrays.asList(tmpurl.split("\\|https"))); 
									tmpurl="https"+decodeList1.get(0);
									tmpurl=tmpurl.substring(0,tmpurl.length()-3);// drop the trailing format code
								}
									
							    connection.disconnect();
						}
						catch(Exception e)
							{
							}
							app.p2pset = 0;
							try
							{
								// This path uses setVideoMXMW whatever app.mx says; setVideoPath
								// is used only if that call throws.
								vv.setVideoMXMW(tmpurl);
								
							}
							catch(Exception e)
							{
								vv.setVideoPath(tmpurl);
								
							}							
						
					}
			else
			{
			// the link is resolved off the UI thread, and played on it
			new Thread()
			{
				public void run()
				{
					if(tmpurl.startsWith("http://gos"))
					{
						try
						{
							tmpurl = Tools.getHttpText(tmpurl);
						}
						catch(MalformedURLException e)
						{
							e.printStackTrace();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					else if(tmpurl.indexOf("?")>=1&&!tmpurl.startsWith("https"))
					{
					  	
					  		try
							{
								tmpurl = Tools.getHttpText(tmpurl);
							}
							catch(MalformedURLException e)
							{
								e.printStackTrace();
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
					}
					// tmpurl is written before this runnable is posted, so the UI thread reads the
					// resolved value.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The user may leave while the fetch is running; in that case nothing
							// is started on the finishing activity.
							if(isFinishing())
								return;
							app.p2pset = 0;
							try
							{
								if(app.mx.equals("system"))
								{
									// In "system" mode, https links go through setVideoURI and
									// everything else through setVideoUrl.
									if(tmpurl.startsWith("https"))
									{
										vv.setVideoURI(Uri.parse(tmpurl));
									}
									else
									{
									vv.setVideoUrl(tmpurl);
									}
								}
				    			else if(app.mx.equals("mxplayer"))
				    				vv.setVideoMXMW(tmpurl);
				    			else
				    				vv.setVideoPath(tmpurl);
							}
							catch(Exception e)
							{
								vv.setVideoPath(tmpurl);
								
							}
						}
					});
				}
			}.start();
			}
			

		}

			
		
		}
		
		// bn1 to bn5 get a fixed alpha of 187, while bn6's alpha follows the music-stream volume
		// through findAlphaFromSound.
		bn1.setAlpha(187);
		bn2.setAlpha(187);
		bn3.setAlpha(187);
		bn4.setAlpha(187);
		bn5.setAlpha(187);
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// The maximum and current music-stream volumes are read once here; from then on
		// currentVolume is kept up to date by updateVolume.
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		bn6.setAlpha(findAlphaFromSound());

		bn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				stateControl=1;
				cancelDelayHide();
				// After a stop the source has been released, so play loads it again: channels
				// repeat switch_chan and the local URL, and other sources go through
				// setVideoUrl(tmpurl). The new source starts through onPrepared.
				if (isStoped) {
					if(channelId!=null && !channelId.equals(""))
					{
						if(vv.sendHttpRequest(channelId, serverInfo, "switch_chan"))
						{
							vv.setVideoPath("http://127.0.0.1:9906/"+channelId+"."+videoType);
							app.p2pset = 1;
							app.ch = channelId;
							app.server = serverInfo;
						}
					}
					else
					{
						vv.setVideoUrl(tmpurl);
						app.p2pset = 0;
					}
					bn1.setImageResource(R.drawable.pause02);
					isStoped = false;
					isPaused = false;
					
				}
				else{
						// Without a stop, play just toggles pause; resuming schedules an
						// auto-hide, while pausing leaves the controller up.
						if (isPaused) {
						vv.start();
						bn1.setImageResource(R.drawable.pause02);
						hideControllerDelay();
						isPaused = false;
					} else {
						vv.pause();
						bn1.setImageResource(R.drawable.play02);
						isPaused = true;
					}
				}
			}
		});
		// Applies the starting brightness, 0.65, which matches brightSet 2.
		brightnessMax(brightLoca);
		bn4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				System.out.println("^^^^^^^^^^^"+brightSet);
				stateControl=4;
				// Steps through 1 → 2 → 3 → 4 → 1, setting 0.65, 0.80, 2 and 0.5 for steps 2, 3, 4
				// and 1 together with the matching icon. The center-key handler in onKeyUp repeats
				// the same table.
				switch(brightSet)
				{
				case 1:
					brightSet=2;
					brightLoca=0.65f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light02b);
					break;
					
				case 2:
					brightSet=3;
					brightLoca=0.80f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light03b);
					break;
				case 3:
					brightSet=4;
					brightLoca=2f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light04b);
					break;
				case 4:
					brightSet=1;
					brightLoca=0.5f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light01b);
					break;
				}
			}
			});
		
		bn3.setOnClickListener(new View.OnClickListener(){	
			public void onClick(View v){
				if (isFullScreen) {
					setVideoScale(SCREEN_DEFAULT);
					bn3.setImageResource(R.drawable.small02);
				} else {
					setVideoScale(SCREEN_FULL);
					bn3.setImageResource(R.drawable.full02);
				}
				// Double tap and the center key on bn3 also flip isFullScreen, so all three
				// toggles share a single state.
				isFullScreen = !isFullScreen;

				Log.d(TAG, "onDoubleTap");
				stateControl=3;	
				// Re-showing the controller re-applies its size on top of the video view, which
				// has just been rescaled.
				if (isControllerShow) {
					showController();
				}
			}
			});
		
		bn2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				System.out.println("stop;;;;;;;;;;;"+isStoped);
				// Stop releases the player, resets the bar to 0 and sets both isStoped and
				// isPaused; the next play goes through the reload branch in bn1.
				if(!isStoped){
					
					position=-1;
					seekBar.setProgress(0);
					vv.stopPlayback();
					bn1.setImageResource(R.drawable.play01);
					bn2.setImageResource(R.drawable.stop02);
					isStoped = true;
					isPaused = true;
					stateControl=2;	
				}
			}
			});
		
		bn5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A relayed channel is told to stop before playback ends and the activity
				// finishes.
				if(app.p2pset==1)  vv.sendHttpRequest(channelId, serverInfo, "stop_chan");
				vv.stopPlayback();
				finish();
				stateControl=5;		
			}
			});
		bn6.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				cancelDelayHide();
				if (isSoundShow) {
					mSoundWindow.dismiss();
					
				} else {
					// The volume popup sits at the right edge, 15 px in, in a 44 × 163 window; if
					// it is already showing, it is only repositioned.
					if(mSoundWindow.isShowing())
					{
						mSoundWindow.update(15, 0,
								44, 163);
					}
					else
					{
						mSoundWindow.showAtLocation(vv, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 15, 0);
						mSoundWindow.update(15, 0,
								44, 163);
					}
					
				}
				// isSoundShow flips on every click, while hideController resets it to false when
				// it dismisses the popup.
				isSoundShow = !isSoundShow;
				
				hideControllerDelay();
				stateControl=6;
				
			}
		});
		bn6.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View view) {
				if (isSilent) {
					bn6.setImageResource(R.drawable.sound01b);
				} else {
					bn6.setImageResource(R.drawable.mute02);
				}
				
				isSilent = !isSilent;
				// Muting does not change currentVolume, so this call either zeroes the stream or
				// restores the stored level.
				updateVolume(currentVolume);
				cancelDelayHide();
				hideControllerDelay();
				return true;
			}
		});
		// Every control reports focus to onFocusChange, which keeps stateControl and the icons in
		// step with the focus.
		bn1.setOnFocusChangeListener(this);
		bn2.setOnFocusChangeListener(this);
		bn3.setOnFocusChangeListener(this);
		bn4.setOnFocusChangeListener(this);
		bn5.setOnFocusChangeListener(this);
		bn6.setOnFocusChangeListener(this);
		
		// Handling PROGRESS_CHANGED reads seekBar, so the loop must not start before this
		// assignment; its first post is in onPrepared or later.
		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		seekBar.setOnFocusChangeListener(this);
		seekBar.setFocusableInTouchMode(true);
		// The seek bar starts with focus, which matches stateControl 0.
		seekBar.requestFocus();
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			/**
			 * Seeks when the user drags the bar.
			 */
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				if(fromUser)
					vv.seekTo(progress);
			}

			/**
			 * Keeps the controller visible while dragging.
			 */
			public void onStartTrackingTouch(SeekBar seekbar) {
				myHandler.removeMessages(HIDE_CONTROLER);
			}

			/**
			 * Hides the controller again after dragging.
			 */
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The auto-hide is scheduled again only after the drag ends, so the controller
				// stays up for the whole drag.
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
		});
		getScreenSize();

		// Used by onTouchEvent; the double tap, single tap and long press handlers mirror bn3, the
		// controller toggle and bn1.
		mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					if (isFullScreen) {
						setVideoScale(SCREEN_DEFAULT);
					} else {
						setVideoScale(SCREEN_FULL);
					}
					isFullScreen = !isFullScreen;
					Log.d(TAG, "onDoubleTap");
					if (isControllerShow) {
						showController();
					}
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// A single tap toggles the controller. Hiding it also restarts the progress
					// loop, so the clock resumes after a key seek.
					if (!isControllerShow) {
						showController();
						hideControllerDelay();
					} else {
						cancelDelayHide();
						hideController();
						auto=true;
						myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					}
					return true;
				}

				/**
				 * Long press toggles play and pause.
				 */
				@Override
				public void onLongPress(MotionEvent e) {
					if (isPaused) {
						vv.start();
						bn1.setImageResource(R.drawable.pause02);
						cancelDelayHide();
						hideControllerDelay();
						isPaused = false;
					} else {
						vv.pause();
						bn1.setImageResource(R.drawable.play02);
						cancelDelayHide();
						showController();
						isPaused = true;
					}
				}
			});

			vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// If the spinner was up, it is hidden. Otherwise an ad image was shown instead
					// of the spinner, and its layout is removed now.
					if(pd.isShowing()){
						pd.hide();
					}
					else
					{
						adlayout.setVisibility(View.GONE);
					}
					vv.start();
					// The picture is stretched to the screen while isFullScreen is left false, so
					// the next toggle (bn3, double tap or the center key) applies SCREEN_FULL.
					setVideoScale(SCREEN_FULL);
					isFullScreen = false;
					if (isControllerShow) {
						showController();
					}
					// The seek bar's maximum is the duration in ms, so progress and vv.seekTo use
					// the same units; for example, 5400000 ms shows as "01:30:00".
					int i = vv.getDuration();
					Log.d("onCompletion", i + "");
					seekBar.setMax(i);
					i /= 1000;
					int minute = i / 60;
					int hour = minute / 60;
					int second = i % 60;
					minute %= 60;
					durationTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
					bn1.setImageResource(R.drawable.pause01);
					hideControllerDelay();
					// Starts the progress loop that keeps playedTextView and the bar moving.
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				}
			});
			vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// The activity ends when the video finishes; no replay or next item is
					// offered.
					finish();
				}
			});
			// If the ad image for adurl is still held in the application's cache, it is shown in
			// place of the spinner. If it was collected, nothing is shown; otherwise the spinner
			// appears, unless driveplay is set.
			if(adurl!=null&&!adurl.equals("")&&app.imageCache.containsKey(adurl))
   		 	{
				SoftReference<Drawable> softReference = app.imageCache.get(adurl);
				if(softReference.get() != null){
					adlayout.setBackgroundDrawable(softReference.get());
				}
   		 	}
			else
			{
    			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(getString(R.string.loading));
				if(!driveplay)
				    pd.show();
			}

	}
	/**
	 * Keeps stateControl equal to the focused control and redraws all six icons: the focused one
	 * gets its highlighted variant, and bn1 shows pause or play according to isPaused. Gaining
	 * focus while playing also schedules a hide; losing focus does nothing.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus==true)
		{
			switch (v.getId()) {   
			case R.id.seekbar:
               stateControl=0;
			   seekBar.setFocusableInTouchMode(true);
			   seekBar.requestFocus();
			   if(!isPaused)
				{
			   	bn1.setImageResource(R.drawable.pause01);
				hideControllerDelay();
				}
				else
					bn1.setImageResource(R.drawable.play01);
				bn2.setImageResource(R.drawable.stop01);
				bn3.setImageResource(R.drawable.small01);
				bn4.setImageResource(R.drawable.light02a);
				bn5.setImageResource(R.drawable.up01);
				bn6.setImageResource(R.drawable.sound03a);
				
				break;
			case R.id.button1:
				stateControl=1;
				bn1.setFocusableInTouchMode(true);
				bn1.requestFocus();
				if(!isPaused)
				{
					bn1.setImageResource(R.drawable.pause02);
					hideControllerDelay();
				}
				else
					bn1.setImageResource(R.drawable.play02);
				bn2.setImageResource(R.drawable.stop01);
				bn3.setImageResource(R.drawable.small01);
				bn4.setImageResource(R.drawable.light02a);
				bn5.setImageResource(R.drawable.up01);
				bn6.setImageResource(R.drawable.sound03a);
				break;
			case R.id.button2:
				stateControl=2;
				bn2.setFocusableInTouchMode(true);
				bn2.requestFocus();
				if(!isPaused)
				{
					bn1.setImageResource(R.drawable.pause01);
					hideControllerDelay();
				}
				else
					bn1.setImageResource(R.drawable.play01);
				bn2.setImageResource(R.drawable.stop02);
				bn3.setImageResource(R.drawable.small01);
				bn4.setImageResource(R.drawable.light02a);
				bn5.setImageResource(R.drawable.up01);
				bn6.setImageResource(R.drawable.sound03a);
				break;
			case R.id.button3:
				stateControl=3;
				bn3.setFocusableInTouchMode(true);
				bn3.requestFocus();
				if(!isPaused)
				{
					bn1.setImageResource(R.drawable.pause01);
					hideControllerDelay();
				}
				else
					bn1.setImageResource(R.drawable.play01);
				bn2.setImageResource(R.drawable.stop01);
				bn3.setImageResource(R.drawable.small02);
				bn4.setImageResource(R.drawable.light02a);
				bn5.setImageResource(R.drawable.up01);
				bn6.setImageResource(R.drawable.sound03a);
				break;
			case R.id.button4:
				stateControl=4;
				bn4.setFocusableInTouchMode(true);
				bn4.requestFocus();
				if(!isPaused)
				{
					bn1.setImageResource(R.drawable.pause01);
					hideControllerDelay();
				}
				else
					bn1.setImageResource(R.drawable.play01);
				bn2.setImageResource(R.drawable.stop01);
				bn3.setImageResource(R.drawable.small01);
				bn4.setImageResource(R.drawable.light02b);
				bn5.setImageResource(R.drawable.up01);
				bn6.setImageResource(R.drawable.sound03a);
				break;
			case R.id.button5:
				stateControl=5;
				bn5.setFocusableInTouchMode(true);
				bn5.requestFocus();
				if(!isPaused)
				{
				bn1.setImageResource(R.drawable.pause01);
				hideControllerDelay();
				}
				else
					bn1.setImageResource(R.drawable.play01);
				bn2.setImageResource(R.drawable.stop01);
				bn3.setImageResource(R.drawable.small01);
				bn4.setImageResource(R.drawable.light02a);
				bn5.setImageResource(R.drawable.up02);
				bn6.setImageResource(R.drawable.sound03a);
				break;
			case R.id.button6:
				stateControl=6;
				bn6.setFocusableInTouchMode(true);
				bn6.requestFocus();
				if(!isPaused)
				{
					bn1.setImageResource(R.drawable.pause01);
					hideControllerDelay();
				}
				else
					bn1.setImageResource(R.drawable.play01);
				bn2.setImageResource(R.drawable.stop01);
				bn3.setImageResource(R.drawable.small01);
				bn4.setImageResource(R.drawable.light02a);
				bn5.setImageResource(R.drawable.up01);
				bn6.setImageResource(R.drawable.sound03b);
				break;
			}
			}
	}
	/**
	 * Sets the window brightness.
	 */
	private void brightnessMax(float location) {
		// Only this window's brightness changes; the system setting is left alone.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0235\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+location+"###");
		lp.screenBrightness = location;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector gets the event first, and the superclass only sees events the
		// detector did not consume.
		boolean result = mGestureDetector.onTouchEvent(event);
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	/**
	 * Re-reads the screen size and re-lays out the controller.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A rotation changes the screen size, so the controller is hidden and shown again to take
		// the new width and height, and then a fresh hide is scheduled.
		getScreenSize();
		if (isControllerShow) {
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();
		}
		super.onConfigurationChanged(newConfig);
	}
	protected void onPause() 
	{
		// Leaving the foreground ends the activity: playback is released, the spinner and
		// controller are dismissed and finish is called, so playback never resumes where it left
		// off.
		vv.stopPlayback();
		bn1.setImageResource(R.drawable.play02);
		pd.dismiss();
		controler.dismiss();
		finish();
		super.onPause();
	}
	protected void onResume() 
	{
		super.onResume();
	}
	protected void onDestroy()
	 {
	    // Popups are dismissed and both message codes are removed, so neither the self-reposting
	    // progress loop nor a pending hide touches the views after destroy.
	    if (controler.isShowing())
	    {
	    	controler.dismiss();
	    }
	    if (mSoundWindow.isShowing())
	    {
	    	mSoundWindow.dismiss();
	    }
	    
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		
	    super.onDestroy();
	  }
	/**
	 * Reads the screen width and height.
	 */
	
	@SuppressWarnings("deprecation")
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		// Example: a 1920 × 1080 display gives screenWidth 1920, screenHeight 1080 and a
		// controller 270 px high.
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		controlHeight = screenHeight / 4;
	}
	/** Hides the controller and the volume window. */
	private void hideController() {
		// Hiding also ends any key-seek session: the pending target is dropped, focus state goes
		// back to the seek bar and the progress loop restarts.
		fastforward=0;
		auto=true;
		stateControl=0;
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		if (controler.isShowing()) {
			// The popup stays attached but is sized 0 × 0, so showController only needs update to
			// bring it back. isControllerShow is cleared only if the popup was showing.
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
			isSoundShow = false;
		}
	}

	private void hideControllerDelay() {
		// Callers usually call cancelDelayHide first, so only one hide is pending at a time.
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void showController() {
		stateControl=0;
		// Showing always moves focus back to the seek bar, which matches stateControl 0.
		seekBar.requestFocusFromTouch();
		seekBar.requestFocus();
		if(!controler.isShowing()) {
			controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
		}
		controler.update(0, 0, screenWidth, controlHeight);
		isControllerShow = true;
	}
	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	private void setVideoScale(int flag) 
	{
		vv.getLayoutParams();
		switch (flag) 
		{
		case SCREEN_FULL:
			Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
			vv.setVideoScale(screenWidth, screenHeight);
			break;
		case SCREEN_DEFAULT:
			int videoWidth = vv.getVideoWidth();
			int videoHeight = vv.getVideoHeight();
			int mWidth = screenWidth;
			// 25 px are kept free at the bottom. Example: a 1280 × 720 screen gives 1280 × 695 to
			// fit into.
			int mHeight = screenHeight - 25;
			
			// keep the video's aspect ratio inside the screen
			if (videoWidth > 0 && videoHeight > 0) {
				 // Cross-multiplication compares the aspect ratios without division. Example: a
				 // 1920 × 1080 video gives 1334400 < 1382400, so the width becomes 695 × 1920 /
				 // 1080 = 1235, giving 1235 × 695.
				 if ( videoWidth * mHeight  > mWidth * videoHeight ) {  
					mHeight = mWidth * videoHeight / videoWidth;
			    } else if ( videoWidth * mHeight  < mWidth * videoHeight ) {  
			    	mWidth = mHeight * videoWidth / videoHeight;
			    }
			}
			vv.setVideoScale(mWidth, mHeight);
			break;
		}
	}
	
	private int findAlphaFromSound() {
		int alpha = 204;
		if (mAudioManager != null) {   
			// Maps the volume onto alpha values 85 to 204. Example: volume 7 of 15 gives 7 × 119 /
			// 15 = 55, plus 85, which is 140.
			alpha = currentVolume * 119 / maxVolume + 85;
		}
		return alpha;
	}

	private void updateVolume(int index) {
		if (mAudioManager != null) {
			// When muted, the stream is set to 0 but index is still stored as currentVolume, so
			// unmuting restores it.
			if (isSilent) {
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						0, 0);
			} else {
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						index, 0);
			}
			currentVolume = index; 
			bn6.setAlpha(findAlphaFromSound());
		}
	}
	public boolean onKeyUp(int keyCode,KeyEvent event){
		int current=0;
		
		
		// BACK is always consumed here, so the superclass check at the end is never reached for
		// it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!isControllerShow){
				// With the controller hidden, BACK asks for confirmation. ok stops a relayed
				// channel and playback and then finishes; cancel only closes the dialog.
				final AlertDialog myDialog = new AlertDialog.Builder(this).create();
				
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.quitdialog);
				View dialogView = myDialog.getWindow().getDecorView(); 
				Button ok = (Button) dialogView.findViewById(R.id.quitok);
				Button cancel = (Button) dialogView.findViewById(R.id.quitcancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.cancel();
						back=false;
					}
				});
				ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {			
						if(app.p2pset==1) vv.sendHttpRequest(channelId, serverInfo, "stop_chan");
						
						if(vv.isPlaying())vv.stopPlayback();
						myDialog.cancel();						
						finish();
					}
				});	
			}
			else{
				// With the controller shown, BACK just hides it at once.
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 0);
			}
			return true;
		}
		else if((keyCode==KeyEvent.KEYCODE_DPAD_UP)||(keyCode==KeyEvent.KEYCODE_DPAD_DOWN))
		{
			// Up or down shows the controller; if it is already up, focus moves between the seek
			// bar and bn1, and the auto-hide is rescheduled.
			if(event.getAction()==KeyEvent.ACTION_UP)
			{
			if(!isControllerShow)
				showController();
			else
			{
				if(stateControl==0)
					bn1.requestFocus();
				else
					seekBar.requestFocus();			
			}
			cancelDelayHide();
			hideControllerDelay();
		}
		}	
		else if((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) || (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)){
			// Media keys step by 1% of the duration and seek at once. Example: with max 600000, x
			// is 6000, so PREVIOUS at 120000 goes to 114000; results are clamped to the range 0 to
			// max.
			int max = seekBar.getMax();
			int x=(int)(max*0.01);
		
			if(fastforward==0)
			{
				current= vv.getCurrentPosition();
				fastforward= current;	
			}
			 if((keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS)&&(fastforward>=0)){// step back by 1% of the duration
				 if((fastforward-x)>=0)
					 fastforward=fastforward-x;
				 else
					 fastforward=0;
             }
			 else if((keyCode==KeyEvent.KEYCODE_MEDIA_NEXT)&&(fastforward<=max)){// step forward by 1% of the duration
				 if((fastforward+x)<=max)
					 fastforward=fastforward+x;
				 else
					 fastforward=max;
             }
			// auto is briefly false while the bar is set and then true again, and the loop is
			// restarted so the clock follows the new position.
			auto=false;
			seekBar.setProgress(fastforward);
			current= seekBar.getProgress();
			vv.seekTo(current);
			auto=true;
			myHandler.sendEmptyMessage(PROGRESS_CHANGED);

		}
		else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
				// Same play logic as bn1, but the icons used are the unfocused variants and bn2 is
				// reset to its normal icon.
				if (isStoped) {
					if(channelId!=null && !channelId.equals(""))
			    	{
			    		if(vv.sendHttpRequest(channelId, serverInfo, "switch_chan"))
			    		{
			    			vv.setVideoPath("http://127.0.0.1:9906/"+channelId+"."+videoType);
			    			app.p2pset = 1;
			    			app.ch = channelId;
			    			app.server = serverInfo;
			    		}
			    	}
			    	else
			    	{
			    		vv.setVideoUrl(tmpurl);				
			    	}
					bn1.setImageResource(R.drawable.pause01);
					bn2.setImageResource(R.drawable.stop01);
					isStoped = false;
					isPaused = false;
				}
				else {
					if (isPaused) {
						vv.start();
						bn1.setImageResource(R.drawable.pause01);
						bn2.setImageResource(R.drawable.stop01);
						hideControllerDelay();
						isPaused = false;
					} else {
						vv.pause();
						bn1.setImageResource(R.drawable.play01);
						bn2.setImageResource(R.drawable.stop01);
						isPaused = true;
					}
				}
		}
		
		else if((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
			// Left or right first shows the controller. Once it is up, on the seek bar they move
			// the pending target without seeking, and on a button they move focus to its
			// neighbour.
			if(event.getAction()==KeyEvent.ACTION_UP)
			{
			 if(!isControllerShow)
			 {
				showController();
			 }
			 else
			 {
			 if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				   switch(stateControl){
				   // Steps the pending target back by 1% of the duration, not below 0; the center
				   // key commits it.
				   case 0://fast rewind
				   {
					   int max = seekBar.getMax();
					   int x=(int)(max*0.01);
					   if(fastforward==0)
						{
							current= vv.getCurrentPosition();
							fastforward= current;	
						}
						 if((keyCode==KeyEvent.KEYCODE_DPAD_LEFT)&&(fastforward>=0)){
							 if((fastforward-x)>=0)
								 fastforward=fastforward-x;
							 else
								 fastforward=0;
			             }
						 hideControllerDelay();
					   break;
				   }
				   // Moves focus one control to the left. bn1 (state 1) has no case here, so it is
				   // the left end.
				   case 2:
					   bn1.setFocusableInTouchMode(true);
					   bn1.requestFocus();
					   break;
				   case 3:
					   bn2.setFocusableInTouchMode(true);
					   bn2.requestFocus();
					   break;
				   case 4:
					   bn3.setFocusableInTouchMode(true);
					   bn3.requestFocus();
					   break;
				   case 5:
					   bn4.setFocusableInTouchMode(true);
					   bn4.requestFocus();
					   break;
				   case 6:
					   bn5.setFocusableInTouchMode(true);
					   bn5.requestFocus();
						break;
				   }
				}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				switch(stateControl){
				 // Steps the pending target forward by 1% of the duration, not past max; the
				 // center key commits it.
				 case 0://fast forward
				 {
					   int max = seekBar.getMax();
					   int x=(int)(max*0.01);
					   if(fastforward==0)
						{
							current= vv.getCurrentPosition();
							fastforward= current;	
						}
					   if((keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)&&(fastforward<=max)){
						 if((fastforward+x)<=max)
							 fastforward=fastforward+x;
						 else
							 fastforward=max;
			       }
					   hideControllerDelay();
					break;
				 }
			   // Moves focus one control to the right. bn6 (state 6) has no case here, so it is
			   // the right end.
			   case 1:
				   bn2.setFocusableInTouchMode(true);
				   bn2.requestFocus();
				   break;
			   case 2:
				   bn3.setFocusableInTouchMode(true);
				   bn3.requestFocus();
				   break;
			   case 3:
				   bn4.setFocusableInTouchMode(true);
				   bn4.requestFocus();
				   break;
			   case 4:
				   bn5.setFocusableInTouchMode(true);
				   bn5.requestFocus();
				   break;
			   case 5:
				   bn6.setFocusableInTouchMode(true);
				   bn6.requestFocus();
				   break;
			   }
			}
				// Runs on every left or right press while the controller is up, whichever control
				// has focus: the progress loop halts and the bar shows fastforward until the
				// center key or hideController sets auto again.
				auto=false;
				seekBar.setProgress(fastforward);
			 }
			cancelDelayHide();
			hideControllerDelay();
			}
		}
		
		else if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)||(keyCode == KeyEvent.KEYCODE_ENTER)){
			if(!isControllerShow)
			{
				showController();
			}
			else
			{
		     switch(stateControl){
			   case 0://seek to the selected position
				// Commits the pending position from the bar and restarts the progress loop.
				current= seekBar.getProgress();
				vv.seekTo(current);
				auto=true;
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				hideControllerDelay();
				break;
			   
			   case 1://play/pause
					cancelDelayHide();
					if (isStoped) {
						if(channelId!=null && !channelId.equals(""))
				    	{
				    		if(vv.sendHttpRequest(channelId, serverInfo, "switch_chan"))
				    		{
				    			vv.setVideoPath("http://127.0.0.1:9906/"+channelId+"."+videoType);
				    			app.p2pset = 1;
				    			app.ch = channelId;
				    			app.server = serverInfo;
				    		}
				    	}
				    	else
				    	{
				    		vv.setVideoUrl(tmpurl);
				    		app.p2pset = 0;
				    	}
						bn1.setImageResource(R.drawable.pause02);
						bn2.setImageResource(R.drawable.stop01);
						isStoped = false;
						isPaused = false;
					} else {
						if (isPaused) {
							vv.start();
							bn1.setImageResource(R.drawable.pause02);
							bn2.setImageResource(R.drawable.stop01);
							hideControllerDelay();
							isPaused = false;
						} else {
							vv.pause();
							bn1.setImageResource(R.drawable.play02);
							bn2.setImageResource(R.drawable.stop01);
							isPaused = true;
						}
					}							   
				   break;
			   case 2://stop
				   if(!isStoped){
					position=-1;
					seekBar.setProgress(0);
					// Here the player is released only while it is playing, unlike bn2, which
					// always releases it.
					if(vv.isPlaying())vv.stopPlayback();
					bn1.setImageResource(R.drawable.play01);
					bn2.setImageResource(R.drawable.stop02);
					isStoped = true;
					isPaused = true;
				   }
				   break;
			   case 3://full screen
				   if (isFullScreen) {
						setVideoScale(SCREEN_DEFAULT);
						bn3.setImageResource(R.drawable.small02);
					} else {
						setVideoScale(SCREEN_FULL);
						bn3.setImageResource(R.drawable.full02);
					}
					isFullScreen = !isFullScreen;
				if (isControllerShow) {
					showController();
				}
				   break;
			   case 4://lightness
					System.out.println("^^^^^^^^^^^"+brightSet);
					switch(brightSet)
					{
					case 1:
						brightSet=2;
						brightLoca=0.65f;
						brightnessMax(brightLoca);
						bn4.setImageResource(R.drawable.light02b);
						break;
						
					case 2:
						brightSet=3;
						brightLoca=0.80f;
						brightnessMax(brightLoca);
						bn4.setImageResource(R.drawable.light03b);
						break;
					case 3:
						brightSet=4;
						brightLoca=2f;
						brightnessMax(brightLoca);
						bn4.setImageResource(R.drawable.light04b);
						break;
					case 4:
						brightSet=1;
						brightLoca=0.5f;
						brightnessMax(brightLoca);
						bn4.setImageResource(R.drawable.light01b);
						break;
					}
				   break;
			   case 5://exit
				   // Exit from the keys stops playback and finishes without sending stop_chan.
				   vv.stopPlayback();
				   finish();
				   break;
			   case 6://sound
					
					
					if (isSilent) {
						bn6.setImageResource(R.drawable.sound01b);
					} else {
						bn6.setImageResource(R.drawable.mute02);
					}
					isSilent = !isSilent;
					updateVolume(currentVolume);
					cancelDelayHide();
					hideControllerDelay();
					break;
			  }
		     	// Every center-key action ends by rescheduling the hide, replacing any hide
		     	// already pending.
		     	cancelDelayHide();
		     	hideControllerDelay();
			}
		     	
		 }
		// Keys not consumed above go to the superclass, unless the quit dialog's cancel has just
		// cleared back.
		if(back)
			return super.onKeyUp(keyCode, event);
		else
		{
			back=true;
			return true;
		}
		
	}
	
	 
}
