/*
 * Eight home-screen sections, each with a display label; declaration order sets the ordinals that
 * HomeTitles uses to pick icons and positions.
 */
package com.dalsafen.social_fever.model;

public enum HomeTitleEnum {

	SETGOAL("Set Goals"), QualityTime("Quality Time"), WaterReminder("Water Reminder"), EAR("Ear Health"), EYE("Eye Health"),INTERESTS("Interests"),MOSTUSED("App Usage"),LAST7DAYHISTORY("History");
	
	
	private final String displayName;

	private HomeTitleEnum(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	
	

}
