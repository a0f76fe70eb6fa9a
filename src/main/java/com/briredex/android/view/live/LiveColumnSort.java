/*
 * Shows a five-column grid of channel or video entries taken from a supplied search list or from
 * the application's column-to-document map, and reports the selected position and the total to a
 * Handler as what=4 messages. The constructor turns each Document's first Link into a HashMap row
 * of listItem, which the inner ImageAdapter draws with Universal Image Loader. A click on a format
 * "8" entry fetches a nested list in the background and reports its key with what=1. Any other
 * click builds a player Intent whose extras depend on servertype, checks a Verify URL, records the
 * play in the lastplay table and starts the player, for some servertypes only after a confirm
 * dialog. Many fields carry state from onItemClick to that dialog and to onClick.
 */
package com.briredex.android.view.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.briredex.android.data.Document;
import com.briredex.android.data.Link;
import com.briredex.android.data.PlayVilDateUrl;
import com.briredex.android.data.SaxPersonService;
import com.briredex.android.iptv.IptvApplication;
import com.briredex.android.iptv.R;
import com.briredex.android.tool.HttpUtils;
import com.briredex.android.tool.MD5;
import com.briredex.android.tool.NetBossUtils;
import com.briredex.android.tool.SQLiteHelper;
import com.briredex.android.tool.Tools;
import com.briredex.android.videoplayer.VideoPlayerActivity;
import com.briredex.android.view.MediaCenterAdapter;
import com.briredex.android.view.PageControlView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * The grid registers this view as its item click, focus, key and selection listener, so the
 * callbacks below all concern movieGroup.
 */
