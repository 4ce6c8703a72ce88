/*
 * Serializable entry made of a date string and an int flag, both set through their setters in the
 * constructor; drawableid stays 0 until setDrawableid is called.
 */
package com.dalsafen.social_fever.model;

import java.io.Serializable;

public class PhoneTrackInfo implements Serializable{
	
	private String date;
	private int drawableid;
	private int Flag;
	
	
	
	public PhoneTrackInfo(String date,int flag)
	{
		setDate(date);
		setFlag(flag);
		
	}
	
	public int getFlag() {
		return Flag;
	}
	public void setFlag(int flag) {
		Flag = flag;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

	public int getDrawableid() {
		return drawableid;
	}

	public void setDrawableid(int drawableid) {
		this.drawableid = drawableid;
	}

}
