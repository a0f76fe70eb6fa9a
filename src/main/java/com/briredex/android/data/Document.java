/*
 * Holds one list entry read from a doc element: name, image, server, column and description as
 * text, plus the Link objects that follow it. The XML reader fills it through the setters, and it
 * appends links to the list that getLinks returns.
 */
package com.briredex.android.data;

import java.util.ArrayList;
import java.util.List;

/** One entry of a channel or VOD list. */
public class Document {

	private String docName;
	private String img;
	private String server;
	private String column;
	private String description;
	/**
	 * Starts empty and has no setter, so links are added only through the list that getLinks
	 * returns.
	 */
	private List<Link> links = new ArrayList<Link>();

	public String getDocName() {
		return this.docName;
	}

	public String getImg() {
		return this.img;
	}

	public String getServer() {
		return this.server;
	}

	public String getColumn() {
		return this.column;
	}

	public String getDescription() {
		return this.description;
	}

	public List<Link> getLinks() {
		return this.links;
	}

	public void setDocName(String name){
		this.docName=name;
	}

	public void setImg(String img1){
		this.img=img1;
	}

	public void setServer(String server1){
		this.server=server1;
	}

	public void setColumn(String column1){
		this.column=column1;
	}

	public void setDescription(String des){
		this.description=des;
	}
}
