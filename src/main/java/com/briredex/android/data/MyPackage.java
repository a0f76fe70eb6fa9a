/*
 * Holds one package record (name, consumption time, expiry and money) as raw strings. Setters
 * store values as given and getters return them, with no parsing or validation.
 */
package com.briredex.android.data;

public class MyPackage {

	private String name;

	private String consumptionTime;

	private String expire;

	private String money;

	public String getConsumptionTime() {
		return this.consumptionTime;
	}

	public String getExpire() {
		return this.expire;
	}

	public String getMoney() {
		return this.money;
	}

	public String getName() {
		return this.name;
	}

	public void setConsumptionTime(String time){
		this.consumptionTime=time;
	}
	
	public void setExpire(String ex){
		this.expire=ex;
	}
	
	public void setMoney(String money1){
		this.money=money1;
	}
	
	public void setName(String name1){
		this.name=name1;
	}
}
