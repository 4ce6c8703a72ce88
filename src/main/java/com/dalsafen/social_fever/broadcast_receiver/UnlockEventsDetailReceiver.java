/*
 * Tracks screen use from system broadcasts. An unlock starts a session timer and raises the unlock
 * count, a screen-off adds the elapsed time to today's total, and screen-on and screen-off events
 * are added to a serialized on/off history. Counts and times live in the Session and are copied to
 * a per-day database row on each unlock. Before handling any action it makes sure the foreground
 * service is running and resets the day's data when the date has changed; headset plug events are
 * passed to the global helpers.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.model.PhoneTrackInfo;
import com.dalsafen.social_fever.services.ForegroundToastService;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UnlockEventsDetailReceiver extends WakefulBroadcastReceiver {

	static boolean IsAlreadyCount = false;
	long finishTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		// From here on, any uncaught exception on this thread goes to the app's handler, which is
		// given the splash screen class.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(context, SplashScreen.class));

		Session session = new Session(context);

		if (GlobalClass.IsDebug) {
			Toast.makeText(context, "isdatechange", Toast.LENGTH_LONG).show();
		}

		if (!NotificationSerializationUtil.isServiceRunning(context, ForegroundToastService.class)) {
			ForegroundToastService.start(context);
		}

		// The daily reset runs before the event is counted, so the first event of a new day lands
		// in the fresh totals.
		boolean IsDateChange = GlobalClass.CheckDateChangeCondition(context);

		if (IsDateChange) {
			GlobalClass.System_out_println("Call ResetDataFirst From UnlockEventsDetailReceiver");
			GlobalClass.ResetDataFirst(session,context);
			GlobalClass.System_out_println("UnlockEventsDetailReceiver IsDateChange= "+IsDateChange);
		}
		String action = intent.getAction();
		// A null action throws inside this block and, like any other exception here, is caught and
		// printed, so the receiver still returns normally.
		try {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				GlobalClass.System_out_println("UnlockEventsDetailReceiver ACTION_USER_PRESENT");
				session.setPhoneUnlockStatus(true);
				SetScreenOnFunction(context);

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				SetTimeINList(context, 1);

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// If the screen turns off without an unlock having been seen and the service is
				// not running, the event still counts as one unlock.
				if (!session.getPhoneUnlockStatus()) {

					if (!GlobalClass.isMyServiceRunning(context, "com.dalsafen.social_fever.services.ForegroundToastService")) {
						GlobalClass.System_out_println("It is just increase unlock count to 1 coz service is not running in background");
						session.setUnlockEventCount(session.getUnlockEventCount() + 1);
					}

				}
				// The unlock flag is cleared on every screen-off, so the next cycle starts without
				// an unlock recorded.
				session.setPhoneUnlockStatus(false);
				SetScreenOFFFunction(context);
			} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				if (intent.hasExtra("state")) {
					int state = intent.getIntExtra("state", 0);
                    // A state of 0 means unplugged and 1 means plugged; other values and a missing
                    // extra are ignored.
                    if (state == 0) {
                        // disconnected
						GlobalClass.headsetDisconnected(context);
                    } else if (state == 1) {
                        // connected
						GlobalClass.headsetCon(context, session.getMaxEarsAllowTime(), session);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the time since the last unlock to today's total, records an off entry, stops the eye
	 * alarm and resets the start time to 0. For example, an unlock at 10:00:00 and a screen-off at
	 * 10:05:00 add 300000 ms. If the start time is already 0, as on a second screen-off without an
	 * unlock, 0 ms is added.
	 */
	private void SetScreenOFFFunction(Context context) {
		Session session = new Session(context);

		finishTime = 0;

		GlobalClass.System_out_println("SetScreenOFFFunction Phone UnlockEventCount() = " + session.getUnlockEventCount());
		GlobalClass.System_out_println("SetScreenOFFFunction getStartTimeOF_UnlockScreen = " + session.getStartTimeOF_UnlockScreen());
		GlobalClass.System_out_println("SetScreenOFFFunction getTodaySpendingTimeOnScreen = " + session.getTodaySpendingTimeOnScreen());

		if (session.getStartTimeOF_UnlockScreen() != 0) {

			finishTime = System.currentTimeMillis() - session.getStartTimeOF_UnlockScreen();
		} else
			GlobalClass.System_out_println("SetScreenOFFFunction session.getStartTimeOF_UnlockScreen() = 0");

		session.setTodaySpendingTimeOnScreen(finishTime + session.getTodaySpendingTimeOnScreen());
		SetTimeINList(context, 0);

		GlobalClass.StopAlarmForEyes(context);

		GlobalClass.System_out_println("in updateUsageTime finishTime =  " + finishTime);
		GlobalClass.System_out_println("SetScreenOFFFunction After OFF getTodaySpendingTimeOnScreen = " + session.getTodaySpendingTimeOnScreen());

		session.setStartTimeOF_UnlockScreen(0);

		GlobalClass.System_out_println("SetScreenOFFFunction After OFF getStartTimeOF_UnlockScreen = " + session.getStartTimeOF_UnlockScreen());
	}

	/**
	 * The unlock count is raised and the timer started before saving, so today's database row
	 * already includes this unlock. The eye limit is then handed to the global unlock handler.
	 */
	public static void SetScreenOnFunction(Context context) {
		Session session = new Session(context);
		session.setUnlockEventCount(session.getUnlockEventCount() + 1);
		session.setStartTimeOF_UnlockScreen(System.currentTimeMillis());

		Save_ScreenValue_InDatabase(context, session);
		GlobalClass.phoneUnlockedMethod( session.getMaxEyesAllowTime(),context ,session);
	}

	/**
	 * Synchronized on the receiver instance. It loads the saved on/off history and builds an entry
	 * from the current time, formatted for the default locale, and the flag: 1 for screen on, 0
	 * for screen off. The entry is added only when its flag differs from the last entry's, so two
	 * screen-ons in a row are recorded once. A missing, unreadable or empty list is replaced by a
	 * new list holding just this entry, and the list is saved back under the same key.
	 */
	private synchronized void SetTimeINList(Context context, int flag) {
		GlobalClass.System_out_println("Step 1");
		List<PhoneTrackInfo> list = null;
		try
		{
			list = (List<PhoneTrackInfo>) NotificationSerializationUtil.SerializedObjectfromSdcard("PhoneTrackInfoKey", context);
		}catch (Throwable e)
		{
			e.printStackTrace();
			GlobalClass.System_out_println("Step 1 error Throwable");
		}

		GlobalClass.System_out_println("Step 2");

		Calendar cal = new GregorianCalendar();
		Long timeInMillis = cal.getTimeInMillis();
		String timeStr = DateFormat.getTimeInstance().format(new Date(timeInMillis));

		GlobalClass.System_out_println("Step 3");

		PhoneTrackInfo info = new PhoneTrackInfo(timeStr, flag);

		if (list == null) {
			list = new ArrayList<PhoneTrackInfo>();
			list.add(info);
			GlobalClass.System_out_println("Step 3A list == null");
		} else if (list.size() == 0) {
			list = new ArrayList<PhoneTrackInfo>();
			list.add(info);
			GlobalClass.System_out_println("Step 3A list.size() == 0");
		} else {
			PhoneTrackInfo lastinfo = list.get(list.size() - 1);
			if (lastinfo.getFlag() != flag) {
				list.add(info);
				GlobalClass.System_out_println("Step 3A list.size() lastinfo.getFlag() != flag");
			}
		}
		GlobalClass.System_out_println("Step 4");

		try
		{
			NotificationSerializationUtil.SavingSerializedObject(context, "PhoneTrackInfoKey", list);
		}catch (Throwable e)
		{
			e.printStackTrace();
		}

		GlobalClass.System_out_println("Step 5 end");
	}

	/**
	 * The key is today's local midnight in millis, so every unlock of one day updates the same row
	 * with the current total time and count; the first unlock of a day inserts that row. The
	 * adapter is opened before the lookup and closed after the write.
	 */
	static void Save_ScreenValue_InDatabase(Context ctx, Session session) {
		DBAdapter mDbAdapter = new DBAdapter(ctx);
		mDbAdapter.open();

		/*
		 * Set The Calendar Start time
		 */
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00);

		long Date_TimeinMillis = calendar.getTimeInMillis();
		if (mDbAdapter.IsDate_AlreadyExist_TrackingScreenUsage(Date_TimeinMillis))
			mDbAdapter.UpdateTracking_TrackingScreenUsage(Date_TimeinMillis, session.getTodaySpendingTimeOnScreen(), session.getUnlockEventCount());
		else
			mDbAdapter.SaveAsTracking_ScreenUsage(Date_TimeinMillis, session.getTodaySpendingTimeOnScreen(), session.getUnlockEventCount());

		mDbAdapter.close();
	}

}
