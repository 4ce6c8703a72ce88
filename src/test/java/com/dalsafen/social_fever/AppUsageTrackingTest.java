/*
 * Robolectric tests for limit tracking. Each test starts from two chosen apps with a one-minute
 * limit, stored in SelectedItemKey, AllAppsKey and the tracking table, then drives
 * ForegroundToastService with fake usage events and main-looper time. Counted seconds are read
 * back from both the serialized map and the table, and alerts are found either as notifications or
 * as views attached to the window manager. The LogService cases check today's log file, and usage
 * access is granted per test through AppOpsManager.
 */
package com.dalsafen.social_fever;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.ForegroundChecker.detectors.LollipopDetector;
import com.dalsafen.social_fever.logService.LogService;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.services.ForegroundToastService;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App-usage tracking: ForegroundToastService polling the foreground app, its limit alerts and the
 * PingService actions, and the debug-only LogService.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUsageTrackingTest {

    /**
     * The two packages installed and chosen for tracking in setUp.
     */
    private static final String YOUTUBE = "com.google.android.youtube";
    private static final String INSTAGRAM = "com.instagram.android";

    private Application app;
    private Session session;

    @Before
    public void setUp() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        session = new Session(app);
        // Cleared so that each test gets a fresh DataController.
        DataController.getInstance().deleteInstance();
        // Two apps chosen with a one-minute limit, stored as AddAppForTracking stores them.
        HashMap<String, TrackingAppsModel> selected = new HashMap<>();
        List<AppsModel> all = new ArrayList<>();
        DBAdapter db = new DBAdapter(app).open();
        for (String pkg : new String[]{YOUTUBE, INSTAGRAM}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // Installing the packages lets label and icon lookups find them.
            shadowOf(app.getPackageManager()).installPackage(info);
            TrackingAppsModel tracking = new TrackingAppsModel();
            tracking.setTrackDate(System.currentTimeMillis());
            // 60000 ms is the one-minute limit, which the overlay alert later shows as "1 Min".
            tracking.setMaxDuration(60000);
            selected.put(pkg, tracking);
            AppsModel model = new AppsModel();
            model.setName(pkg);
            model.setPackage_name(pkg);
            model.setMaxLimitDuration(60000);
            model.setSelected(true);
            all.add(model);
            db.SaveAsTracking_apps(pkg, pkg, System.currentTimeMillis(), 0, 60000, true);
        }
        db.close();
        NotificationSerializationUtil.SavingSerializedObject(app, "SelectedItemKey", selected);
        NotificationSerializationUtil.SavingSerializedObject(app, "AllAppsKey", all);
        // The alert's notification sound plays through MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() {
        // IsDebug is static, so it is reset for the tests that follow.
        GlobalClass.IsDebug = false;
    }

    private void usageAccess(int mode) {
        // The usage-stats app op decides whether the detector may read events.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode("android:get_usage_stats", android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Events start 30 s in the past and each one gets the next millisecond, so a later call always
     * sorts after an earlier one and the last event decides the foreground app.
     */
    private long eventTime = System.currentTimeMillis() - 30000;

    private void event(String pkg, String cls, int type) {
        ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usm.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(eventTime++).setEventType(type).build());
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    private long storedSeconds(String pkg) throws Throwable {
        HashMap<String, TrackingAppsModel> stored = (HashMap<String, TrackingAppsModel>)
                NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", app);
        return stored.get(pkg).getDuration();
    }

    private long rowSeconds(String pkg) {
        DBAdapter db = new DBAdapter(app).open();
        android.database.Cursor cursor = db.getTracking_apps(pkg);
        cursor.moveToFirst();
        // Seconds from the table's total_duration column, so both stores can be checked against
        // each other.
        long seconds = cursor.getLong(cursor.getColumnIndex("total_duration"));
        cursor.close();
        db.close();
        return seconds;
    }

    /** Usage access granted, YouTube in the foreground, and the service started as the app starts it. */
    private void openYouTubeWhileTracking() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        event(YOUTUBE, "com.google.android.youtube.HomeActivity", UsageEvents.Event.ACTIVITY_RESUMED);
        // startCommand runs the service's start path; after that, polling advances only with
        // main-looper time.
        Robolectric.buildService(ForegroundToastService.class).create().startCommand(0, 1);
    }

    private View window(int childId) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Overlay windows are found among the views added to the window manager that are still
        // attached and contain the given child.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (view.isAttachedToWindow() && view.findViewById(childId) != null)
                return view;
        return null;
    }

    @Test
    public void appInForegroundPastItsLimitIsCountedAndAlertedByNotification() throws Throwable {
        openYouTubeWhileTracking();
        idle(62);

        // 32 polls of 2 s on YouTube, none on the other chosen app.
        assertEquals(64, storedSeconds(YOUTUBE));
        assertEquals(64, rowSeconds(YOUTUBE));
        assertEquals(0, storedSeconds(INSTAGRAM));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1234));
        // No overlay permission: the limit alert is a notification with PingService's two buttons.
        Notification alert = shadowOf(nm).getNotification(PingService.NOTIFICATION_ID);
        // The title is the package name, which setUp also used as the label, followed by the alert
        // string.
        assertEquals(YOUTUBE + app.getString(R.string.exceed_alert_tittle_new), alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, alert.actions.length);
        // Without overlay permission no timer overlay is shown.
        assertNull(window(R.id.txt_timer));
    }

    @Test
    public void overlayTimerAndFullScreenAlertWhoseSnoozeHoldsTheNextAlert() throws Throwable {
        // The overlay path needs both the in-app setting and the system overlay permission.
        session.setOverlayTimeAllow(true);
        ShadowSettings.setCanDrawOverlays(true);
        openYouTubeWhileTracking();
        idle(62);

        // The 64 counted seconds shown as HH:MM:SS.
        assertEquals("00:01:04", ((TextView) window(R.id.txt_timer).findViewById(R.id.txt_timer)).getText().toString());
        View alert = window(R.id.snooze_text);
        // The 60000 ms limit shown in minutes.
        assertEquals("1 Min", ((TextView) alert.findViewById(R.id.maxlimit_text)).getText().toString());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PingService.NOTIFICATION_ID));

        alert.findViewById(R.id.snooze_text).performClick();
        assertNull(window(R.id.snooze_text));
        @SuppressWarnings("unchecked")
        List<AppsModel> all = (List<AppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("AllAppsKey", app);
        // YouTube was added first in setUp, so index 0 holds its model.
        assertTrue(all.get(0).getAppExceedLastTime() > 0);
        // Snoozed: the next polls, still past the limit, raise no alert for 15 minutes.
        idle(10);
        assertNull(window(R.id.snooze_text));
        // Counting goes on while the alert is held back: 64 + 10 = 74.
        assertEquals(74, storedSeconds(YOUTUBE));
    }

    @Test
    public void limitAlertDontRemindTodayIsHandledByPingService() throws Throwable {
        openYouTubeWhileTracking();
        idle(62);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alert = shadowOf(nm).getNotification(PingService.NOTIFICATION_ID);
        // The first action is the don't-remind-today button.
        assertEquals(app.getString(R.string.dontaskagain), alert.actions[0].title.toString());

        // The intent inside the action's PendingIntent is run directly through PingService, just
        // as a tap would deliver it.
        Intent tapped = shadowOf(alert.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(PingService.class, tapped).create().handleIntent();

        // Handling it sets the session's block flag and removes the alert.
        assertTrue(session.isNotif_health_Setting_block());
        assertNull(shadowOf(nm).getNotification(PingService.NOTIFICATION_ID));
    }

    @Test
    public void detectorReportsTheResumedAppTheShadeAsNotificationAndNullWithoutAccess() {
        LollipopDetector detector = new LollipopDetector();
        usageAccess(AppOpsManager.MODE_DEFAULT);
        event(YOUTUBE, "com.google.android.youtube.HomeActivity", UsageEvents.Event.ACTIVITY_RESUMED);
        // Without usage access the detector reports nothing.
        assertNull(detector.getForegroundApp(app));

        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(YOUTUBE, detector.getForegroundApp(app));
        // The shade's resume is followed by YouTube's pause: the resumed class decides.
        event("com.android.systemui", "android.widget.FrameLayout", UsageEvents.Event.ACTIVITY_RESUMED);
        event(YOUTUBE, "com.google.android.youtube.HomeActivity", UsageEvents.Event.ACTIVITY_PAUSED);
        assertEquals("Notification", detector.getForegroundApp(app));
    }

    @Test
    public void chosenAppKeepsCountingUnderTheShadeAndStopsOnAnotherApp() throws Throwable {
        openYouTubeWhileTracking();
        idle(2);
        // Two polls, one at start and one after 2 s, count 2 s each.
        assertEquals(4, storedSeconds(YOUTUBE));

        event("com.android.systemui", "android.widget.FrameLayout", UsageEvents.Event.ACTIVITY_RESUMED);
        event(YOUTUBE, "com.google.android.youtube.HomeActivity", UsageEvents.Event.ACTIVITY_PAUSED);
        idle(2);
        // Under the shade YouTube is still counted: one more poll brings it to 6.
        assertEquals(6, storedSeconds(YOUTUBE));

        event("com.android.chrome", "com.google.android.apps.chrome.Main", UsageEvents.Event.ACTIVITY_RESUMED);
        idle(4);
        // With Chrome in front, YouTube gains no further seconds.
        assertEquals(6, storedSeconds(YOUTUBE));
    }

    @Test
    public void debugBuildStartsLogServiceWhichWritesTodaysLogFiles() {
        GlobalClass.IsDebug = true;
        openYouTubeWhileTracking();
        // idle(0) runs the tasks already due, including the LogService start.
        idle(0);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LogService.class, started).create().startCommand(0, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today's file name uses the date in yyyy-MM-dd form.
        assertTrue(new File(app.getFilesDir(), "SFLogs/logcat-" + day + ".log").exists());
    }

    @Test
    public void logServiceStartedAgainReplacesItsEndedDumper() throws Exception {
        ServiceController<LogService> log = Robolectric.buildService(LogService.class).create().startCommand(0, 1);
        for (Thread dumper : Thread.getAllStackTraces().keySet()) {
            if (dumper instanceof LogService.LogDumper) dumper.join(); // no logcat on this host: it ends
        }
        File today = new File(app.getFilesDir(), "SFLogs/logcat-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        // Deleting today's file shows whether the next start opens a new one.
        assertTrue(today.delete());

        // A second start command on the same service instance.
        log.startCommand(0, 2);
        assertTrue(today.exists()); // a new dumper opened today's file again
    }
}
