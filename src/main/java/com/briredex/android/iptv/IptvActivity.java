/*
 * Start screen of an IPTV client: it resolves the server path, scales a fixed 960x720 design
 * layout to the real display, and asks the server for the caller's IP before doing anything else.
 * If that request returns anything, it registers a receiver for the member-info and background
 * broadcasts and starts MemberValidateAsyncTask with this activity and the shared handler. The
 * handler is the hub for all later UI. Message 1 opens the top-up dialog. Message 2 shows an info
 * dialog whose OK either exits or returns to top-up, depending on closeapp. Message 3 stores the
 * validate flag and loads the display and player settings from SQLite and files. config() logs in
 * with the device MAC chosen by getmac() and broadcasts the result back to this screen, and the
 * language buttons open the home menu only once validate is "1".
 */
package com.briredex.android.iptv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forcetech.android.ForceTV;
import com.briredex.android.data.DataCleanManager;
import com.briredex.android.data.IptvConstant;
import com.briredex.android.data.MemberValidateAsyncTask;
import com.briredex.android.data.Messages;
import com.briredex.android.data.Product;
import com.briredex.android.data.SaxPersonService;
import com.briredex.android.tool.HttpUtils;
import com.briredex.android.tool.MD5;
import com.briredex.android.tool.NetBossUtils;
import com.briredex.android.tool.SQLiteHelper;
import com.briredex.android.tool.Tools;
import com.briredex.android.view.HorizontalMessageView;
import com.briredex.android.view.MyToast;
import com.briredex.android.view.home.HomeTopView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class IptvActivity extends Activity implements OnFocusChangeListener,
		OnClickListener {
	/**
	 * Static, so it outlives any single instance of this activity; it is filled from the member
	 * broadcast and read again in onResume, so a list fetched earlier reappears when the screen is
	 * recreated.
	 */
	static List<Messages> messageList;
	HttpGet httpGet;
	HttpEntity httpEntity;
	/**
	 * Transfer buffer reused by every downFile thread; each read fills at most its 1024 bytes.
	 */
	public byte[] arrayOfByte;
	/**
	 * Running count of bytes written by the current download; downFile resets it to 0 before each
	 * transfer.
	 */
	public int i;
	/**
	 * Address of the package being downloaded; downFile reads this field rather than its argument,
	 * and update() compares it with mxplayer to decide whether the signature check applies.
	 */
	public String appurl;
	private EditText passwordtext;
	DefaultHttpClient httpClient;
	HomeTopView homeTopView;
	private TextView mebernametxt, maintextapp, maintextth, maintexten,
			maintexttopup, maintexthelp, hinametxt;
	TextView websitetxt;
	/**
	 * Download address taken from the "mxplayer" extra of the member broadcast; update() treats a
	 * download from exactly this address as exempt from the signature check.
	 */
	private String mxplayer;
	Button th, en, py, hp;
	TextView cardtext;
	TextView mactext;
	TextView upgradetext;
	/**
	 * Stays "0" until handler message 3 copies its obj in, or a successful card purchase in
	 * playProduct sets "1"; the two language buttons proceed only on "1".
	 */
	private String validate = "0";
	private IptvApplication app;
	public MyToast myToast;
	/**
	 * Empty means OK on the handler's info dialog ends the process; any other value makes that OK
	 * reopen the top-up dialog instead; playProduct sets "1" after a failed purchase.
	 */
	public String closeapp = "";
	/**
	 * Holds the last non-null line read from display.txt, player.txt or log.txt; starts as "" and
	 * is only ever assigned non-null lines.
	 */
	private   String aBuffer = "";

	private LinearLayout mainlayout;

	public String valurl;
	private Dialog myDialog;
	private Dialog typeDialog;

	private ProgressDialog pBar;
	private ProgressDialog pdialog;
	private Context context;
	private File file;
	/**
	 * 定义解码字符串
	 */
	private static String  decode_s="Iptv";
	/**
	 * Text sizes for the greeting and member labels (textsize) and for the four buttons
	 * (textsize1), chosen in onCreate from the display width.
	 */
	int textsize;
	int textsize1;
	private IptvConstant Constant;
	private SQLiteHelper myHelper;
	private Cursor cursor;
	/**
	 * Set to 1 when the startup IP request fails; onDestroy uses it to skip the teardown of things
	 * that were only set up on the success path.
	 */
	private int vclose = 0;

	private View messageView = null;
	Locale locales;

	public void onShow() {
	};

	/**
	 * Returns true as soon as either of the two player package ids is installed, checking them in
	 * order; any NameNotFoundException just moves on to the next id.
	 */
	public static boolean isMXPlayerAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("com.mxtech.videoplayer.pro",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			pm.getPackageInfo("com.mxtech.videoplayer.ad",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return false;
	}

	/**
	 * Same installed-package test as above for an arbitrary package name, returning false on
	 * NameNotFoundException.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	// HTTP Post请求
	public String getHttpPost(String url, List<NameValuePair> params) {

		// Result contract the caller relies on: null only when the request throws, "" when the
		// status is not 200, otherwise the body. Example: a 404 returns "", which onCreate does
		// not treat as a connection failure.
		String result = null;
		// 1.实例化StringBuilder对象
		StringBuilder builder = new StringBuilder();
		// 2.实例化一个HttpClient对象
		DefaultHttpClient client = new DefaultHttpClient();
		// 3.实例化HttpPost对象
		HttpPost httpPost = new HttpPost(url);

		try {
			// 把普通的参数转换为可发布的参数
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			// 将参数传入到HttpPost对象中
			httpPost.setEntity(entity);
			// 执行post请求，并将返回值赋给HttpResponse对象
			HttpResponse response = client.execute(httpPost);

			// 获取我们需要的状态码
			int stateCode = response.getStatusLine().getStatusCode();

			// For any status other than 200 the body is never read, so builder stays empty and the
			// method returns "" rather than null.
			if (stateCode == HttpStatus.SC_OK) {

				HttpEntity responseEntity = response.getEntity();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(responseEntity.getContent()));

				String line;
				// readLine drops line terminators, so a multi-line body comes back joined into one
				// string with no separators.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			}

			// 给结果赋值
			result = builder.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Cache and shared preferences are cleared on every launch before anything reads them.
		super.onCreate(savedInstanceState);
		DataCleanManager.cleanInternalCache(getApplicationContext());
		DataCleanManager.cleanSharedPreference(getApplicationContext());
		app = (IptvApplication) getApplication();
		// The process starts in English; only the th button switches to the Thai locale later.
		Tools.setLanguage(getApplicationContext(), Locale.ENGLISH);
		context = getApplicationContext();

		myToast = new MyToast(context);
		setContentView(R.layout.main);

		// The server path is first derived from the serverpath resource and app name. It is then
		// replaced by the iptv.path system property, or its built-in default, and text is pointed
		// at the final value, so /getip and every later URL use the same host.
		String key = IptvApplication.appnames;
		String text = getString(R.string.serverpath);
		app.path = NetBossUtils.hashmapt(text,key);
		app.path=System.getProperty("iptv.path", "203.0.113.10:8080/iptv");
		text = app.path;
		// 得到主题id
		SharedPreferences settings = getSharedPreferences("SETTINGInfos", MODE_PRIVATE);

		// Theme resource id, falling back to the current app.background when the THEME key is
		// absent.
		int theme = settings.getInt("THEME", app.background);

		// 显示信息类
		DisplayMetrics outMetrics = new DisplayMetrics();
		// 得到屏幕宽度和高度等信息
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(outMetrics);
		// Density and raw display size are stored on the application object so the scaling below
		// and other screens share the same numbers.
		float dp = getResources().getDisplayMetrics().density;
		app.display_w = display.getWidth();
		app.display_h = display.getHeight();
		app.dp = dp;
		Log.v("debug", Integer.toString(display.getWidth()));
		Log.v("debug", Integer.toString(display.getHeight()));
		Log.v("debug", Integer.toString((int) (dp)));
		app.background = theme;
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout1);
		mainlayout.setBackgroundResource(app.background);
		homeTopView = (HomeTopView) findViewById(R.id.maintopview);
		hinametxt = (TextView) findViewById(R.id.hi);
		mebernametxt = (TextView) findViewById(R.id.mebmername);
		maintextapp = (TextView) findViewById(R.id.maintextap);
		maintextth = (TextView) findViewById(R.id.th);
		maintexten = (TextView) findViewById(R.id.en);
		maintexttopup = (TextView) findViewById(R.id.topup);
		maintexthelp = (TextView) findViewById(R.id.help);
		websitetxt = (TextView) findViewById(R.id.mainweb);

		th = (Button) findViewById(R.id.th);
		th.setOnFocusChangeListener(this);
		th.setOnClickListener(this);
		th.setFocusableInTouchMode(true);
		// th gets focus at start, so remote-control navigation begins on the first button.
		th.requestFocus();

		en = (Button) findViewById(R.id.en);
		en.setOnFocusChangeListener(this);
		en.setOnClickListener(this);

		py = (Button) findViewById(R.id.topup);
		py.setText("Top up");
		py.setOnFocusChangeListener(this);
		py.setOnClickListener(this);

		hp = (Button) findViewById(R.id.help);
		hp.setOnFocusChangeListener(this);
		hp.setOnClickListener(this);


		// The root layout is forced to the full display size before its children are scaled.
		ViewGroup.LayoutParams mainParams = mainlayout.getLayoutParams();

		mainParams.width = app.display_w;
		mainParams.height = app.display_h;
		/* 按比例缩放 */
		MarginLayoutParams lp = (MarginLayoutParams) mainlayout.findViewById(R.id.bmain)
				.getLayoutParams();
		// Every scaled size has the form design * dp * (h / dp / 720), which reduces to design * h
		// / 720, with 960 as the base for widths. Example: on a 1080-high screen this height is
		// 500 * 1080 / 720 = 750 px.
		lp.height = (int) (500 * app.dp * ((float) app.display_h / app.dp / 720));
		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.mainbgmm)
				.getLayoutParams();
		lp.height = (int) (480 * app.dp * ((float) app.display_h / app.dp / 720));

		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.logo_sx)
				.getLayoutParams();
		// Widths and margins scale against 960 wide. Example: on a 1920-wide display this logo
		// width is 260 * 2 = 520 px.
		lp.leftMargin = (int) (40 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.width = (int) (260 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.height = (int) (150 * app.dp * ((float) app.display_h / app.dp / 720));

		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.main_sx)
				.getLayoutParams();
		lp.leftMargin = (int) (20 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.width = (int) (520 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.height = (int) (350 * app.dp * ((float) app.display_h / app.dp / 720));

		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.maintextap)
				.getLayoutParams();
		lp.width = (int) (515 * app.dp * ((float) app.display_w / app.dp / 960));

		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.lbutton)
				.getLayoutParams();
		lp.width = (int) (515 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.height = (int) (50 * app.dp * ((float) app.display_h / app.dp / 720));

		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.th)
				.getLayoutParams();
		lp.width = (int) (120 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.height = (int) (40 * app.dp * ((float) app.display_h / app.dp / 720));
		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.en)
				.getLayoutParams();
		lp.leftMargin = (int) (10 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.width = (int) (120 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.height = (int) (40 * app.dp * ((float) app.display_h / app.dp / 720));
		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.topup)
				.getLayoutParams();
		lp.leftMargin = (int) (10 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.width = (int) (120 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.height = (int) (40 * app.dp * ((float) app.display_h / app.dp / 720));
		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.help)
				.getLayoutParams();
		lp.leftMargin = (int) (10 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.width = (int) (120 * app.dp * ((float) app.display_w / app.dp / 960));
		lp.height = (int) (40 * app.dp * ((float) app.display_h / app.dp / 720));
		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.mebmername)
				.getLayoutParams();
		lp.topMargin = (int) (1 * app.dp * ((float) app.display_h / app.dp / 720));
		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.maintextap)
				.getLayoutParams();
		lp.topMargin = (int) (1 * app.dp * ((float) app.display_h / app.dp / 720));
		lp = (MarginLayoutParams) mainlayout.findViewById(R.id.mainbgmm)
				.getLayoutParams();
		lp.topMargin = (int) (40 * app.dp * ((float) app.display_h / app.dp / 720));

		// Widths of exactly 1700 or 1200 match neither of the first two tests and fall into the
		// last branch with the small sizes.
		if (app.display_w > 1700) {
			// 1920*1080（1920*1200）
			textsize = 28;
			textsize1 = 20;
			// On the widest screens, a density of 3 or more switches to the small text sizes,
			// because setTextSize takes scaled units that already grow with density.
			if ((int) (app.dp) >= 3) {
				textsize = 15;
				textsize1 = 12;

			}
		} else if (app.display_w > 1200 && app.display_w < 1700) {
			// 1280*720
			textsize = 26;
			textsize1 = 18;
		} else {
			// 1024*600（1024*768）
			lp = (MarginLayoutParams) homeTopView.findViewById(R.id.wifiimg)
					.getLayoutParams();
			lp.height = 25;
			lp.width = 35;
			lp = (MarginLayoutParams) homeTopView.findViewById(R.id.lanimg)
					.getLayoutParams();
			lp.height = 25;
			lp.width = 35;
			lp = (MarginLayoutParams) homeTopView.findViewById(R.id.usbimg)
					.getLayoutParams();
			lp.height = 25;
			lp.width = 35;
			TextView tx = (TextView) homeTopView.findViewById(R.id.wifitxt);
			tx.setTextSize(18);
			tx = (TextView) homeTopView.findViewById(R.id.lantxt);
			tx.setTextSize(18);
			tx = (TextView) homeTopView.findViewById(R.id.usbtxt);
			tx.setTextSize(18);
			tx = (TextView) homeTopView.findViewById(R.id.timetxt);
			tx.setTextSize(18);
			textsize = 15;
			textsize1 = 12;

		}
		hinametxt.setTextSize(textsize);
		mebernametxt.setTextSize(textsize);
		maintextapp.setTextSize(textsize);
		maintextth.setTextSize(textsize1);
		maintexten.setTextSize(textsize1);
		maintexttopup.setTextSize(textsize1);
		maintexthelp.setTextSize(textsize1);

		// The top bar is 100 design pixels high on the 720 grid and spans the full display width.
		homeTopView.getLayoutParams().height = (int) (100 * app.dp * ((float) app.display_h
				/ app.dp / 720));
		homeTopView.getLayoutParams().width = app.display_w;
		// 用以关闭程序
		vclose = 0;
		// The server is sent one empty "ip" form field; the body of its reply is taken as this
		// device's address.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ip", ""));
		Log.v("debug", "run Http");
		// This call runs synchronously inside onCreate, so the screen waits for the network round
		// trip.
		String GetIP = getHttpPost("http://" + text + "/getip", params);
		// Stores the raw body, which is "" when the server answered with a non-200 status.
		app.IpAddress=GetIP;
		Log.v("debug", "GetHttp=" + GetIP);

		// Only a thrown exception (a null result) counts as failure here; on failure no receiver
		// is registered and validation never starts.
		if (GetIP == null) {
			vclose = 1;
			// The dialog text is in Thai; its OK closes this screen and opens the system settings
			// app.
			AlertDialog.Builder builder = new AlertDialog.Builder(IptvActivity.this);

			builder.setTitle("ไม่สามารถเชื่อมต่อระบบได้");
			builder.setMessage("ไม่สามารถเชื่อมต่อระบบได้กรุณาตรวจสอบ internet ของท่าน แล้วลองเปิดโปรแกรมใหม่อีกครั้ง");
			builder.setPositiveButton("ตกลง",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									Intent LaunchIntent = getApplicationContext()	  
								            .getPackageManager()
								            .getLaunchIntentForPackage("com.android.settings");
									startActivity(LaunchIntent);
								}
							});

			builder.show();

		} else {
			// 注册消息广播
			IntentFilter filter = new IntentFilter();
			filter.addAction(IptvConstant.MEMBERNAME);
			filter.addAction(IptvConstant.BG);
			// 收到广播后处理
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// 当前接收是会员信息
					if (intent.getAction().equals(IptvConstant.MEMBERNAME)) {

						// The extras read here are the ones config() puts on the MEMBERNAME
						// intent.
						Bundle bundle = intent.getExtras();
						String facemname = bundle.getString("membername");
						String webname = bundle.getString("website");
						bundle.getString("webad");
						mxplayer = bundle.getString("mxplayer");

						websitetxt.setText("");
						websitetxt.setText(webname);
						mebernametxt.setText(facemname);
						hinametxt.setText("Hi! this are version 27");
						// Offers to download the player from the broadcast address whenever
						// neither player package is installed.
						if (isMXPlayerAvailable(IptvActivity.this) == false) {

							String url = mxplayer;
							// download apk
							String message = "to play this stream you need MXPlayer, pressing OK you will be Download.";
							String Title = "Information";
							MXInstall(IptvActivity.this, Title, message, url);
						}
						// Every member broadcast also triggers a synchronous upgrade check on the
						// receiver thread.
						runUpgrade();
						
						try {
							// The Messager address comes from the server config map; the MAC is
							// sent as both mac and sn.
							String urlString = app.mainConfigMap.get("Messager");
							if (urlString != null&& !urlString	.equals("")) {
								urlString = urlString	+ "?mac="+ app.mac + "&sn="+ app.mac;
								ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("ip", ""));
								
								DefaultHttpClient httpClient = new DefaultHttpClient();
								HttpPost httPost = new HttpPost(urlString);
								InputStream inputStream = null;
								try {
									httPost.setEntity(new UrlEncodedFormEntity(params));
									HttpResponse httpResponse = httpClient.execute(httPost);
									HttpEntity httpEntity = httpResponse.getEntity();
									// If the request throws, inputStream stays null and is still
									// handed to readMessage below.
									inputStream = httpEntity.getContent();
								} catch (ClientProtocolException e) {

									e.printStackTrace();
								} catch (IOException e) {

									e.printStackTrace();
								}

								List<Messages> messagelists = SaxPersonService
										.readMessage(inputStream);
								// Only a non-empty list replaces the stored one; otherwise the
								// previously fetched list is kept and shown again.
								if (messagelists != null
										&& !messagelists.isEmpty()) {
									app.columnToDoc.put("Messages",
											messagelists );
									messageList = app.columnToDoc
											.get("Messages");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Only the first message is shown, as a scrolling view inside the custom
						// toast, after any toast already showing is removed.
						if (messageList != null) {
							myToast.remove();
							myToast.setFocusable(false);
							messageView = new HorizontalMessageView(IptvActivity.this.context,
									messageList.get(0).getmessContent());

							// The colour is applied only when it parses to a non-zero int, so a
							// parse failure and a colour that parses to 0 both keep the view's
							// default.
							if (messageList.get(0).getfontColor() != null
									&& getColor(messageList.get(0)
											.getfontColor()) != 0) {
								((HorizontalMessageView) messageView)
										.setTextColor(getColor(messageList.get(
												0).getfontColor()));
							}
							// A font size of "0" keeps the default; any other value goes through
							// getint, so non-numeric text becomes size 30.
							if (!messageList.get(0).getfontSize().equals("0")) {
								((HorizontalMessageView) messageView)
										.setTextSize(getint(messageList.get(
												0).getfontSize()));
							}
							((HorizontalMessageView) messageView)
									.startScroll();
							myToast.setView(messageView);

							myToast.show();
						}
					} else if (intent.getAction().equals(IptvConstant.BG)) {
						// 當前接收是更新bg廣播
						mainlayout.setBackgroundResource(app.background);
					}
				}
			};
			// 注册广播
			this.registerReceiver(receiver, filter);

			// The validation task receives this activity and the shared handler; the handler
			// messages below are the way results reach the UI.
			new ForceTV().initForceClient();
			MemberValidateAsyncTask MemberValida = new MemberValidateAsyncTask(
					this, handler);
			MemberValida.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the message display from the broadcast path; because messageList is static, a
		// list from an earlier instance shows as soon as this screen resumes.
		if (messageList != null) {
			myToast.remove();
			myToast.setFocusable(false);
			messageView = new HorizontalMessageView(context, messageList.get(0)
					.getmessContent());

			if (messageList.get(0).getfontColor() != null
					&& getColor(messageList.get(0).getfontColor()) != 0) {
				((HorizontalMessageView) messageView)
						.setTextColor(getColor(messageList.get(0)
								.getfontColor()));
			}
			if (!messageList.get(0).getfontSize().equals("0")) {
				((HorizontalMessageView) messageView).setTextSize(getint(messageList
						.get(0).getfontSize()));
			}
			((HorizontalMessageView) messageView).startScroll();
			myToast.setView(messageView);

			myToast.show();
		}
	}
	/**
	 * Turns "#RRGGBB" into "#FFRRGGBB" before parsing. Example: "#3366CC" becomes "#FF3366CC",
	 * which is opaque. Any parse error is logged and 0 is returned, which callers treat as "no
	 * colour".
	 */
	private int getColor(String color){
		int result=0;
		
		if(color.length()==7){
			color=color.replaceFirst("#", "#FF");
		}
		
		try {
			result=Color.parseColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the parsed size, or 30 when the text is not a valid int.
	 */
	private int getint(String size){
		int result=30;
		
		try {
			result=Integer.parseInt(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result; 
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver receiver;

	@Override
	protected void onDestroy() {
		// The receiver is registered, and the ForceTV client started, only when the IP lookup
		// succeeded (vclose 0). Unregistering a receiver that was never registered throws
		// IllegalArgumentException, hence the guard.
		super.onDestroy();
		if (vclose == 0) {
			myToast.remove();
			ForceTV ft = new ForceTV();
			ft.stop();
			this.unregisterReceiver(receiver);
		}
		// 停止广播
		homeTopView.closeReceiver();
		// 主页bg回收
		Bitmap tmp = mainlayout.getDrawingCache();
		if (tmp != null && !tmp.isRecycled()) {
			tmp.recycle();
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When a button gains focus it is made focusable in touch mode and asked for focus again,
		// so the highlight stays on it under both touch and remote input.
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.th:

				th.setFocusableInTouchMode(true);
				th.requestFocus();
				break;
			case R.id.en:

				en.setFocusableInTouchMode(true);
				en.requestFocus();
				break;
			case R.id.topup:

				py.setFocusableInTouchMode(true);
				py.requestFocus();
				break;
			case R.id.help:

				hp.setFocusableInTouchMode(true);
				hp.requestFocus();
				break;

			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.th:
			// Thai path: it needs validate "1", sets language 0, and makes th_TH the default
			// locale for the whole process before opening the home menu.
			if (validate.equals("1")) {
				app.language = 0;
				try {
					locales = new Locale("th", "TH");
					Locale.setDefault(locales);
					Tools.setLanguage(getApplicationContext(),
							Locale.getDefault());
					myToast.remove();
				} catch (Exception e) {

				}
				Intent intent = new Intent();
				intent.setClass(this, HomeMenuActivity.class);
				startActivity(intent);
			} else {

				// Without validation the only way out is OK, which closes this screen and opens
				// the system settings app.
				new AlertDialog.Builder(this)
						.setTitle("info")
						.setMessage(R.string.authenticationfailed)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										finish();
										Intent LaunchIntent = getApplicationContext()	  
									            .getPackageManager()
									            .getLaunchIntentForPackage("com.android.settings");
										startActivity(LaunchIntent);
									}
								}).show();

			}
			break;
		case R.id.en:
			if (validate.equals("1")) {
				// English path: language 1 and the English locale, under the same validate gate as
				// th.
				app.language = 1;
				try {
					Tools.setLanguage(getApplicationContext(), Locale.ENGLISH);
					myToast.remove();
				} catch (Exception e) {

				}
				Intent intent = new Intent();
				intent.setClass(this, HomeMenuActivity.class);
				startActivity(intent);
			} else {

				new AlertDialog.Builder(this)
						.setTitle("info")
						.setMessage(R.string.authenticationfailed)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										finish();
										Intent LaunchIntent = getApplicationContext()	  
									            .getPackageManager()
									            .getLaunchIntentForPackage("com.android.settings");
										startActivity(LaunchIntent);
									}
								}).show();

			}
			break;
		case R.id.topup:
			py.setFocusableInTouchMode(true);
			py.requestFocus();
			// Opens the top-up chooser through handler message 1; obj is not read in that case.
			Message msg = new Message();
			msg.obj = "1";
			msg.what = 1;
			handler.sendMessage(msg);

			break;
		case R.id.help:
			hp.setFocusableInTouchMode(true);
			hp.requestFocus();
			// The help button reruns the upgrade check instead of showing help content.
			runUpgrade();
			break;
		}

	}

	public void MXInstall(final Context context, String Title, String Message,
			final String url) {
		// On "yes" it builds the progress dialog that downFile shows, and sets appurl to the
		// player address so update() skips the signature check; "no" does nothing.
		AlertDialog.Builder download = new AlertDialog.Builder(context);
		download.setTitle(Title);
		download.setMessage(Message);
		download.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pBar = new ProgressDialog(context);
						pBar.setTitle("downloading MXPlayer");
						pBar.setMessage("please wait...");
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						appurl = url;
						downFile(url);
					}
				});
		download.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		download.setIcon(android.R.drawable.ic_dialog_info);
		download.show();

	}

	void down() {
		// Called from the download thread; the handler was created with the activity on the main
		// thread, so cancelling the dialog and starting the install run on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void update() {
		// This path has to name the same file that downFile wrote with
		// openFileOutput("iptv_4.0.apk").
		File apk = new File(IptvConstant.upgradepath + "/files/",
				"iptv_4.0.apk");
		// 本程序的升级包须有本程序的签名才安装（MX Player 的安装包在此无证书可比）
		if (!appurl.equals(mxplayer) && !isSignedAsThisApp(apk.getPath())) {
			// A rejected package is deleted and reported through message 2; with closeapp still
			// empty, OK on that dialog ends the process.
			apk.delete();
			handler.sendMessage(handler.obtainMessage(2, getString(R.string.error)));
			return;
		}
		finish();
		// Hands the downloaded file to whatever activity handles IptvConstant.VIEW for the
		// package-archive type, and closes this screen.
		Intent intent = new Intent(IptvConstant.VIEW);
		intent.setDataAndType(
				Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	// path 处的安装包是否为本程序，且有本程序的签名
	private boolean isSignedAsThisApp(String path) {
		// True only when the archive parses, declares this app's package name, and carries a
		// non-empty signature array equal, element by element and in order, to the installed app's
		// signatures.
		PackageManager pm = getPackageManager();
		PackageInfo apk = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return apk != null && getPackageName().equals(apk.packageName)
					&& apk.signatures != null && apk.signatures.length > 0
					&& Arrays.equals(apk.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package info cannot be read, the archive is rejected.
			return false;
		}
	}

	private Handler handler = new Handler() {
		// Central UI dispatcher: 1 opens the top-up chooser, 2 shows obj as an info dialog, 3
		// stores obj as validate and loads settings. A null obj becomes "0".
		public void handleMessage(Message msg) {
			String string = "0";
			if(msg.obj!=null){
				string = msg.obj.toString();
			}
				
			switch (msg.what) {
			case 1:

				// Top-up chooser: the transparent window gets its content after show(), and its
				// views are found through the window's decor view.
				typeDialog = new Dialog(IptvActivity.this);
				typeDialog.show();
				typeDialog.setCanceledOnTouchOutside(false);
				typeDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				typeDialog.getWindow().setContentView(R.layout.moneylayout);
				View passwordview1 = typeDialog.getWindow().getDecorView();

				final Button truee = (Button) passwordview1
						.findViewById(R.id.truee);
				truee.setFocusableInTouchMode(true);

				mactext = (TextView) passwordview1
						.findViewById(R.id.macaddress);
				mactext.setTextSize(24);
				// Shows the device MAC so the user can quote it when paying.
				mactext.setText(app.mac);

				truee.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Back cancels the dialog but returns false, so the key still gets its
						// default handling.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							typeDialog.cancel();
						}
						return false;
					}
				});

				// Online payment: opens PaymentActivity with browser=payment and finishes this
				// screen.
				truee.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						typeDialog.cancel();
						Intent intent = new Intent();
						intent.setClass(IptvActivity.this,
								PaymentActivity.class);
						intent.putExtra("browser", "payment");
						startActivity(intent);
						finish();
					}
				});

				final Button siam = (Button) passwordview1
						.findViewById(R.id.siam);
				siam.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						typeDialog.cancel();
						// Prepaid card path: a second dialog with a password field; Close goes
						// back to the chooser and OK submits the card.
						myDialog = new Dialog(IptvActivity.this);
						myDialog.show();
						myDialog.setCanceledOnTouchOutside(false);
						myDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						myDialog.getWindow().setContentView(R.layout.cardlayout);
						View passwordview = myDialog.getWindow()
								.getDecorView();

						cardtext = (TextView) passwordview
								.findViewById(R.id.textcard);
						cardtext.setText("Prepaid Card,Insert Password");
						cardtext.setTextSize(24);

						passwordtext = (EditText) passwordview
								.findViewById(R.id.password);
						passwordtext.setInputType(InputType.TYPE_CLASS_TEXT);
						// onkey consumes Enter on key-up to toggle the soft keyboard.
						passwordtext.setOnKeyListener(onkey);

						passwordtext.setFocusableInTouchMode(true);
						Button close = (Button) passwordview
								.findViewById(R.id.close);
						close.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {

								myDialog.cancel();
								Message msg = new Message();
								msg.obj = "1";
								msg.what = 1;
								// Re-sending message 1 rebuilds the top-up chooser from scratch,
								// since typeDialog was cancelled before this dialog opened.
								handler.sendMessage(msg);
							}
						});
						Button ok = (Button) passwordview.findViewById(R.id.ok);

						ok.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								myDialog.cancel();
								// The typed text goes into the purchase URL as the card id exactly
								// as entered.
								playProduct(passwordtext.getText().toString());
							}
						});
					}
				});

				break;

			case 2:

				// With closeapp empty, OK calls System.exit(0) and ends the whole process.
				// Otherwise it reopens the top-up chooser with an empty obj.
				new AlertDialog.Builder(IptvActivity.this).setTitle("info")
						.setMessage(string)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (closeapp.equals("")) {
									System.exit(0);
								} else {
									Message msg = new Message();
									msg.obj = "";
									msg.what = 1;
									handler.sendMessage(msg);
								}

							}

						}).show();
				break;
			case 3:
				// Reached from PlayProduct with obj "1" when the membership has days left; it also
				// loads the screen mode and player choice.
				validate = string;
				myHelper = new SQLiteHelper(IptvActivity.this, "iptv.db", null, 1);

				SQLiteDatabase db = myHelper.getWritableDatabase();

				String[] params = { "0" };
				// Reads every display row with ID > 0. An empty table gets one row of defaults
				// (TH, Normal Screen); otherwise the third column of the first row gives the
				// screen mode.
				cursor = db.rawQuery("SELECT * FROM display WHERE ID>?",
						params);
				cursor.moveToFirst();
				if (cursor.getCount() == 0) {

					ContentValues values = new ContentValues();
					values.put("LanguageS", "TH");
					values.put("DisplayS", "Normal Screen");
					db.insert("display", "ID", values);
					values.clear();
					app.ScreenPlay="Normal Screen";

				} else {
					
					app.ScreenPlay= cursor.getString(2);
				}
				cursor.close();
				db.close();
				BufferedReader myReader=null;

				String aDataRow="";

				
				try {
					// The file on external storage under /Data takes precedence over the database:
					// its first line is decoded with decode_s, and a non-null result replaces
					// app.ScreenPlay.
					String Path= Environment.getExternalStorageDirectory()+"/Data";
					String FileName="/display.txt";
					File destDir = new File(Path);

					if (!destDir.exists()) {
						// mkdir creates only the last directory level, which is enough here
						// because external storage already exists.
						destDir.mkdir();
					}
					String READ_FILE_NAME=Environment.getExternalStorageDirectory()+"/Data"+FileName;
					file = new File(READ_FILE_NAME); 
					FileInputStream fIn =new FileInputStream(file);
					myReader = new BufferedReader(new InputStreamReader(fIn));
					aDataRow = myReader.readLine();
					if (aDataRow != null){
						aBuffer=aDataRow;
					}

					myReader.close();
					String ScreenString =NetBossUtils.hashmapt(aBuffer,decode_s);
					if( ScreenString !=null){

						app.ScreenPlay= ScreenString;
					}else{
						// An undecodable first line leads to an encoded "Normal Screen" line being
						// appended, and the mode falls back to that value.
						try {
							if(!file.exists()){
								file.createNewFile();
							}
							FileWriter writer = new FileWriter(file, true);
							app.ScreenPlay="Normal Screen";
							writer.write(NetBossUtils.ehasmapt(app.ScreenPlay, decode_s) + "\n");
							writer.close();

						} catch (IOException e1) {

						}
					}

				}
				catch (IOException e) {
					e.printStackTrace();
					// 如果读取失败且没有内容，就写入默认显示模式
					if(aBuffer==null|aBuffer.equals("")){
						try {
							if(!file.exists()){
								file.createNewFile();
							}
							FileWriter writer = new FileWriter(file, true);
							app.ScreenPlay="Normal Screen";
							writer.write(NetBossUtils.ehasmapt(app.ScreenPlay, decode_s) + "\n");
							writer.close();

						} catch (IOException e2) {

						}
					}

				}	
				try {
					// The player choice comes from player.txt's first line, decoded with the same
					// key; the decoded value is stored in app.mx even when it is null.
					String Path= Environment.getExternalStorageDirectory()+"/Data";
					String FileName="/player.txt";
					file = new File(Path+FileName); 
					FileInputStream fIn =new FileInputStream(file);
					myReader = new BufferedReader(new InputStreamReader(fIn));
					aDataRow = myReader.readLine();
					if (aDataRow != null){
						aBuffer=aDataRow;
					}     
					myReader.close();
					String PlayerString =NetBossUtils.hashmapt(aBuffer,decode_s);

					app.mx= PlayerString;

				}catch (IOException e) {
					e.printStackTrace();
					// On a read failure the file is rewritten (append false) with the encoded
					// default "system", and app.mx is set to match.
					try {

						String Path=Environment.getExternalStorageDirectory()+"/Data";
						String FileName="/player.txt";
						file = new File(Path+FileName);
						if(!file.exists()){
							file.createNewFile();
						}
						FileWriter writer = new FileWriter(file, false);
						app.mx="system";
						writer.write(NetBossUtils.ehasmapt(app.mx, decode_s) + "\n");
						writer.close();

					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
				break;
			}
		}

	};

	void downFile(final String url) {
		// Callers build pBar first (MXInstall or doNewVersionUpdate) and set appurl, because the
		// thread downloads appurl and ignores the url parameter except as the thread name.
		pBar.show();
		pBar.setCanceledOnTouchOutside(false);
		new Thread(url) {
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(appurl);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// The body goes into the app's private files area as iptv_4.0.apk,
						// overwriting any earlier download, copied in chunks of at most 1024
						// bytes.
						fileOutputStream = openFileOutput("iptv_4.0.apk",
								MODE_WORLD_READABLE);
						arrayOfByte = new byte[1024];
						int ch = -1;
						i = 0;

						while ((ch = is.read(arrayOfByte)) != -1) {
							fileOutputStream.write(arrayOfByte, 0, ch);
							i += ch;

						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					// Only a completed copy reaches down(), which hands the file on for checking
					// and install.
					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Either failure closes the spinner and shows the error through message 2;
					// with closeapp empty, its OK exits the process.
					pBar.cancel();
					handler.sendMessage(handler.obtainMessage(2, getString(R.string.error)));
				} catch (IOException e) {
					e.printStackTrace();
					pBar.cancel();
					handler.sendMessage(handler.obtainMessage(2, getString(R.string.error)));
				}
			}
		}.start();
	}

	public void runUpgrade() {

		// The MAC is sent as both sn and mac, together with a fixed androidversion value.
		String url = "http://" + app.path + "/updatestb?sn=" + app.mac + "&mac="
				+ app.mac + "&androidversion=27";
		try {
			String response = HttpUtils.post(url, null);

			if (response != null) {
				if (!response.equals("")) {
					// The server reply must be exactly three CRLF-separated lines: "[android]", a
					// key=versionCode line and a key=url line. Example: "[android]", "v=12", "u=X"
					// with an installed version code of 10 downloads X. Any other line count is
					// ignored.
					String[] str = response.split("\r\n");
					if (str.length == 3) {
						int iver = Tools.getVerCode(getApplicationContext());
						int serversver = Integer
								.parseInt(str[1].split("=")[1]);
						if (str[0].equals("[android]")) {
							if (iver < serversver) {
								doNewVersionUpdate(str[2].split("=")[1]);
							}
						}
					}
				}
			} else {
				// Only a null reply is reported; with closeapp empty, OK on that report exits the
				// process.
				Message message = new Message();
				message.obj = getApplicationContext().getString(R.string.error);
				message.what = 2;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void doNewVersionUpdate(String appname) {

		// appurl is set here, so update() applies the signature check unless this address happens
		// to equal mxplayer.
		appurl = appname;

		pBar = new ProgressDialog(this);
		pBar.setTitle("downloading");
		pBar.setMessage("please wait...");
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downFile(appurl);

	}

	public void config() {

		// mainConfig fetches the server config for this MAC and returns the login address; the map
		// entries read later (MWeb, MAd, MXPlayer, BuyProduct, Messager) come from
		// app.mainConfigMap.
		String configPath = "http://" + app.path
				+ "/cms/jsp/frontmember/getconfig.do?sn=" + app.mac + "&mac="
				+ app.mac + "&ver=201003&userid=&token=";

		try {
			
			
			String loginuser = SaxPersonService.mainConfig(configPath, app);
			if (loginuser != null && !loginuser.equals("")) {
				MD5 mdd=new MD5();
				// The login query carries the MAC and the MD5 of "mac@mac". Example: for mac
				// "aa:bb" it hashes "aa:bb@aa:bb".
				String urlString = loginuser + "?mac=" + app.mac + "&md5="
						+ mdd.getMD5(app.mac + "@" + app.mac);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ip", ""));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httPost = new HttpPost(urlString);
				InputStream inputStream = null;
				try {
					httPost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse httpResponse = httpClient.execute(httPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					inputStream = httpEntity.getContent();
				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				// If the login request threw, inputStream is still null when passed here; a null
				// userinfo means validation failed, and nothing more happens on this path.
				app.userinfo = SaxPersonService
						.readUserInfo(inputStream);

				if (app.userinfo != null) {// 验证通过

					// 当验证通过时传入status值
					try {
						// A fixed encoded prefix is decoded with decode_s, and the play key and
						// MAC are appended before the request is sent.
						String tempString = NetBossUtils.hashmapt("4865847B1F4989293BDB3841062451CC5701BCC3CA3CF86D073B201842775F15A70CAFA82047E53D9459261DD0A83A38E391B7EA66A1D295",decode_s);
						String strlogin = tempString+ app.userinfo.getPlayKey()
								+ "&mac=" + app.mac;
						Tools.getHttpText1(strlogin);
							
					}catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					// 通知主菜单更新相关数据
					Intent intent = new Intent(IptvConstant.MEMBERNAME);

					if (app.userinfo.getExpire() != null) {
						// Label format example: username u1 with expire 30 gives "[u1]   Expire :
						// 30Day". A null expire gives "[u1]   Expire : 0 Day".
						intent.putExtra("membername", "["
								+ app.userinfo.getUsername() + "]"
								+ "   Expire : " + app.userinfo.getExpire()
								+ "Day");
					} else {
						intent.putExtra("membername", "["
								+ app.userinfo.getUsername() + "]"
								+ "   Expire : 0 Day");
					}
					intent.putExtra("website",
							app.mainConfigMap.get("MWeb"));
					intent.putExtra("webad",
							app.mainConfigMap.get("MAd"));

					intent.putExtra("mxplayer",
							app.mainConfigMap.get("MXPlayer"));

					// The broadcast goes to this activity's receiver, which updates the labels and
					// starts the player and upgrade checks. PlayProduct then decides between the
					// top-up dialog and validation.
					context.sendBroadcast(intent);
					PlayProduct();
				}
			} else {

				// 增加机顶盒信息
				String urlstring = "http://" + app.path + "/addmem?sn="
						+ app.mac + "&mac=" + app.mac;
				ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("ip", ""));
				DefaultHttpClient httpClient1 = new DefaultHttpClient();
				HttpPost httPost1 = new HttpPost(urlstring);
				InputStream inputStream1 = null;
				try {
					httPost1.setEntity(new UrlEncodedFormEntity(params1));
					HttpResponse httpResponse1 = httpClient1.execute(httPost1);
					HttpEntity httpEntity1 = httpResponse1.getEntity();
					inputStream1 = httpEntity1.getContent();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SaxPersonService.AddMac(inputStream1);
				// Calls mainConfig again and again until it returns non-null; unlike the check
				// above, an empty string ends this loop.
				while (true) {
					loginuser = SaxPersonService.mainConfig(
							configPath, app);
					if (loginuser != null) {
						break;
					}
				}

				// From here the login steps repeat the first branch exactly, using the address
				// found by the loop.
				MD5 mdd=new MD5();
				String urlString = loginuser + "?mac="
						+ app.mac + "&md5="
						+ mdd.getMD5(app.mac + "@" + app.mac);

				
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ip", ""));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httPost = new HttpPost(urlString);
				InputStream inputStream = null;
				try {
					httPost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse httpResponse = httpClient.execute(httPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					inputStream = httpEntity.getContent();
				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				app.userinfo = SaxPersonService
						.readUserInfo(inputStream);

				if (app.userinfo != null) {// 验证通过

					// 当验证通过时传入status值
					try {
						String tempString = NetBossUtils.hashmapt("4865847B1F4989293BDB3841062451CC5701BCC3CA3CF86D073B201842775F15A70CAFA82047E53D9459261DD0A83A38E391B7EA66A1D295",decode_s);
						String strlogin = tempString
								+ app.userinfo.getPlayKey() + "&mac="
								+ app.mac;
						Tools.getHttpText1(strlogin);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					// 通知主菜单更新相关数据
					Intent intent = new Intent(IptvConstant.MEMBERNAME);

					if (app.userinfo.getExpire() != null) {
						intent.putExtra("membername", "["
								+ app.userinfo.getUsername() + "]"
								+ "   Expire : " + app.userinfo.getExpire()
								+ "Day");
					} else {
						intent.putExtra("membername", "["
								+ app.userinfo.getUsername() + "]"
								+ "   Expire : 0 Day");
					}
					intent.putExtra("website",
							app.mainConfigMap.get("MWeb"));
					intent.putExtra("webad",
							app.mainConfigMap.get("MAd"));
					intent.putExtra("mxplayer",
							app.mainConfigMap.get("MXPlayer"));
					context.sendBroadcast(intent);
					PlayProduct();
				}

			}
		} catch (Exception e) {
			// Any exception in the flow shows the generic error through message 2 and closes the
			// progress dialog if one exists.
			e.printStackTrace();
			Message message = new Message();
			message.obj = context.getString(R.string.error);
			message.what = 2;
			handler.sendMessage(message);
			if (pdialog != null) {
				pdialog.cancel();
			}
		}
	}

	public String getMacAddress_eth0() {
		// Returns the first line of the eth0 sysfs address file, or null if it is missing or
		// unreadable; 12 is only the reader's buffer size.
		String result = null;
		try {

			BufferedReader bufReader = new BufferedReader(new FileReader(
					"/sys/class/net/eth0/address"), 12);
			try {
				result = bufReader.readLine();
			} finally {
				bufReader.close();
			}
		} catch (IOException e) {

		}
		return result;
	}

	public String getMacAddress_mobile() {
		// Same read for the wlan0 address file.
		String result = null;
		try {
			BufferedReader bufReader = new BufferedReader(new FileReader(
					"/sys/class/net/wlan0/address"), 12);
			try {
				result = bufReader.readLine();
			} finally {
				bufReader.close();
			}
		} catch (IOException e) {

		}
		return result;
	}

	public String getMacAddress_efuse() {
		// Same read for the efuse MAC file, the first source getmac() tries.
		String result = null;
		try {
			BufferedReader bufReader = new BufferedReader(new FileReader(
					"/sys/class/efuse/mac"), 12);
			try {
				result = bufReader.readLine();
			} finally {
				bufReader.close();
			}
		} catch (IOException e) {

		}
		return result;
	}

	public void insertAndUpdateData(String mac) {

		// Pins the device identity. The database row, or else the encoded log.txt on external
		// storage, outlasts later hardware reads, so the same MAC is reused across runs.
		myHelper = new SQLiteHelper(this, "iptv.db", null, 1);

		SQLiteDatabase db = myHelper.getWritableDatabase();

		String[] params = { "0" };
		String efusemac = "02:00:00:00:00:00";
		// Rows holding the placeholder address are deleted first, so a stored placeholder is never
		// picked up as the identity.
		db.delete("macaddress", "Mac=?", new String[] { efusemac });
		cursor = db.rawQuery("SELECT * FROM macaddress WHERE ID>?", params);
		cursor.moveToFirst();
		// Empty table: a decodable first line in log.txt overrides the passed-in MAC; otherwise
		// the encoded MAC is written there. Either way the result is inserted and becomes app.mac.
		if (cursor.getCount() == 0) {
			BufferedReader myReader=null;

			String aDataRow="";

			try {
				String Path= Environment.getExternalStorageDirectory() +"/Data";
				String FileName="/log.txt";
				File	destDir = new File(Path);

				if (!destDir.exists()) {
					destDir.mkdir();
				}
				String READ_FILE_NAME=Path+FileName;
				file = new File(READ_FILE_NAME); 
				FileInputStream fIn =new FileInputStream(file);
				myReader = new BufferedReader(new InputStreamReader(fIn));
				aDataRow = myReader.readLine();
				if (aDataRow != null){
					aBuffer=aDataRow;
				}
				myReader.close();
				String MacString =NetBossUtils.hashmapt(aBuffer,decode_s);
				// The file value wins over hardware, so after the database is wiped the box keeps
				// the identity recorded on external storage.
				if( MacString !=null){
					mac= MacString;
				}else{
					try {
						if(!file.exists()){
							file.createNewFile();
							FileWriter writer = new FileWriter(file, true);
							writer.write(NetBossUtils.ehasmapt(mac, decode_s) + "\n");
							writer.close();
						}else{
							FileWriter writer = new FileWriter(file, false);
							writer.write(NetBossUtils.ehasmapt(mac, decode_s) + "\n");
							writer.close();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

			}
			catch (IOException e) {
				e.printStackTrace();
				if(aBuffer==null|aBuffer.equals("")){
					try {
						if(!file.exists()){
							file.createNewFile();
							FileWriter writer = new FileWriter(file, true);
							writer.write(NetBossUtils.ehasmapt(mac, decode_s) + "\n");
							writer.close();
						}else{
							FileWriter writer = new FileWriter(file, false);
							writer.write(NetBossUtils.ehasmapt(mac, decode_s) + "\n");
							writer.close();
						}

					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			// 如果没有数据，增加硬件的mac
			ContentValues values = new ContentValues();
			values.put("Mac", mac);
			db.insert("macaddress", "ID", values);
			values.clear();
			app.mac = mac;
		} else {
			// A row with a null MAC is replaced by the passed-in value.
			if (cursor.getString(1) == null) {
				db.delete("macaddress", "Mac=?", new String[] { null });
				ContentValues values = new ContentValues();
				values.put("Mac", mac);
				db.insert("macaddress", "ID", values);
				values.clear();
			} else if (cursor.getString(1) == efusemac) {
				db.delete("macaddress", "Mac=?",
						new String[] { "02:00:00:00:00:00" });

				ContentValues values = new ContentValues();
				values.put("Mac", mac);
				db.insert("macaddress", "ID", values);
				values.clear();
				BufferedReader myReader=null;

				String aDataRow="";

				try {
					String Path= Environment.getExternalStorageDirectory() +"/Data";
					String FileName="/log.txt";
					File	destDir = new File(Path);

					if (!destDir.exists()) {
						destDir.mkdir();
					}
					String READ_FILE_NAME=Path+FileName;
					file = new File(READ_FILE_NAME); 
					file.delete();
					FileInputStream fIn =new FileInputStream(file);
					myReader = new BufferedReader(new InputStreamReader(fIn));
					aDataRow = myReader.readLine();
					if (aDataRow != null){
						aBuffer=aDataRow;
					}
					myReader.close();
					String MacString =NetBossUtils.hashmapt(aBuffer,decode_s);
					if( MacString !=null){
						mac= MacString;
					}else{
						try {
							if(!file.exists()){
								file.createNewFile();
								FileWriter writer = new FileWriter(file, true);
								writer.write(NetBossUtils.ehasmapt(mac, decode_s) + "\n");
								writer.close();
							}else{
								FileWriter writer = new FileWriter(file, false);
								writer.write(NetBossUtils.ehasmapt(mac, decode_s) + "\n");
								writer.close();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

				}
				catch (IOException e) {
					e.printStackTrace();
					if(aBuffer==null|aBuffer.equals("")){
						try {
							if(!file.exists()){
								file.createNewFile();
								FileWriter writer = new FileWriter(file, true);
								writer.write(NetBossUtils.ehasmapt(mac, decode_s) + "\n");
								writer.close();
							}else{
								FileWriter writer = new FileWriter(file, false);
								writer.write(NetBossUtils.ehasmapt(mac, decode_s) + "\n");
								writer.close();
							}

						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				app.mac = mac;
			} else {
				// 使用数据库中已保存的mac
				app.mac = cursor.getString(1);
			}
		}
		cursor.close();
		db.close();
	}

	@SuppressLint("DefaultLocale")
	public void getmac() {

		// Sources are tried in order (efuse, wlan0, eth0, then the boot environment), and each
		// step runs only while app.mac is still null or empty. Example: efuse unreadable, wlan0
		// gives the placeholder and is rejected, eth0 gives "AA:BB:CC:DD:EE:FF", so app.mac
		// becomes "aa:bb:cc:dd:ee:ff".
		if (app.mac == null || app.mac.equals("")) {
			// 第一优先是efusemac
			String strefuse = getMacAddress_efuse();
			if (strefuse != null) {
				if (strefuse.equals("02:00:00:00:00:00")) {
					app.mac = null;

				} else {
					app.mac = strefuse;
				}
			}

		}
		// 第2优先是wifimac
		if (app.mac == null || app.mac.equals("")) {

			String strwifi = getMacAddress_mobile();
			if (strwifi != null) {
				if (strwifi.equals("02:00:00:00:00:00")) {
					app.mac = null;
				} else {
					app.mac = strwifi;
				}

			}
		}
		// 第3是 eth0mac
		if (app.mac == null || app.mac.equals("")) {

			app.mac = getMacAddress_eth0();
			if (app.mac != null) {
				if (app.mac.equals("02:00:00:00:00:00")) {
					app.mac = null;
				}
			}

		}
		// 第4是 ubootmac
		if (app.mac == null || app.mac.equals("")) {
			Class<?> c = null;
			try {
				// SystemProperties is not public API, so its static get(String) is reached by
				// reflection. It returns "" for an unset key, which leaves app.mac empty for the
				// next step.
				c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				String ethaddr = (String) get.invoke(c, "ubootenv.var.ethaddr");
				if (ethaddr != null) {
					if (ethaddr.equals("02:00:00:00:00:00")) {
						app.mac = null;
					} else {
						app.mac = ethaddr;
					}
				}

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		// 第5是anti
		if (app.mac == null || app.mac.equals("")) {
			// Last fallback, so app.mac is never null or empty from here on.
			app.mac = "Anti Hacker!";
		}
		if (app.mac.equals("02:00:00:00:00:00")) {
			app.mac = getMacAddress_mobile();
		}
		// Lower-cased before being pinned, so the same hardware always gives the same stored
		// string.
		app.mac = app.mac.toLowerCase();
		if (app.mac != null) {
			// 在数据库中建档，定义第一MAC
			insertAndUpdateData(app.mac);
		}
	}

	public void PlayProduct() {
		// 会员有效期为0时弹出购买对话框，否则传入状态到主菜单
		try {
			// A non-numeric user id or expire value throws, and the exception is only logged, so
			// no dialog appears.
			int userID = Integer.parseInt(app.userinfo.getUserid());
			if (userID != 0) {
				// A missing expire counts as 0 days, which sends the user to the top-up chooser.
				if (app.userinfo.getExpire() == null) {
					app.userinfo.setExpire("0");
				}

				if (Integer.parseInt(app.userinfo.getExpire()) == 0) {
					// 购买产品对话框
					Message msg = new Message();
					msg.obj = "";
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					// 传入状态到主菜单，验证通过
					Message msg = new Message();
					// Days remaining: message 3 with "1" sets validate and loads the display and
					// player settings.
					msg.obj = "1";
					msg.what = 3;
					handler.sendMessage(msg);
				}

				if (pdialog != null) {
					pdialog.cancel();
				}
			} else {
				// User id 0 shows the R.string.exist text through message 2; with closeapp empty,
				// OK exits.
				Message message = new Message();
				message.obj = context.getString(R.string.exist);
				message.what = 2;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playProduct(String cardID) {
		try {
			// Nothing happens when the user id is 0 or the config has no BuyProduct address.
			int momberID = Integer.parseInt(app.userinfo.getUserid());
			if (momberID != 0) {

				String buyproductstring = app.mainConfigMap
						.get("BuyProduct");
				if (buyproductstring != null && !buyproductstring.equals("")) {
					Boolean stat_play = false;
					String msg = "";

					// The card id and MAC go straight into the query string, with priceName fixed
					// to auto_device.
					String urlString = buyproductstring + "?memberId="
							+ momberID + "&reqType=buyproduct" + "&cardId="
							+ cardID + "&priceName=auto_device" + "&mac="
							+ app.mac;

					// 读取购买信息
					Product bp = SaxPersonService
							.readPlayProduct(urlString);

					// A result of "1" is the only success value; anything else shows the server's
					// message.
					if (bp.getResult().equals("1")) {
						// 购买成功

						stat_play = true;
						msg = bp.getMsg();
					}

					if (stat_play == true) {
						// 传入继续播放
						validate = "1";
						myDialog.cancel();
						getmac();
						config();
					} else {
						Message msg1 = new Message();
						msg1.obj = bp.getMsg();
						msg1.what = 2;
						// Setting closeapp makes OK on the failure dialog return to the top-up
						// chooser instead of exiting.
						closeapp = "1";
						handler.sendMessage(msg1);
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 回车键抬起时切换软键盘
	OnKeyListener onkey = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the Enter key-up is consumed after the toggle; Enter key-down and every other
			// key pass through to the field.
			boolean result = false;

			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					result = true;
				}
			}
			return result;
		}
	};
}
