/*
 * Shows the channels of one column as a list and turns a chosen channel into playback parameters
 * for a Handler. The constructor builds the list from app.columnToDoc under the given key.
 * onItemClick (a tap) and page (an index) then run the same steps. They reset the working fields
 * and branch on whether the entry has an httpurl and on its servertype, filling a Bundle and the
 * matching param*1 fields. Then they ask the Verify endpoint and continue only on an exact "1". On
 * "1" they post the channel name, save the selection to the lastplay table through UpdateData, and
 * send message 5 to the handler.
 */
package com.briredex.android.videoplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.briredex.android.data.Document;
import com.briredex.android.data.Link;
import com.briredex.android.data.PlayVilDateUrl;
import com.briredex.android.data.SaxPersonService;
import com.briredex.android.iptv.IptvApplication;
import com.briredex.android.iptv.R;
import com.briredex.android.tool.MD5;
import com.briredex.android.tool.NetBossUtils;
import com.briredex.android.tool.SQLiteHelper;
import com.briredex.android.tool.Tools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Also acts as the click listener for its own list, so taps on plist land in onItemClick.
 */
public class ProgramView extends LinearLayout implements AdapterView.OnItemClickListener {
	private View view;
	/**
	 * Its adapter rows come from getData, so adapter positions match indexes into list.
	 */
	public ListView plist; //----频道
	/**
	 * Set by getData; page indexes straight into it, so it must be filled (by the constructor)
	 * before page is called.
	 */
	private List<Map<String, Object>> list;
	private IptvApplication app;
	private Handler myHandler;
	/**
	 * Only onItemClick stores into this field; page builds a local Bundle of the same name, so
	 * this keeps the last tap's bundle.
	 */
	private Bundle data; // 临时数据变量
	/**
	 * These working values are cleared at the start of every selection and then refilled from the
	 * chosen map.
	 */
	private String serverInfo = "";
	private String servertype = ""; 
	private String channelId = "";
	private String videoType = "";
	private String httpUrl = "";
	private String type = "";
	private String vodId = ""; //------回看
	private MD5 md5 = new MD5();
	private String antilinks = "";
	/**
	 * keyMixed is used with the fixed hex constants below, keyLower with values that come from the
	 * channel data or the server.
	 */
	private static String keyMixed="Iptv";
	private static String keyLower="iptv";
	
