/*
 * Turns the server's XML answers into app objects. parse flattens a document into one attribute
 * map per start tag, in document order, with the tag name under the empty-string key, and each
 * public reader walks that flat list. Nesting is recovered only from order, as readdocXML does by
 * attaching each link to the last doc before it. parse closes the input stream in every case, and
 * a parse or network error propagates to the caller as an exception.
 */
package com.briredex.android.data;

import com.briredex.android.iptv.IptvApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX reading of the server's XML answers. Every value is an attribute:
 * {@code <config status="..."><param name="MWeb" value="..."/></config>},
 * {@code <member userid username password expire playkey type/>},
 * {@code <message content fontcolor fontsize .../>}, {@code <product result msg reqType/>},
 * {@code <validate result filmid link info/>} and
 * {@code <doc name img server column description><link vodid httpurl .../></doc>}.
 */
public class SaxPersonService {

	/** Reads the config into app.mainConfigMap; the member status address, null for an unknown device. */
	public static String mainConfig(String url, IptvApplication app) throws Exception {
		// A later param with the same name overwrites an earlier one in mainConfigMap; status
		// stays null when no config element appears or it lacks the attribute.
		String status = null;
		for (Map<String, String> e : parse(new URL(url).openStream())) {
			// parse puts the tag name into every map, so this equals never meets null.
			if (e.get("").equals("param")) {
				app.mainConfigMap.put(e.get("name"), e.get("value"));
			} else if (e.get("").equals("config")) {
				status = e.get("status");
			}
		}
		return status;
	}

	/** The member of a status answer, null when it names none. */
	public static UserInfo readUserInfo(InputStream in) throws Exception {
		for (Map<String, String> e : parse(in)) {
			// A member element without userid is skipped, and only the first one that has it is
			// returned.
			if (e.get("").equals("member") && e.get("userid") != null) {
				UserInfo user = new UserInfo();
				user.setUserid(e.get("userid"));
				user.setUsername(e.get("username"));
				user.setPassword(e.get("password"));
				user.setExpire(e.get("expire"));
				user.setPlayKey(e.get("playkey"));
				user.setType(e.get("type"));
				return user;
			}
		}
		return null;
	}

	/** The result of registering a device. */
	public static String AddMac(InputStream in) throws Exception {
		// A well-formed answer always has a root element, so get(0) reads the root's result
		// attribute, null when that attribute is absent.
		return parse(in).get(0).get("result");
	}

	public static List<Messages> readMessage(InputStream in) throws Exception {
		List<Messages> list = new ArrayList<Messages>();
		for (Map<String, String> e : parse(in)) {
			// Each message element becomes one Messages, with start, end and showtime kept as
			// text; an answer with no message elements gives an empty list, not null.
			if (e.get("").equals("message")) {
				Messages m = new Messages();
				m.setmessName(e.get("name"));
				m.setmessContent(e.get("content"));
				m.setstartTime(e.get("start"));
				m.setendTime(e.get("end"));
				m.setfontSize(e.get("fontsize"));
				m.setfontColor(e.get("fontcolor"));
				m.setshowTime(e.get("showtime"));
				list.add(m);
			}
		}
		return list;
	}

	public static Product readPlayProduct(String url) throws Exception {
		// Only the root element's attributes are read; any nested elements are ignored.
		Map<String, String> e = parse(new URL(url).openStream()).get(0);
		Product p = new Product();
		p.setReqType(e.get("reqType"));
		p.setResult(e.get("result"));
		p.setMsg(e.get("msg"));
		return p;
	}

	public static PlayVilDateUrl readPlayvalidateUrl(InputStream in) throws Exception {
		// As in readPlayProduct, only the root element's attributes count.
		Map<String, String> e = parse(in).get(0);
		PlayVilDateUrl p = new PlayVilDateUrl();
		p.setResult(e.get("result"));
		p.setFilmId(e.get("filmid"));
		p.setLink(e.get("link"));
		p.setInfo(e.get("info"));
		return p;
	}

	public static List<Document> readdocXML(InputStream in) throws Exception {
		List<Document> list = new ArrayList<Document>();
		for (Map<String, String> e : parse(in)) {
			// A doc element starts a new entry, and each later link attaches to the newest entry.
			if (e.get("").equals("doc")) {
				Document doc = new Document();
				doc.setDocName(e.get("name"));
				doc.setImg(e.get("img"));
				doc.setServer(e.get("server"));
				doc.setColumn(e.get("column"));
				doc.setDescription(e.get("description"));
				list.add(doc);
			} else if (e.get("").equals("link") && !list.isEmpty()) {
				Link link = new Link();
				link.setVodid(e.get("vodid"));
				link.setHttpurl(e.get("httpurl"));
				link.setFilmid(e.get("filmid"));
				link.setLinkid(e.get("linkid"));
				link.setFormat(e.get("format"));
				link.setPrice(e.get("price"));
				link.setServertype(e.get("servertype"));
				link.setType(e.get("type"));
				list.get(list.size() - 1).getLinks().add(link);
			}
		}
		return list;
	}

	/** Every element in document order: its attributes, and its name under the key "". */
	private static List<Map<String, String>> parse(InputStream in) throws Exception {
		final List<Map<String, String>> elements = new ArrayList<Map<String, String>>();
		try {
			// A new factory and parser are made on every call, so no parser state is shared
			// between calls.
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) {
					Map<String, String> e = new HashMap<String, String>();
					for (int i = 0; i < attributes.getLength(); i++) {
						e.put(attributes.getQName(i), attributes.getValue(i));
					}
					// The name is put after the attributes, so it always wins under the
					// empty-string key.
					e.put("", qName);
					elements.add(e);
				}
			});
		} finally {
			// Closes the stream even when parsing throws; the exception still reaches the caller.
			if (in != null) {
				in.close();
			}
		}
		return elements;
	}
}
