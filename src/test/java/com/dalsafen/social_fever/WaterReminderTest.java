/*
 * Robolectric tests of the water reminder: the water tab's glass counter and day browsing, the
 * reminder switch and start-time dialog, and the alarm-to-notification path through
 * WaterActionService. setUp resets the shared singletons and records every MediaPlayer data source
 * in played. It maps asset file descriptors to apk@offset, so each sound can be compared with the
 * source built from its file. Tests open the tab inside SummaryPage_Home, or fire the alarm the
 * app schedules. They then read Session, GlobalClass's water data, the shadow alarm and
 * notification managers, and the sounds played.
 */
package com.dalsafen.social_fever;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.dalsafen.social_fever.AppFragments.WaterTimerDialogFrament;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.WaterReminderPkg.MainActivity;
import com.dalsafen.social_fever.WaterReminderPkg.WaterActionService;
import com.dalsafen.social_fever.WaterReminderPkg.WaterModelClass;
import com.dalsafen.social_fever.broadcast_receiver.WaterReminderReceiver;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;
import com.gelitenight.waveview.library.WaveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaterReminderTest {
    /**
     * One hour in milliseconds, used for the reminder window and the spacing between alarms.
     */
    private static final long HOUR = 3600000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every data source MediaPlayer resolved, in order and with repeats; it includes sounds that
     * are not the app's, which soundsPlayed filters out.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Rebuilt in each setUp, it seeds and reads the reminder settings and glass count that the app
     * keeps.
     */
    private Session session;

    @Before
    public void setUp() throws Exception {
        // Process-wide singletons: a fresh one per test, as a fresh process would have.
        DataController.getInstance().deleteInstance();
        ReflectionHelpers.setStaticField(Class.forName(DBAdapter.class.getName() + "$DatabaseHelper"), "sInstance", null);
        // A sound's data source is known by its offset in the apk, so each asset can be told apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        // Each sound reports a 300 ms duration and no preparation delay, and is recorded as it is
        // resolved.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        session = new Session(ctx);
    }

    /**
     * Builds the same apk@offset key the transform produces for that asset, so equal sounds
     * compare equal.
     */
    private DataSource sound(String asset) throws Exception {
        return DataSource.toDataSource("apk@" + ctx.getAssets().openFd(asset).getStartOffset());
    }

    /** The app's own sounds played, in order (the notification ringtone plays through MediaPlayer too). */
    private List<DataSource> soundsPlayed() throws Exception {
        // retainAll keeps the order and the repeats of matching entries and changes played itself,
        // so a second call sees only the filtered list.
        played.retainAll(Arrays.asList(sound("water_01.mp3"), sound("water_02.mp3"), sound("water_04.mp3")));
        return played;
    }

    /**
     * The fragment shown in option_frm is the water tab when the intent selects it, and null-safe
     * checks such as assertNotNull rely on this lookup.
     */
    private MainActivity openWaterTab(Intent intent) {
        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainActivity) home.getSupportFragmentManager().findFragmentById(R.id.option_frm);
    }

    private MainActivity openWaterTab() {
        // The tab extra selects the water item on the bottom bar.
        return openWaterTab(new Intent(ctx, SummaryPage_Home.class).putExtra("tab", R.id.item_water));
    }

    private String text(MainActivity water, int id) {
        return ((TextView) water.getView().findViewById(id)).getText().toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The reminder alarm as the app sets it, fired by the system. */
    private void fireWaterAlarm() {
        // Schedules the reminder for now and delivers the earliest alarm. Idling then lets the
        // receiver's posted work finish.
        Utils.setWaterAlarm(ctx, System.currentTimeMillis());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(Notification.Action action) {
        // The action's PendingIntent carries the intent the service would get. startCommand posts
        // it to the IntentService's own looper, which is idled so the work has finished on return.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        IntentService service = Robolectric.buildService(WaterActionService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    @Test
    public void threeGlassesAddedAndOneTakenAway() throws Exception {
        MainActivity water = openWaterTab();
        View plus = water.getView().findViewById(R.id.increase_water);
        plus.performClick();
        plus.performClick();
        plus.performClick();
        // Two seconds lets the wave animate to its level for three glasses, about 0.95.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WaveView wave = water.getView().findViewById(R.id.wave);
        assertEquals(0.95f, wave.getWaterLevelRatio(), 0.01f);
        water.getView().findViewById(R.id.reduce_water).performClick();

        // Two glasses show as 500 ml, that is 250 ml a glass, and the same figures are stored for
        // today.
        assertEquals("2", text(water, R.id.cusumeglass));
        assertEquals("500 ml", text(water, R.id.totaldrinikingwater_ml));
        assertEquals(2, session.getcountDrinkingGlass());
        WaterModelClass today = GlobalClass.GetwaterConsumptionData(ctx).get(0);
        assertEquals(2, today.getTotalWaterGlass());
        assertEquals(500, today.getWaterConsumption_ml());
        // Each plus plays water_01 and the minus plays water_02.
        assertEquals(Arrays.asList(sound("water_01.mp3"), sound("water_01.mp3"), sound("water_01.mp3"),
                sound("water_02.mp3")), soundsPlayed());
    }

    @Test
    public void earlierDaysBrowsedWithPreviousAndNext() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        // Two days ago gets 5 glasses and 1250 ml, and yesterday 6 glasses and 1500 ml. day is
        // left on yesterday for the date check.
        day.add(Calendar.DAY_OF_MONTH, -2);
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        db.SaveAsTracking_DrinkingWater(day.getTimeInMillis(), 5, 1250);
        day.add(Calendar.DAY_OF_MONTH, 1);
        db.SaveAsTracking_DrinkingWater(day.getTimeInMillis(), 6, 1500);
        db.close();
        MainActivity water = openWaterTab();
        View previous = water.getView().findViewById(R.id.prev_date_data);
        View next = water.getView().findViewById(R.id.next_date_data);

        previous.performClick();
        assertEquals("6", text(water, R.id.cusumeglass));
        assertEquals(new SimpleDateFormat("MMM dd").format(day.getTime()), text(water, R.id.expression_day_summary));
        // On a past day the plus button is hidden.
        assertEquals(View.INVISIBLE, water.getView().findViewById(R.id.increase_water).getVisibility());
        previous.performClick();
        assertEquals("5", text(water, R.id.cusumeglass));
        // At the earliest stored day, previous stops being clickable.
        assertFalse(previous.isClickable());
        next.performClick();
        next.performClick();
        // Two steps forward return to today, which has no glasses, and next stops at today.
        assertEquals("0", text(water, R.id.cusumeglass));
        assertFalse(next.isClickable());
        assertEquals(View.VISIBLE, water.getView().findViewById(R.id.increase_water).getVisibility());
    }

    @Test
    public void reminderSwitchedOffAndOnAgain() {
        MainActivity water = openWaterTab();
        SwitchCompat reminder = water.getView().findViewById(R.id.qualityTimeSwitch);
        // Switching off clears the session flag and leaves no alarm scheduled; switching on arms
        // an alarm to WaterReminderReceiver.
        reminder.setChecked(false);
        assertEquals("OFF", text(water, R.id.qualityTimeSwitch_text));
        assertFalse(session.IsWaterReminderAllow());
        assertNull(alarms().peekNextScheduledAlarm());
        reminder.setChecked(true);
        assertEquals(WaterReminderReceiver.class.getName(),
                shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startTimeChangedThroughTheDialog() {
        MainActivity water = openWaterTab();
        water.getView().findViewById(R.id.starttimewater).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by type among the parent manager's fragments.
        DialogFragment dialog = (DialogFragment) water.getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WaterTimerDialogFrament).findFirst().get();
        TimePicker picker = dialog.getView().findViewById(R.id.tp);
        picker.setHour(7);
        picker.setMinute(30);
        ((Button) dialog.getView().findViewById(R.id.btn_save)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(session.getWaterStartTime());
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        // The window ends 15 hours after its start, for example 07:30 to 22:30.
        assertEquals(session.getWaterStartTime() + 15 * HOUR, session.getWaterEndTime());
        assertEquals("07:30 AM", text(water, R.id.starttimewater));
        // getNextScheduledAlarm removes what it returns, and the first alarm left is set for the
        // new start time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(session.getWaterStartTime(), alarm.getTriggerAtMs());
        assertEquals(WaterReminderReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmInsideTheWindowNotifiesAndOpensTheWaterTab() {
        // Now lies one hour inside a two-hour window, so the alarm notifies.
        session.setWaterStartTime(System.currentTimeMillis() - HOUR);
        session.setWaterEndTime(System.currentTimeMillis() + HOUR);
        fireWaterAlarm();

        Notification reminder = shadowOf(notifications()).getNotification(WaterActionService.NOTIFICATION_ID);
        assertEquals("Done", reminder.actions[0].title.toString());
        assertEquals("Not done", reminder.actions[1].title.toString());
        long next = alarms().getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // The next alarm is set about an hour ahead; the one-minute allowance covers the time the
        // test itself takes.
        assertTrue(next > HOUR - 60000 && next <= HOUR);
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SummaryPage_Home.class.getName(), tap.getComponent().getClassName());
        // The tap intent opens the home screen on the water tab.
        assertNotNull(openWaterTab(tap));
    }

    @Test
    public void alarmOutsideTheWindowOnlyResetsTheCountAndRearms() {
        // A window that starts in two hours leaves now outside it. The alarm then posts no
        // notification, resets four glasses to zero and still re-arms.
        session.setcountDrinkingGlass(4);
        session.setWaterStartTime(System.currentTimeMillis() + 2 * HOUR);
        session.setWaterEndTime(System.currentTimeMillis() + 3 * HOUR);
        fireWaterAlarm();

        assertNull(shadowOf(notifications()).getNotification(WaterActionService.NOTIFICATION_ID));
        assertEquals(0, session.getcountDrinkingGlass());
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void doneAndNotDonePressed() throws Exception {
        session.setWaterStartTime(System.currentTimeMillis() - HOUR);
        session.setWaterEndTime(System.currentTimeMillis() + HOUR);
        session.setcountDrinkingGlass(3);
        fireWaterAlarm();
        Notification reminder = shadowOf(notifications()).getNotification(WaterActionService.NOTIFICATION_ID);

        // Not done keeps the count at 3 and removes the notification. The actions stay usable
        // afterwards because their intents were captured beforehand.
        press(reminder.actions[1]);
        assertEquals(3, session.getcountDrinkingGlass());
        assertNull(shadowOf(notifications()).getNotification(WaterActionService.NOTIFICATION_ID));
        // Done adds one glass to the session and to today's stored data, and plays only water_04.
        press(reminder.actions[0]);
        assertEquals(4, session.getcountDrinkingGlass());
        assertEquals(4, GlobalClass.GetwaterConsumptionData(ctx).get(0).getTotalWaterGlass());
        assertEquals(Arrays.asList(sound("water_04.mp3")), soundsPlayed());
    }

    @Test
    public void noReminderWhenSwitchedOffOrShownWithinFiftyMinutes() {
        session.setWaterStartTime(System.currentTimeMillis() - HOUR);
        session.setWaterEndTime(System.currentTimeMillis() + HOUR);
        // With the reminder switched off, the alarm neither notifies nor re-arms.
        session.setWaterReminderAllow(false);
        fireWaterAlarm();
        assertNull(shadowOf(notifications()).getNotification(WaterActionService.NOTIFICATION_ID));
        assertNull(alarms().getNextScheduledAlarm());

        session.setWaterReminderAllow(true);
        // A reminder 49 minutes ago, under the fifty-minute gap, suppresses the notification but
        // not the next alarm.
        session.setLastWaterReminderTime(System.currentTimeMillis() - 49 * 60000L);
        fireWaterAlarm();
        assertNull(shadowOf(notifications()).getNotification(WaterActionService.NOTIFICATION_ID));
        assertNotNull(alarms().getNextScheduledAlarm()); // the hourly chain goes on
    }

    @Test
    public void minusAtZeroChangesNothingAndReachingZeroDrainsTheWave() throws Exception {
        MainActivity water = openWaterTab();
        View minus = water.getView().findViewById(R.id.reduce_water);
        // Minus at zero keeps 0 in both the text and the session, and plays nothing.
        minus.performClick();
        assertEquals("0", text(water, R.id.cusumeglass));
        assertEquals(0, session.getcountDrinkingGlass());
        assertTrue(soundsPlayed().isEmpty());

        // One glass added and taken away again drains the wave to 0 once its animation has run.
        water.getView().findViewById(R.id.increase_water).performClick();
        minus.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, ((WaveView) water.getView().findViewById(R.id.wave)).getWaterLevelRatio(), 0.01f);
    }

    @Test
    public void startTimeDialogOpenWhenTheHomeIsRecreated_updatesTheTabShown() {
        // The start-time dialog is open when the home activity is recreated. The dialog returns
        // under its tag, and saving updates the water tab that the new activity shows.
        ActivityController<SummaryPage_Home> home = Robolectric.buildActivity(SummaryPage_Home.class,
                new Intent(ctx, SummaryPage_Home.class).putExtra("tab", R.id.item_water)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((MainActivity) home.get().getSupportFragmentManager().findFragmentById(R.id.option_frm)).getView().findViewById(R.id.starttimewater).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag(ctx.getString(R.string.starttime));
        TimePicker picker = dialog.getView().findViewById(R.id.tp);
        picker.setHour(7);
        picker.setMinute(30);
        dialog.getView().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:30 AM", text((MainActivity) home.get().getSupportFragmentManager().findFragmentById(R.id.option_frm), R.id.starttimewater));
    }
}
