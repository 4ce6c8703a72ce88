/*
 * Describes one quality-time profile: start and end times as hour and minute strings and as
 * millisecond values, a ringer mode with the earlier mode, seven day flags, a contact list and a
 * message. It also carries two request codes fixed at construction, one for starting and one for
 * stopping the profile. A new profile starts active, with every day enabled, silent mode, an empty
 * contact list and empty time strings.
 */
package com.dalsafen.social_fever.model;

import android.media.AudioManager;

import java.util.ArrayList;

public class QualityTimeModel {
	
	private String startHour = "";
	private String startMin= "";
	
	private String endHour = "";
	private String endMin= "";
	
	private String name ;
	/**
	 * Starts as vibrate; setCurruntMode overwrites it and getPrevMode reads it, so it is kept
	 * apart from mode.
	 */
	private int prevMode = AudioManager.RINGER_MODE_VIBRATE;
	private String whiteListMessage =""; 
	private boolean activateProfile = true;
	
	private long startTimeInMills;
	private long endTimeInMills;
	
	private boolean needToDisconnect;
	
	
	
	
	private ArrayList<ContactModel> contactList = new ArrayList<ContactModel>();
	/**
	 * Seven flags, all true at first; getDaysOfWeek and setDaysOfWeek accept only indexes 0 to 6,
	 * and any other index throws ArrayIndexOutOfBoundsException.
	 */
	private boolean days[] = {true, true, true, true, true, true,true};
	private int mode = AudioManager.RINGER_MODE_SILENT;
	private boolean profileAlreadyActivated;
	
	/**
	 * Final, so both codes stay fixed for the life of the object.
	 */
	private final int UNIQUE_PENDING_INTENT_START_REQUEST;
	private final int UNIQUE_PENDING_INTENT_STOP_REQUEST;
	
	
	
	public QualityTimeModel(){
		// At 1,700,000,000,000 ms the start code is 170,000,000 and the stop code is 170,000,001.
		// Two profiles built within the same 10-second window get the same pair.
		UNIQUE_PENDING_INTENT_START_REQUEST =(int) (System.currentTimeMillis()/10000);
		UNIQUE_PENDING_INTENT_STOP_REQUEST = (int) (System.currentTimeMillis()/10000)+1;
	}
	
	
	/**
	 * Used to rebuild a profile whose request codes are already known, instead of deriving new
	 * ones from the clock.
	 */
	public QualityTimeModel(int startTimeRequestCode,int endTimeRequestCode){
		
		UNIQUE_PENDING_INTENT_START_REQUEST =startTimeRequestCode;
		
		UNIQUE_PENDING_INTENT_STOP_REQUEST = endTimeRequestCode;
		
	}
	
	
	public void setStartTime(String startHour,String startMin){
		this.startHour=startHour;
		
		this.startMin=startMin;
	}
	
	
	public boolean isProfileAlreadyActivated() {
		return profileAlreadyActivated;
	}
	
	public void setProfileAlreadyActivated(boolean profileAlreadyActivated) {
		this.profileAlreadyActivated = profileAlreadyActivated;
	}
	
	
	
	public void setEndTime(String endnHour,String endMin){
		
		
		this.endHour=endnHour;
		
		this.endMin=endMin;
	}
	
	public boolean isActivateProfile() {
		return activateProfile;
	}
	
	public void setActivateProfile(boolean activateProfile) {
		this.activateProfile = activateProfile;
	}
	
	/**
	 * Writes prevMode, not mode.
	 */
	public void setCurruntMode(int currMode){
		this.prevMode=currMode;
	}
	
	
	public boolean isNeedToDisconnect() {
		return needToDisconnect;
	}
	
	public void setNeedToDisconnect(boolean needToDisconnect) {
		this.needToDisconnect = needToDisconnect;
	}
	
	public int getMode() {
		return mode;
	}
	
	public boolean isAllowDisconnectCallAndSendSms(){
		
		
		return true;
	}

	public void setAllowDisconnectCallAndSendSms(boolean allowDisconnectCallAndSendSms) {
		this.allowDisconnectCallAndSendSms = allowDisconnectCallAndSendSms;
	}

	private boolean allowDisconnectCallAndSendSms;
	
	public ArrayList<ContactModel> getContactList() {
		return contactList;
	}
	public void setContactList(ArrayList<ContactModel> contactList) {
		this.contactList = contactList;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setDaysOfWeek(int idx, boolean value){
		this.days[idx] = value;
	}
	public String getWhiteListMessage() {
		return whiteListMessage;
	}
	public void setWhiteListMessage(String whiteListMessage) {
		this.whiteListMessage = whiteListMessage;
	}
	public String getName() {
		return name;
	}
	public int getUNIQUE_PENDING_INTENT_START_REQUEST() {
		return UNIQUE_PENDING_INTENT_START_REQUEST;
	}
	public int getUNIQUE_PENDING_INTENT_STOP_REQUEST() {
		return UNIQUE_PENDING_INTENT_STOP_REQUEST;
	}
	
	/**
	 * Returns the same name as getName.
	 */
	public String getProfile() {
		return name;
	}
	public String getStartHour() {
		return startHour;
	}
	
	
	public String getStartMin() {
		return startMin;
	}
	
	public String getEndMin() {
		return endMin;
	}
	
	
	public String getEndHour() {
		return endHour;
	}
	
	public int getPrevMode() {
		return prevMode;
	}

	public boolean getDaysOfWeek(int idx){
		return this.days[idx];
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the array itself, so changes made by the caller change this profile; setDays
	 * likewise keeps the caller's array.
	 */
	public boolean[] getDays() {
		return days;
	}

	public void setDays(boolean[] days) {
		this.days = days;
	}

	public long getStartTimeInMills() {
		return startTimeInMills;
	}

	public void setStartTimeInMills(long startTimeInMills) {
		
		
		this.startTimeInMills = startTimeInMills;
	}

	public long getEndTimeInMills() {
		return endTimeInMills;
	}

	public void setEndTimeInMills(long endTimeInMills) {
		this.endTimeInMills = endTimeInMills;
	}


	
}
