/*
 * Drives the daily report end to end under Robolectric. Usage is seeded in the database and in the
 * serialized "SelectedItemKey" map, and a day change is forced by backdating the saved calendar.
 * DaySummaryClass is then built so its list, unlock count, date strip and interest message can be
 * read. The report-time tests go through the real Settings screen and dialog, fire the resulting
 * alarm, and follow the notification's content intent into the report. setUp clears the
 * DataController singleton, the database helper's static instance and the static PendingIntent
 * fields.
 */
package com.dalsafen.social_fever;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.AppFragments.ReportDelivaryTimeDialogFrament;
import com.dalsafen.social_fever.AppFragments.SettingsFragment;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.UserInterest.InterestEnum;
import com.dalsafen.social_fever.UserInterest.InterestModule;
import com.dalsafen.social_fever.UserInterest.InterestStation;
import com.dalsafen.social_fever.broadcast_receiver.DayReportCardReceiver;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    private Application app;
    private Session session;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        session = new Session(app);
        // Process-wide singletons: fresh ones per test, as a fresh process would have.
        DataController.getInstance().deleteInstance();
        // DBAdapter's nested DatabaseHelper keeps a static sInstance; clearing it by reflection
        // makes each test build a new helper on its own application.
        ReflectionHelpers.setStaticField(Class.forName(DBAdapter.class.getName() + "$DatabaseHelper"), "sInstance", null);
        // GlobalClass keeps these PendingIntents in static fields that outlive a test, so they are
        // reset before each alarm check.
        GlobalClass.pendingIntent = null;
        GlobalClass.pendingIntent_water = null;
    }

    /** Two tracked apps with a one-hour limit; usage in seconds as the tracking service keeps it. */
    private void useApps(long firstSec, long secondSec) throws Throwable {
        // The rows are inserted only when com.a is missing, so two calls, as in
        // yesterdayThenToday, leave two rows rather than four. Both apps have a 3600000 ms limit,
        // so 2400 s reads as 66% and 4000 s as 111%.
        DBAdapter db = new DBAdapter(app).open();
        if (!db.getTracking_apps("com.a").moveToFirst()) {
            db.SaveAsTracking_apps("Alpha", "com.a", System.currentTimeMillis(), 0, 3600000, true);
            db.SaveAsTracking_apps("Beta", "com.b", System.currentTimeMillis(), 0, 3600000, true);
        }
        db.close();
        // Each call replaces the whole stored map, so only the durations given here count.
        HashMap<String, TrackingAppsModel> selected = new HashMap<>();
        TrackingAppsModel a = new TrackingAppsModel();
        a.setDuration(firstSec);
        TrackingAppsModel b = new TrackingAppsModel();
        b.setDuration(secondSec);
        selected.put("com.a", a);
        selected.put("com.b", b);
        NotificationSerializationUtil.SavingSerializedObject(app, "SelectedItemKey", selected);
    }

    /** Yesterday's usage closed by the day change, then some usage today. */
    private void yesterdayThenToday() throws Throwable {
        // The backdated calendar makes CheckDateChangeCondition true, so the reset files the first
        // values (4000 s and 600 s, 7200000 ms, 30 unlocks) as yesterday's.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        NotificationSerializationUtil.SavingSerializedObject(app, "saveTimeCalendarInstance", yesterday);
        useApps(4000, 600);
        session.setTodaySpendingTimeOnScreen(7200000);
        session.setUnlockEventCount(30);
        assertTrue(GlobalClass.CheckDateChangeCondition(app));
        GlobalClass.ResetDataFirst(session, app);
        // After the reset come today's values: Beta's 2400 s leads Alpha's 1200 s, with 5 unlocks.
        useApps(1200, 2400);
        session.setUnlockEventCount(5);
    }

    /**
     * Measures and lays out the list at 1000 by 2000 so the row's view holder is created and
     * bound, then joins its name and percent texts, for example "Beta 66%".
     */
    private String label(RecyclerView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        return ((TextView) holder.itemView.findViewById(R.id.app_name)).getText() + " "
                + ((TextView) holder.itemView.findViewById(R.id.usedamout_percent)).getText();
    }

    /** Settings' report-time card, the picker set to the given hour and minute, Save. */
    private void saveReportTime(Calendar at) {
        // Position 0 opens the activity with SettingsFragment in its container; the fragment is
        // fetched from there so its report-time card can be clicked.
        SummryNavigationItemPlacer placer = Robolectric.buildActivity(SummryNavigationItemPlacer.class,
                new Intent(app, SummryNavigationItemPlacer.class).putExtra("Position", 0)).setup().get();
        SettingsFragment settings = (SettingsFragment) placer.getSupportFragmentManager().findFragmentById(R.id.container);
        settings.getView().findViewById(R.id.set_daily_summary_time).performClick();
        // The dialog is shown through a fragment transaction, so the looper must run before the
        // dialog can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ReportDelivaryTimeDialogFrament dialog = (ReportDelivaryTimeDialogFrament)
                placer.getSupportFragmentManager().findFragmentByTag("ReportDelivaryTimeDialogFrament");
        TimePicker picker = dialog.getDialog().findViewById(R.id.tp);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        dialog.getDialog().findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void reportShowsTodayAndYesterdayFromTheDateStrip() throws Throwable {
        yesterdayThenToday();
        DaySummaryClass report = Robolectric.buildActivity(DaySummaryClass.class).setup().get();
        RecyclerView list = report.findViewById(R.id.appsdetail_summary_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Beta's 2400 s of a 3600 s limit is 66.7%, shown as 66%, and Beta comes first as the
        // larger use.
        assertEquals("Beta 66%", label(list, 0));
        assertEquals("5 Times", ((TextView) report.findViewById(R.id.unlocktime_daily_summary)).getText().toString());

        LinearLayout strip = report.findViewById(R.id.parentView);
        // The strip holds today and yesterday only, as history has a single day.
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("MMM dd yyyy").format(yesterday.getTime()),
                ((TextView) report.findViewById(R.id.tittle_summary_data)).getText().toString());
        // On yesterday's page, Alpha's 4000 s of 3600 s gives 111%, ahead of Beta's 600 s.
        assertEquals("Alpha 111%", label(list, 0));
        // Yesterday's unlock count comes from the history row written by the reset.
        assertEquals("30 Times", ((TextView) report.findViewById(R.id.unlocktime_daily_summary)).getText().toString());
    }

    @Test
    public void reportTimeTwoMinutesAheadNotifiesAndOpensTheReport() throws Throwable {
        yesterdayThenToday();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        saveReportTime(at);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The report repeats every day rather than firing once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DayReportCardReceiver.class.getName(), fired.getComponent().getClassName());
        // the phone's notification sound, which the receiver plays after posting
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        alarm.operation.send();   // the alarm goes off
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver posts under id 8. Its content intent opens yesterday's report, the day that
        // the reset just closed.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        DaySummaryClass report = Robolectric.buildActivity(DaySummaryClass.class, open).setup().get();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("MMM dd yyyy").format(yesterday.getTime()),
                ((TextView) report.findViewById(R.id.tittle_summary_data)).getText().toString());
        // the date strip (today, yesterday) highlights the day shown
        LinearLayout strip = report.findViewById(R.id.parentView);
        // White text marks the highlighted strip entry; child 1 is yesterday.
        assertEquals(report.getColor(R.color.white), ((TextView) strip.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void reportNotificationOnTheFirstDayOpensTodaysReport() throws Throwable {
        // With no day change, history is empty, so the report the notification opens shows today's
        // figures, Beta 66% first.
        useApps(1200, 2400);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        new DayReportCardReceiver().onReceive(app, new Intent(app, DayReportCardReceiver.class));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        DaySummaryClass report = Robolectric.buildActivity(DaySummaryClass.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Beta 66%", label(report.findViewById(R.id.appsdetail_summary_recycler_view), 0));
    }

    /**
     * The second save replaces the first alarm rather than adding one. Two minutes ago has already
     * passed today, so the alarm waits until tomorrow at that hour and minute.
     */
    @Test
    public void aNewReportTimeReplacesTheAlarmAndAPastTimeWaitsForTomorrow() {
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.MINUTE, 2);
        saveReportTime(ahead);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -2);
        saveReportTime(past);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        past.add(Calendar.DAY_OF_MONTH, 1);
        past.set(Calendar.SECOND, 0);
        past.set(Calendar.MILLISECOND, 0);
        // The trigger is tomorrow at the picked hour and minute, with seconds and milliseconds
        // zeroed.
        assertEquals(past.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Each click on more detail toggles the summary card between gone and visible and flips the
     * label between view_less and view_more, while the bottom layout stays visible.
     */
    @Test
    public void moreDetailHidesAndBringsBackTheSummaryCard() {
        DaySummaryClass report = Robolectric.buildActivity(DaySummaryClass.class).setup().get();
        TextView more = report.findViewById(R.id.moredetail_textview);
        View card = report.findViewById(R.id.daily_summary_scroll);
        more.performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(report.getString(R.string.view_less), more.getText().toString());
        more.performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(report.getString(R.string.view_more), more.getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.bottomlayout).getVisibility());
    }

    @Test
    public void savedTimeMessageTakesTheNextSelectedInterestInTurn() throws Throwable {
        useApps(1200, 2400);
        List<InterestModule> interests = InterestStation.get(app).getForecasts();
        interests.get(InterestEnum.READING.ordinal()).setSelected(true);
        interests.get(InterestEnum.YOGA.ordinal()).setSelected(true);
        // Stored under "InterestListKey" with READING and YOGA selected; the report reads this
        // list.
        NotificationSerializationUtil.SavingSerializedObject(app, "InterestListKey", interests);

        DaySummaryClass report = Robolectric.buildActivity(DaySummaryClass.class).setup().get();
        // Each time today's report is shown, the message moves to the next selected interest in
        // list order and wraps: reading, then yoga, then reading.
        assertEquals(report.getString(R.string.dayreport_timeusage_reading), report.getEndString());
        // Tag 0 marks today's entry in the date strip.
        report.findViewById(R.id.parentView).findViewWithTag(0).performClick();   // today again
        assertEquals(report.getString(R.string.dayreport_timeusage_Yoga), report.getEndString());
        report.findViewById(R.id.parentView).findViewWithTag(0).performClick();
        assertEquals(report.getString(R.string.dayreport_timeusage_reading), report.getEndString());
    }

    @Test
    public void anAppWithNoLimitIsListedAtZeroPercent() throws Throwable {
        DBAdapter db = new DBAdapter(app).open();
        // A limit of 0 ms stands for no limit; the row is still listed for its 600 s of use, at
        // 0%.
        db.SaveAsTracking_apps("Gamma", "com.c", System.currentTimeMillis(), 0, 0, true);
        db.close();
        TrackingAppsModel c = new TrackingAppsModel();
        c.setDuration(600);
        HashMap<String, TrackingAppsModel> selected = new HashMap<>();
        selected.put("com.c", c);
        NotificationSerializationUtil.SavingSerializedObject(app, "SelectedItemKey", selected);
        DaySummaryClass report = Robolectric.buildActivity(DaySummaryClass.class).setup().get();
        assertEquals("Gamma 0%", label(report.findViewById(R.id.appsdetail_summary_recycler_view), 0));
    }
}
