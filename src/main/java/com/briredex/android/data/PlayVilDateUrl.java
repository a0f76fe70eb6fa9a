/*
 * Holds four strings (result, film id, link and info) that are set and returned unchanged, with no
 * validation. Any field that is never set stays null.
 */
package com.briredex.android.data;

public class PlayVilDateUrl {

	private String result;

	private String filmId;

	private String link;

	private String info;

	public String getFilmId() {
		return this.filmId;
	}

	public String getInfo() {
		return this.info;
	}

	public String getLink() {
		return this.link;
	}

	public String getResult() {
		return this.result;
	}

	public void setFilmId(String fid){
		this.filmId=fid;
	}
	
	public void setInfo(String info1){
		this.info=info1;
	}
	
	public void setLink(String link1){
		this.link=link1;
	}
	public void setResult(String result1){
		this.result=result1;
	}
}
