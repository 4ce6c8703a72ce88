/*
 * Robolectric tests for the settings and profile-progress screens hosted by
 * SummryNavigationItemPlacer. The "Position" extra picks the fragment shown: 0 for settings, 4 for
 * profile progress. card() finds views inside the fragment in R.id.container and clicks them.
 * Tests then check the next started activity, scheduled alarms, Session flags, the history table
 * through DBAdapter and the serialized selection file. setUp clears the process-wide singletons
 * and static PendingIntents so that nothing from one test's application instance reaches the next.
 */
package com.dalsafen.social_fever;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.dalsafen.social_fever.AppFragments.ClearHistoryDialogFragment;
import com.dalsafen.social_fever.AppFragments.OverlayPermissionTakerDialogFragment;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.UserInterest.InterestModule;
import com.dalsafen.social_fever.UserInterest.InterestSelectionActivity;
import com.dalsafen.social_fever.UserInterest.InterestStation;
import com.dalsafen.social_fever.broadcast_receiver.WaterReminderReceiver;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private Session session;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        session = new Session(app);
        // Process-wide singletons: fresh ones per test, as a fresh process would have.
        DataController.getInstance().deleteInstance();
        // The cached helper lives in a nested class, so it is reached by its binary name and
        // cleared through reflection. The next DBAdapter then creates a helper for this test's
        // application.
        ReflectionHelpers.setStaticField(Class.forName(DBAdapter.class.getName() + "$DatabaseHelper"), "sInstance", null);
        // Static PendingIntents survive between tests. Clearing them lets the water switch test
        // count alarms from zero.
        GlobalClass.pendingIntent = null;
        GlobalClass.pendingIntent_water = null;
    }

    private ActivityController<SummryNavigationItemPlacer> screen(int position) {
        // Returns the controller rather than the activity so tests can later recreate, pause or
        // destroy the screen.
        return Robolectric.buildActivity(SummryNavigationItemPlacer.class,
                new Intent(app, SummryNavigationItemPlacer.class).putExtra("Position", position)).setup();
    }

    private SummryNavigationItemPlacer open(int position) {
        return screen(position).get();
    }

    private View card(SummryNavigationItemPlacer placer, int id) {
        // Only works after setup() has attached the fragment and created its view. Each call looks
        // the view up again, which matters after a recreate.
        return placer.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
    }

    private String nextStarted() {
        // Pops the next started activity. It throws if none was started, so the test that expects
        // nothing started checks for null directly.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cardsOpenTheirScreens() {
        SummryNavigationItemPlacer placer = open(0);
        assertEquals(placer.getString(R.string.seting), placer.getSupportActionBar().getTitle());
        int[] cards = {R.id.interst_btn, R.id.daily_summary, R.id.phone_logs, R.id.tutorial_btn};
        Class<?>[] screens = {InterestSelectionActivity.class, DaySummaryClass.class, ActiveMinutesDetailActivity.class, TutorialActivity.class};
        // The two arrays are parallel: the card at index i must open the class at index i. Each
        // started intent is then built into a real activity to check it launches from that intent.
        for (int i = 0; i < cards.length; i++) {
            card(placer, cards[i]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
    }

    @Test
    public void tutorialStepsThroughItsPagesAndCloses() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The page count comes from the titles array. With four titles, three clicks move "1 / 4"
        // to "4 / 4", and one more click finishes the tutorial.
        int pages = tutorial.getResources().getStringArray(R.array.tutorial_titles).length;
        TextView page = tutorial.findViewById(R.id.tutorial_page);
        assertEquals("1 / " + pages, page.getText().toString());
        for (int i = 1; i < pages; i++)
            tutorial.findViewById(R.id.tutorial_next).performClick();
        assertEquals(pages + " / " + pages, page.getText().toString());
        assertFalse(tutorial.isFinishing());
        tutorial.findViewById(R.id.tutorial_next).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void overlaySwitchAsksForPermissionAndFollowsTheResult() {
        ShadowSettings.setCanDrawOverlays(false);
        SummryNavigationItemPlacer placer = open(0);
        ToggleButton overlay = (ToggleButton) card(placer, R.id.overlay_switch);
        overlay.performClick();
        // Idling lets the dialog fragment's transaction commit so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        OverlayPermissionTakerDialogFragment ask = (OverlayPermissionTakerDialogFragment)
                placer.getSupportFragmentManager().findFragmentByTag("OverlayPermissionTakerDialogFragment");
        ask.getDialog().findViewById(R.id.permissiontaker).performClick();
        // The settings screen is launched for a result. That is why receiveResult below routes
        // back into this activity.
        Intent settings = shadowOf(placer).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertFalse(session.IsOverlayTimeAllow());   // not granted yet

        ShadowSettings.setCanDrawOverlays(true);      // the user allows it and comes back
        // RESULT_CANCELED still leads to the switch turning on, so the screen re-reads the overlay
        // permission on return instead of trusting the result code.
        shadowOf(placer).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(session.IsOverlayTimeAllow());
        assertTrue(overlay.isChecked());
    }

    @Test
    public void overlayDialogCancelTurnsTheSwitchBackOff() {
        ShadowSettings.setCanDrawOverlays(false);
        SummryNavigationItemPlacer placer = open(0);
        ToggleButton overlay = (ToggleButton) card(placer, R.id.overlay_switch);
        overlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((OverlayPermissionTakerDialogFragment) placer.getSupportFragmentManager()
                .findFragmentByTag("OverlayPermissionTakerDialogFragment")).getDialog().findViewById(R.id.cancel_action).performClick();
        // Cancel must leave both the stored flag and the visible toggle off, keeping them in
        // agreement.
        assertFalse(session.IsOverlayTimeAllow());
        assertFalse(overlay.isChecked());
    }

    @Test
    public void waterSwitchArmsAndCancelsTheReminder() {
        SummryNavigationItemPlacer placer = open(0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        View water = card(placer, R.id.overlay_switch_water);
        water.performClick();                          // on by default: off
        assertFalse(session.IsWaterReminderAllow());
        // Switching the reminder off must cancel its alarm outright, leaving zero scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());
        water.performClick();
        assertTrue(session.IsWaterReminderAllow());
        // Exactly one alarm each time it is switched on, and it targets WaterReminderReceiver
        // through an explicit component.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(WaterReminderReceiver.class.getName(),
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        water.performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void powerSavingBatteryAndAutostartCards() {
        SummryNavigationItemPlacer placer = open(0);
        View powerSaving = card(placer, R.id.powersaving_btn);
        // The card is enabled while the app is still subject to battery optimization, and the
        // result handler below disables it once the PowerManager shadow reports an exemption.
        assertTrue(powerSaving.isEnabled());
        powerSaving.performClick();
        Intent ask = shadowOf(placer).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(placer).receiveResult(ask, Activity.RESULT_OK, null);
        assertFalse(powerSaving.isEnabled());

        card(placer, R.id.battery_optimize_btn).performClick();
        // This card opens the system-wide optimization list with a plain startActivity, not for a
        // result.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        ShadowBuild.setManufacturer("Xiaomi");      // the card's handler, for the makers it is meant for
        card(placer, R.id.autostart).performClick();
        // Under the manufacturer string set above, the card opens that maker's security-center
        // package directly.
        assertEquals("com.miui.securitycenter", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Advancing the clock 1500 ms runs a delayed task that then starts PermissionAnimator, so
        // the delay is at most that long.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(PermissionAnimator.class.getName(), nextStarted());
    }

    private ClearHistoryDialogFragment clearDialog(SummryNavigationItemPlacer placer) {
        card(placer, R.id.clear_History).performClick();
        // The dialog fragment is committed asynchronously, so it has to be idled before it can be
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (ClearHistoryDialogFragment) placer.getSupportFragmentManager().findFragmentByTag("ClearHistoryDialogFragment");
    }

    private int historyRows() {
        DBAdapter db = new DBAdapter(app).open();
        Cursor c = db.getTracking_historyTittle();
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** Alpha tracked, 20 minutes used today, one day in history. */
    private void trackedAlphaWithHistory() throws Throwable {
        DBAdapter db = new DBAdapter(app).open();
        // One tracked app with a 3600000 ms (one-hour) limit. The history row is dated one day
        // back, so clearing today alone leaves it in place.
        db.SaveAsTracking_apps("Alpha", "com.a", System.currentTimeMillis(), 0, 3600000, true);
        db.SaveAsTracking_history(1, System.currentTimeMillis() - 86400000L, 900000, 2700000);
        db.close();
        HashMap<String, TrackingAppsModel> selected = new HashMap<>();
        selected.put("com.a", new TrackingAppsModel());
        // 1200 seconds is the 20 minutes of today's use, kept in the serialized selection rather
        // than the database.
        selected.get("com.a").setDuration(1200);
        NotificationSerializationUtil.SavingSerializedObject(app, "SelectedItemKey", selected);
    }

    @Test
    public void clearTodayThenAllHistoryThenResetTheApp() throws Throwable {
        trackedAlphaWithHistory();
        session.setUnlockEventCount(7);
        session.setcountDrinkingGlass(3);
        session.setReportDelivaryTime(System.currentTimeMillis());
        SummryNavigationItemPlacer placer = open(0);

        ClearHistoryDialogFragment clear = clearDialog(placer);
        ((CheckBox) clear.getDialog().findViewById(R.id.today_history)).setChecked(true);
        clear.getDialog().findViewById(R.id.ok_btn).performClick();
        HashMap<String, TrackingAppsModel> after = (HashMap<String, TrackingAppsModel>)
                NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", app);
        // Clearing today zeroes per-app durations, the unlock count and the glass count, but
        // leaves the row from the day before, hence 1.
        assertEquals(0, after.get("com.a").getDuration());
        assertEquals(0, session.getUnlockEventCount());
        assertEquals(0, session.getcountDrinkingGlass());
        assertEquals(1, historyRows());

        clear = clearDialog(placer);
        ((CheckBox) clear.getDialog().findViewById(R.id.whole_history)).setChecked(true);
        // Checking "whole history" also checks "today", so a whole-history clear includes every
        // today reset.
        assertTrue(((CheckBox) clear.getDialog().findViewById(R.id.today_history)).isChecked());
        clear.getDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(0, historyRows());

        clear = clearDialog(placer);
        ((CheckBox) clear.getDialog().findViewById(R.id.reset_app)).setChecked(true);
        clear.getDialog().findViewById(R.id.ok_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, session.getReportDelivaryTime());
        // Reset deletes the serialized selection file itself, not only its contents, then starts
        // SplashScreen and finishes this screen.
        assertFalse(app.getFileStreamPath("SelectedItemKey").exists());
        assertEquals(SplashScreen.class.getName(), nextStarted());
        assertTrue(placer.isFinishing());
    }

    @Test
    public void profileProgressReadsTheFiveStepsAndOpensEach() throws Throwable {
        ActivityController<SummryNavigationItemPlacer> screen = Robolectric.buildActivity(SummryNavigationItemPlacer.class,
                new Intent(app, SummryNavigationItemPlacer.class).putExtra("Position", 4)).setup();   // the options menu's help
        SummryNavigationItemPlacer placer = screen.get();
        TextView percent = (TextView) card(placer, R.id.profile_percentage);
        // Five steps at 20% each; with defaults only the water reminder counts, so 1 of 5 gives
        // 20%.
        assertEquals("20%", percent.getText().toString());   // only the water reminder is on at first

        // These writes complete the other four steps: an app selection, the overlay flag, one
        // active profile and one selected interest.
        HashMap<String, TrackingAppsModel> selected = new HashMap<>();
        selected.put("com.a", new TrackingAppsModel());
        NotificationSerializationUtil.SavingSerializedObject(app, "SelectedItemKey", selected);
        session.setOverlayTimeAllow(true);
        QualityTimeModel profile = new QualityTimeModel();
        profile.setActivateProfile(true);
        ArrayList<QualityTimeModel> profiles = new ArrayList<>();
        profiles.add(profile);
        Utils.writeJSON(app, profiles, app.getString(R.string.app_name));
        List<InterestModule> interests = InterestStation.get(app).getForecasts();
        interests.get(0).setSelected(true);
        NotificationSerializationUtil.SavingSerializedObject(app, "InterestListKey", interests);
        // The percentage is only recomputed on resume, so the files written above count only after
        // this cycle.
        screen.pause().resume();   // back from those screens
        assertEquals("100%", percent.getText().toString());
        // With all five steps done, the menu blink flag is cleared.
        assertFalse(session.isMenublink());

        ShadowSettings.setCanDrawOverlays(true);
        card(placer, R.id.tracking_cardview).performClick();   // timer watch off again
        // Turning the overlay step back off drops one step, so 4 of 5 gives 80%.
        assertEquals("80%", percent.getText().toString());

        card(placer, R.id.goal_cardview).performClick();
        assertEquals(SetGoalClass.class.getName(), nextStarted());
        card(placer, R.id.quality_cardview).performClick();
        Intent tab = shadowOf(app).getNextStartedActivity();
        // Joining class name and "tab" extra lets one assertion check both. A missing extra
        // defaults to 0 and would not match the menu item id.
        assertEquals(SummaryPage_Home.class.getName() + R.id.item_quality, tab.getComponent().getClassName() + tab.getIntExtra("tab", 0));
        card(placer, R.id.water_cardview).performClick();
        tab = shadowOf(app).getNextStartedActivity();
        assertEquals(SummaryPage_Home.class.getName() + R.id.item_water, tab.getComponent().getClassName() + tab.getIntExtra("tab", 0));
        card(placer, R.id.interest_cardview).performClick();
        assertEquals(InterestSelectionActivity.class.getName(), nextStarted());
    }

    @Test
    public void overlayDialogOpenWhenTheScreenIsRecreated_stillAsksAndFollowsTheResult() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<SummryNavigationItemPlacer> screen = screen(0);
        card(screen.get(), R.id.overlay_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreate destroys and rebuilds the activity. The dialog fragment is restored by the
        // fragment manager, so it is fetched again from the new instance.
        screen.recreate();
        SummryNavigationItemPlacer placer = screen.get();
        ((OverlayPermissionTakerDialogFragment) placer.getSupportFragmentManager()
                .findFragmentByTag("OverlayPermissionTakerDialogFragment")).getDialog().findViewById(R.id.permissiontaker).performClick();
        Intent settings = shadowOf(placer).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        // The result reaches the recreated activity, and the switch is looked up afresh because
        // the old fragment's views are gone.
        shadowOf(placer).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(session.IsOverlayTimeAllow());
        assertTrue(((ToggleButton) card(placer, R.id.overlay_switch)).isChecked());
    }

    @Test
    public void clearHistoryDialogOpenWhenTheScreenIsRecreated_stillClears() throws Throwable {
        trackedAlphaWithHistory();
        ActivityController<SummryNavigationItemPlacer> screen = screen(0);
        clearDialog(screen.get());
        // The restored dialog keeps the checkbox views working, and its OK button must still reach
        // the database and the serialized selection.
        screen.recreate();
        ClearHistoryDialogFragment clear = (ClearHistoryDialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("ClearHistoryDialogFragment");
        ((CheckBox) clear.getDialog().findViewById(R.id.whole_history)).setChecked(true);
        clear.getDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(0, historyRows());
        HashMap<String, TrackingAppsModel> after = (HashMap<String, TrackingAppsModel>)
                NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", app);
        // A whole-history clear also resets today's duration, matching the today box being checked
        // along with it.
        assertEquals(0, after.get("com.a").getDuration());
    }

    @Test
    public void autostartCardThenLeavingTheScreenAtOnce() {
        ShadowBuild.setManufacturer("Xiaomi");
        ActivityController<SummryNavigationItemPlacer> screen = screen(0);
        card(screen.get(), R.id.autostart).performClick();
        assertEquals("com.miui.securitycenter", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The screen is destroyed before the delayed PermissionAnimator start would fire.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // The pending start is dropped when the screen is destroyed first, so nothing is launched
        // after the delay.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
