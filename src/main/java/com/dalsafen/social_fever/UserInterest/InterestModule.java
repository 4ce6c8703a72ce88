/*
 * Holds one interest's state: its label, icon resource, InterestEnum, whether the user selected
 * it, and its index in the list. Being Serializable lets the whole list be stored and reloaded
 * under one key. The icon is overwritten from the current drawable table on each load.
 */
package com.dalsafen.social_fever.UserInterest;

import java.io.Serializable;

public class InterestModule implements Serializable {

    private final String interestFieldName;
    private int cityIcon;
    private final InterestEnum enumName;
    private boolean isSelected;
    /**
     * Set from the list index when the list is built, and again when the user toggles the like
     * button.
     */
    private int position;

    public InterestModule(String interestFieldName,int cityIcon, InterestEnum enumName,boolean isSelected,int position) {
        this.interestFieldName = interestFieldName;
        this.cityIcon  = cityIcon;
        this.enumName = enumName;
        this.isSelected=isSelected;
        this.position =position;
    }

    public String getInterestFieldName() {
        return interestFieldName;
    }

    public int getIcon() {
        return cityIcon;
    }

    public void setIcon(int cityIcon){ this.cityIcon=cityIcon;}

    public InterestEnum getEnumName() {
        return enumName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
