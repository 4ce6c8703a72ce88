/*
 * Wraps the default SharedPreferences in named getter and setter pairs for screen-time counters,
 * health alert switches, the water reminder window, rating prompts and guide flags. Each pair
 * reads and writes one fixed key, and each getter supplies its own default when that key is
 * absent. A separate pair of static methods opens a second preferences file named after the
 * app_name resource. Most setters commit synchronously, while a few use apply.
 */
package com.dalsafen.social_fever.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsafen.social_fever.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Session {

	/**
	 * This is the default preference file for the context's package. Every instance method reads
	 * and writes here, never in mSettings.
	 */
	private final SharedPreferences prefs;
	/**
	 * Reassigned on every getSharedPrefrence call, so it holds whichever named file was opened
	 * last.
	 */
	public static SharedPreferences mSettings;

	public Session(Context ctx) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Commits a new editor that carries no changes and returns that commit's success flag.
	 */
	private boolean prefsCommit() {
		return prefs.edit().commit();
	}

	/**
	 * Empties only the default preference file; values in the app_name file survive.
	 */
	public void clearSession() {
		prefs.edit().clear().commit();
	}

	public void setPermissionGranted() {
		// apply queues the disk write asynchronously, unlike most setters here. Reads in the same
		// process still see the new value at once.
		prefs.edit().putBoolean("PermissionGranted", true).apply();
	}

	public void setPermissionGrantedCount(int count) {
		prefs.edit().putInt("PermissionGrantedCount", count).apply();
	}

	public int getPermissionGrantedCount() {
		// Reads 0 until a count has been stored.
		return prefs.getInt("PermissionGrantedCount", 0);
	}

	public boolean getPermissionGranted() {
		return prefs.getBoolean("PermissionGranted", false);
	}

	public static SharedPreferences.Editor getPrefrenceEditor(Context activity) {
		// Each call reopens the named file and returns a fresh editor; its changes persist only
		// after commit or apply is called on it.
		return getSharedPrefrence(activity).edit();
	}

	public static SharedPreferences getSharedPrefrence(Context activity) {
		// The file name comes from the text of the app_name string resource, so changing that text
		// points to a different, empty file.
		mSettings = activity.getSharedPreferences(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		return mSettings;
	}

	/*
	 * Today time Spending on screen off
	 */

	public void setTodaySpendingTimeOnScreen(long time) {
		// commit writes to disk on the calling thread before returning, and the following
		// prefsCommit adds a second, empty commit.
		prefs.edit().putLong("TodaySpendingTime", time).commit();
		prefsCommit();
	}

	public long getTodaySpendingTimeOnScreen() {
		return prefs.getLong("TodaySpendingTime", 0L);
	}



	/*
	 * Today time when you Unlock Screen
	 */

	public void setStartTimeOF_UnlockScreen(long time) {
		prefs.edit().putLong("StartTimeUnlockScreen", time).commit();
		prefsCommit();
	}

	public long getStartTimeOF_UnlockScreen() {
		return prefs.getLong("StartTimeUnlockScreen", 0L);
	}

	/*
	 * check first screen On event
	 */
	public void setFirstRun(boolean firstRun) {
		prefs.edit().putBoolean("isFirstTimeRun", firstRun).commit();
		prefsCommit();
	}

	public boolean isFirstRun() {
		// Defaults to true, so a fresh install or a cleared session reads as a first run until
		// false is stored.
		return prefs.getBoolean("isFirstTimeRun", true);
	}

	/*
	 * Unlock Event Count
	 */
	public void setUnlockEventCount(long count) {
		prefs.edit().putLong("UnlockEventCount", count).commit();
		prefsCommit();
	}

	public long getUnlockEventCount() {
		return prefs.getLong("UnlockEventCount", 0L);
	}

	public void setMaxEyesAllowTime(int time) {
		prefs.edit().putInt("TimeEyes", time).commit();
		prefsCommit();
	}

	public int getMaxEyesAllowTime() {
		// Defaults to 30 when unset; the ears limit below uses the same default.
		return prefs.getInt("TimeEyes", 30);
	}

	/*
	 * Max Allow Time For Ears
	 */
	public void setMaxEarsAllowTime(int time) {
		prefs.edit().putInt("TimeEars", time).commit();
		prefsCommit();
	}

	public int getMaxEarsAllowTime() {
		return prefs.getInt("TimeEars", 30);
	}

	/*
	 * From health setting , alarm for eyes?
	 */
	public void setAllowAlertForEye(boolean allow) {
		prefs.edit().putBoolean("AllowAlertForEye", allow).commit();
		prefsCommit();
	}

	public boolean isAllowAlertForEye() {
		// These switches default to on. They use different keys from is_Eye_Alert_Allow and
		// is_Ear_Alert_Allow further down, which default to off.
		return prefs.getBoolean("AllowAlertForEye", true);
	}

	/*
	 * Alarm for ears
	 */
	public void setAllowAlertForEar(boolean allow) {
		prefs.edit().putBoolean("AllowAlertForEar", allow).commit();
		prefsCommit();
	}

	public boolean isAllowAlertForEar() {
		return prefs.getBoolean("AllowAlertForEar", true);
	}

	/*
	 * Allow overlay time On or off
	 */
	public boolean IsOverlayTimeAllow() {
		// Off by default, unlike the water reminder switch below, which defaults to on.
		return prefs.getBoolean("OverlayTimeAllow", false);
	}

	public void setOverlayTimeAllow(boolean status) {
		prefs.edit().putBoolean("OverlayTimeAllow", status).commit();
		prefsCommit();
	}

	/*
	 * Allow water reminder or not
	 */
	public boolean IsWaterReminderAllow() {
		return prefs.getBoolean("WaterReminderAllow", true);
	}

	public void setWaterReminderAllow(boolean status) {
		prefs.edit().putBoolean("WaterReminderAllow", status).commit();
		prefsCommit();
	}

	public boolean IsAlreadyRateButtonPressed() {
		return prefs.getBoolean("AlreadyRateButtonPressed", false);
	}

	public void setAlreadyRateButtonPressed(boolean status) {
		prefs.edit().putBoolean("AlreadyRateButtonPressed", status).commit();
		prefsCommit();
	}

	public int getRateNowButtonClickedCount() {
		return prefs.getInt("RateNowButtonClickedCount", 0);
	}

	public void setRateNowButtonClickedCount(int count) {
		prefs.edit().putInt("RateNowButtonClickedCount", count).commit();
		prefsCommit();
	}

	public boolean isMenublink() {
		// Reads true until setMenublink stores false.
		return prefs.getBoolean("isMenublink", true);
	}

	public void setMenublink(boolean status) {
		prefs.edit().putBoolean("isMenublink", status).commit();
		prefsCommit();
	}

	public int getRateNowDialogOpenCount() {
		return prefs.getInt("RateNowDialogOpenCount", 0);
	}

	public void setRateNowDialogOpenCount(int count) {
		prefs.edit().putInt("RateNowDialogOpenCount", count).commit();
		prefsCommit();
	}

	public int getlastTimeSavedIntrest() {
		return prefs.getInt("lastTimeSavedIntrest", 0);
	}

	public void setlastTimeSavedIntrest(int position) {
		prefs.edit().putInt("lastTimeSavedIntrest", position).commit();
		prefsCommit();
	}

	/*
	 * Screen selection
	 */
	public int getHomeScreenSelection() {
		return prefs.getInt("HomeScreenSelection", 0);
	}

	public void setHomeScreenSelection(int homeSCreenSelection) {
		prefs.edit().putInt("HomeScreenSelection", homeSCreenSelection).commit();
		prefsCommit();
	}

	/*
	 * Banner Selection
	 */
	public int getHomeScreenBannerSelection() {
		return prefs.getInt("HomeScreenBannerSelection", 0);
	}

	public void setHomeScreenBannerSelection(int homeSCreenBannerSelection) {
		prefs.edit().putInt("HomeScreenBannerSelection", homeSCreenBannerSelection).commit();
		prefsCommit();
	}

	/*
	 * Report delivery time
	 */
	public long getReportDelivaryTime() {
		// Returns 0 until a delivery time has been saved.
		return prefs.getLong("ReportDelivaryTime", 0L);
	}

	public void setReportDelivaryTime(long time) {
		prefs.edit().putLong("ReportDelivaryTime", time).commit();
		prefsCommit();
	}

	/*
	 * From water reminder setting, enter notification start time
	 */
	public long getWaterStartTime() {
		// The fallback is rebuilt from the current date on every call, so an unset start time
		// moves forward each day.
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 8); // 8 AM geeting start time
		calendar.set(Calendar.MINUTE, 0); // 0 minute
		// Milliseconds are not cleared, so a call at 14:23:45.678 yields today at 08:00:00.678 in
		// the device's time zone.
		calendar.set(Calendar.SECOND, 0); // 00 second
		return prefs.getLong("WaterStartTime", calendar.getTimeInMillis());
	}

	public void setWaterStartTime(long time) {

		prefs.edit().putLong("WaterStartTime", time).commit();
		prefsCommit();
	}

	/*
	 * From water reminder setting, alert end time
	 */
	public long getWaterEndTime() {
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 23); // 11 pM geeting end time
		calendar.set(Calendar.MINUTE, 0); // 0 minute
		calendar.set(Calendar.SECOND, 0); // 00 second

		// Built the same way as the start time: if unset, a call at 09:10:05.250 returns today at
		// 23:00:00.250, local time.
		return prefs.getLong("WaterEndTime", calendar.getTimeInMillis());
	}

	public void setWaterEndTime(long time) {

		prefs.edit().putLong("WaterEndTime", time).commit();
		prefsCommit();
	}

	/*
	 * From water reminder setting, for how many time remider nofication need to be show
	 */

	public int getcountDrinkingGlass() {
		// Reads 0 until a glass count has been set.
		return prefs.getInt("countDrinkingGlass", 0);
	}

	public void setcountDrinkingGlass(int count) {
		prefs.edit().putInt("countDrinkingGlass", count).commit();
		prefsCommit();
	}

	/*
	 * Shown guide at home screen
	 */

	public void setShowCaseShown(boolean showCaseShown) {
		prefs.edit().putBoolean("ShowCaseShown", showCaseShown).commit();
		prefsCommit();
	}

	public boolean isShowCaseShown() {
		return prefs.getBoolean("ShowCaseShown", false);
	}

	/*
	 * Shown guide at interest category
	 */
	public void setShowCaseInterestShown(boolean showCaseShown) {
		prefs.edit().putBoolean("ShowCaseInterestShown", showCaseShown).commit();
		prefsCommit();
	}

	public boolean isShowCaseInterestShown() {
		return prefs.getBoolean("ShowCaseInterestShown", false);
	}

	/*
	 * Notifaction shown for Time exceed for any app
	 */
	public void setCheckedFor_App_LimitExceed(boolean showAlert) {
		// The stored key differs from the method name. The getter and setter must keep the same
		// literal, or saved values are no longer found.
		prefs.edit().putBoolean("isAlertAllow_For_AppLimitExceed", showAlert).commit();
		prefsCommit();
	}

	public boolean isAlertAllow_For_AppLimitExceed() {
		return prefs.getBoolean("isAlertAllow_For_AppLimitExceed", false);
	}

	/*
	 * Notification ear check
	 */
	public void setEar_AlertPermission(boolean showAlert) {
		prefs.edit().putBoolean("is_Ear_Alert_Allow", showAlert).commit();
		prefsCommit();
	}

	public boolean is_Ear_Alert_Allow() {
		return prefs.getBoolean("is_Ear_Alert_Allow", false);
	}

	/*
	 * Notification eye check
	 */
	public void setEye_AlertPermission(boolean showAlert) {
		prefs.edit().putBoolean("is_Eye_Alert_Allow", showAlert).commit();
		prefsCommit();
	}

	public boolean is_Eye_Alert_Allow() {
		return prefs.getBoolean("is_Eye_Alert_Allow", false);
	}

	/*
	 * Notifaction health setting block
	 */
	public void setNotif_health_Setting_block(boolean showAlert) {
		// What persists is the key literal rather than the method name, so editing it in one
		// method but not the other would make saved values unreadable.
		prefs.edit().putBoolean("TodayHeath_Permission", showAlert).commit();
		prefsCommit();
	}

	public boolean isNotif_health_Setting_block() {
		return prefs.getBoolean("TodayHeath_Permission", false);
	}

	/*
	 * Water reminder Last alert time
	 */
	public long getLastWaterReminderTime() {
		return prefs.getLong("LastWaterReminderTime", 0);
	}

	public void setLastWaterReminderTime(long time) {
		prefs.edit().putLong("LastWaterReminderTime", time).commit();
		prefsCommit();
	}

	/*
	 * For Quality
	 */

	public long getPending_intent_ID_quality() {
		// Returns 0 until an id has been stored.
		return prefs.getLong("pendingIntentId", 0);
	}

	public void setPending_intent_ID_quality(long id) {
		// Written with apply, so the disk write happens asynchronously.
		prefs.edit().putLong("pendingIntentId", id).apply();
	}

	public int getMissedCallCount_quality() {
		return prefs.getInt("misscall", 0);
	}

	public void setMissedCallCount_quality(int misscall) {
		prefs.edit().putInt("misscall", misscall).apply();

	}

	/*
	 * Tracing App Data
	 */
	// Total used time time of tracking time
	public long getTotalTimeOfTrackingApps() {
		return prefs.getLong("TotalTimeOfTrackingApps", 0L);
	}

	public void setTotalTimeOfTrackingApps(long val) {
		// Nothing here converts units; the value is stored exactly as the caller passes it.
		prefs.edit().putLong("TotalTimeOfTrackingApps", val).commit();
		prefsCommit();
	}

	public void setPhoneUnlockStatus(boolean unlocked) {
		prefs.edit().putBoolean("PhoneUnlockStatus", unlocked).commit();
		prefsCommit();
	}

	public boolean getPhoneUnlockStatus() {
		return prefs.getBoolean("PhoneUnlockStatus", false);
	}

	public void setInstallReferrer(boolean referrerRead) {
		// Also uses apply. The getter defaults to false, so the referrer counts as unread until
		// true is stored.
		prefs.edit().putBoolean("installref", referrerRead).apply();
	}

	public boolean getInstallReferrer() {
		return prefs.getBoolean("installref", false);
	}


}