public class LiveColumnSort extends FrameLayout implements AdapterView.OnItemClickListener,
		View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	private GridView movieGroup;

	private ImageAdapter imageAdapter;

	private Intent intent;

	private ArrayList<HashMap<String, Object>> movieInfoList;

	private int position;

	private PageControlView pageControl;

	private int itemselect = 0;

	private int currentScreenIndex = 0; // 当前屏数

	private int totalScreen = 0; // 总屏数

	private boolean flag = true;

	private IptvApplication app;

	private String key;

	HashMap<Integer, ArrayList<HashMap<String, Object>>> itemMap;

	/**
	 * The source list, left null when the column lookup fails; onItemSelected reads its size for
	 * the total.
	 */
	List<Document> docList = null;
	/**
	 * Receives what=4 messages, where arg1 is the 1-based selected position (0 before any
	 * selection) and arg2 is the list size, and what=1 messages whose obj is the key of a nested
	 * list.
	 */
	Handler handler1;
	boolean istrue = true;

	LinearLayout movieclick;
	int columnView = -1;
	View itemView;

	private SQLiteHelper myHelper;

	/**
	 * Per-click values that onItemClick fills from the clicked row and that the confirm dialog and
	 * onClick read later.
	 */
	private String antilinks = "", serverInfo = "", servertype = "",
			channelId = "", videoType = "", channelname = "", description = "",
			linkid = "";

	private String httpUrl = "", type = "", imagelink = "";

	private String vodId = "";

	public static ImageLoader ImageLoader_2 = null;
	public static ImageLoader ImageLoader1 = null;
	public MediaPlayer mMediaPlayer;
	/**
	 * One row per Document that has at least one link. The adapter serves these rows, so an
	 * adapter position can differ from the docList index when documents are skipped.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private Dialog myDialog;

	private MD5 md5 = new MD5();
	/**
	 * Values written to the lastplay table by UpdateData after a click passes the Verify check.
	 */
	private String paramName1 = "", paramFilm1 = "", paramPicurl1 = "";
	private int paramType1 = 0, paramFilmtype1 = 0, paramVodid1 = 0;
	private String paramFormat1 = "", paramServerInfo1 = "", paramServertype1 = "";
	private String paramHttpurl1 = "", paramColumn1 = "";
	private int paramPosition1 = 0;
	private String paramLink1 = "";
	/**
	 * Last position reported by onItemSelected.
	 */
	int postion;
	private MediaCenterAdapter saImageItems = null;

	/**
	 * Delegates with a null search list, so the list comes from the column key. The context field
	 * is set only after the main constructor returns, which is why that constructor uses its own
	 * parameter.
	 */
	public LiveColumnSort(Context context, String column, String modx,
			Handler handler1) {
		this(context, modx, null, column, null, handler1);
		this.context = context;
	}

	private String modx;
	/**
	 * Reads the response body as a string and logs it. If reading fails it returns "". It is used
	 * for the statistic request, whose result is ignored.
	 */
	ResponseHandler responseHandler = new ResponseHandler() {
		@Override
		public Object handleResponse(HttpResponse response) {
			HttpEntity httpEntity = response.getEntity();
			String content = "";
			try {
				content = EntityUtils.toString(httpEntity);
				Log.v("debug", content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

	};

	/**
	 * The livechannelbg2 drawable is shown while an image loads, when a row has an empty URI and
	 * when loading fails. RGB_565 uses two bytes per pixel.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.livechannelbg2)
			.showImageForEmptyUri(R.drawable.livechannelbg2)
			.showImageOnFail(R.drawable.livechannelbg2).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Both public constructors pass a null AttributeSet.
	 */
	public LiveColumnSort(Context context, String modx, AttributeSet attrs,
			String column, List<Document> searchList, Handler handler1) {
		super(context, attrs);
		// The ImageLoader singleton is initialised on every construction; Universal Image Loader
		// keeps its first configuration once it has been initialised.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
		this.modx = modx;
		this.handler1 = handler1;

		key = column;
		app = (IptvApplication) context.getApplicationContext();
		View columentview = LayoutInflater.from(getContext()).inflate(
				R.layout.movielist, this);
		movieGroup = (GridView) columentview.findViewById(R.id.move_girdView);
		// 5列
		listItem = new ArrayList<HashMap<String, Object>>();
		movieGroup.setNumColumns(5);
		// The width scales with display width relative to 960, which simplifies to 755 * display_w
		// / 960. For example, display_w 1920 gives 1510 whatever dp is.
		movieGroup
				.getLayoutParams()
				.width = (int) (755 * app.dp * (app.display_w / app.dp / 960f));
		// The height works the same way: display_h 1080 gives 550 * 1080 / 720 = 825.
		movieGroup.getLayoutParams().height = (int) (550 * app.dp * (app.display_h
				/ app.dp / 720f));

		// A search list is shown as given; otherwise the column's list is. A missing column key
		// makes docList null and size() throw. The catch reports 0 of 0 through message what=4,
		// and the grid is left without an adapter.
		try {
			docList = searchList != null ? searchList : app.columnToDoc.get(column);
			app.channel_max = docList.size();
		} catch (Exception e) {
			e.printStackTrace();
			docList = null;
			Message msg = new Message();
			msg.arg1 = 0;
			msg.arg2 = 0;
			msg.what = 4;
			handler1.sendMessage(msg);
		}

		itemMap = new HashMap<Integer, ArrayList<HashMap<String, Object>>>();

		if (docList != null) {
			app.channel_max = docList.size();

			// Integer division drops a partial last screen. For example, 23 documents with
			// column_gr 10 give 2.
			totalScreen = docList.size() / app.column_gr;

			// Before anything is selected, the first report is 0 of the list size.
			Message msg = new Message();
			msg.arg1 = 0;
			msg.arg2 = docList.size();
			msg.what = 4;
			handler1.sendMessage(msg);

			// num ends as the smaller of the list size and column_gr: 7 documents with column_gr
			// 10 give 7 % 10 = 7, and 25 give 10.
			int num = 0;
			if (docList.size() < app.column_gr) {
				num = docList.size() % app.column_gr;
			} else {

				num = app.column_gr;
			}

			for (int count = 0; count < docList.size(); count++) {
				Document doc = docList.get(count);
				List<Link> links = doc.getLinks();
				// A document without links gets no row, but count still advances. Names and
				// positions therefore keep docList numbering: if the second document is skipped,
				// the rows read "1." and "3.".
				if (links == null || links.isEmpty()) {
					continue;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("vodId", links.get(0).getVodid());
				// Only .png and .jpg image paths are kept. Any other path, or a null one, is
				// emptied on the Document itself so that the empty-URI placeholder is shown.
				if (doc.getImg() == null)
					doc.setImg("");
				if (doc.getImg().endsWith(".png")
						|| doc.getImg().endsWith(".jpg")) {
					map.put("ItemImage", doc.getImg());
				} else {
					doc.setImg("");
					map.put("ItemImage", doc.getImg());
				}
				map.put("httpurl", links.get(0).getHttpurl());
				map.put("filmid", links.get(0).getFilmid());
				map.put("linkid", links.get(0).getLinkid());
				map.put("server", doc.getServer());
				// The 1-based prefix becomes part of the name used for nested-list keys, the
				// statistic request and the lastplay record.
				map.put("name", Integer.toString(count + 1) + "."
						+ doc.getDocName());
				map.put("format", links.get(0).getFormat());
				map.put("price", links.get(0).getPrice());
				map.put("servertype", links.get(0).getServertype());
				map.put("column", doc.getColumn());
				map.put("type", links.get(0).getType());
				// The docList index, not the adapter position, is what later goes out as the
				// "position" extra.
				map.put("position", count);
				map.put("description", doc.getDescription());
				listItem.add(map);
			}

			movieGroup.setAdapter(new ImageAdapter(context));
			movieGroup.setOnItemClickListener(this);
			movieGroup.setOnFocusChangeListener(this);
			movieGroup.setOnKeyListener(this);
			movieGroup.setOnItemSelectedListener(this);
		}
		// The grid is selected and focused even when no adapter was set.
		movieGroup.setSelection(0);
		movieGroup.setFocusableInTouchMode(true); // 焦点
		movieGroup.requestFocus();
	}

	/**
	 * Copies the clicked row into the per-click fields, then either loads a nested list or builds
	 * and starts a player Intent. For the player path, network reads run in this method and any
	 * exception while building extras ends the click.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Per-click state is cleared so that a field this entry lacks is empty rather than left
		// from the previous click. videoType is not cleared here.
		channelId = "";
		antilinks = "";
		serverInfo = "";
		vodId = "";
		type = "";
		httpUrl = "";
		linkid = "";
		servertype = "";
		channelname = "";
		description = "";
		imagelink = "";
		// The adapter's item is the listItem row, so its keys are those put by the constructor.
		@SuppressWarnings("unchecked")
		Map<String, Object> tvmap = (Map<String, Object>) parent.getAdapter()
				.getItem(position);
		if (tvmap.get("server") != null) {
			serverInfo = tvmap.get("server").toString();
		}
		if (tvmap.get("name") != null) {
			channelname = tvmap.get("name").toString();
		}
		if (tvmap.get("description") != null) {
			description = tvmap.get("description").toString();
		}
		if (tvmap.get("filmid") != null) {
			channelId = tvmap.get("filmid").toString();
		}
		if (tvmap.get("linkid") != null) {
			linkid = tvmap.get("linkid").toString();
		} else {
			linkid = "";
		}
		if (tvmap.get("format") != null) {
			videoType = tvmap.get("format").toString();
		}
		if (tvmap.get("type") != null) {
			type = tvmap.get("type").toString();
		}
		if (tvmap.get("servertype") != null) {
			servertype = tvmap.get("servertype").toString();
		}
		if (tvmap.get("httpurl") != null) {
			httpUrl = tvmap.get("httpurl").toString();
		}

		if (tvmap.get("ItemImage") != null) {
			imagelink = tvmap.get("ItemImage").toString();
		}
		// Format "8" entries open a nested list. The XML at httpurl is fetched on a background
		// thread, parsed and stored in app.columnToDoc under format plus name, e.g. "8" +
		// "3.Sports" gives "83.Sports", and that key is sent with what=1 only when a list was
		// stored; a failed or empty fetch sends nothing.
		if (videoType.equals("8")) {
			final String docHttpUrl = httpUrl, docKey = videoType + channelname;
			new Thread() {
				public void run() {
					try {
						URL docUrl = new URL(docHttpUrl);
						InputStream docStream = docUrl.openStream();
						List<Document> doc2List = SaxPersonService
								.readdocXML(docStream);
						if (doc2List != null && !doc2List.isEmpty()) {
							app.columnToDoc.put(docKey, doc2List);

							// statelv4 is set before the message is sent, so the handler already
							// sees the new state.
							app.statelv4 = 1;
							Message msg = new Message();
							Log.d("debug", channelId);
							msg.obj = docKey;
							msg.what = 1;
							handler1.sendMessage(msg);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}.start();
		} else {
			// VideoPlayerActivity is used only when special_set is "2" and servertype is "7" or
			// "9"; every other case gets LivePlayerActivity.
			if (servertype != null) {
				if (app.special_set.equals("2")) {
					if (servertype.equals("7")
							|| servertype.equals("9")) {
						intent = new Intent(context, VideoPlayerActivity.class);
					} else {
						intent = new Intent();
						intent.setClass(context,
								com.briredex.android.videoplayer.LivePlayerActivity.class);
					}

				} else {
					intent = new Intent();
					intent.setClass(context,
							com.briredex.android.videoplayer.LivePlayerActivity.class);
				}
			} else {
				intent = new Intent();
				intent.setClass(context,
						com.briredex.android.videoplayer.LivePlayerActivity.class);
			}
			// When a PlayStatistic URL is configured, a GET with type=1, the URL-encoded name and
			// the price is sent, and its result is ignored. For example, "3.News Channel" is sent
			// as "3.News+Channel".
			String strStatistic = app.mainConfigMap.get("PlayStatistic");
			if (strStatistic != null && !strStatistic.equals("")) {
				Object str_obj = tvmap.get("name");
				String de_name = "";
				if (str_obj != null) {
					de_name = URLEncoder.encode(str_obj.toString());
				}
				HttpUtils httpUtils = new HttpUtils();

				strStatistic = strStatistic + "?type=1&name=" + de_name
						+ "&price=" + tvmap.get("price");
				httpUtils.get(strStatistic, responseHandler, null, true);
			} else {
				// The name extra is put only when no statistic URL is configured.
				intent.putExtra("name", tvmap.get("name").toString());
			}
			String movieLink = "";
			// The Playvalidate URL is used by the servertype "2" and "p1p" requests and by the
			// link choice below.
			String strlink = app.mainConfigMap.get("Playvalidate");
			if (tvmap.get("vodId") != null)
				vodId = tvmap.get("vodId").toString();
			if (tvmap.get("filmid") != null) {
				channelId = tvmap.get("filmid").toString();
			}
			type = tvmap.get("type").toString();
			httpUrl = tvmap.get("httpurl").toString();
			videoType = tvmap.get("format").toString();
			paramName1 = tvmap.get("name").toString();
			try {
				// A non-empty httpurl goes through the URL branch below. Otherwise the entry is
				// described by filmid and server in the else branch.
				if (tvmap.get("httpurl") != null
						&& !tvmap.get("httpurl").toString().equals("")) {
					// empty unless a P2P entry of servertype "1" puts its own below
					intent.putExtra("ServerInfo", "");
					paramServerInfo1 = "";
					intent.putExtra("Servertype", servertype);
					paramServertype1 = servertype;
					intent.putExtra("ChannelId", "");
					paramFilm1 = "";
					intent.putExtra("VideoType", "");
					paramFormat1 = "";
					if (servertype != null && servertype.equals("2")) {
						if (!strlink.equals("")) {
							String furl = strlink + "?memberid="
									+ app.userinfo.getUserid() + "&type="
									+ type + "&filmid="
									+ URLEncoder.encode(httpUrl, "UTF-8") + "&vodid="
									+ vodId;
							URL link_url = new URL(furl);
							InputStream link_stream = link_url.openStream();
							PlayVilDateUrl mlink = SaxPersonService
									.readPlayvalidateUrl(link_stream);
							antilinks = mlink.getLink();
							antilinks = NetBossUtils.hashmapt(antilinks,
									decode_s1);
							String tt = md5.getMD5(antilinks);
							String ht = httpUrl;
							String str1 = ht.substring(0,
									ht.lastIndexOf("/"));
							String stlin = ht.substring(ht.lastIndexOf("/"));
							String httpU = str1
									+ NetBossUtils.hashmapt("72134F35CD553EAF",
											decode_s) + tt + stlin;
							
							intent.putExtra("tmpurl", httpU);
							paramHttpurl1 = httpU;
						}
					} else if (servertype != null && servertype.equals("3")) {
						String httpU = NetBossUtils.hashmapt(httpUrl, decode_s1);

						intent.putExtra("tmpurl", httpU);
						paramHttpurl1 = httpU;
					} else if (servertype != null && servertype.equals("7")) {
						String httpU = NetBossUtils.hashmapt(httpUrl, decode_s1);

						intent.putExtra("tmpurl", httpU);
						paramHttpurl1 = httpU;
					} else if (servertype != null && servertype.equals("9")) {
						String httpU = httpUrl;

						intent.putExtra("tmpurl", httpU);
						paramHttpurl1 = httpU;
					}else if (servertype != null && servertype.equals("1")) {
						String lhttp = NetBossUtils.hashmapt(httpUrl, "iptv");

						if(!lhttp.startsWith("http") && !lhttp.startsWith("https")&& !lhttp.startsWith("rtmp")){
							// server part after the 6-character scheme prefix, channel id from the file name
							String str1 = lhttp.substring(6, lhttp
									.lastIndexOf("/"));
							String stlin = lhttp.substring(lhttp.lastIndexOf("/"));
							String channelid = stlin.substring(1, stlin.lastIndexOf("."));
							// For a "p1p" prefix, the channel id and vodId "2" are sent to the
							// validate URL together with mac, IP and play key, and the returned
							// link passes through hashmapt.
							if(lhttp.startsWith("p1p")){
								channelId = channelid;
								vodId = "2";
								String strurllick = strlink + "?memberid="
										+ app.userinfo.getUserid() + "&type="
										+ type + "&filmid=" + channelId + "&vodid="
										+ vodId+"&mac="+app.mac+"&ip="+app.IpAddress
										+"&key="+app.userinfo.getPlayKey();
								URL link_url = new URL(strurllick);
								InputStream link_stream = link_url.openStream();
								PlayVilDateUrl mlink = SaxPersonService
										.readPlayvalidateUrl(link_stream);
								antilinks = mlink.getLink();
								antilinks = NetBossUtils.hashmapt(antilinks,
										decode_s1);
								intent.putExtra("link", antilinks);
								intent.putExtra("tmpurl","");	
								intent.putExtra("ServerInfo", str1);
								intent.putExtra("Servertype", servertype);
								intent.putExtra("ChannelId", channelid);
								intent.putExtra("VideoType", tvmap
										.get("format").toString());
							}else{
								intent.putExtra("link", "");	
								intent.putExtra("tmpurl", "");
								intent.putExtra("ServerInfo", str1);
								intent.putExtra("Servertype", servertype);
								intent.putExtra("ChannelId", channelid);
								intent.putExtra("VideoType", tvmap
										.get("format").toString());
							}
							paramServerInfo1 = str1;
							paramFilm1 = channelid;
							paramFormat1 = tvmap.get("format").toString();
							paramHttpurl1 = "";
						}else {
							intent.putExtra("tmpurl", lhttp);
							intent.putExtra("ServerInfo", "");
							intent.putExtra("Servertype", servertype);
							intent.putExtra("ChannelId", "");
							intent.putExtra("VideoType", "");
						}
					} else if (servertype != null && servertype.equals("0")) {
						intent.putExtra("tmpurl", httpUrl);
						paramHttpurl1 = httpUrl;
					}
					// Intent extras keep the last value put under a key, so the choice below
					// replaces any "link" put by the servertype branches above.
					if (antilinks != null && !strlink.equals("")) {
						intent.putExtra("link", antilinks);
						paramLink1 = antilinks;
					} else {
						intent.putExtra("link", "");
						paramLink1 = "";
					}

				} else {
					// This request URL is only opened for servertype "2".
					String furl = strlink + "?memberid="
							+ app.userinfo.getUserid() + "&type=" + type
							+ "&filmid=" + channelId + "&vodid=" + vodId;
					if (servertype.equals("2")) {
						URL link_url = new URL(furl);
						InputStream link_stream = link_url.openStream();
						PlayVilDateUrl mlink = SaxPersonService
								.readPlayvalidateUrl(link_stream);
						// The link extra is put only when the response carries a non-empty link.
						if (mlink.getLink() != null && !mlink.getLink().equals("")) {
							antilinks = NetBossUtils.hashmapt(mlink.getLink(),
									decode_s1);
							intent.putExtra("link", antilinks);
							paramLink1 = antilinks;
						}
						// movieLink is decoded from filmid for servertypes "2", "3", "11", "5" and
						// "6". "12" and any other servertype use filmid as it stands, and the
						// others are sent as Servertype "0".
						movieLink = NetBossUtils.hashmapt(tvmap
								.get("filmid").toString(), decode_s1);
						intent.putExtra("Servertype", "2");
						paramServertype1 = "2";
					} else if (servertype.equals("3")) {
						intent.putExtra("Servertype", "3");
						paramServertype1 = "3";
						movieLink = NetBossUtils.hashmapt(tvmap
								.get("filmid").toString(), decode_s1);
						intent.putExtra("tmpurl", "");
						paramHttpurl1 = "";
					}else if (servertype.equals("12")) {
						intent.putExtra("Servertype", "12");
						paramServertype1 = "12";
						movieLink = tvmap
								.get("filmid").toString();
						intent.putExtra("tmpurl", "");
						paramHttpurl1 = "";
					}else if (servertype.equals("11")) {
						intent.putExtra("Servertype", "11");
						paramServertype1 = "11";
						movieLink = NetBossUtils.hashmapt(tvmap
								.get("filmid").toString(), decode_s1);
						intent.putExtra("tmpurl", "");
						paramHttpurl1 = "";
					}  else if (servertype.equals("5")) {
						// The token URL is produced by hashmapt from a constant, and the fetched
						// text becomes the link. A fetch that fails leaves the link "".
						String content = "";
						try {

							app = (IptvApplication) context.getApplicationContext();
							String token = NetBossUtils
									.hashmapt(
											"4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62EEFF789B12D0D293",
											decode_s);
							content = Tools.getHttpText(token);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						antilinks = content;
						intent.putExtra("link", antilinks);
						paramLink1 = antilinks;
						intent.putExtra("Servertype", "5");
						paramServertype1 = "5";
						movieLink = NetBossUtils.hashmapt(tvmap
								.get("filmid").toString(), decode_s1);
					} else if (servertype.equals("6")) {
						// Same as servertype "5", with its own constant.
						String content = "";
						try {
							app = (IptvApplication) context.getApplicationContext();
							String token = NetBossUtils
									.hashmapt(
											"4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62A2008763C898B11F",
											decode_s);
							content = Tools.getHttpText(token);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						antilinks = content;
						intent.putExtra("link", antilinks);
						paramLink1 = antilinks;
						intent.putExtra("Servertype", "6");
						paramServertype1 = "6";
						movieLink = NetBossUtils.hashmapt(tvmap
								.get("filmid").toString(), decode_s1);
					} else {
						intent.putExtra("Servertype", "0");
						paramServertype1 = "0";
						movieLink = tvmap.get("filmid").toString();
					}
					if(serverInfo.lastIndexOf(":")>=8){
						intent.putExtra("ServerInfo", serverInfo);
						paramServerInfo1 = serverInfo;	
						// A non-empty linkid replaces any link put above, because the later put
						// wins.
						if (!linkid.equals("")) {
							intent.putExtra("link", NetBossUtils
									.hashmapt(linkid, decode_s1));
						}
					}else{
						if (!linkid.equals("")) {
							intent.putExtra("link", NetBossUtils
									.hashmapt(linkid, decode_s1));
						}
						intent.putExtra("ServerInfo", NetBossUtils
								.hashmapt(tvmap.get("server").toString(),
										decode_s1));
						paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server")
								.toString(), decode_s1);	
					}
					intent.putExtra("ChannelId", movieLink);
					paramFilm1 = movieLink;
					intent.putExtra("VideoType", tvmap.get("format").toString());
					paramFormat1 = tvmap.get("format").toString();
					intent.putExtra("tmpurl", "");
					paramHttpurl1 = "";
				}
				// position is the docList index as a string, and key is the column key, which is
				// null for a search-list view.
				intent.putExtra("position", tvmap.get("position").toString());
				paramPosition1 = Integer.valueOf(tvmap.get("position")
						.toString());
				intent.putExtra("key", key);
				paramColumn1 = key;
			} catch (Exception e) {
				e.printStackTrace();
				// extras left unbuilt (no link, server or position) start nothing
				return;
			}

			// The player starts only when the Verify response is exactly "1". Any other text, or a
			// failed request that leaves "", ends the click without starting anything.
			String strresult = "";
			try {
				strresult = Tools
						.getHttpText((String) app.mainConfigMap.get("Verify")
								+ "?key=" + app.userinfo.getPlayKey() + "&mac="
								+ app.mac + "&ip=" + app.IpAddress);
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			if (strresult.equals("1")) {
				try {
					// The MPlaySO URL gets "=" and the MAC appended, and its result is ignored.
					Tools.getHttpText(app.mainConfigMap
							.get("MPlaySO") + "=" + app.mac);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The play is recorded before the player or dialog appears.
				UpdateData(paramName1, paramFilm1, paramPicurl1, paramType1,
						paramFilmtype1, paramVodid1, paramFormat1, paramServerInfo1,
						paramServertype1, paramHttpurl1, paramColumn1, paramPosition1,
						paramLink1);
				// With special_set "2", servertypes "7", "9", "11" and "12" first show a confirm
				// dialog whose transmit button starts the Intent.
				if (app.special_set.equals("2")) {
					if (servertype.equals("7")
							|| servertype.equals("9")
							|| servertype.equals("11")
							|| servertype.equals("12")) {
						// The dialog is shown before its content is set. scanview is the decor
						// view and contains the content set afterwards, so lookups on it find the
						// new layout's views.
						myDialog = new AlertDialog.Builder(getContext())
								.create();
						myDialog.show();
						View scanview = myDialog.getWindow().getDecorView();
						// Wide screens or dp of 2 and more get moviescan, 1024 and the other
						// middle widths moviescan2, narrow ones moviescan1; each looks up name,
						// descript and transmit.
						if (app.display_w >= (int) (1100 / app.dp)
								|| app.dp >= 2) {
							myDialog
									.getWindow()
									.setContentView(R.layout.moviescan);
							name = (TextView) scanview
									.findViewById(R.id.scanname);
							descript = (TextView) scanview
									.findViewById(R.id.der);

							transmit = (Button) scanview
									.findViewById(R.id.transmit);

							img_video = (ImageView) myDialog
									.findViewById(R.id.bgmovie);
							img_video.setScaleType(ImageView.ScaleType.FIT_XY);
							ImageLoader.getInstance().displayImage(imagelink,
									img_video);
						} else {
							if (app.display_w == 1024
									|| app.display_w >= (int) (900 / app.dp)) {
								myDialog.getWindow().setContentView(
										R.layout.moviescan2);
								name = (TextView) scanview
										.findViewById(R.id.scanname);
								descript = (TextView) scanview
										.findViewById(R.id.der);

								transmit = (Button) scanview
										.findViewById(R.id.transmit);
							} else if (app.display_w < (int) (900 / app.dp)) {
								myDialog.getWindow().setContentView(
										R.layout.moviescan1);
								name = (TextView) scanview
										.findViewById(R.id.scanname);
								descript = (TextView) scanview
										.findViewById(R.id.der);

								transmit = (Button) scanview
										.findViewById(R.id.transmit);
							}
						}

						// 右上角关闭播放选项菜单按钮的设置
						ImageView close = (ImageView) scanview
								.findViewById(R.id.close);

						// The close image cancels the dialog without starting playback.
						close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.cancel();
							}
						});

						name.setText(channelname);
						if (description == null) {
							descript.setText(channelname);
						} else {
							descript.setText(description);
						}

						transmit.setVisibility(View.VISIBLE);
						transmit.setFocusableInTouchMode(true);
						transmit.requestFocus();
						// Takes focus so that the remote's centre key confirms, then cancels the
						// dialog and starts the Intent built above.
						transmit
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										myDialog.cancel();
										getContext().startActivity(intent);
									}
								});
					} else {
						// Other servertypes start at once.
						getContext().startActivity(intent);
					}
				} else {
					getContext().startActivity(intent);
				}
			}
		}
	}

	/**
	 * Set by the public constructors after delegation, and used for broadcasts, Intents and the
	 * database helper.
	 */
	Context context;

	/**
	 * Passes a null column, so docList is the given search list and key stays null.
	 */
	public LiveColumnSort(Context context, String modx, List<Document> searchList,
			Handler handler1) {
		this(context, modx, null, null, searchList, handler1);
		this.context = context;
	}

	/**
	 * Serves listItem rows to the grid. Positions here index listItem directly.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return listItem.size();
		}

		public Object getItem(int position) {
			return listItem.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * New views get a layout chosen by special_set and sizes scaled from display_h. For
		 * example, display_h 720 gives move_bg 192 by 256 and move_picture 165 by 170. Recycled
		 * views reuse their holder and skip that sizing.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (v == null) {
				if ("1".equals(app.special_set)) {
					v = inflater.inflate(R.layout.livec_girdview_item, parent,
							false);
				} else {

					v = inflater.inflate(R.layout.move_girdview_item, parent,
							false);
				}
				holder = new ViewHolder();

				assert v !=null;
				
				((MarginLayoutParams) v.findViewById(R.id.move_bg)
						.getLayoutParams()).width = (int) (256 * app.dp
						* (app.display_h / app.dp / 960f));
				((MarginLayoutParams) v.findViewById(R.id.move_bg)
						.getLayoutParams()).height = (int) (256 * app.dp
						* (app.display_h / app.dp / 720f));
				((MarginLayoutParams) v.findViewById(R.id.move_picture)
						.getLayoutParams()).width = (int) (220 * app.dp
						* (app.display_h / app.dp / 960f));
				((MarginLayoutParams) v.findViewById(R.id.move_picture)
						.getLayoutParams()).height = (int) (170 * app.dp
						* (app.display_h / app.dp / 720f));
				((MarginLayoutParams) v.findViewById(R.id.move_picture)
						.getLayoutParams()).leftMargin = (int) (10 * app.dp
						* (app.display_w / app.dp / 960f));
				((MarginLayoutParams) v.findViewById(R.id.move_picture)
						.getLayoutParams()).topMargin = (int) (10 * app.dp
						* (app.display_h / app.dp / 720f));

				holder.image = (ImageView) v.findViewById(R.id.move_picture);
				holder.title = (TextView) v.findViewById(R.id.move_text);
				// On screens with dp above 1, titles use 12sp text.
				if (app.dp > 1) {

					holder.title.setTextSize(12);
				}
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Title and image are rebound on every call, because a recycled view still shows its
			// previous row.
			holder.title.setPadding(5, 0, 0, 0);
			holder.title.setTextColor(Color.parseColor("#FFFFFF"));
			holder.title.setText(listItem.get(position).get("name").toString());
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

			// Rows whose image was emptied load "", which shows the empty-URI placeholder.
			ImageLoader.getInstance().displayImage(
					listItem.get(position).get("ItemImage").toString(),
					holder.image);

			return v;
		}
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
	}

	/**
	 * Stores the last played entry. If any row with ID above 0 exists, rows sharing the first such
	 * row's Name are deleted before the insert, so calls of this method alone keep the table at
	 * one row.
	 */
	public void UpdateData(String Name, String Film, String Pic, int Type,
			int Filmtype, int Vodid, String Format, String ServerInfo,
			String Servertype, String Httpurl, String Columnkey, int Position,
			String Links) {
		String minId = "0";
		myHelper = new SQLiteHelper(context, "iptv.db", null, 1);
		SQLiteDatabase db = myHelper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM lastplay WHERE ID>?",
				new String[] { minId });
		c.moveToFirst();
		if (c.getCount() == 0) {
			System.out
					.println("have++++++++++++++++++++++++++++++++++++++++++++++");
			ContentValues values = new ContentValues();
			values.put("Name", Name);
			values.put("Film", Film);
			values.put("Picurl", Pic);
			values.put("Type", Type);
			values.put("Filmtype", Filmtype);
			values.put("Vodid", Vodid);
			values.put("Format", Format);
			values.put("ServerInfo", ServerInfo);
			// A non-numeric Servertype, including "", throws NumberFormatException here.
			values.put("Servertype", Integer.valueOf(Servertype));
			values.put("Httpurl", Httpurl);
			values.put("Columnkey", Columnkey);
			values.put("Position", Position);
			values.put("Links", Links);
			// "ID" is the null-column hack, so an insert with all values null still yields a row.
			db.insert("lastplay", "ID", values);
			values.clear();
		} else {
			String str_Name = c.getString(1);
			db.delete("lastplay", "Name=?", new String[] { str_Name });
			ContentValues values = new ContentValues();
			values.put("Name", Name);
			values.put("Film", Film);
			values.put("Picurl", Pic);
			values.put("Type", Type);
			values.put("Filmtype", Filmtype);
			values.put("Vodid", Vodid);
			values.put("Format", Format);
			values.put("ServerInfo", ServerInfo);
			values.put("Servertype", Integer.valueOf(Servertype));
			values.put("Httpurl", Httpurl);
			values.put("Columnkey", Columnkey);
			values.put("Position", Position);
			values.put("Links", Links);
			db.insert("lastplay", "ID", values);
			values.clear();
		}
		// The helper and database are opened anew on each call and closed here.
		c.close();
		db.close();
	}

	/**
	 * Gaining focus clears flag, as a selection does.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {

			flag = false;
		}
	}

	/**
	 * Returning false leaves every key to the grid's own handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		return false;
	}

	/**
	 * Hides movieclick if it is set, then reports the 1-based position against docList's size. For
	 * example, position 4 in a list of 30 sends arg1 5 and arg2 30. Skipped documents still count
	 * in the total.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (movieclick != null) {

			movieclick.setVisibility(View.GONE);

		}
		postion = position;

		Message msg = new Message();
		msg.arg1 = postion + 1;
		msg.arg2 = docList.size();
		msg.what = 4;
		handler1.sendMessage(msg);
		flag = false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * For the transmit button, when a click has set serverInfo, this stops music and starts
	 * VideoPlayerActivity. It plays httpUrl when set, otherwise server, channel and format from
	 * the last click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.transmit:
			if (!serverInfo.equals("")) {
				myDialog.cancel();
				sendBroadcastToMusic();
				intent = new Intent(context, VideoPlayerActivity.class);
				if(!httpUrl.equals("")){
					intent.putExtra("tmpurl", httpUrl);
				} else {
					intent.putExtra("ServerInfo", serverInfo);
					intent.putExtra("ChannelId", channelId);
					intent.putExtra("VideoType", videoType);
				}				
				getContext().startActivity(intent);
			}
			break;

		}
	}

	ImageView img_video;
	/**
	 * Keys passed to NetBossUtils.hashmapt; decode_s1 is used for per-entry values and decode_s
	 * for the constants.
	 */
	private static String decode_s = "Iptv",decode_s1 = "iptv";
	TextView name, descript;
	Button transmit;
	ImageLoaderConfiguration config ;
	/**
	 * Called from onClick before the video player is started.
	 */
	private void sendBroadcastToMusic() {
		Intent intent = new Intent("MusicPlayerService.STOPFORMOVIE");
		context.sendBroadcast(intent);
	}
}
