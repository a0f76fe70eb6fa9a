/*
 * Stand-in for the ForceTV P2P client library (com.forcetech.android), which cannot be had.
 * Like the client, it serves http://127.0.0.1:9906: cmd.xml?cmd=switch_chan|stop_chan&id=<channel>
 * &server=<host:port/path>[&link=<token>] picks or drops the current channel, and
 * /<channel>.<type> relays that channel's stream from http://<server>/<channel>.<type>, handing
 * the channel's link on as ?link=<token> where the switch gave one.
 */
package com.forcetech.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ForceTV {

	private static HttpServer server;
	private static String channel, source, link;

	public void initForceClient() {
		synchronized (ForceTV.class) {
			if (server != null) {
				return;
			}
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9906), 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					try {
						serve(ex);
					} finally {
						ex.close();
					}
				}
			});
			server.start();
		}
	}

	public void stop() {
		synchronized (ForceTV.class) {
			if (server != null) {
				server.stop(0);
				server = null;
			}
			channel = null;
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/cmd.xml")) {
			Map<String, String> query = query(ex.getRequestURI());
			String cmd = query.get("cmd");
			if ("switch_chan".equals(cmd) && query.get("id") != null && query.get("server") != null) {
				channel = query.get("id");
				source = query.get("server");
				link = query.get("link");
			} else if ("stop_chan".equals(cmd) && query.get("id") != null
					&& query.get("id").equals(channel)) {
				channel = null;
			} else {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			byte[] ok = "<result>0</result>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, ok.length);
			ex.getResponseBody().write(ok);
			return;
		}
		String file = path.substring(1);
		if (channel == null || !file.startsWith(channel + ".")) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		InputStream in = new URL("http://" + source + "/" + file
				+ (link == null ? "" : "?link=" + URLEncoder.encode(link, "UTF-8"))).openStream();
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> map = new HashMap<String, String>();
		for (NameValuePair pair : URLEncodedUtils.parse(uri, "UTF-8")) {
			map.put(pair.getName(), pair.getValue());
		}
		return map;
	}
}
