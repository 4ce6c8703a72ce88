/*
 * Robolectric tests for screen-time tracking, the phone-logs list and the boot and package
 * receivers. Each test seeds state through Session, serialized files read back by stored(), or the
 * profile JSON, and then fires broadcasts. Broadcasts sent through the application only reach
 * receivers after idle() drains the main looper. Package broadcasts instead call
 * App_Install_OR_Remove_Receiver synchronously. Assertions then read back Session counters,
 * serialized lists, the daily DBAdapter row and the AlarmManager shadow's scheduled alarms.
 */
package com.dalsafen.social_fever;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.broadcast_receiver.App_Install_OR_Remove_Receiver;
import com.dalsafen.social_fever.broadcast_receiver.BootCompletedReceiver;
import com.dalsafen.social_fever.broadcast_receiver.WaterReminderReceiver;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.PhoneTrackInfo;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.services.ForegroundToastService;
import com.dalsafen.social_fever.services.PhoneScreenTrackerService;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen time and unlocks (PhoneScreenTrackerService, UnlockEventsDetailReceiver), the phone-logs
 * timeline (ActiveMinutesDetailActivity) and the system receivers: boot, package added/removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndSystemReceiversTest {

    private static final String YOUTUBE = "com.google.android.youtube";
    private static final String INSTAGRAM = "com.instagram.android";

    private Application app;
    private Session session;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        session = new Session(app);
        // Drops the shared DataController so its selectItem map starts empty in every test, which
        // the package-removal test depends on when it seeds that map by hand.
        DataController.getInstance().deleteInstance();
    }

    @After
    public void tearDown() {
        // A static field keeps its value between tests in the same JVM, so it is put back to false
        // after each test rather than relying on a fresh process.
        BootCompletedReceiver._IsPhoneBoosStart = false;
    }

    private void idle() {
        // Broadcasts from sendBroadcast and posted work are only queued, so every test that sends
        // one calls this before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registering the package with the PackageManager shadow makes it resolvable as installed,
        // so the receiver can read its label ("New Game") and can see that a package named in a
        // removal broadcast is still present.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** YouTube chosen and Instagram listed, as AddAppForTracking stores them. */
    private void chooseYouTube() throws Throwable {
        HashMap<String, TrackingAppsModel> selected = new HashMap<>();
        selected.put(YOUTUBE, new TrackingAppsModel());
        List<AppsModel> all = new ArrayList<>();
        for (String pkg : new String[]{YOUTUBE, INSTAGRAM}) {
            AppsModel model = new AppsModel();
            model.setName(pkg);
            model.setPackage_name(pkg);
            // 60000 ms gives each seeded app a one-minute limit, which differs from the 1800000
            // default the added app is checked against.
            model.setMaxLimitDuration(60000);
            model.setSelected(pkg.equals(YOUTUBE));
            all.add(model);
        }
        NotificationSerializationUtil.SavingSerializedObject(app, "SelectedItemKey", selected);
        NotificationSerializationUtil.SavingSerializedObject(app, "AllAppsKey", all);
    }

    /**
     * Robolectric registers manifest receivers by their actions only (the package: data scheme is
     * dropped), so the system's package broadcast is handed to the declared receiver directly.
     */
    private void packageBroadcast(String action, String pkg) {
        // The package name travels only in the intent data as "package:<pkg>", so the receiver has
        // to take it from the URI.
        new App_Install_OR_Remove_Receiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
    }

    @SuppressWarnings("unchecked")
    private <T> T stored(String key) throws Throwable {
        // T is inferred from the caller's variable, so a stored object of another type fails with
        // ClassCastException at the assignment, not here.
        return (T) NotificationSerializationUtil.SerializedObjectfromSdcard(key, app);
    }

    private List<ScheduledAlarm> alarms() {
        // Covers every alarm currently set on the shadow AlarmManager, whichever receiver or test
        // armed it.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void screenOffOnUnlockAndHeadsetReachTheReceiverTheServiceRegisters() throws Throwable {
        // The phone was unlocked five minutes ago.
        session.setPhoneUnlockStatus(true);
        // 300000 ms before now means an unlocked session of five minutes is already running when
        // the service starts.
        session.setStartTimeOF_UnlockScreen(System.currentTimeMillis() - 300000);
        // Creating and starting the service is what registers its receiver, so broadcasts sent
        // before this line would reach nothing.
        Robolectric.buildService(PhoneScreenTrackerService.class).create().startCommand(0, 1);

        // Order matters: screen-off closes the five-minute session, and only then do screen-on and
        // user-present count a new unlock. State 1 on the headset intent is the plugged-in case.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();

        long onScreen = session.getTodaySpendingTimeOnScreen();
        // The lower bound is the five minutes already elapsed. The 30 s upper margin absorbs the
        // wall-clock time the test itself takes, so 300000 ≤ onScreen < 330000.
        assertTrue(onScreen >= 300000 && onScreen < 330000);
        assertEquals(1, session.getUnlockEventCount());
        List<PhoneTrackInfo> timeline = stored("PhoneTrackInfoKey");
        // Flag 0 entries are off events and flag 1 entries are on events, as the phone-logs test
        // confirms. Off must come first here because it was sent first.
        assertEquals(2, timeline.size());
        assertEquals(0, timeline.get(0).getFlag());
        assertEquals(1, timeline.get(1).getFlag());

        // The day's usage row is keyed by today's local midnight, so the calendar is cleared down
        // to the millisecond before querying.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        DBAdapter db = new DBAdapter(app).open();
        Cursor row = db.getTracking_TrackingScreenUsage(today.getTimeInMillis());
        assertTrue(row.moveToFirst());
        // The database total must equal the Session total exactly, so both are written from the
        // same computed duration.
        assertEquals(onScreen, row.getLong(row.getColumnIndex("total_duration")));
        assertEquals(1, row.getLong(row.getColumnIndex("total_unlock_count")));
        row.close();
        db.close();

        // Unlock arms the eye alert, the headset the ear alert.
        List<String> alerts = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms())
            alerts.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("class"));
        assertTrue(alerts.containsAll(Arrays.asList("eyes", "ears")));
    }

    @Test
    public void repeatedScreenOffAddsNoTimeAndNoTimelineEntry() throws Throwable {
        session.setPhoneUnlockStatus(true);
        session.setStartTimeOF_UnlockScreen(System.currentTimeMillis() - 60000);
        Robolectric.buildService(PhoneScreenTrackerService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        long onScreen = session.getTodaySpendingTimeOnScreen();

        // A second screen-off with no unlock in between must neither extend the session nor append
        // a second timeline entry.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(onScreen, session.getTodaySpendingTimeOnScreen());
        assertEquals(1, ((List<?>) stored("PhoneTrackInfoKey")).size());
    }

    @Test
    public void phoneLogsShowTheTimelineOffOnTheRightOnOnTheLeft() throws Throwable {
        ArrayList<PhoneTrackInfo> timeline = new ArrayList<>();
        // Flag 0 lands in row 0's offTime view and flag 1 in row 1's onTime view, which is the
        // right/left split the test name refers to.
        timeline.add(new PhoneTrackInfo("9:00:00 AM", 0));
        timeline.add(new PhoneTrackInfo("9:05:00 AM", 1));
        NotificationSerializationUtil.SavingSerializedObject(app, "PhoneTrackInfoKey", timeline);

        ActiveMinutesDetailActivity activity = Robolectric.buildActivity(ActiveMinutesDetailActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.phone_logs_list);
        // Child views only exist because setup() ran the activity through layout, so getChildCount
        // reflects the two adapter rows.
        assertEquals(2, list.getChildCount());
        TextView off = list.getChildAt(0).findViewById(R.id.offTime);
        TextView on = list.getChildAt(1).findViewById(R.id.onTime);
        assertEquals("9:00:00 AM", off.getText().toString());
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals("9:05:00 AM", on.getText().toString());
        assertEquals(View.VISIBLE, on.getVisibility());
    }

    @Test
    public void rebootRestartsBothTrackersAndReArmsWaterAndProfileAlarms() throws Throwable {
        chooseYouTube();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -1);
        QualityTimeModel profile = new QualityTimeModel(501, 502);
        profile.setName("Office");
        // Start is exactly one day before now and the profile lasts 3600000 ms (one hour), so
        // after a one-day shift its start is now again.
        profile.setStartTimeInMills(start.getTimeInMillis());
        profile.setEndTimeInMills(start.getTimeInMillis() + 3600000);
        // One more, switched off for three days: it moves on three days, to two hours from now.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L + 7200000;
        QualityTimeModel away = new QualityTimeModel(503, 504);
        away.setStartTimeInMills(threeDaysAgo);
        away.setEndTimeInMills(threeDaysAgo + 3600000);
        Utils.writeJSON(app, new ArrayList<>(Arrays.asList(profile, away)), app.getString(R.string.app_name));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // getNextStartedService pops a queue, so these two lines also check the start order: the
        // screen tracker first, then the toast service.
        assertEquals(PhoneScreenTrackerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ForegroundToastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<String> receivers = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms())
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(receivers.contains(WaterReminderReceiver.class.getName()));
        // Yesterday's profile moves on a day, with its start and stop alarms.
        QualityTimeModel moved = Utils.readJSON(app.getString(R.string.app_name), app).get(0);
        // The shift is a whole 86400000 ms day added to the stored start, not a recomputation from
        // the current clock.
        assertEquals(start.getTimeInMillis() + 86400000, moved.getStartTimeInMills());
        assertEquals(threeDaysAgo + 3 * 86400000L, Utils.readJSON(app.getString(R.string.app_name), app).get(1).getStartTimeInMills());
        assertTrue(receivers.containsAll(Arrays.asList(
                "com.dalsafen.social_fever.broadcast_receiver.SetAlarmBroadCastReceiver_Quality",
                "com.dalsafen.social_fever.broadcast_receiver.StopAlarmBroadCastReceiver_Quality")));
    }

    @Test
    public void installedAppJoinsTheListAndRemovedAppLeavesListAndSelection() throws Throwable {
        chooseYouTube();
        install("com.example.newgame", "New Game");
        // The running tracking service's own copy of the selection.
        DataController.getInstance().selectItem.put(YOUTUBE, new TrackingAppsModel());

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.newgame");
        // The added package must be appended even though removal follows at once, and removal must
        // reach three places: the list file, the selection file and the in-memory DataController
        // map.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, YOUTUBE);

        List<AppsModel> all = stored("AllAppsKey");
        // Two entries remain: the untouched INSTAGRAM entry keeps index 0, YOUTUBE is gone, and
        // the new package is appended last.
        assertEquals(2, all.size());
        assertEquals(INSTAGRAM, all.get(0).getPackage_name());
        AppsModel added = all.get(1);
        assertEquals("New Game", added.getName());
        // 1800000 ms is a 30-minute default limit for a newly found app, and it starts unselected.
        assertEquals(1800000L, added.getMaxLimitDuration());
        assertFalse(added.isSelected());
        assertFalse(((HashMap<?, ?>) stored("SelectedItemKey")).containsKey(YOUTUBE));
        assertFalse(DataController.getInstance().selectItem.containsKey(YOUTUBE));
    }

    @Test
    public void removalBroadcastOfAnAppStillInstalledKeepsIt() throws Throwable {
        chooseYouTube();
        // The package is installed here, so the removal broadcast that follows finds it still
        // present.
        install(YOUTUBE, "YouTube");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, YOUTUBE);
        // Neither the list nor the selection changes when the PackageManager still reports the
        // package.
        assertEquals(2, ((List<?>) stored("AllAppsKey")).size());
        assertTrue(((HashMap<?, ?>) stored("SelectedItemKey")).containsKey(YOUTUBE));
    }
}
