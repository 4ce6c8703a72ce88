/*
 * Checks the eye and ear screen-time alerts from settings to notification: the settings sheets
 * save a minute limit in Session, unlock and headset-plug broadcasts arm AlarmManager alarms whose
 * intent carries a "class" extra of "eyes" or "ears", and firing an alarm posts a notification
 * whose two actions re-arm the alert or block it. setUp resets the DataController and database
 * helper singletons and starts PhoneScreenTrackerService, so its receiver is registered before any
 * broadcast. The helpers drive each step by hand: broadcast idles the main looper, fire triggers
 * an alarm and returns the notification under PingService.NOTIFICATION_ID or null, and press
 * replays an action's intent through a new PingService.
 */
package com.dalsafen.social_fever;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.broadcast_receiver.DialogActivtiy;
import com.dalsafen.social_fever.services.PhoneScreenTrackerService;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.Session;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EyeEarAlertTest {
    /**
     * One minute in milliseconds, the unit of alarm trigger times.
     */
    private static final long MINUTE = 60000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Read to check what the sheets saved, and written to preset limits and flags without the
     * sheets.
     */
    private Session session;

    @Before
    public void setUp() throws Exception {
        // Process-wide singletons: a fresh one per test, as a fresh process would have.
        DataController.getInstance().deleteInstance();
        // The nested DatabaseHelper class is found by its binary name with $, and its static
        // sInstance is cleared so each test opens a new helper.
        ReflectionHelpers.setStaticField(Class.forName(DBAdapter.class.getName() + "$DatabaseHelper"), "sInstance", null);
        // The alert's ringtone plays through MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Created after the resets so it reads the fresh state.
        session = new Session(ctx);
        // The screen tracker keeps UnlockEventsDetailReceiver registered for the system's screen and headset broadcasts.
        Robolectric.buildService(PhoneScreenTrackerService.class).create();
    }

    /** The settings sheet as the home screen's bottom navigation opens it. */
    private <T extends Activity> T openFromHome(int item, Class<T> screen) {
        // Selecting the bottom navigation item starts the sheet; building it from that started
        // intent opens it as the home screen would.
        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv)).setSelectedItemId(item);
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private void apply(Activity sheet, int minutesId, String minutes, int applyId) {
        ((EditText) sheet.findViewById(minutesId)).setText(minutes);
        // Types the minute limit, then presses the sheet's apply button.
        sheet.findViewById(applyId).performClick();
    }

    private void broadcast(Intent intent) {
        // Receivers registered on the main thread only get the broadcast once the main looper is
        // idled.
        ctx.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alert alarm for "eyes" or "ears", or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String part) {
        // Matches on the "class" extra saved in the alarm's PendingIntent and returns the first
        // match; null means no alarm is armed for that part.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (part.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("class")))
                return alarm;
        return null;
    }

    private void assertDueIn(long millis, ShadowAlarmManager.ScheduledAlarm alarm) {
        // The window is (millis - 5000, millis]: up to 5 s may pass between arming and this check,
        // but the alarm may not be later than asked. For MINUTE, the due time must fall between
        // 55000 and 60000 ms from now.
        long due = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("due in " + due, due > millis - 5000 && due <= millis);
    }

    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Sends the alarm's PendingIntent and runs its handling; the lookup is null when nothing
        // was posted under that id.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PingService.NOTIFICATION_ID);
    }

    private void press(Notification.Action action) {
        // The action's saved intent goes to a new PingService; startCommand queues it on the
        // service's worker looper, held in IntentService's mServiceLooper field, which is idled so
        // the work runs before press returns.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        IntentService service = Robolectric.buildService(PingService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    @Test
    public void eyeLimitOfOneMinuteThenUnlockAlarmAndBothNotificationActions() {
        // A limit of 1 is accepted: the sheet finishes and Session holds 1.
        EyesTrackingActivity sheet = openFromHome(R.id.item_eye, EyesTrackingActivity.class);
        apply(sheet, R.id.eyes_mins_edit, "1", R.id.applychanges_eye);
        assertTrue(sheet.isFinishing());
        assertEquals(1, session.getMaxEyesAllowTime());
        // Turning the screen off arms nothing; only an unlock arms the eye alarm, due after the 1
        // minute limit.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(alarm("eyes"));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertDueIn(MINUTE, alarm("eyes"));

        Notification alert = fire(alarm("eyes"));
        assertEquals(ctx.getString(R.string.eye_alert_tittle), alert.extras.getString(Notification.EXTRA_TITLE));
        // The second action re-arms the alarm for 30 minutes and removes the notification.
        press(alert.actions[1]); // remind again: in 30 minutes
        assertDueIn(30 * MINUTE, alarm("eyes"));
        assertNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PingService.NOTIFICATION_ID));

        // The first action sets the health block flag; a later unlock still arms an alarm, but
        // firing it posts nothing.
        press(fire(alarm("eyes")).actions[0]); // don't ask today
        assertTrue(session.isNotif_health_Setting_block());
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(fire(alarm("eyes")));
    }

    @Test
    public void limitsOfZeroAndSixtyOneRefused() {
        // The sheets are built directly, not through the home screen.
        Activity eyes = Robolectric.buildActivity(EyesTrackingActivity.class).setup().get();
        // 0 and 61 are each refused with their own toast, so neither sheet closes, both limits
        // stay at 30 and no alarm is armed.
        apply(eyes, R.id.eyes_mins_edit, "0", R.id.applychanges_eye);
        assertEquals(ctx.getString(R.string.eye_ear_maxvalue_cantzero), ShadowToast.getTextOfLatestToast());
        apply(eyes, R.id.eyes_mins_edit, "61", R.id.applychanges_eye);
        assertEquals(ctx.getString(R.string.eye_ear_maxvalue_alert), ShadowToast.getTextOfLatestToast());
        Activity ears = Robolectric.buildActivity(EarTrackingActivity.class).setup().get();
        apply(ears, R.id.ears_mins_edit, "0", R.id.applychanges_ear);
        assertEquals(ctx.getString(R.string.eye_ear_maxvalue_cantzero), ShadowToast.getTextOfLatestToast());
        apply(ears, R.id.ears_mins_edit, "61", R.id.applychanges_ear);
        assertEquals(ctx.getString(R.string.eye_ear_maxvalue_alert), ShadowToast.getTextOfLatestToast());

        assertFalse(eyes.isFinishing() || ears.isFinishing());
        // 30 is the value Session holds while no limit has been saved.
        assertEquals(30, session.getMaxEyesAllowTime());
        assertEquals(30, session.getMaxEarsAllowTime());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void headsetPluggedWithTheEarAlertOn() {
        EarTrackingActivity sheet = openFromHome(R.id.item_ear, EarTrackingActivity.class);
        apply(sheet, R.id.ears_mins_edit, "20", R.id.applychanges_ear);
        assertEquals(20, session.getMaxEarsAllowTime());
        // Plugging in (state 1) arms the ear alarm, due after the 20 minute limit.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertDueIn(20 * MINUTE, alarm("ears"));

        ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Notification alert = fire(alarm("ears"));
        assertEquals(ctx.getString(R.string.ear_alert_tittle), alert.extras.getString(Notification.EXTRA_TITLE));
        press(alert.actions[1]); // remind again: in 30 minutes
        assertDueIn(30 * MINUTE, alarm("ears"));
        // Unplugging (state 0) cancels the ear alarm.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertNull(alarm("ears"));
    }

    @Test
    public void remindLaterOnAnEyeAlertShownAfterAnEarAlertReArmsTheEyeAlert() {
        ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Remind later on an eye alert must still re-arm the eye alarm after an ear alert was
        // posted first.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        fire(alarm("ears"));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        press(fire(alarm("eyes")).actions[1]);
        assertDueIn(30 * MINUTE, alarm("eyes"));
    }

    @Test
    public void alertsSwitchedOffArmNothing() {
        Activity eyes = Robolectric.buildActivity(EyesTrackingActivity.class).setup().get();
        ((SwitchCompat) eyes.findViewById(R.id.eyes_permission_switchcompat)).setChecked(false);
        apply(eyes, R.id.eyes_mins_edit, "5", R.id.applychanges_eye);
        Activity ears = Robolectric.buildActivity(EarTrackingActivity.class).setup().get();
        ((SwitchCompat) ears.findViewById(R.id.ears_permission_switchcompat)).setChecked(false);
        apply(ears, R.id.ears_mins_edit, "5", R.id.applychanges_ear);
        assertFalse(session.isAllowAlertForEye() || session.isAllowAlertForEar());

        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmWithoutItsConditionPostsNothingAndEyeAlarmWithHeadsetPostsTheCombinedAlert() {
        // The limit is set straight in Session; the plug broadcast arms the ear alarm, but
        // AudioManager still reports no headset, so firing posts nothing.
        session.setMaxEarsAllowTime(1);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertNull(fire(alarm("ears"))); // the headset was pulled without the broadcast

        // With this flag set, a fired eye alarm posts nothing.
        session.setEye_AlertPermission(true); // "don't show again" in the alert dialog
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(fire(alarm("eyes")));

        // With the flag cleared and a headset on, the eye alarm posts the combined health alert
        // title instead of the eye title.
        session.setEye_AlertPermission(false);
        ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(ctx.getString(R.string.health_alert_tittle),
                fire(alarm("eyes")).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void dialogActivityIsDeclaredAndShowsTheEyeAlert() {
        // A resolved activity shows the manifest declares DialogActivtiy; opened with class
        // "eyes", it must show a dialog.
        Intent intent = new Intent(ctx, DialogActivtiy.class).putExtra("class", "eyes");
        assertNotNull(ctx.getPackageManager().resolveActivity(intent, 0));
        Robolectric.buildActivity(DialogActivtiy.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
