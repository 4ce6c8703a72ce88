/*
 * Serializable record of tracked usage for one date: a duration, a maximum duration and a list of
 * SingleAppTodayTrackingModel spans. The list is serialized along with the record, so its elements
 * must stay serializable.
 */
package com.dalsafen.social_fever.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackingAppsModel implements Serializable{

	private long Duration;
	private long TrackDate;
	private ArrayList<SingleAppTodayTrackingModel> AppTodayTrackingModelList;
	private long MaxDuration;
	
	/**
	 * Starts with an empty list, so the getter returns a list rather than null unless
	 * setAppTodayTrackingModelList is given null.
	 */
	public TrackingAppsModel(){
		AppTodayTrackingModelList = new ArrayList<SingleAppTodayTrackingModel>();
	}

	public long getDuration() {
		return Duration;
	}

	public void setDuration(long duration) {
		Duration = duration;
	}

	public long getTrackDate() {
		return TrackDate;
	}

	public void setTrackDate(long trackDate) {
		TrackDate = trackDate;
	}

	/**
	 * Returns the list itself; spans added through it become part of this record.
	 */
	public ArrayList<SingleAppTodayTrackingModel> getAppTodayTrackingModelList() {
		return AppTodayTrackingModelList;
	}

	public void setAppTodayTrackingModelList(
			ArrayList<SingleAppTodayTrackingModel> appTodayTrackingModelList) {
		AppTodayTrackingModelList = appTodayTrackingModelList;
	}

	public long getMaxDuration() {
		return MaxDuration;
	}

	public void setMaxDuration(long maxDuration) {
		MaxDuration = maxDuration;
	}

	
}
