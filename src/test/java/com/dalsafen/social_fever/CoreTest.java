/*
 * Exercises the app's core helpers under Robolectric, each test building its own state in the
 * shadowed Android services and then checking what the helpers leave behind. The duration test
 * checks text formatting only. The roll-over test writes a day of usage into the database, the
 * serialized "SelectedItemKey" map and the Session, backdates the saved calendar, and checks both
 * the zeroed counters and the new history rows. The alarm tests read back what the shadow
 * AlarmManager holds, down to each PendingIntent's saved intent, extras and request code. The
 * AppChecker and DataManager tests feed events and stats into ShadowUsageStatsManager and advance
 * the main looper by hand, so the polling callbacks run in a fixed order.
 */
package com.dalsafen.social_fever;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.ForegroundChecker.AppChecker;
import com.dalsafen.social_fever.broadcast_receiver.DayReportCardReceiver;
import com.dalsafen.social_fever.broadcast_receiver.SetAlarmBroadCastReceiver_Quality;
import com.dalsafen.social_fever.broadcast_receiver.StopAlarmBroadCastReceiver_Quality;
import com.dalsafen.social_fever.broadcast_receiver.WaterReminderReceiver;
import com.dalsafen.social_fever.broadcast_receiver.playAlarmReciever;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TimeSlotModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;
import com.dalsafen.usage.data.AppItem;
import com.dalsafen.usage.data.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the app's core classes rest on: duration texts, the day roll-over into history, the JSON stores,
 * the alarms and their receivers, the crash restart, and the foreground/usage readers.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * The Robolectric application, fetched again in setUp before each test; it is the Context for
     * every helper and shadow lookup.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Process-wide singletons: a fresh one per test, as a fresh process would have.
        DataController.getInstance().deleteInstance();
    }

    /**
     * Inputs are milliseconds for getDurationBreakdown, getDurationBreakdownWithDays and
     * getLongMinuteDuration, and seconds for getDurationBreakdownFromSeconds, ConvertSecToMin and
     * getDecimalUnitOfTime, as the expected values show.
     */
    @Test
    public void durationTextsAsTheirCallersUseThem() {
        // 3723000 ms is 3723 s, that is 1 h, 2 min and 3 s, with each field padded to two digits.
        assertEquals("01:02:03", GlobalClass.getDurationBreakdown(3723000));
        // 90000000 ms is 25 hours; the colon form does not wrap hours at 24.
        assertEquals("25:00:00", GlobalClass.getDurationBreakdown(90000000));
        assertEquals("1 Hr 2 Min 3 Sec", GlobalClass.ReplaceColonWithTimeString(GlobalClass.getDurationBreakdown(3723000)));
        // When every field is zero, the seconds still remain, so the text is never empty.
        assertEquals("0 Sec", GlobalClass.ReplaceColonWithTimeString(GlobalClass.getDurationBreakdown(0)));
        // 93600000 ms is 26 hours, which the day form splits into 1 day and 2 hours; the zero
        // minutes and seconds are left out.
        assertEquals("1 Day 2 Hr", GlobalClass.ReplaceColonWithTimeStringWithday(GlobalClass.getDurationBreakdown(93600000)));
        // 4830 s is 1 h 20 min 30 s; this form stops at minutes, so the 30 seconds are dropped.
        assertEquals("1 Hr 20 Min", GlobalClass.getDurationBreakdownFromSeconds(4830));
        // Zero seconds gives "0 Min" rather than an empty string.
        assertEquals("0 Min", GlobalClass.getDurationBreakdownFromSeconds(0));
        assertEquals("1 Day 2 Hr", GlobalClass.getDurationBreakdownWithDays(93600000));
        // 150 s is 2 min 30 s.
        assertEquals("2 Min 30 Sec", GlobalClass.ConvertSecToMin(150));
        // 3600 s shows as a whole hour, with no zero minutes or seconds.
        assertEquals("1 Hr", GlobalClass.ConvertSecToMin(3600));
        // 9000 s divided by 3600 is 2.5, shown with one decimal and a plural unit.
        assertEquals("2.5 Hrs", GlobalClass.getDecimalUnitOfTime(9000));
        // 90000 ms is 1.5 minutes, returned as a float and compared within 0.001.
        assertEquals(1.5f, GlobalClass.getLongMinuteDuration(90000), 0.001f);
    }

    /**
     * Seeds a day of usage and backdates the last-saved calendar to yesterday so the day change is
     * seen. It then runs the reset and checks that the counters restart at zero while yesterday's
     * totals land in the history tables that GetLastWeekSummary reads.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void newDayPutsYesterdaysTotalsIntoHistoryAndRestartsTheCounters() throws Throwable {
        DBAdapter db = new DBAdapter(app);
        db.open();
        // Both tables are emptied so the week-summary counts below start from an empty database.
        db.delteAll();
        db.delteAllFromTracking_history();
        // A day of usage as the app stores it: limit in ms, durations in seconds.
        db.SaveAsTracking_apps("Chat", "com.example.chat", System.currentTimeMillis(), 1800, 3600000, true);
        // The app's id is needed later to add more history rows for the same app.
        int chatId = appId(db, "com.example.chat");
        db.close();
        // The serialized map holds the same duration as the database row; after the reset both are
        // expected to read zero.
        TrackingAppsModel chat = new TrackingAppsModel();
        chat.setDuration(1800);
        chat.setMaxDuration(3600000);
        HashMap<String, TrackingAppsModel> selected = new HashMap<>();
        selected.put("com.example.chat", chat);
        // Saved under the key that the reset reads back; DataController's in-memory selectItem is
        // also expected to be zeroed.
        NotificationSerializationUtil.SavingSerializedObject(app, "SelectedItemKey", selected);
        Session session = new Session(app);
        session.setTodaySpendingTimeOnScreen(7200000);
        session.setUnlockEventCount(12);
        session.setcountDrinkingGlass(5);
        // Every Session counter gets a non-default value, so a reset to zero or false is visible.
        session.setNotif_health_Setting_block(true);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // With yesterday's calendar saved, CheckDateChangeCondition reports a change; the
        // assertion confirms this precondition before the reset runs.
        NotificationSerializationUtil.SavingSerializedObject(app, "saveTimeCalendarInstance", yesterday);
        assertTrue(GlobalClass.CheckDateChangeCondition(app));

        GlobalClass.ResetDataFirst(session, app);

        // The reset moves the day-change marker forward, so the same check now reports no change.
        assertFalse(GlobalClass.CheckDateChangeCondition(app));
        HashMap<String, TrackingAppsModel> after = (HashMap<String, TrackingAppsModel>)
                NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", app);
        // The serialized copy and the DataController copy must both be zeroed, or the next reading
        // would add onto yesterday's seconds.
        assertEquals(0, after.get("com.example.chat").getDuration());
        assertEquals(0, DataController.getInstance().selectItem.get("com.example.chat").getDuration());
        assertEquals(0, session.getTodaySpendingTimeOnScreen());
        assertEquals(0, session.getUnlockEventCount());
        assertEquals(0, session.getcountDrinkingGlass());
        assertFalse(session.isNotif_health_Setting_block());
        db.open();
        // The tracking_apps row keeps the app, but its total_duration is zeroed.
        android.database.Cursor app_row = db.getTracking_apps("com.example.chat");
        app_row.moveToFirst();
        assertEquals(0, app_row.getLong(app_row.getColumnIndex("total_duration")));
        app_row.close();
        // Screen-usage history is keyed by yesterday's local midnight, so the lookup rebuilds that
        // exact instant from the backdated calendar.
        Calendar midnight = (Calendar) yesterday.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        android.database.Cursor screen = db.getTracking_TrackingScreenUsage(midnight.getTimeInMillis());
        assertTrue(screen.moveToFirst());
        // The 7200000 ms screen time and the 12 unlocks from the Session are carried into that row
        // unchanged.
        assertEquals(7200000, screen.getLong(screen.getColumnIndex("total_duration")));
        assertEquals(12, screen.getLong(screen.getColumnIndex("total_unlock_count")));
        screen.close();
        // Two more history rows: one within the week, one older than it.
        db.SaveAsTracking_history(chatId, daysAgo(3), 600000, 0);
        // A second row on the same day, one hour later, so that day's total must add 600000 and
        // 300000.
        db.SaveAsTracking_history(chatId, daysAgo(3) + 3600000, 300000, 0);
        // Nine days back lies outside the seven-day window asked for below and must not appear.
        db.SaveAsTracking_history(chatId, daysAgo(9), 999000, 0);
        db.close();

        // A second reset on the same day changes nothing.
        GlobalClass.ResetDataFirst(session, app);

        // Keys are "MMM dd" day labels. Two remain, yesterday and three days ago, because the
        // nine-day-old row is excluded.
        HashMap<String, ArrayList<AppsModel>> week = GlobalClass.GetLastWeekSummary(app, 7);
        assertEquals(2, week.size());
        String yesterdayKey = new java.text.SimpleDateFormat("MMM dd").format(yesterday.getTime());
        // Yesterday has a single entry, which shows that the second reset wrote no duplicate day.
        assertEquals(1, week.get(yesterdayKey).size());
        AppsModel day = week.get(yesterdayKey).get(0);
        assertEquals("com.example.chat", day.getPackage_name());
        // The 1800 seconds of yesterday's use come back from history as 1800000 ms.
        assertEquals(1800000, day.getDuration());
        assertEquals(1800000, GlobalClass.GetWholeDayUsage(week, yesterdayKey));
        String threeDaysKey = new java.text.SimpleDateFormat("MMM dd").format(daysAgo(3));
        // Both rows from three days ago are summed: 600000 + 300000 = 900000 ms.
        assertEquals(900000, GlobalClass.GetWholeDayUsage(week, threeDaysKey));
            }

    /**
     * Writes and reads back the three JSON stores: the quality-time profile list, the time-slot
     * map and the contact list.
     */
    @Test
    public void jsonStoresRoundTrip() {
        // The app name is the profile store's key. Nothing has been written under it yet, so the
        // read returns null rather than an empty list.
        String key = app.getString(R.string.app_name);
        assertNull(Utils.readJSON(key, app));
        // 11 and 12 are the start and stop request codes; the stop code is read back below.
        QualityTimeModel profile = new QualityTimeModel(11, 12);
        profile.setName("Dinner");
        profile.setStartTime("19", "30");
        // Day 6 is turned off so that a false flag, and not only the defaults, must survive the
        // round trip.
        profile.setDaysOfWeek(6, false);
        ContactModel contact = new ContactModel(1, "Ann", "+1 555 0100", "15550100");
        // The bitmap lets the contact-list round trip below show that the photo is not stored.
        contact.setContactPhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        profile.setContactList(new ArrayList<>(Arrays.asList(contact)));
        assertTrue(Utils.writeJSON(app, new ArrayList<>(Arrays.asList(profile)), key));
        QualityTimeModel back = Utils.readJSON(key, app).get(0);
        assertEquals("Dinner", back.getName());
        assertEquals("30", back.getStartMin());
        assertEquals(12, back.getUNIQUE_PENDING_INTENT_STOP_REQUEST());
        assertFalse(back.getDaysOfWeek(6));
        assertEquals("Ann", back.getContactList().get(0).getContactName());

        LinkedHashMap<Integer, ArrayList<TimeSlotModel>> slots = new LinkedHashMap<>();
        slots.put(3, new ArrayList<>(Arrays.asList(new TimeSlotModel(31930, 32100))));
        Utils.writeJSONMap(app, slots, "TimeSlotMap");
        LinkedHashMap<Integer, ArrayList<TimeSlotModel>> slotsBack = Utils.readJSONMap("TimeSlotMap", app);
        // The lookup with a new TimeSlotModel depends on its equals comparing the two values.
        assertTrue(slotsBack.get(3).contains(new TimeSlotModel(31930, 32100)));
        // The keys must come back as Integer; String keys, as JSON objects hold them, would miss
        // every get(3).
        assertEquals(Integer.class, slotsBack.keySet().iterator().next().getClass());

        assertTrue(Utils.writeJSONContactList(app, new ArrayList<>(Arrays.asList(contact)), "contactList"));
        ContactModel contactBack = Utils.readContactListJSON("contactList", app).get(0);
        // The modified number survives, but the photo comes back null.
        assertEquals("15550100", contactBack.getModifiedNumber());
        assertNull(contactBack.getContactPhoto());
        // Clearing, as ClearHistoryDialogFragment does.
        assertTrue(Utils.writeJSONContactList(app, null, "contactList"));
        // After writing null, a read gives null, as it did before the first write.
        assertNull(Utils.readContactListJSON("contactList", app));
    }

    /**
     * Schedules the quality-time start and stop alarms and checks that each PendingIntent targets
     * its receiver and carries its request code in the extras.
     */
    @Test
    public void qualityAlarmsReachTheirReceiversWithTheirRequests() {
        long start = System.currentTimeMillis() + 60000;
        Utils.setAlarm(app, start, Utils.getStartAlarmPendingIntent(app, 11));
        Utils.setAlarm(app, start + 60000, Utils.getStopAlarmPendingIntent(app, 12));
        List<ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(2, alarms.size());
        Intent startIntent = shadowOf(alarms.get(0).operation).getSavedIntent();
        // The start alarm is expected at exactly the time passed in, so setAlarm does no rounding.
        assertEquals(start, alarms.get(0).triggerAtTime);
        assertEquals(SetAlarmBroadCastReceiver_Quality.class.getName(), startIntent.getComponent().getClassName());
        // The request code travels in the "start_request" extra; if the extra were missing, it
        // would read as 0 and fail the check.
        assertEquals(11, startIntent.getExtras().getInt("start_request", 0));
        Intent stopIntent = shadowOf(alarms.get(1).operation).getSavedIntent();
        assertEquals(StopAlarmBroadCastReceiver_Quality.class.getName(), stopIntent.getComponent().getClassName());
        assertEquals(12, stopIntent.getExtras().getInt("stop_request", 0));
    }

    /**
     * Checks that the water reminder is built with the component, action and request code that
     * other classes use to find and cancel it, and then checks the time it is re-armed for.
     */
    @Test
    public void waterAlarmIsTheOneSplashAndGlobalClassFind() {
        Utils.setWaterAlarm(app, System.currentTimeMillis() + 3600000);
        PendingIntent operation = alarms().peekNextScheduledAlarm().operation;
        Intent intent = shadowOf(operation).getSavedIntent();
        assertEquals(WaterReminderReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("sytweak.waterreminder", intent.getAction());
        // Another getBroadcast finds this alarm only when it passes the same request code together
        // with the same component and action.
        assertEquals(785, shadowOf(operation).getRequestCode());
        // SplashScreen's look-up.
        Intent lookup = new Intent(app, WaterReminderReceiver.class).setAction("sytweak.waterreminder");
        // With FLAG_NO_CREATE, an existing PendingIntent is returned only when the code and intent
        // match, so the look-up reaching the live alarm, and not null, is what this checks.
        assertEquals(operation, PendingIntent.getBroadcast(app, 785, lookup, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE));
        // The cancel that SettingsFragment, BootCompletedReceiver and SplashScreen do.
        GlobalClass.pendingIntent_water = null;
        GlobalClass.Initialize_WaterAlarm_Variable(app);
        assertEquals(operation, GlobalClass.pendingIntent_water);
        GlobalClass.alarmManager_water.cancel(GlobalClass.pendingIntent_water);
        // Cancelling through the static fields removes the only scheduled alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Re-armed after a reminder just shown: at the start time's minute, past the receiver's 50-minute skip.
        Session session = new Session(app);
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 8);
        startTime.set(Calendar.MINUTE, 30);
        // A start of 8:30 sets the minute that the re-armed alarm must land on.
        session.setWaterStartTime(startTime.getTimeInMillis());
        long now = System.currentTimeMillis();
        session.setLastWaterReminderTime(now);
        Utils.setWaterAlarm_Reboot(app);
        long trigger = alarms().peekNextScheduledAlarm().triggerAtTime;
        // The window runs from 50 to 110 minutes ahead. It is one hour wide, so exactly one
        // half-past time falls inside it.
        assertTrue(trigger > now + 50 * 60000L && trigger <= now + 110 * 60000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(trigger);
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    /**
     * Checks the eye, ear and daily-report alarms: their receivers, the "class" extra that tells
     * eye from ear, and that each stop method removes what was scheduled.
     */
    @Test
    public void eyeEarAndDayReportAlarmsReachTheirReceivers() {
        Session session = new Session(app);
        long now = System.currentTimeMillis();
        // 20 is in minutes, so the alarm is expected between 20 and 21 minutes from now.
        GlobalClass.phoneUnlockedMethod(20, app, session);
        ScheduledAlarm eye = alarms().peekNextScheduledAlarm();
        assertTrue(eye.triggerAtTime >= now + 20 * 60000L && eye.triggerAtTime < now + 21 * 60000L);
        Intent eyeIntent = shadowOf(eye.operation).getSavedIntent();
        assertEquals(playAlarmReciever.class.getName(), eyeIntent.getComponent().getClassName());
        assertEquals("eyes", eyeIntent.getStringExtra("class"));
        GlobalClass.StopAlarmForEyes(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The ear alarm goes to the same receiver and differs from the eye alarm only in its
        // "class" extra.
        GlobalClass.headsetCon(app, 5, session);
        assertEquals("ears", shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("class"));
        GlobalClass.headsetDisconnected(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // With eye alerts turned off in the Session, the same call schedules nothing.
        session.setAllowAlertForEye(false);
        GlobalClass.phoneUnlockedMethod(20, app, session);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // No delivery time stored yet: the fields are ready for the callers' cancel, no alarm is set.
        GlobalClass.Initialize_DayReport_AlarmVariable(app);
        assertNotNull(GlobalClass.alarmManager);
        assertNotNull(GlobalClass.pendingIntent);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        Calendar chosen = Calendar.getInstance();
        chosen.add(Calendar.MINUTE, -2);
        session.setReportDelivaryTime(chosen.getTimeInMillis());
        // Once a delivery time is stored, the same call schedules a daily repeating alarm.
        GlobalClass.Initialize_DayReport_AlarmVariable(app);
        ScheduledAlarm report = alarms().peekNextScheduledAlarm();
        assertEquals(DayReportCardReceiver.class.getName(), shadowOf(report.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, report.interval);
        // Two minutes ago today has passed, so it comes tomorrow at that hour and minute.
        assertTrue(report.triggerAtTime > System.currentTimeMillis());
        assertTrue(report.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(report.triggerAtTime);
        assertEquals(chosen.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(chosen.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
    }

    /**
     * Calls the uncaught-exception handler directly and checks that it restarts the given activity
     * in a new task and kills the process; ShadowProcess records the kill instead of ending the
     * test run.
     */
    @Test
    public void crashRestartsIntoTheGivenClass() {
        new MyExceptionHandler(app, SplashScreen.class).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not from an activity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Drives AppChecker's polling through the main looper in three phases: without usage access,
     * with it, and after stop.
     */
    @Test
    public void appCheckerReportsTheForegroundPackage() {
        List<String> seen = new ArrayList<>();
        List<String> others = new ArrayList<>();
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        usage.addEvent("com.example.chat", now - 5000, UsageEvents.Event.ACTIVITY_RESUMED);
        // Usage access not granted: nothing can be read.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        AppChecker checker = new AppChecker(app);
        // The looper is advanced below by this same 2000 ms to reach the next poll.
        checker.when(seen::add).other(others::add).timeout(2000).start(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Without access, the main callback still runs once, with null, and the other callback
        // runs once as well.
        assertEquals(Arrays.asList((String) null), seen);
        assertEquals(1, others.size());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        usage.addEvent("com.example.game", now - 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        // Game was resumed after chat's resume, and chat was then paused, so the last activity
        // resumed belongs to game.
        usage.addEvent("com.example.chat", now - 500, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("com.example.game", seen.get(1));
        // The other callback stays at one call, so it does not run again once access is granted.
        assertEquals(1, others.size());

        checker.stop();
        // 6000 ms covers three more poll intervals, yet seen stays at two entries, so stop ends
        // the polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(2, seen.size());
    }

    @Test
    public void usageListIsSortedAndLimited() {
        // daysAgo(0) is today's local midnight; the stats are stamped just after it so they count
        // as today's.
        long midnight = daysAgo(0);
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        String[] packages = {"com.example.chat", "com.example.game", "com.example.mail", "com.example.gone"};
        long[] times = {600000, 1800000, 60000, 3600000};
        for (int i = 0; i < packages.length; i++) {
            // Only the first three are installed. "gone" has the largest time, 3600000 ms, so it
            // would head the list if uninstalled apps were kept.
            if (i < 3)
                install(packages[i]);
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(packages[i]).setFirstTimeStamp(midnight + 1000).setLastTimeStamp(midnight + 2000)
                    .setTotalTimeInForeground(times[i]).build());
        }
        // The last argument is the limit: 2 keeps game (1800000) and chat (600000) and drops mail
        // (60000).
        List<AppItem> top = DataManager.getInstance().getApps(app, 0, 2);
        assertEquals(2, top.size());
        assertEquals("com.example.game", top.get(0).mPackageName);
        assertEquals(1800000, top.get(0).mUsageTime);
        assertEquals("com.example.chat", top.get(1).mPackageName);
        // No limit: every installed app used today; the removed one is left out.
        assertEquals(3, DataManager.getInstance().getApps(app, 0, 0).size());
    }

    /**
     * Sets the GET_USAGE_STATS app-op mode for this app's uid and package in the shadow
     * AppOpsManager; the AppChecker test switches it between ignored and allowed.
     */
    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * The shadow of the system AlarmManager, holding every alarm scheduled so far in the test.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads app_id from the first tracking_apps row for the package and closes the cursor; the
     * package must already be saved, or there is no row to read.
     */
    private static int appId(DBAdapter db, String pkg) {
        android.database.Cursor cursor = db.getTracking_apps(pkg);
        cursor.moveToFirst();
        int id = cursor.getInt(cursor.getColumnIndex("app_id"));
        cursor.close();
        return id;
    }

    /**
     * Local midnight a given number of days back, with 0 giving today; adding days through
     * Calendar handles changes of month and year.
     */
    private static long daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Registers a package with the shadow PackageManager, labelled with its own name, so that
     * DataManager counts it as installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
