/*
 * Holds the member fields of a status answer as text: id, name, password, expiry, play key and
 * type, all null until set. SaxPersonService.readUserInfo fills it; nothing here parses expire or
 * checks any field.
 */
package com.briredex.android.data;

public class UserInfo {

	private String userid;

	private String username;

	private String password;

	private String expire;

	private String playKey;

	private String type;

	public String getUserid() {
		return this.userid;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public String getExpire() {
		return this.expire;
	}

	public String getPlayKey() {
		return this.playKey;
	}

	public String getType() {
		return this.type;
	}

	public void setUserid(String id){
		this.userid=id;
	}

	public void setUsername(String name){
		this.username=name;
	}

	public void setPassword(String pass){
		this.password=pass;
	}

	public void setExpire(String ex){
		this.expire=ex;
	}

	public void setPlayKey(String key){
		this.playKey=key;
	}

	public void setType(String type1){
		this.type=type1;
	}
}
