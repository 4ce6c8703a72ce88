/*
 * Serializable entry that ties one home section to an icon resource id and a list position. The
 * section is fixed at construction, while the icon and position can be changed later.
 */
package com.dalsafen.social_fever.model;

import java.io.Serializable;

public class HomeTitleHolder implements Serializable {

	private int cityIcon;
	private final HomeTitleEnum enumName;
	/**
	 * Set to the enum ordinal when HomeTitles builds the default list.
	 */
	private int position;

	public HomeTitleHolder(final HomeTitleEnum enumName,int cityIcon,int position) {

		this.enumName=enumName;
        this.cityIcon = cityIcon;
        this.position=position;
        
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public HomeTitleEnum getEnumName() {
		return enumName;
	}

	/**
	 * @return the cityIcon
	 */
	public int getCityIcon() {
		return cityIcon;
	}

	public void setCityIcon(int cityIcon) {
		this.cityIcon = cityIcon;
	}

	
}
