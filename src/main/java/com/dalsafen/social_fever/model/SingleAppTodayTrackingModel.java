/*
 * Serializable record of one tracked usage span: start, finish and total time as strings, the span
 * as a long, and a slot label with an int color. All fields are set by the constructor and can be
 * changed through setters. Instances are kept in TrackingAppsModel's list and are serialized with
 * it.
 */
package com.dalsafen.social_fever.model;

import java.io.Serializable;

public class SingleAppTodayTrackingModel implements Serializable {

	private String startTime;

	private String FinishTime;

	private String TotalSpendingTime;
	
	/**
	 * The only numeric form of the span; the other times are held only as strings.
	 */
	private long diffTime;
	
	private String time_slot_string;

	
	private int time_color_slot;
	
	
	/**
	 * Takes the three time strings first, in the order start, finish, total; swapping any of them
	 * still compiles, so callers must keep that order.
	 */
	public SingleAppTodayTrackingModel(String startTime, String finishTime,
			String totalSpendingTime, long diffTime,String time_slot_string,int time_color_slot) {
		this.startTime = startTime;
		FinishTime = finishTime;
		TotalSpendingTime = totalSpendingTime;
		this.diffTime = diffTime;
		this.time_slot_string=time_slot_string;
		this.time_color_slot=time_color_slot;
		
	}

	public String getFinishTime() {
		return FinishTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTotalSpendingTime() {
		return TotalSpendingTime;
	}

	public void setFinishTime(String finishTime) {
		FinishTime = finishTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTotalSpendingTime(String totalSpendingTime) {
		TotalSpendingTime = totalSpendingTime;
	}

	public long getDiffTime() {
		return diffTime;
	}

	public void setDiffTime(long diffTime) {
		this.diffTime = diffTime;
	}

	public int getTime_color_slot() {
		return time_color_slot;
	}

	public String getTime_slot_string() {
		return time_slot_string;
	}

	public void setTime_color_slot(int time_color_slot) {
		this.time_color_slot = time_color_slot;
	}

	public void setTime_slot_string(String time_slot_string) {
		this.time_slot_string = time_slot_string;
	}

}
