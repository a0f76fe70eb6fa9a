/*
 * Holds a request type, a result and a message as strings. Each is stored and returned unchanged
 * by its setter and getter and stays null until set.
 */
package com.briredex.android.data;

public class Product {

	private String reqType;

	private String result;

	private String msg;

	public String getMsg() {
		return this.msg;
	}

	public String getReqType() {
		return this.reqType;
	}

	public String getResult() {
		return this.result;
	}

	public void setMsg(String msg1){
		this.msg=msg1;
	}
	
	public void setReqType(String reqType1){
		this.reqType=reqType1;
	}
	
	public void setResult(String result1){
		this.result=result1;
	}
}
