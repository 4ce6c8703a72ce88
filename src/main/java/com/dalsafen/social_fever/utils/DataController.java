/*
 * Holds process-wide mutable state: two change flags, the last package name, a map of tracking
 * entries keyed by string, and two contact lists. getInstance creates the holder lazily on first
 * use. deleteInstance drops it, so the next call starts again with empty collections and false
 * flags.
 */
package com.dalsafen.social_fever.utils;

import android.app.AlarmManager;
import android.content.Context;

import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;

import java.util.ArrayList;
import java.util.HashMap;

public class DataController {
	private static DataController ref;
	public boolean isThereAnyChange = false;
	public boolean isChangeInWhiteList = false;
	public String LastPkgName = "";
	private AlarmManager alarmManager;
	public HashMap<String, TrackingAppsModel> selectItem = new HashMap<>();
	public ArrayList<ContactModel> contactList = new ArrayList<>();
	// for add edit contact
	public ArrayList<ContactModel> addedContactList = new ArrayList<>();


	public static DataController getInstance() {
		if (ref == null)
			return ref = new DataController();
		return ref;
	}

	public AlarmManager getAlarmManager(Context context) {
		if (alarmManager == null) {
			// The manager is cached after the first call, so later context arguments are ignored
			// until the instance is deleted.
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		return alarmManager;
	}

	public void deleteInstance() {
		ref = null;
	}
}
