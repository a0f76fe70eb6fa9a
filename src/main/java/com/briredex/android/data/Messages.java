/*
 * Holds the data for one displayed message: name, content, start and end times, font size, font
 * colour and show time, all kept as strings. Each getter and setter reads or writes its field
 * directly with no parsing or validation. Fields stay null until set, and null or empty values
 * pass through unchanged.
 */
package com.briredex.android.data;

public class Messages {

	private String messName;

	private String messContent;

	private String startTime;
	private String endTime;
	private String fontSize;
	private String fontColor;
	private String showTime;

	public String getmessName() {
		return this.messName;
	}

	public String getmessContent() {
		return this.messContent;
	}

	public String getstartTime() {
		return this.startTime;
	}

	public String getendTime() {
		return this.endTime;
	}

	public String getfontSize() {
		return this.fontSize;
	}

	public String getfontColor() {
		return this.fontColor;
	}

	public String getshowTime() {
		return this.showTime;
	}

	public void setmessName(String name){
		this.messName=name;
	}
	
	public void setmessContent(String content){
		this.messContent=content;
	}
	
	public void setstartTime(String start){
		this.startTime=start;
	}
	
	public void setendTime(String ends){
		this.endTime=ends;
	}
	
	public void setfontSize(String font){
		this.fontSize=font;
	}
	
	public void setfontColor(String color){
		this.fontColor=color;
	}
	
	public void setshowTime(String show){
		this.showTime=show;
	}
}
