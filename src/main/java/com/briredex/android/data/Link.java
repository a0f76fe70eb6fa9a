/*
 * Holds one playable address of a Document as text, copied attribute by attribute from a link
 * element. Values that look numeric, such as price or vodid, are kept as strings and never parsed
 * here.
 */
package com.briredex.android.data;

/** One playable address of a Document. */
public class Link {

	/**
	 * Every field starts null and stays null when its attribute is missing; the setters store
	 * whatever the parser passes, null included.
	 */
	private String vodid;
	private String httpurl;
	private String filmid;
	private String linkid;
	private String format;
	private String price;
	private String servertype;
	private String type;

	public String getVodid() {
		return this.vodid;
	}

	public String getHttpurl() {
		return this.httpurl;
	}

	public String getFilmid() {
		return this.filmid;
	}

	public String getLinkid() {
		return this.linkid;
	}

	public String getFormat() {
		return this.format;
	}

	public String getPrice() {
		return this.price;
	}

	public String getServertype() {
		return this.servertype;
	}

	public String getType() {
		return this.type;
	}

	public void setVodid(String id){
		this.vodid=id;
	}

	public void setHttpurl(String url){
		this.httpurl=url;
	}

	public void setFilmid(String id){
		this.filmid=id;
	}

	public void setLinkid(String id){
		this.linkid=id;
	}

	public void setFormat(String format1){
		this.format=format1;
	}

	public void setPrice(String price1){
		this.price=price1;
	}

	public void setServertype(String type1){
		this.servertype=type1;
	}

	public void setType(String type1){
		this.type=type1;
	}
}
