/*
 * Holds a package name with a total duration and a used duration, in public fields; percent is not
 * set by the constructor and stays 0 until assigned.
 */
package com.dalsafen.social_fever.model;

public class MostUsedAppModel {

	public String pkgName;
	public long totalDuration;
	public long used_Duration;
	public long percent;
	
	
	
	public MostUsedAppModel(String pkgName, long totalDuration,
			long used_Duration) {
		super();
		this.pkgName = pkgName;
		this.totalDuration = totalDuration;
		this.used_Duration = used_Duration;
	}
	
	
}