    //----加入多数据表相关变量
	private String paramName1 = "";
	private String paramFilm1 = "";
	private String paramPicurl1 = "";
	private int paramType1 = 0;
	private int paramFilmtype1 = 0;
	private int paramVodid1 = 0;
	private String paramFormat1 ="";
	private String paramServerInfo1 =""; 
	private String paramServertype1 = ""; 
	private String paramHttpurl1 = "";
	private String paramColumn1 = "";
	private int paramPosition1 = 0;
	private String paramLink1 ="";
	/**
	 * Replaced by a new helper on every UpdateData call.
	 */
	private SQLiteHelper myHelper;
	/**
	 * Column key used both to look up the channel documents and as the Columnkey stored in
	 * lastplay.
	 */
	private String key;
	TextView selectCH; //--选中频道
	public TextView numberCH;
	/**
	 * Inflating with this as root attaches the layout to this view, so view and this hold the same
	 * children.
	 */
	public ProgramView(Context context,Handler handler,String key) {
		super(context);
		myHandler = handler;
		view = LayoutInflater.from(context).inflate(R.layout.programlayout, this);
		app=(IptvApplication) getContext().getApplicationContext();
		plist = (ListView) view.findViewById(R.id.plist);
		this.key = key;
		selectCH = (TextView)view.findViewById(R.id.livech);
		numberCH = (TextView)view.findViewById(R.id.numberch);
		SimpleAdapter adapter;
		// The compact layout is used unless the display height is at least 500 and dp is below 2;
		// e.g. height 720 with dp 1.5 keeps the normal layout, while height 480, or height 1080
		// with dp 2, takes the compact one.
		if( !(app.display_h >= 500 && !(app.dp >= 2)) ){
			// Layout params are in pixels, so these sizes do not scale with density.
			view.findViewById(R.id.prols).getLayoutParams().width = 220;
			view.findViewById(R.id.plist).getLayoutParams().width = 220;
			view.findViewById(R.id.plist).getLayoutParams().height = 240;
			
 		    ((ViewGroup.MarginLayoutParams)view.findViewById(R.id.livelist).getLayoutParams()).topMargin = 0;
		    ((ViewGroup.MarginLayoutParams)view.findViewById(R.id.livech).getLayoutParams()).topMargin = 18;
		    ((ViewGroup.MarginLayoutParams)view.findViewById(R.id.numberch).getLayoutParams()).topMargin = 18;

			// Both adapters bind only the "title" entry to R.id.pname; the other map entries are
			// carried for the selection code.
			adapter = new SimpleAdapter(context, getData(key), R.layout.programitem1, new String[] { "title" },  
	                new int[] { R.id.pname });	
		}
		else
		   adapter = new SimpleAdapter(context, getData(key), R.layout.programitem, new String[] { "title" },  
	                new int[] { R.id.pname });
		
        plist.setAdapter(adapter);
        plist.setOnItemClickListener(this);
	}
	/**
	 * Keeps only documents that have at least one link, and reads the play data from the first
	 * link alone. The key must be present in columnToDoc, since the result is walked without a
	 * null check.
	 */
	private List<Map<String, Object>> getData(String key){
		List<Document> livedoc = app.columnToDoc.get(key);
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < livedoc.size(); i++) {
			List<Link> link = livedoc.get(i).getLinks();
			if(link != null && !link.isEmpty()){
				Map<String, Object> map = new HashMap<String, Object>();
				// The number comes from the document index, not the row index, so skipped
				// documents leave gaps: documents [A without links, B] give a single row "2.B" at
				// position 0.
				map.put("title", Integer.toString(i + 1) + "." + livedoc.get(i).getDocName());
				map.put("name", livedoc.get(i).getDocName());
				map.put("filmid", link.get(0).getFilmid());
				map.put("format", link.get(0).getFormat());
				map.put("server", livedoc.get(i).getServer());
				map.put("vodId", link.get(0).getVodid());
				map.put("type", link.get(0).getType());
				map.put("httpurl", link.get(0).getHttpurl());
				map.put("servertype", link.get(0).getServertype());
				list.add(map);
			 }
		}
		return list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing first keeps values from the previous selection out of this one, since the
		// branches below only set some of them.
		channelId = "";
		serverInfo = "";
		vodId = "";
		type = "";
		httpUrl = ""; 
		servertype = "";	
		antilinks = "";
		// The item is one of the maps built by getData.
		Map<String,?> tvmap = (Map<String, ?>) parent.getAdapter().getItem(position);
		Message msg = new Message();
		// The handler receives this selection under what code 5.
		msg.what = 5;
		data = new Bundle();
		paramName1 =tvmap.get("name").toString();
		// Config value; its emptiness decides whether a link is fetched and sent in the httpurl
		// path.
		String validateUrl = app.mainConfigMap.get("Playvalidate");
		if(tvmap.get("vodId")!=null)
			vodId = tvmap.get("vodId").toString();
		if(tvmap.get("filmid")!=null)
			channelId = (tvmap.get("filmid")).toString();
		if(tvmap.get("server")!=null)
			serverInfo = (tvmap.get("server")).toString();		
		if(tvmap.get("servertype")!=null)
			servertype = (tvmap.get("servertype")).toString();		
		// Unlike the keys above, type, httpurl and format are read without a null check and before
		// the try, so the map must hold all three.
		type = (tvmap.get("type")).toString();		
		httpUrl = (tvmap.get("httpurl")).toString();
		
