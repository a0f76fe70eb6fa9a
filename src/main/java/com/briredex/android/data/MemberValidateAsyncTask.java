/*
 * Identifies the device by a MAC address, checks its membership with the server, and reports the
 * outcome through a Handler. The constructor shows a progress dialog, fetches the public IP, and
 * runs getmac, which picks app.mac from hardware sources, may swap it for a server-supplied value,
 * and reconciles it with the SQLite macaddress table and a cached log.txt line through
 * insertAndUpdateData. When the task is executed, doInBackground runs config: it fetches the
 * config URL, registers the MAC first if the server returns nothing, posts to the returned status
 * URL, stores app.userinfo, broadcasts member details, and lets PlayProduct turn the expiry into a
 * handler message. The URLs embed app.mac, so getmac must finish before config runs; the
 * constructor guarantees this.
 */
package com.briredex.android.data;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.briredex.android.iptv.IptvApplication;
import com.briredex.android.iptv.R;
import com.briredex.android.tool.MD5;
import com.briredex.android.tool.NetBossUtils;
import com.briredex.android.tool.SQLiteHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MemberValidateAsyncTask extends
		AsyncTask<String, Integer, List<Document>> {

	/**
	 * Shown by the constructor and dismissed by PlayProduct, onPostExecute or the error path in
	 * config.
	 */
	private ProgressDialog pdialog;
	private Context context;
	private Handler handler;
	private IptvApplication app;
	/**
	 * Set only in onPostExecute from doInBackground's return value, which is always null.
	 */
	public List<Document> result = null;
	private SQLiteHelper myHelper;
	/**
	 * Points at log.txt after any of the read blocks; the write paths in the catch handlers reuse
	 * it.
	 */
	private File file;
	/**
	 * Holds the last non-null first line read from log.txt. It is only overwritten when a line is
	 * read, so it starts as "" and the empty checks in insertAndUpdateData rely on that.
	 */
	private String aBuffer = "";
	/**
	 * The same value is passed to both NetBossUtils.hashmapt when reading log.txt and
	 * NetBossUtils.ehasmapt when writing it.
	 */
	private static String decode_s = "Iptv";

	/**
	 * Runs entirely on the caller's thread, including the blocking getipAddress request and
	 * getmac. As a result, app.IpAddress and app.mac are set before execute() can start config.
	 */
	public MemberValidateAsyncTask(Context c, Handler h) {
		context = c;
		app = (IptvApplication) c.getApplicationContext();
		handler = h;
		pdialog = new ProgressDialog(context);
		pdialog.setIndeterminate(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.setTitle("Checking Member....");
		pdialog.setMessage(null);
		// The cancel button dismisses the dialog and then ends the whole process with
		// System.exit(0), not just this task.
		pdialog.setButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				System.exit(0);
			}
		});
		// Any cancel of the dialog, including the pdialog.cancel() calls made by this class
		// itself, cancels the task with interruption.
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				MemberValidateAsyncTask.this.cancel(true);
			}
		});
		pdialog.cancel();
		pdialog.show();
		app.IpAddress = getipAddress();
		getmac();
	}

	public String getipAddress() {
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet("http://" + app.path + "/getip");
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				Reader reader = new InputStreamReader(instream);
				BufferedReader bufferedreader = new BufferedReader(reader);
				StringBuilder stringBuilder = new StringBuilder();
				String stringReadLine = null;
				while ((stringReadLine = bufferedreader.readLine()) != null) {
					stringBuilder.append(stringReadLine);
				}
				result = stringBuilder.toString();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "";
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Maps the member record to a handler message. A non-zero userid with expire 0 (a null expire
	 * counts as "0") sends what=1 with obj "". Any other number, for example "30", sends what=3
	 * with obj "1". userid 0 sends what=2 carrying R.string.exist and leaves the dialog open. A
	 * NumberFormatException or a null userinfo field is only printed, and no message is sent.
	 */
	public void PlayProduct() {
		try {
			int userid = Integer.parseInt(app.userinfo.getUserid());
			if (userid != 0) {
				if (app.userinfo.getExpire() == null) {
					app.userinfo.setExpire("0");
				}
				if (Integer.parseInt(app.userinfo.getExpire()) == 0) {
					Message message = new Message();
					message.obj = "";
					message.what = 1;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.obj = "1";
					message.what = 3;
					handler.sendMessage(message);
				}
				// Cancelling the dialog here fires its OnCancelListener, which cancels this task.
				// AsyncTask then delivers onCancelled instead of onPostExecute, so no extra what=2
				// follows.
				pdialog.cancel();
			} else {
				Message message = new Message();
				message.obj = context.getString(R.string.exist);
				message.what = 2;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void config() {
		// The MAC fills both sn and mac, and userid and token are sent empty. A non-empty reply
		// from mainConfig is taken as the status URL of a known device.
		final String configUrl = "http://" + app.path
				+ "/cms/jsp/frontmember/getconfig.do?" + "sn=" + app.mac
				+ "&mac=" + app.mac + "&ver=201003&userid=&token=";
		try {
			String configack = SaxPersonService.mainConfig(configUrl, app);
			if (configack != null && !configack.equals("")) {
				MD5 md5 = new MD5();
				// The status URL appends the MAC and the MD5 of the MAC joined to itself with "@";
				// for example, mac "aa:bb" hashes "aa:bb@aa:bb".
				String statueUrl = configack + "?mac=" + app.mac
						+ "&md5="
						+ md5.getMD5(app.mac + "@" + app.mac);
				final List<BasicNameValuePair> statueparams = new ArrayList<BasicNameValuePair>();
				statueparams.add(new BasicNameValuePair("ip", ""));
				InputStream instream = null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(statueUrl);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(statueparams));
					// If the POST fails, instream stays null and is still handed to readUserInfo.
					instream = httpClient.execute(httpPost).getEntity().getContent();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				app.userinfo = SaxPersonService.readUserInfo(instream);
				// When readUserInfo gives null, nothing is broadcast and no message is sent here,
				// so onPostExecute later sends what=2 and dismisses the dialog.
				if (app.userinfo != null) {
					Intent intent = new Intent(IptvConstant.MEMBERNAME);
					if (app.userinfo.getExpire() != null) {
						// For username "u1" and expire "30", the extra is "[u1]   Expire : 30Day".
						// The null-expire branch instead reads "0 Day", with a space.
						intent.putExtra("membername", "["
								+ app.userinfo.getUsername()
								+ "]   Expire : " + app.userinfo.getExpire()
								+ "Day");
					} else {
						intent.putExtra("membername", "["
								+ app.userinfo.getUsername()
								+ "]   Expire : 0 Day");
					}
					// Keys absent from app.mainConfigMap are put as null extras.
					intent.putExtra("website", app.mainConfigMap.get("MWeb"));
					intent.putExtra("webad", app.mainConfigMap.get("MAd"));
					intent.putExtra("mxplayer",
							app.mainConfigMap.get("MXPlayer"));
					context.sendBroadcast(intent);
					PlayProduct();
				}
			} else {
				// Unknown device: register the MAC, then wait until the config is available
				final String statsurl = "http://" + app.path + "/addmem?"
						+ "sn=" + app.mac + "&mac=" + app.mac;
				final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("ip", ""));
				InputStream addinstream = null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(statsurl);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params));
					addinstream = httpClient.execute(httpPost).getEntity().getContent();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SaxPersonService.AddMac(addinstream);
				// Polls mainConfig with no delay and no attempt limit until it returns non-null.
				// An empty string also ends the loop, unlike the check on the first reply.
				while (true) {
					configack = SaxPersonService.mainConfig(configUrl, app);
					if (configack != null) {
						break;
					}
				}
				// From here the status request, broadcast and PlayProduct call repeat the
				// known-device branch, using the configack obtained after registration.
				MD5 md5 = new MD5();
				String statueUrl = configack + "?mac=" + app.mac
						+ "&md5="
						+ md5.getMD5(app.mac + "@" + app.mac);
				final List<BasicNameValuePair> statueparams = new ArrayList<BasicNameValuePair>();
				statueparams.add(new BasicNameValuePair("ip", ""));
				InputStream instream = null;
				DefaultHttpClient statuehttpClient = new DefaultHttpClient();
				HttpPost httpPost2 = new HttpPost(statueUrl);
				try {
					httpPost2.setEntity(new UrlEncodedFormEntity(statueparams));
					instream = statuehttpClient.execute(httpPost2).getEntity().getContent();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				app.userinfo = SaxPersonService.readUserInfo(instream);
				if (app.userinfo != null) {
					Intent intent = new Intent(IptvConstant.MEMBERNAME);
					if (app.userinfo.getExpire() != null) {
						intent.putExtra("membername", "["
								+ app.userinfo.getUsername()
								+ "]   Expire : " + app.userinfo.getExpire()
								+ "Day");
					} else {
						intent.putExtra("membername", "["
								+ app.userinfo.getUsername()
								+ "]   Expire : 0 Day");
					}
					intent.putExtra("website", app.mainConfigMap.get("MWeb"));
					intent.putExtra("webad", app.mainConfigMap.get("MAd"));
					intent.putExtra("mxplayer",
							app.mainConfigMap.get("MXPlayer"));
					context.sendBroadcast(intent);
					PlayProduct();
				}
			}
		} catch (Exception e) {
			// Any exception in either branch ends in what=2 carrying R.string.error text and a
			// dismissed dialog.
			e.printStackTrace();
			Message message = new Message();
			message.obj = context.getString(R.string.error);
			message.what = 2;
			handler.sendMessage(message);
			pdialog.cancel();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	/**
	 * Sends what=2 with no obj, unlike the error path in config, whose what=2 carries text.
	 */
	@Override
	protected void onPostExecute(List<Document> result) {
		this.result = result;
		handler.sendEmptyMessage(2);
		pdialog.cancel();
	}

	@Override
	protected List doInBackground(String... params) {
		config();
		return null;
	}

	/**
	 * Returns the first line of the sysfs eth0 address file, or null if the file is missing,
	 * unreadable or empty. The reader's 12-char buffer does not limit the line length that
	 * readLine returns.
	 */
	public String getMacAddress_eth0() {
		String result = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/sys/class/net/eth0/address"), 12);
			try {
				result = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Same read as getMacAddress_eth0, for the wlan0 address file.
	 */
	public String getMacAddress_mobile() {
		String result = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/sys/class/net/wlan0/address"), 12);
			try {
				result = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Same read as getMacAddress_eth0, for the efuse mac file.
	 */
	public String getMacAddress_efuse() {
		String result = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/sys/class/efuse/mac"), 12);
			try {
				result = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Reconciles mac1 with the first macaddress row whose ID is above 0, after purging rows
	 * holding the three listed addresses. If the table is empty, mac1 (or the value decoded from
	 * log.txt) is stored and becomes app.mac. If the first row's Mac is null, the null rows are
	 * replaced with mac1. Otherwise the stored value overrides app.mac.
	 */
	public void insertAndUpdateData(String mac1) {
		myHelper = new SQLiteHelper(context, "iptv.db", null, 1);
		SQLiteDatabase db = myHelper.getWritableDatabase();
		Cursor cursor = null;
		String[] dId = { "0" };
		SQLiteDatabase db1 = myHelper.getWritableDatabase();
		String mac2 = "02:00:00:00:00:00";
		db1.delete("macaddress", "Mac=?", new String[] { mac2 });
		mac2 = "00:e0:4c:87:00:00";
		db1.delete("macaddress", "Mac=?", new String[] { mac2 });
		mac2 = "00:15:18:01:81:31";
		db1.delete("macaddress", "Mac=?", new String[] { mac2 });
		// getString(1) below assumes Mac is the second column. The count check runs first, so an
		// empty cursor never reaches getString.
		cursor = db.rawQuery("SELECT * FROM macaddress WHERE ID>?", dId);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			// No stored MAC yet: prefer the one cached in log.txt, otherwise cache the given one
			try {
				File Dir = new File(Environment.getExternalStorageDirectory()
						+ "/Data");
				if (!Dir.exists())
					Dir.mkdir();
				String sFileName = Environment.getExternalStorageDirectory()
						+ "/Data/log.txt";
				file = new File(sFileName);
				// A missing log.txt throws FileNotFoundException here, which skips to the catch
				// below. That handler writes the encoded mac1 only if aBuffer is still empty.
				FileInputStream fIn = new FileInputStream(file);
				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fIn));
				String aDataRow = myReader.readLine();
				if (aDataRow != null) {
					aBuffer = aDataRow;
				}
				myReader.close();
				String deStr = NetBossUtils.hashmapt(aBuffer, decode_s);
				if (deStr != null) {
					// A cached value decoded from log.txt wins over the MAC passed in, so the
					// stored row matches the file.
					mac1 = deStr;
				} else {
					try {
						FileWriter fWriter;
						if (!file.exists()) {
							file.createNewFile();
							fWriter = new FileWriter(file, true);
						} else {
							// An existing file is opened without append, so its old line is
							// replaced.
							fWriter = new FileWriter(file, false);
						}
						fWriter.write(NetBossUtils
								.ehasmapt(mac1, decode_s) + "\n");
						fWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (aBuffer == null | aBuffer.equals("")) {
						FileWriter fWriter;
						if (!file.exists()) {
							file.createNewFile();
							fWriter = new FileWriter(file, true);
						} else {
							fWriter = new FileWriter(file, false);
						}
						fWriter.write(NetBossUtils
								.ehasmapt(mac1, decode_s) + "\n");
						fWriter.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Inserts whichever MAC survived the log.txt step and makes it app.mac.
			ContentValues values = new ContentValues();
			values.put("Mac", mac1);
			db.insert("macaddress", "ID", values);
			values.clear();
			app.mac = mac1;
		} else if (cursor.getString(1) == null) {
			SQLiteDatabase db2 = myHelper.getWritableDatabase();
			db2.delete("macaddress", "Mac IS NULL", null);
			ContentValues values = new ContentValues();
			values.put("Mac", mac1);
			db.insert("macaddress", "ID", values);
			values.clear();
		} else if (cursor.getString(1) == "02:00:00:00:00:00") {
			// Replaces the stored row with mac1, runs the log.txt handling below, and finally sets
			// app.mac to mac1.
			SQLiteDatabase db2 = myHelper.getWritableDatabase();
			db2.delete("macaddress", "Mac=?", new String[] { "02:00:00:00:00:00" });
			ContentValues values = new ContentValues();
			values.put("Mac", mac1);
			db.insert("macaddress", "ID", values);
			values.clear();
			try {
				File Dir = new File(Environment.getExternalStorageDirectory()
						+ "/Data");
				if (!Dir.exists())
					Dir.mkdir();
				String sFileName = Environment.getExternalStorageDirectory()
						+ "/Data/log.txt";
				file = new File(sFileName);
				file.delete();
				FileInputStream fIn = new FileInputStream(file);
				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fIn));
				String aDataRow = myReader.readLine();
				if (aDataRow != null) {
					aBuffer = aDataRow;
				}
				myReader.close();
				String deStr = NetBossUtils.hashmapt(aBuffer, decode_s);
				if (deStr != null) {
					mac1 = deStr;
				} else {
					try {
						FileWriter fWriter;
						if (!file.exists()) {
							file.createNewFile();
							fWriter = new FileWriter(file, true);
						} else {
							fWriter = new FileWriter(file, false);
						}
						fWriter.write(NetBossUtils
								.ehasmapt(mac1, decode_s) + "\n");
						fWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (aBuffer == null | aBuffer.equals("")) {
						FileWriter fWriter;
						if (!file.exists()) {
							file.createNewFile();
							fWriter = new FileWriter(file, true);
						} else {
							fWriter = new FileWriter(file, false);
						}
						fWriter.write(NetBossUtils
								.ehasmapt(mac1, decode_s) + "\n");
						fWriter.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			app.mac = mac1;
		} else {
			// A stored non-null MAC takes precedence over anything getmac found on the hardware or
			// from the server.
			app.mac = cursor.getString(1);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Form-encodes params into a POST and returns the body lines joined with no separator. A
	 * non-200 status returns "", because the builder stays empty. A protocol or IO error returns
	 * null.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		HttpPost httpRequest = new HttpPost(url);
		String strResult = null;
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			}
			strResult = builder.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@SuppressLint("DefaultLocale")
	public void getmac() {
		String strMacAddress = null;
		String strMacAddress1 = null;
		String strMacAddress2 = null;
		app = (IptvApplication) context.getApplicationContext();
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wm.getConnectionInfo();
		// Try efuse, wlan0, eth0 and the uboot environment in turn, skipping placeholder addresses
		if (app.mac == null || app.mac.equals("")) {
			strMacAddress1 = getMacAddress_efuse();
			if (strMacAddress1 != null) {
				// Each source has its own rejected value: all zeros for efuse, eth0 and uboot, and
				// 02:00:00:00:00:00 for wlan0. A rejected value leaves app.mac null, so the next
				// source is tried.
				if (strMacAddress1.equals("00:00:00:00:00:00")) {
					app.mac = null;
				} else {
					app.mac = strMacAddress1;
				}
			}
		}
		if (app.mac == null || app.mac.equals("")) {
			strMacAddress2 = getMacAddress_mobile();
			if (strMacAddress2 != null) {
				if (strMacAddress2.equals("02:00:00:00:00:00")) {
					app.mac = null;
				} else {
					app.mac = strMacAddress2;
				}
			}
		}
		if (app.mac == null || app.mac.equals("")) {
			app.mac = getMacAddress_eth0();
			if (app.mac != null) {
				if (app.mac.equals("00:00:00:00:00:00")) {
					app.mac = null;
				}
			}
		}
		if (app.mac == null || app.mac.equals("")) {
			try {
				// Reads the ubootenv.var.ethaddr property through reflection on
				// android.os.SystemProperties.get. Passing the Class object as the receiver is
				// harmless because invoke ignores the receiver for a static method.
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				strMacAddress = (String) (get.invoke(c, "ubootenv.var.ethaddr"));
				if (strMacAddress != null) {
					if (strMacAddress.equals("00:00:00:00:00:00")) {
						app.mac = null;
					} else {
						app.mac = strMacAddress;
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
		if (app.mac == null || app.mac.equals("")) {
			// A fixed text fallback guarantees a non-null value, so toLowerCase and the equals
			// checks below never see null.
			app.mac = "Anti Hacker!";
		}
		// Lowercasing lets hardware values such as "00:E0:4C:87:00:00" match the lowercase
		// constants compared below.
		app.mac = app.mac.toLowerCase();
		try {
			File Dir = new File(Environment.getExternalStorageDirectory()
					+ "/Data");
			if (!Dir.exists())
				Dir.mkdir();
			String sFileName = Environment.getExternalStorageDirectory()
					+ "/Data/log.txt";
			file = new File(sFileName);
			FileInputStream fIn = new FileInputStream(file);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = myReader.readLine();
			if (aDataRow != null) {
				aBuffer = aDataRow;
			}
			myReader.close();
			// If the cached line decodes to one of the listed addresses, log.txt is deleted. A
			// missing file just prints the exception.
			String deStr = NetBossUtils.hashmapt(aBuffer, decode_s);
			if (deStr != null) {
				if (deStr.equals("00:e0:4c:87:00:00")
						|| deStr.equals("00:15:18:01:81:31")
						|| deStr.equals("02:00:00:00:00:00")) {
					file.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (app.mac == null || app.mac.equals("00:e0:4c:87:00:00")
				|| app.mac.equals("00:15:18:01:81:31")) {
			// Known shared addresses get a replacement MAC from the server
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mac", app.mac));
			// The server endpoint comes from the iptv.macpath system property or the built-in
			// default. Its reply replaces app.mac and may be "" or null if the request fails.
			app.mac = getHttpPost(
					System.getProperty("iptv.macpath", "http://203.0.113.1:100/apptest/mac/mac.php"),
					params);
			insertAndUpdateData(app.mac);
		} else {
			insertAndUpdateData(app.mac);
		}
		// Shows app.mac after insertAndUpdateData, which may have replaced it with the stored or
		// cached value.
		pdialog.setMessage(app.mac);
	}
}
