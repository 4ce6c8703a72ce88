/*
 * Carries one app's figures for a day summary, such as time spent, limit and percentage used,
 * together with report-wide screen time, unlock count and title, all in public mutable fields.
 */
package com.dalsafen.social_fever.model;

public class DaySummaryModel{
	public String packageName;
	public String appName;
	public long dayspendTime;
	public int appID;
	public long dayLimit;
	public int percentageUsed;
	public String TittleOfReport;
	public String totalScreenTimeOut;
	public String totalUnlockCount;
	
	/**
	 * Callers must keep this parameter order, since adjacent parameters share types (two longs,
	 * several Strings) and a swap still compiles; the report title comes last.
	 */
	public DaySummaryModel(String appName,int appID,String packageName,long dayspendTime,long dayLimit, int percentageUsed,String totalScreenTimeOut,String totalUnlockCount,String tittleOfReport){
		this.appID=appID;
		this.appName=appName;
		this.dayspendTime=dayspendTime;
		this.packageName=packageName;
		this.dayLimit=dayLimit;
		this.percentageUsed=percentageUsed;
		this.totalScreenTimeOut=totalScreenTimeOut;
		this.totalUnlockCount=totalUnlockCount;
		this.TittleOfReport=tittleOfReport;
		
	}
}
