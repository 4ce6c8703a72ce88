/*
 * Serializable bean for one app offered for tracking: its package and label, a usage limit, a
 * usage duration, a selected flag and the time of its last limit alert, all reached through plain
 * getters and setters. Equality and hash code rest on package_name alone, so two models for the
 * same package match whatever their other fields hold.
 */
package com.dalsafen.social_fever.model;

import java.io.Serializable;

/**
 * An installed app offered for tracking, kept in the "AllAppsKey" list. Two models are equal when
 * their package names are, so list remove/contains find an app by package.
 */
public class AppsModel implements Serializable {

    private String package_name;
    private String name;
    private long maxLimitDuration;
    private long duration;
    private boolean selected;
    private long appExceedLastTime;

    public AppsModel() {
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMaxLimitDuration() {
        return maxLimitDuration;
    }

    public void setMaxLimitDuration(long maxLimitDuration) {
        this.maxLimitDuration = maxLimitDuration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getAppExceedLastTime() {
        return appExceedLastTime;
    }

    public void setAppExceedLastTime(long appExceedLastTime) {
        this.appExceedLastTime = appExceedLastTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppsModel)) return false;
        String other = ((AppsModel) o).package_name;
        // A null package_name equals only another null one, so two models without a package
        // compare equal.
        return package_name == null ? other == null : package_name.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals reads, with 0 for null, so hash-based sets and maps
        // agree with list lookups.
        return package_name == null ? 0 : package_name.hashCode();
    }
}