		videoType = (tvmap.get("format")).toString();
		try {
			// Entries with an httpurl are played from that URL; entries without one are played
			// from filmid and server.
			if(httpUrl != null && !httpUrl.equals("")){ //----回看
				// Servertype "2" fetches a link from the validation service and folds a digest of
				// it into the URL; with an empty Playvalidate nothing is fetched and no tmpurl is
				// put.
				if(servertype!=null && servertype.equals("2")){
					if(!validateUrl.equals("")){
						// httpUrl is URL-encoded here because it travels as the filmid query
						// parameter.
						String url = validateUrl + "?memberid=" + app.userinfo.getUserid() + "&type=" + type + "&filmid="
								+ URLEncoder.encode(httpUrl, "UTF-8") + "&vodid=" + vodId;
						// readPlayvalidateUrl parses the response stream; only its link is kept.
						antilinks = (SaxPersonService.readPlayvalidateUrl(new URL(url).openStream())).getLink();
					
						antilinks = NetBossUtils.hashmapt(antilinks,keyLower);
						String md5key = md5.getMD5(antilinks);
						String leftHttpUrl = httpUrl.substring(0,httpUrl.lastIndexOf("/"));
						String rightHttpUrl = httpUrl.substring(httpUrl.lastIndexOf("/"));
						String tmpUrl = leftHttpUrl+NetBossUtils.hashmapt("72134F35CD553EAF",keyMixed)+md5key+rightHttpUrl;
                        data.putString("tmpurl", tmpUrl);
                        paramHttpurl1 = tmpUrl;
					}
				}else if(servertype!=null && servertype.equals("3")){
					// Servertype "3" passes the httpurl itself through hashmapt with keyLower.
					String tmpurl =NetBossUtils.hashmapt(httpUrl,keyLower);
                     data.putString("tmpurl", tmpurl);
                     paramHttpurl1 = tmpurl;
				}else{
					 // Any other servertype plays the httpurl unchanged.
					 String tmpurl =httpUrl;
                      data.putString("tmpurl", tmpurl);
                      paramHttpurl1 = tmpurl;
				}
				// servertype starts as "" and is only replaced by a toString result, so this put
				// always happens here.
				if(servertype!=null){
                     data.putString("Servertype", servertype);
                     paramServertype1 = servertype ;  
				}
				// antilinks holds a fetched link only in the servertype "2" case; otherwise it is
				// still the "" set at the start.
				if(antilinks!=null && !validateUrl.equals("")){
					data.putString("link", antilinks);
					paramLink1 = antilinks;
				}else{
					data.putString("link", "");
					paramLink1 = "";
				}
				//----置空通用字段
				data.putString("channelId", "");
				paramFilm1 = "";
				data.putString("serverInfo", "");
				paramServerInfo1 = "";
				data.putString("videoType", "");
				paramFormat1 = "";				
			}else{
				// channelId goes in unencoded here; only the servertype "2" branch below uses this
				// URL.
				String url = validateUrl + "?memberid=" + app.userinfo.getUserid() + "&type=" + type + "&filmid="
						+ channelId + "&vodid=" + vodId;
				if(servertype.equals("2")){
					PlayVilDateUrl p;
					// When the service returns an empty link, neither Servertype nor
					// paramServertype1 is set in this branch, so paramServertype1 keeps its
					// earlier value.
					p = SaxPersonService.readPlayvalidateUrl(new URL(url).openStream());
					antilinks= p.getLink();
	            	
	            	if(p.getLink()!=null && !p.getLink().equals("")){
	            		antilinks = NetBossUtils.hashmapt(p.getLink(),keyLower);
	                	data.putString("Servertype", "2");
	                    paramServertype1 ="2";
	                    data.putString("link", antilinks);
	                    paramLink1= antilinks;
	            	}
	            	// In every branch except the default one, filmid goes through hashmapt before
	            	// it is sent.
	            	String filmid2 = NetBossUtils.hashmapt(tvmap.get("filmid").toString(),keyLower); 
					data.putString("channelId", filmid2);
			    	paramFilm1 = filmid2;
					if(serverInfo.lastIndexOf(":") >= 8){  
						data.putString("serverInfo", serverInfo); 
						paramServerInfo1 = serverInfo;
		    		}else{
						data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
						paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
		  	    	}  
					data.putString("videoType", tvmap.get("format").toString());
					paramFormat1 = tvmap.get("format").toString();
					// Puts the link again, now also when it is empty or null, so the receiver
					// always finds the key in this branch.
					data.putString("link", antilinks);
					paramLink1= antilinks;
					data.putString("tmpurl", "");
					paramHttpurl1 = "";
					
				}else if(servertype.equals("3")){ 
	            	// Servertype "3" makes no validation request; the link stays the "" set at the
	            	// start.
	            	data.putString("Servertype", "3");
                    paramServertype1 ="3";
					String filmid2 = NetBossUtils.hashmapt(tvmap.get("filmid").toString(),keyLower); 
					data.putString("channelId", filmid2);
				    paramFilm1 = filmid2;
					if(serverInfo.lastIndexOf(":") >= 8){  
						data.putString("serverInfo", serverInfo); 
						paramServerInfo1 = serverInfo;
		    		}else{
							data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
							paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
			    	} 
					data.putString("videoType", tvmap.get("format").toString());
					paramFormat1 = tvmap.get("format").toString();
					data.putString("link", antilinks);
					paramLink1 = antilinks;
					data.putString("tmpurl", "");
					paramHttpurl1 = "";
				}else if(servertype.equals("5")) {
            		// Servertype "5" takes its link from the text at a URL produced by hashmapt
            		// from a constant; if the request fails, the link is sent as "".
            		String h5_url = "";
   		        	try {
   						h5_url = Tools.getHttpText(NetBossUtils.hashmapt("4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62EEFF789B12D0D293",keyMixed));
   					} catch (MalformedURLException e) {
   						e.printStackTrace();
   					} catch (IOException e) {
   						e.printStackTrace();
   					}
                    antilinks = h5_url; 
   					data.putString("link", antilinks);
   					paramLink1 = antilinks;
   					data.putString("Servertype", "5");
   					paramServertype1 ="5";
   					String filmid2 = NetBossUtils.hashmapt(tvmap.get("filmid").toString(),keyLower);
   					data.putString("channelId", filmid2);
   					paramFilm1 = filmid2;
   					if(serverInfo.lastIndexOf(":") >= 8){
   						data.putString("serverInfo", serverInfo);  
   						paramServerInfo1 = serverInfo;
   		    		}else{
   		    			   data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower)); 
   		    			   paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
   		    	    }   
   					data.putString("videoType", tvmap.get("format").toString());
   					paramFormat1 = tvmap.get("format").toString();
   					data.putString("tmpurl", "");
   					paramHttpurl1 = "";
            	}else if(servertype.equals("6")){
            		// Same as servertype "5" but with a different constant.
            		String h5_url = "";
   		        	try {
   						h5_url = Tools.getHttpText(NetBossUtils.hashmapt("4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62A2008763C898B11F",keyMixed));
   					} catch (MalformedURLException e) {
   						e.printStackTrace();
   					} catch (IOException e) {
   						e.printStackTrace();
   					}	
                    antilinks = h5_url;
   					data.putString("link", antilinks);
   					paramLink1 = antilinks;
   					data.putString("Servertype", "6");
   					paramServertype1 ="6";
   					String filmid2 =  NetBossUtils.hashmapt(tvmap.get("filmid").toString(),keyLower);
   					data.putString("channelId", filmid2);
   					paramFilm1 = filmid2;
   					if(serverInfo.lastIndexOf(":") >= 8){
   						data.putString("serverInfo", serverInfo); 
   						paramServerInfo1 = serverInfo;
   		    		}else{
   		    			   data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
   		    			   paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
   		    	    }    
   					data.putString("videoType", tvmap.get("format").toString());
   					paramFormat1 = tvmap.get("format").toString(); 
   					data.putString("tmpurl", "");
   					paramHttpurl1 = "";
            	}else{  
	               	// Every other servertype is sent as "0", with filmid and server data left raw
	               	// apart from the colon rule.
	               	data.putString("Servertype", "0");
                    paramServertype1 ="0";
					data.putString("channelId", tvmap.get("filmid").toString());
					paramFilm1 = tvmap.get("filmid").toString();
					if(serverInfo.lastIndexOf(":") >= 8){ 
						data.putString("serverInfo", serverInfo);  
						paramServerInfo1 = serverInfo;
		    		}else{
						data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
						paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
		    		}
    				data.putString("videoType", tvmap.get("format").toString()); 
					paramFormat1 = tvmap.get("format").toString();
					data.putString("link", antilinks);
					paramLink1 = antilinks ;
					data.putString("tmpurl", "");
					paramHttpurl1 = "";
	            }
			}
			// These puts and setData run only if nothing above threw. After an exception no
			// message goes out.
			data.putString("name", tvmap.get("name").toString());
			paramName1 = tvmap.get("name").toString();
			// Position is the adapter position, which is also the index page expects.
			data.putInt("position", position);
			paramPosition1 = position;
			msg.setData(data);
		} catch (Exception e) {
			// Parameter fields set before the exception keep this attempt's values until the next
			// selection.
			e.printStackTrace();
			return;
		}	
		// Set after the try so a failed selection does not change the stored column.
		paramColumn1 = key;

		// Only an exact response body of "1" lets the selection through; on an I/O error the
		// result stays "", so nothing is saved or sent.
		String strresult = "";
		try {
			strresult = Tools.getHttpText(app.mainConfigMap.get("Verify")
					+ "?key=" + app.userinfo.getPlayKey() + "&mac=" + app.mac +"&ip=" + app.IpAddress);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		if(strresult.equals("1")){
			// Sends the channel name as the form field "channel" to MPlaySO plus the MAC; failures
			// of this post are ignored, so saving and messaging still go ahead.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(app.mainConfigMap.get("MPlaySO")+app.mac);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("channel", paramName1));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Execute HTTP Post Request
				httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Each call makes its own client and releases its connections right after the single
			// request.
			httpclient.getConnectionManager().shutdown();
			// The row is written before the message is queued, so lastplay already reflects this
			// selection when the handler runs.
			UpdateData(paramName1, paramFilm1, paramPicurl1, paramType1, paramFilmtype1, paramVodid1,
					paramFormat1, paramServerInfo1, paramServertype1, paramHttpurl1, paramColumn1,
					paramPosition1, paramLink1);
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Selects the entry at app_nowPageMode by index and runs the same steps as a tap. An index
	 * below 0 wraps to the last entry and one at or past the end wraps to 0; with 10 entries, -1
	 * gives 9, 10 gives 0 and 15 also gives 0.
	 */
	public void page(int app_nowPageMode) {
		  if ( list == null || list.isEmpty() ){
	            Log.d("debug","List Doc = Null");
	            return;
	       }
		
		  if (app_nowPageMode < 0)
				app_nowPageMode = list.size() - 1;
			else if (app_nowPageMode >= list.size())
				app_nowPageMode = 0;
			int position = app_nowPageMode;
			
		channelId = "";
		serverInfo = "";
		vodId = "";
		type = "";
		httpUrl = ""; 
		servertype = "";
		antilinks = "";
		
		// Reads list directly rather than the adapter; both hold the same maps.
		Map<String, ?> tvmap = list.get(position);
		Message msg = new Message();
		msg.what = 5;
		paramName1 =tvmap.get("name").toString();
		String validateUrl = app.mainConfigMap.get("Playvalidate");
		
		if(tvmap.get("vodId")!=null)
			vodId = tvmap.get("vodId").toString();
		if(tvmap.get("filmid")!=null)
			channelId = (tvmap.get("filmid")).toString();
		if(tvmap.get("server")!=null)
			serverInfo = (tvmap.get("server")).toString();		
		if(tvmap.get("servertype")!=null)
			servertype = (tvmap.get("servertype")).toString();		
		type = (tvmap.get("type")).toString();	
		httpUrl = (tvmap.get("httpurl")).toString();	
		
		videoType = (tvmap.get("format")).toString();
	
		try {
				// This local Bundle hides the field of the same name.
				Bundle data = new Bundle();
				if(httpUrl != null && !httpUrl.equals("")){
					// Unlike onItemClick, this request is made without first checking that
					// Playvalidate is non-empty.
					if(servertype!=null && servertype.equals("2")){
						String url = validateUrl + "?memberid=" + app.userinfo.getUserid() + "&type=" + type + "&filmid="
								+ URLEncoder.encode(httpUrl, "UTF-8") + "&vodid=" + vodId;
						antilinks = (SaxPersonService.readPlayvalidateUrl(new URL(url).openStream())).getLink();
					
						antilinks = NetBossUtils.hashmapt(antilinks,keyLower);
						String md5key = md5.getMD5(antilinks);
						String leftHttpUrl = httpUrl.substring(0,httpUrl.lastIndexOf("/"));
						String rightHttpUrl = httpUrl.substring(httpUrl.lastIndexOf("/"));
						String tmpUrl = leftHttpUrl+NetBossUtils.hashmapt("72134F35CD553EAF",keyMixed)+md5key+rightHttpUrl;
                        data.putString("tmpurl", tmpUrl);
                        paramHttpurl1 = tmpUrl;
					}else if(servertype!=null && servertype.equals("3")){
						String tmpurl =NetBossUtils.hashmapt(httpUrl,keyLower);
                         data.putString("tmpurl", tmpurl);
                         paramHttpurl1 = tmpurl;
					}else{
						 String tmpurl =httpUrl;
                          data.putString("tmpurl", tmpurl);
                          paramHttpurl1 = tmpurl;
					}
					if(servertype!=null){
                        data.putString("Servertype", servertype);
                        paramServertype1 = servertype;  
					}
					if(antilinks!=null && !validateUrl.equals("")){
						data.putString("link", antilinks);
						paramLink1 = antilinks;
					}else{
						data.putString("link", "");
						paramLink1= "";
					}
					//----置空通用字段
					data.putString("channelId", "");
					paramFilm1 =  "";
					data.putString("serverInfo", "");
					paramServerInfo1 = "";
					data.putString("videoType", "");
					paramFormat1 = "";
				}else{
					String url = validateUrl + "?memberid=" + app.userinfo.getUserid() + "&type=" + type + "&filmid="
							+ channelId + "&vodid=" + vodId;
					// Same cases as onItemClick in another order, with small differences in
					// servertype "2" and the default case.
					if(servertype.equals("3")){
		               	data.putString("Servertype", "3");
	                    paramServertype1 = "3";
						String filmid2 = NetBossUtils.hashmapt(tvmap.get("filmid").toString(),keyLower);  
						data.putString("channelId", filmid2);
				        paramFilm1 = filmid2;
						if(serverInfo.lastIndexOf(":") >= 8){  
							data.putString("serverInfo", serverInfo); 
							paramServerInfo1= serverInfo;
			    		}else{
								data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
								paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
				    	} 
						data.putString("videoType", tvmap.get("format").toString());
						paramFormat1 = tvmap.get("format").toString();
						data.putString("tmpurl", "");
						paramHttpurl1 = "";
					}else if(servertype.equals("2")){
		            	// Servertype "2" is always put into the bundle here, but paramServertype1
		            	// and the link key are set only when a non-empty link came back.
		            	data.putString("Servertype", "2");
		            	PlayVilDateUrl p1;
						p1 = SaxPersonService.readPlayvalidateUrl(new URL(url).openStream());
						antilinks = p1.getLink();
						
		            	if(p1.getLink()!=null && !p1.getLink().equals("")){
		            		antilinks = NetBossUtils.hashmapt(p1.getLink(),keyLower);
		                    data.putString("link", antilinks);
		                    paramLink1 = antilinks;
		                    data.putString("Servertype", "2");
		                    paramServertype1 = "2";
		            	}
		            	String filmid2 = NetBossUtils.hashmapt(tvmap.get("filmid").toString(),keyLower);
		            	 
						data.putString("channelId", filmid2);
				    	paramFilm1 = filmid2;
						if(serverInfo.lastIndexOf(":") >= 8){  
							data.putString("serverInfo", serverInfo); 
							paramServerInfo1 = serverInfo;
			    		}else{
								data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
								paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
				   	    } 
						data.putString("videoType", tvmap.get("format").toString());
						paramFormat1 = tvmap.get("format").toString();
						data.putString("tmpurl", "");
						paramHttpurl1 = "";
					}else if(servertype.equals("5")){
	            		String h5_url = "";
	   		        	try {
	   						h5_url = Tools.getHttpText(NetBossUtils.hashmapt("4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62EEFF789B12D0D293",keyMixed));
	   					} catch (MalformedURLException e) {
	   						e.printStackTrace();
	   					} catch (IOException e) {
	   						e.printStackTrace();
	   					}
		                antilinks = h5_url;
	   					data.putString("link", antilinks);
	   					paramLink1 = antilinks;
	   					data.putString("Servertype", "5");
	   					paramServertype1 = "5";
	   					String filmid2 = NetBossUtils.hashmapt(tvmap.get("filmid").toString(),keyLower);
	   					data.putString("channelId", filmid2);
	   					paramFilm1 = filmid2;
	   					if(serverInfo.lastIndexOf(":") >= 8){  
	   						data.putString("serverInfo", serverInfo); 
	   						paramServerInfo1 = serverInfo;
	   		    		}else{
	   		    			   data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
	   		    			   paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
	   		    	    }   
	   					data.putString("videoType", tvmap.get("format").toString());
	   					paramFormat1 = tvmap.get("format").toString();
	   					data.putString("tmpurl", "");
	   					paramHttpurl1 = "";
	            	}else if(servertype.equals("6")){
	            		String h5_url = "";
	   		        	try {
	   						h5_url = Tools.getHttpText(NetBossUtils.hashmapt("4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62A2008763C898B11F",keyMixed));
	   					} catch (MalformedURLException e) {
	   						e.printStackTrace();
	   					} catch (IOException e) {
	   						e.printStackTrace();
	   					}	
	                    antilinks = h5_url; 
	   					data.putString("link", antilinks);
	   					paramLink1 = antilinks;
	   					data.putString("Servertype", "6");
	   					paramServertype1 = "6";
	   					String filmid2 = NetBossUtils.hashmapt(tvmap.get("filmid").toString(),keyLower);
	   					data.putString("channelId", filmid2);
	   					paramFilm1 = filmid2;
	   					if(serverInfo.lastIndexOf(":") >= 8){  
	   						data.putString("serverInfo", serverInfo);
	   						paramServerInfo1 = serverInfo;
	   		    		}else{
	   		    			   data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
	   		    			   paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
	   		    	    }    
	   					data.putString("videoType", tvmap.get("format").toString());
	   					paramFormat1 = tvmap.get("format").toString();
	   					data.putString("tmpurl", "");
	   					paramHttpurl1 = "";
	            	}else{
		               	data.putString("Servertype", "0");
	                    paramServertype1 = "0";
						// Uses the channelId field, which is the filmid string, or "" when the map
						// had none.
						data.putString("channelId", channelId);
						paramFilm1 = channelId;
						if(serverInfo.lastIndexOf(":") >= 8){  
							data.putString("serverInfo", serverInfo); 
							paramServerInfo1 = serverInfo;
			    		}else{
								data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower));
								paramServerInfo1 = NetBossUtils.hashmapt(tvmap.get("server").toString(),keyLower);
				   	    } 
        				data.putString("videoType", tvmap.get("format").toString());
					    paramFormat1 = tvmap.get("format").toString();
						data.putString("tmpurl", "");
						paramHttpurl1 = "";
		            }
				}
				data.putString("name", tvmap.get("name").toString());
				paramName1 = tvmap.get("name").toString();
				data.putInt("position", position);
				paramPosition1 = position;
				// As in onItemClick, an exception before this line sends no message.
				msg.setData(data);
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// As in onItemClick, an exception leaves the stored column unchanged.
			paramColumn1 = key;

				String strresult = "";
				try {
					strresult = Tools.getHttpText(app.mainConfigMap.get("Verify")
							+ "?key=" + app.userinfo.getPlayKey() + "&mac=" + app.mac +"&ip=" + app.IpAddress);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				// Same Verify gate, post, save and message order as in onItemClick.
				if(strresult.equals("1")){
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(app.mainConfigMap.get("MPlaySO")+app.mac);
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
						nameValuePairs.add(new BasicNameValuePair("channel",paramName1));
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						// Execute HTTP Post Request
						httpclient.execute(httppost);
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
					httpclient.getConnectionManager().shutdown();
					UpdateData(paramName1, paramFilm1, paramPicurl1, paramType1, paramFilmtype1,
							paramVodid1, paramFormat1, paramServerInfo1, paramServertype1,
							paramHttpurl1, paramColumn1, paramPosition1, paramLink1);
					myHandler.sendMessage(msg);
				}
	}
	 //update_data
	public void UpdateData(
	String paramName,
	String paramFilm,
	String paramPicurl,
	int paramType,
   	int paramFilmtype, 
	int paramVodid,
	String paramFormat,
    String paramServerInfo, 
	String paramServertype, 
	String paramHttpurl,
	String paramColumn,
	int paramPosition,
	String paramLink){
		 // A selection without a servertype (type "2" whose link came back empty) leaves no row.
		 if (!paramServertype.matches("[0-9]+")) {
			 return;
		 }
		 // A new helper on each call opens "iptv.db" at schema version 1.
		 myHelper = new SQLiteHelper(getContext(), "iptv.db", null, 1);//----增加数据表记录最后一次运行参数
		 SQLiteDatabase db = myHelper.getWritableDatabase(); 
 		       //更新最近播放表
		 	String[] lastinfo={"0"}; 
		 	// ID>0 matches every stored row; only the first one is read.
		 	Cursor c= db.rawQuery("SELECT * FROM lastplay WHERE ID>?",lastinfo);
			
			c.moveToFirst();
			// An empty table gets the new row directly. Otherwise rows named like the first row
			// are deleted before inserting, so re-selecting that channel replaces it, while rows
			// under other names stay.
			if(c.getCount()==0){
				ContentValues cv = new ContentValues(); 
			    cv.put("Name", paramName);
			    cv.put("Film",paramFilm);
			    cv.put("Picurl", paramPicurl); 
			    cv.put("Type", paramType);
			    cv.put("Filmtype", paramFilmtype);
			    cv.put("Vodid", paramVodid);
			    cv.put("Format",paramFormat);
			    cv.put("ServerInfo", paramServerInfo);
				// The digit check guarantees the format but not the range; a servertype with more
				// digits than an int holds would still make valueOf throw.
				cv.put("Servertype",Integer.valueOf(paramServertype));
				cv.put("Httpurl",paramHttpurl);
				cv.put("Columnkey",paramColumn);
				cv.put("Position",paramPosition);
				cv.put("Links",paramLink);
				// "ID" lets insert write a row even if the ContentValues were empty.
				db.insert("lastplay", "ID", cv);
				cv.clear();
			}else{
				// The value at column index 1 of the first row is taken as the stored name to
				// delete.
				String oldpname = c.getString(1);
				db.delete("lastplay", "Name=?", new String[]{oldpname});
				ContentValues cv = new ContentValues(); 
			    cv.put("Name", paramName);
			    cv.put("Film",paramFilm);
			    cv.put("Picurl", paramPicurl); 
			    cv.put("Type", paramType);
			    cv.put("Filmtype", paramFilmtype);
			    cv.put("Vodid", paramVodid);
			    cv.put("Format",paramFormat);
			    cv.put("ServerInfo", paramServerInfo);
				cv.put("Servertype",Integer.valueOf(paramServertype));
				cv.put("Httpurl",paramHttpurl);
				cv.put("Columnkey",paramColumn);
				cv.put("Position",paramPosition);
				cv.put("Links",paramLink);
				db.insert("lastplay", "ID", cv);
				cv.clear();
			} 
			// The cursor and database are closed on every call, so nothing stays open between
			// selections.
			c.close();
			db.close();
  }
	/**
	 * Sets the label for the selected channel; the caller supplies the text.
	 */
	public void update_ch(String str){
		selectCH.setText(str);
	}
}
