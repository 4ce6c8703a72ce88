/*
 * Runs the quality-time feature from end to end under Robolectric: editor screens are driven
 * through their buttons, time pickers, the mode dialog and the whitelist screen, and the results
 * are checked in the stored profiles and in the per-day slot map "TimeSlotMap". Scheduled alarms
 * are fired by finding the PendingIntent aimed at a receiver and sending it, and calls are
 * simulated by a phone-state broadcast followed by a directly started CustomPhoneStateService. Two
 * nested ContentProviders answer the contacts queries. setUp() has to run before every test,
 * because it resets the DataController singleton, makes AsyncTasks run inline, registers the
 * contacts provider and grants permissions.
 */
package com.dalsafen.social_fever;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsafen.social_fever.broadcast_receiver.SetAlarmBroadCastReceiver_Quality;
import com.dalsafen.social_fever.broadcast_receiver.StopAlarmBroadCastReceiver_Quality;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TimeSlotModel;
import com.dalsafen.social_fever.services.ContactFetchService;
import com.dalsafen.social_fever.services.CustomPhoneStateService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quality-time profiles, whitelist and calls (issue 6), run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class QualityTimeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The ringer mode is where a profile's mode becomes visible, so tests read it before and after
     * alarms and switches.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
    /**
     * ANN equals the number that the Contacts provider builds for contact id 1, so that caller is
     * a known contact; STRANGER matches no contact row.
     */
    private static final String ANN = "+16502530001", STRANGER = "+16502539999";

    /** The phone's contacts, as the contacts provider answers NewContactFragment's two queries. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // Each row is built over the projection the caller passes, so the values must line up
            // with the columns it asks for: three per contact row, and one number per phone row.
            MatrixCursor c = new MatrixCursor(p);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                c.addRow(new Object[]{"Ann", "1", 1});
                c.addRow(new Object[]{"Bob", "1", 2});
                c.addRow(new Object[]{"Cy", "1", 3});
                // The fourth contact's name is a single space, which tests whether blank names are
                // still listed and can be picked.
                c.addRow(new Object[]{" ", "1", 4});
            } else {
                // Any other URI is treated as the phone-number lookup, with args[0] holding the
                // contact id; id 1 yields ANN and id 4 yields a number ending in 4.
                c.addRow(new Object[]{"+1650253000" + args[0]});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The same contacts, with numbers written with dots or with a "+" the phone library cannot read. */
    public static class OddNumbers extends Contacts {
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) return super.query(uri, p, sel, args, order);
            MatrixCursor c = new MatrixCursor(p);
            // The contact id picks the number by position: id 1 gets dotted digits, id 2 gets a
            // "+999" number, and id 3 gets a plain international number.
            c.addRow(new Object[]{new String[]{"650.253.0001", "+999 253 0002", "+16502530003"}[Integer.parseInt(args[0]) - 1]});
            return c;
        }
    }

    @Before
    public void setUp() {
        DataController.getInstance().deleteInstance(); // it caches the previous test's AlarmManager
        // AsyncTasks now run on the calling thread, so their results are in place as soon as the
        // triggering click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granting these permissions up front keeps permission prompts out of the way of the flows
        // under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
        // Each test starts from the normal ringer, so any switch to vibrate, and the later
        // restore, can be seen.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    private static void idle() {
        // Half a second of main-looper time runs posted and short-delayed work such as dialogs,
        // adapter reloads and listener callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private EditQualityTimeActivity openEditor(Intent intent) {
        return Robolectric.buildActivity(EditQualityTimeActivity.class, intent).setup().get();
    }

    private EditQualityTimeActivity newProfile(String name, Calendar start, Calendar end) {
        // The "isNewProfile" extra opens the editor for a profile that has not been stored yet.
        EditQualityTimeActivity editor = openEditor(new Intent(app, EditQualityTimeActivity.class).putExtra("isNewProfile", true));
        ((EditText) editor.findViewById(R.id.profileName)).setText(name);
        setTime(editor, R.id.start_time, start);
        setTime(editor, R.id.end_time, end);
        return editor;
    }

    private void setTime(EditQualityTimeActivity editor, int id, Calendar at) {
        // Clicking the time field opens a TimePickerDialog; the latest dialog is assumed to be
        // that picker.
        editor.findViewById(id).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // The positive button delivers the chosen hour and minute to the editor's field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** modeFb opens ModeDialogActivity; its answer comes back through onActivityResult. */
    private void chooseMode(EditQualityTimeActivity editor, int checkBoxId) {
        editor.findViewById(R.id.modeFb).performClick();
        // The request the editor started for a result is consumed here, and its intent is reused
        // to build the dialog and to deliver the answer back.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ModeDialogActivity dialog = Robolectric.buildActivity(ModeDialogActivity.class, started).setup().get();
        dialog.findViewById(checkBoxId).performClick();
        dialog.findViewById(R.id.okButton).performClick();
        // Hands the dialog's result code and intent back to the editor, as the framework would
        // when the dialog finishes.
        shadowOf(editor).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    private ActivityController<WhiteListActivity> openWhiteList(EditQualityTimeActivity editor) {
        editor.findViewById(R.id.whiteList).performClick();
        // The whitelist screen is built from the very intent the editor started, so it gets the
        // same extras.
        return Robolectric.buildActivity(WhiteListActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup();
    }

    /** Whitelist button -> WhiteListActivity; the contacts load, the user ticks the first n, goes back. */
    private void whitelist(EditQualityTimeActivity editor, int n) {
        WhiteListActivity whiteList = openWhiteList(editor).get();
        idle();
        ListView contacts = whiteList.findViewById(R.id.listview_whitelist);
        for (int i = 0; i < n; i++) {
            // getChildAt only reaches rows that have been laid out, so n must not exceed the
            // number of visible rows.
            contacts.getChildAt(i).findViewById(R.id.contact_ll).performClick();
        }
        whiteList.onBackPressed();
    }

    private static Calendar inMinutes(int minutes) {
        // The time is now plus the given minutes, with seconds unchanged.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    private ArrayList<QualityTimeModel> stored() {
        // The profiles are read from the JSON stored under the app's name; the result is null when
        // nothing has been saved, which saving_refusesAnEmptyName_andAnOverlappingSlot relies on.
        return Utils.readJSON(app.getString(R.string.app_name), app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /** Fires the scheduled alarm that goes to the given receiver, as AlarmManager would. */
    private void fire(Class<?> receiver) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The match is made on the target component of the PendingIntent's saved intent; the
            // first alarm that matches is sent, and the method stops there.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarm.operation.send();
                idle();
                return;
            }
        }
        // Fails the test when no alarm aimed at that receiver is scheduled.
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /** The user's profile: today's next minutes, vibrate, Ann and Bob whitelisted; saved, then its start fires. */
    private QualityTimeModel savedProfileStarted() throws Exception {
        // The profile runs from one minute from now to thirty minutes from now on the default
        // days.
        EditQualityTimeActivity editor = newProfile("Dinner", inMinutes(1), inMinutes(30));
        chooseMode(editor, R.id.vibrate_radioBtn);
        whitelist(editor, 2);
        editor.findViewById(R.id.saveProfile).performClick();
        assertTrue(editor.isFinishing());
        // The start alarm is sent straight away instead of waiting out the minute.
        fire(SetAlarmBroadCastReceiver_Quality.class);
        return stored().get(0);
    }

    private SummaryPage_Home qualityTab() {
        // The "tab" extra opens the home screen on its quality tab.
        SummaryPage_Home home = Robolectric.buildActivity(SummaryPage_Home.class,
                new Intent(app, SummaryPage_Home.class).putExtra("tab", R.id.item_quality)).setup().get();
        idle();
        return home;
    }

    @Test
    public void qualityTab_seedsThreeProfiles_andLongPressDeletesOne() {
        SummaryPage_Home home = qualityTab();
        RecyclerView list = home.findViewById(R.id.qualityTimeList);
        // Three profiles are seeded on a fresh install, before the user has saved any.
        assertEquals(3, list.getAdapter().getItemCount());

        // A long press on the first row asks for confirmation, and the positive button deletes
        // that profile.
        list.getChildAt(0).findViewById(R.id.profileView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // "Morning Walk" moving to the front of the stored list shows that the first profile was
        // the one removed.
        assertEquals("Morning Walk", stored().get(0).getProfile());
        assertEquals(2, stored().size());
        assertTrue(list.isShown()); // the list stays shown after the reload
    }

    @Test
    public void profileForNextMinutes_startAlarmSetsItsMode_stopAlarmRestoresTheRinger() throws Exception {
        QualityTimeModel profile = savedProfileStarted();
        assertEquals("Dinner", profile.getProfile());
        // Picking the vibrate box in the mode dialog is stored as mode 1.
        assertEquals(1, profile.getMode());
        assertEquals(2, profile.getContactList().size());
        // Sending the start alarm has already put the ringer into vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The "is Active" notification opens the quality tab of the home screen.
        Notification active = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent opens = shadowOf(active.contentIntent).getSavedIntent();
        assertEquals(SummaryPage_Home.class.getName(), opens.getComponent().getClassName());
        assertEquals(R.id.item_quality, opens.getIntExtra("tab", 0));

        fire(StopAlarmBroadCastReceiver_Quality.class);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Re-armed for tomorrow with its own stop intent; no start intent made under the stop code.
        assertEquals(profile.getEndTimeInMills() + 86400000L, stored().get(0).getEndTimeInMills());
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // null means that no start intent was made under the stop request code.
        assertNull(PendingIntent.getBroadcast(app, profile.getUNIQUE_PENDING_INTENT_STOP_REQUEST(),
                new Intent(app, SetAlarmBroadCastReceiver_Quality.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }

    @Test
    public void callsDuringProfile_whitelistedRings_otherIsEndedWithSms_missedCallOpensCallLog() throws Exception {
        QualityTimeModel profile = savedProfileStarted();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // Ann, a whitelisted caller, is handled first and the stranger second; the stranger's
        // outcome is checked after the loop.
        for (String caller : new String[]{ANN, STRANGER}) {
            // Clearing started services first makes getNextStartedService return the service
            // started by this broadcast.
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, caller));
            idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(CustomPhoneStateService.class.getName(), service.getComponent().getClassName());
            // The ring volume is set to zero before each call, so any raise made by the service
            // can be seen.
            audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            // The telephony state is set to ring from the same caller, so that the service sees
            // the call the broadcast announced.
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, caller);
            Robolectric.buildService(CustomPhoneStateService.class, service).create().startCommand(0, 1);

            if (caller.equals(ANN)) { // rings through, no reply
                // For a whitelisted caller, the ring volume is raised from zero to the level this
                // expression gives, and no SMS is sent.
                assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2 + 2, audio.getStreamVolume(AudioManager.STREAM_RING));
                assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
                // Ann's call goes idle before the stranger rings, so the two calls do not overlap.
                shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
            }
        }
        // The stranger's call leaves the ring volume at zero.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        // The reply goes to the caller's number without its leading "+", and its text is the
        // profile's whitelist message.
        assertEquals(STRANGER.substring(1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(profile.getWhiteListMessage(), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        Notification missed = shadowOf(notifications).getNotification(5);
        // Across both calls, exactly one missed call is reported.
        assertEquals("You have 1 missed call", missed.extras.getString(Notification.EXTRA_TITLE));

        shadowOf(app).clearNextStartedActivities();
        // Sending the notification's content intent resets the missed-call count to zero and
        // starts an ACTION_VIEW activity.
        missed.contentIntent.send(); // MissCallListener
        idle();
        assertEquals(0, new Session(app).getMissedCallCount_quality());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void qualityTabSwitch_offRestoresTheRinger_onAppliesTheModeAgain() throws Exception {
        savedProfileStarted();
        RecyclerView list = qualityTab().findViewById(R.id.qualityTimeList);
        SwitchCompat onOff = list.getChildAt(0).findViewById(R.id.qualityTimeSwitch);

        // The switch is marked pressed before clicking, as a finger on it would be; it stays
        // pressed for the second click further down.
        onOff.setPressed(true);
        onOff.performClick();
        assertFalse(stored().get(0).isActivateProfile());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Turning the profile off empties the slots stored under day key 1.
        assertTrue(Utils.readJSONMap("TimeSlotMap", app).get(1).isEmpty());

        // The second click turns the profile back on, and the vibrate mode is applied again.
        onOff.performClick();
        assertTrue(stored().get(0).isActivateProfile());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void editingAProfile_keepsItsModeAndOffersItInTheModeDialog() throws Exception {
        savedProfileStarted();
        RecyclerView list = qualityTab().findViewById(R.id.qualityTimeList);
        shadowOf(app).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.profileView).performClick();
        // The permissions are denied after the row tap and before the editor is built, so the
        // editor finds them missing when it opens.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        EditQualityTimeActivity editor = openEditor(shadowOf(app).getNextStartedActivity());
        // The profile blocks calls: the SMS-charges prompt comes up, and Yes asks for what the call handling needs.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Arrays.asList(shadowOf(editor).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));

        editor.findViewById(R.id.modeFb).performClick();
        // The editor passes the profile's current mode, 1, to the mode dialog as the "mode" extra.
        assertEquals(1, shadowOf(editor).getNextStartedActivityForResult().intent.getIntExtra("mode", -1));
        // Saving without choosing a mode again keeps the stored mode at 1.
        editor.findViewById(R.id.saveProfile).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(1, stored().get(0).getMode());
    }

    @Test
    public void saving_refusesAnEmptyName_andAnOverlappingSlot() throws Exception {
        // A name made only of spaces is refused in the same way as an empty one.
        EditQualityTimeActivity editor = newProfile("  ", inMinutes(1), inMinutes(30));
        chooseMode(editor, R.id.vibrate_radioBtn);
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Profile Name Can not be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The refusal leaves nothing stored at all.
        assertNull(stored());

        savedProfileStarted();
        // The slot map is taken before the clashing save, so it can be compared with the map
        // afterwards.
        LinkedHashMap<Integer, ArrayList<TimeSlotModel>> slots = Utils.readJSONMap("TimeSlotMap", app);
        // The new profile runs from minute 10 to minute 40, which overlaps the saved one running
        // from minute 1 to minute 30.
        editor = newProfile("Overlap", inMinutes(10), inMinutes(40));
        chooseMode(editor, R.id.vibrate_radioBtn);
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Profile Is Already Added at this time", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
        assertEquals(slots, Utils.readJSONMap("TimeSlotMap", app));
    }

    @Test
    public void overnightSlot_isStoredAsDayAndTimeOnItsDayAndTheNext_andDeletingRemovesBoth() {
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        // The profile runs from 23:15 to 06:30, so it crosses midnight.
        start.set(Calendar.HOUR_OF_DAY, 23); start.set(Calendar.MINUTE, 15);
        end.set(Calendar.HOUR_OF_DAY, 6); end.set(Calendar.MINUTE, 30);
        EditQualityTimeActivity editor = newProfile("Night", start, end);
        chooseMode(editor, R.id.vibrate_radioBtn);
        // A new profile starts with every day ticked, so clicking these six unticks them and
        // leaves only Saturday.
        for (int day : new int[]{R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday}) {
            editor.findViewById(day).performClick(); // Saturday only
        }
        editor.findViewById(R.id.saveProfile).performClick();

        LinkedHashMap<Integer, ArrayList<TimeSlotModel>> map = Utils.readJSONMap("TimeSlotMap", app);
        // Each slot is stored as day times 10000 plus hhmm: Saturday (7) at 23:15 gives 72315, and
        // 06:30 on the same day key gives 70630.
        assertEquals(new TimeSlotModel(72315, 70630), map.get(7).get(0));
        assertEquals(new TimeSlotModel(72315, 70630), map.get(1).get(0)); // Saturday night runs into Sunday
        // Monday holds no slot, because the overnight copy goes only to the day after Saturday.
        assertTrue(map.get(2).isEmpty());

        RecyclerView list = qualityTab().findViewById(R.id.qualityTimeList);
        // Deleting the only profile has to remove its slot from Saturday and from Sunday.
        list.getChildAt(0).findViewById(R.id.profileView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        map = Utils.readJSONMap("TimeSlotMap", app);
        assertTrue(map.get(7).isEmpty() && map.get(1).isEmpty());
    }

    @Test
    public void startAlarmOnADayTheProfileSkips_changesNothingButComesBackTomorrow() throws Exception {
        EditQualityTimeActivity editor = newProfile("Weekdays", inMinutes(1), inMinutes(30));
        chooseMode(editor, R.id.vibrate_radioBtn);
        int[] days = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};
        // DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes the array and unticks
        // today only.
        editor.findViewById(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]).performClick(); // not today
        editor.findViewById(R.id.saveProfile).performClick();
        long start = stored().get(0).getStartTimeInMills();

        fire(SetAlarmBroadCastReceiver_Quality.class);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The start alarm on a skipped day leaves the ringer alone and is scheduled again exactly
        // one day later.
        assertEquals(start + 86400000L, alarms().getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                        .equals(SetAlarmBroadCastReceiver_Quality.class.getName()))
                .findFirst().get().triggerAtTime);
    }

    @Test
    public void whitelistListsContactsWithDottedOrUnreadableNumbers() {
        // This replaces the usual provider for this test only, so the phone lookup returns the odd
        // numbers.
        Robolectric.setupContentProvider(OddNumbers.class, ContactsContract.AUTHORITY);
        WhiteListActivity whiteList = openWhiteList(openEditor(new Intent(app, EditQualityTimeActivity.class).putExtra("isNewProfile", true))).get();
        idle();
        // All three contacts are listed, including those whose numbers are dotted or start with
        // "+999".
        assertEquals(3, ((ListView) whiteList.findViewById(R.id.listview_whitelist)).getAdapter().getCount());
    }

    @Test
    public void whitelistLeftRightAfterItOpens() {
        // The whitelist screen is paused, stopped and destroyed right after setup.
        openWhiteList(openEditor(new Intent(app, EditQualityTimeActivity.class).putExtra("isNewProfile", true))).pause().stop().destroy();
        idle();   // the whitelist tab's delayed menu update comes after the screen is gone
    }

    @Test
    public void timePickerOpenWhenTheEditorIsRecreated_closesAndPicksAgain() {
        ActivityController<EditQualityTimeActivity> editor = Robolectric.buildActivity(EditQualityTimeActivity.class,
                new Intent(app, EditQualityTimeActivity.class).putExtra("isNewProfile", true)).setup();
        editor.get().findViewById(R.id.start_time).performClick();
        idle();
        // The editor is recreated while its time picker is still open.
        editor.recreate();
        idle();
        // No picker fragment with the "timePicker" tag survives the recreation.
        assertNull(editor.get().getFragmentManager().findFragmentByTag("timePicker"));
        Calendar at = inMinutes(5);
        setTime(editor.get(), R.id.start_time, at);
        // The start field shows the picked time as zero-padded hours and minutes, for example
        // "07:05".
        assertEquals(String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)),
                ((android.widget.TextView) editor.get().findViewById(R.id.start_time)).getText().toString());
    }

    private static Calendar at(int hour, int minute) {
        // The date is today with the given hour and minute; seconds stay as they are now.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /** A new profile on every day, vibrate, saved. */
    private EditQualityTimeActivity save(String name, Calendar start, Calendar end) {
        EditQualityTimeActivity editor = newProfile(name, start, end);
        chooseMode(editor, R.id.vibrate_radioBtn);
        editor.findViewById(R.id.saveProfile).performClick();
        return editor;
    }

    /** Opens the stored profile at the given row of the quality tab in the editor. */
    private EditQualityTimeActivity edit(int row) {
        RecyclerView list = qualityTab().findViewById(R.id.qualityTimeList);
        shadowOf(app).clearNextStartedActivities();
        list.getChildAt(row).findViewById(R.id.profileView).performClick();
        return openEditor(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void overnightSlot_isRefusedWhenAnotherLiesLaterThatEvening() {
        assertTrue(save("Late", at(23, 0), at(23, 30)).isFinishing());
        // "Night", from 22:00 to 02:00, covers the 23:00 to 23:30 slot of "Late", so its save is
        // refused.
        assertFalse(save("Night", at(22, 0), at(2, 0)).isFinishing());
        assertEquals("Profile Is Already Added at this time", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
    }

    @Test
    public void editingAnActiveProfileIntoAClash_isRefusedAndKeepsItsSlots() {
        save("Late", at(23, 0), at(23, 30));
        save("Dinner", at(19, 0), at(20, 0));
        LinkedHashMap<Integer, ArrayList<TimeSlotModel>> slots = Utils.readJSONMap("TimeSlotMap", app);
        // Row 1 is the second row on the quality tab.
        EditQualityTimeActivity editor = edit(1);
        // The new times move the profile into the 23:00 to 23:30 slot of "Late", and the unchanged
        // slot map shows that the refusal left the existing slots in place.
        setTime(editor, R.id.start_time, at(23, 10));
        setTime(editor, R.id.end_time, at(23, 20));
        editor.findViewById(R.id.saveProfile).performClick();
        assertEquals("Profile Is Already Added at this time", ShadowToast.getTextOfLatestToast());
        assertEquals(slots, Utils.readJSONMap("TimeSlotMap", app));
    }

    @Test
    public void editingAnInactiveProfile_aRefusedTryLeavesNoSlotsBehind() {
        // "Saturday" runs from 10:00 to 11:00 on Saturday only; "Other" runs from 12:00 to 13:00
        // every day.
        profile("Saturday", 10, 11, 7);
        save("Other", at(12, 0), at(13, 0));
        // Switching "Other" off, the second stored profile, makes it the inactive profile edited
        // below.
        tap(qualityTab().findViewById(R.id.qualityTimeList), "Other");
        assertFalse(stored().get(1).isActivateProfile());

        EditQualityTimeActivity editor = edit(1);
        setTime(editor, R.id.start_time, at(10, 30));
        setTime(editor, R.id.end_time, at(11, 30));
        editor.findViewById(R.id.saveProfile).performClick(); // clashes on Saturday only
        assertFalse(editor.isFinishing());
        setTime(editor, R.id.start_time, at(14, 0));
        setTime(editor, R.id.end_time, at(15, 0));
        editor.findViewById(R.id.saveProfile).performClick();
        assertTrue(editor.isFinishing());
        // Day key 1 holds only 11400 to 11500, which is Sunday from 14:00 to 15:00, so the refused
        // 10:30 attempt left no slot there.
        assertEquals(Arrays.asList(new TimeSlotModel(11400, 11500)), Utils.readJSONMap("TimeSlotMap", app).get(1));
    }

    /** Save tapped on a profile from one whole hour to another on the given days, 1 being Sunday. */
    private EditQualityTimeActivity onDays(String name, int from, int to, int... days) {
        EditQualityTimeActivity editor = newProfile(name, at(from, 0), at(to, 0));
        chooseMode(editor, R.id.vibrate_radioBtn);
        int[] boxes = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};
        // Every box is clicked first to untick all days, and then only the listed days are ticked
        // back.
        for (int box : boxes) editor.findViewById(box).performClick();
        for (int day : days) editor.findViewById(boxes[day - 1]).performClick();
        editor.findViewById(R.id.saveProfile).performClick();
        return editor;
    }

    /** A saved profile, as onDays. */
    private void profile(String name, int from, int to, int... days) {
        assertTrue(onDays(name, from, to, days).isFinishing());
    }

    /** The user taps the named profile's switch on the quality tab. */
    private void tap(RecyclerView list, String name) {
        // Only rows that have been laid out are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.qualityTimeName)).getText().toString().equals(name)) {
                SwitchCompat onOff = row.findViewById(R.id.qualityTimeSwitch);
                onOff.setPressed(true);
                onOff.performClick();
                return;
            }
        }
        throw new AssertionError(name);
    }

    private boolean active(String name) {
        for (QualityTimeModel profile : stored()) {
            if (profile.getProfile().equals(name)) return profile.isActivateProfile();
        }
        throw new AssertionError(name);
    }

    @Test
    public void refusedSwitch_leavesNoSlotOfItsOtherDaysBehind() {
        // "Both" covers Sunday and Monday from 05:00 to 07:00 and is then switched off, so that
        // "Monday" can take the Monday slot.
        profile("Both", 5, 7, 1, 2);
        tap(qualityTab().findViewById(R.id.qualityTimeList), "Both"); // off
        profile("Monday", 5, 7, 2);
        RecyclerView list = qualityTab().findViewById(R.id.qualityTimeList);
        // Turning "Both" back on is refused because of Monday.
        tap(list, "Both"); // Sunday is free, Monday is taken
        assertEquals("Can Not Active the profile Another profile is already active", ShadowToast.getTextOfLatestToast());
        assertFalse(active("Both"));
        tap(list, "Monday"); // off
        // Once "Monday" is off too, every day must be empty, which proves that the refused switch
        // left no Sunday slot.
        for (ArrayList<TimeSlotModel> day : Utils.readJSONMap("TimeSlotMap", app).values()) {
            assertTrue(day.isEmpty());
        }
    }

    @Test
    public void overnightSwitch_clashesWithTheEveningItCoversAndTheNextMorning() {
        profile("Night", 21, 6, 7); // Saturday 21:00 to Sunday 06:00
        tap(qualityTab().findViewById(R.id.qualityTimeList), "Night"); // off
        // "Late" covers the Saturday evening that "Night" spans, and "Early" covers the Sunday
        // morning it runs into.
        profile("Late", 22, 23, 7);
        profile("Early", 5, 7, 1);
        RecyclerView list = qualityTab().findViewById(R.id.qualityTimeList);
        // With both of them active, "Night" cannot turn on; once both are off it can, and then
        // "Early" is refused.
        tap(list, "Night");
        assertFalse(active("Night"));
        tap(list, "Late");
        tap(list, "Early");
        tap(list, "Night");
        assertTrue(active("Night"));
        tap(list, "Early");
        assertFalse(active("Early"));
    }

    @Test
    public void morningProfile_isRefusedUnderTheNightBefore() {
        profile("Night", 21, 6, 7); // Saturday 21:00 to Sunday 06:00
        // The Sunday 05:00 to 07:00 profile lies under the end of Saturday's overnight slot.
        assertFalse(onDays("Early", 5, 7, 1).isFinishing());
        assertEquals("Profile Is Already Added at this time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whitelist_aContactWithABlankNameCanBePickedAndIsListed() {
        WhiteListActivity whiteList = openWhiteList(newProfile("Calls", inMinutes(1), inMinutes(30))).get();
        ViewPager pages = whiteList.findViewById(R.id.viewpager);
        // Page 1 is the list of all contacts, whose fourth row is the blank-named contact.
        pages.setCurrentItem(1);
        idle();
        View blank = ((ListView) whiteList.findViewById(R.id.listview_whitelist)).getChildAt(3);
        blank.findViewById(R.id.contact_ll).performClick();
        assertTrue(((CheckBox) blank.findViewById(R.id.contactCB)).isChecked());
        // Page 0 lists the whitelisted contacts, and the blank-named pick shows up there as one
        // row.
        pages.setCurrentItem(0);
        idle();
        assertEquals(1, ((ListView) whiteList.findViewById(R.id.whiteListContactView)).getChildCount());
    }

    @Test
    public void answeringAWhitelistedCallStopsItsRingtone() throws Exception {
        savedProfileStarted();
        // Every media source reports a 60-second length, so the ringtone has something to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, ANN);
        // The service is started without an intent and gets the ringing caller from the telephony
        // state set above.
        CustomPhoneStateService service = Robolectric.buildService(CustomPhoneStateService.class).create().startCommand(0, 1).get();
        // The private "ringtone" field is read by reflection to check whether it is playing.
        Ringtone ringtone = ReflectionHelpers.getField(service, "ringtone");
        assertTrue(ringtone.isPlaying());

        // The call going off-hook means it was answered; idling lets the state listener stop the
        // ringtone.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, ANN);
        idle();
        assertFalse(ringtone.isPlaying());
    }

    @Test
    public void contactFetchService_readsTheContactsOnItsWorkerThreadAndStops() {
        ContactFetchService service = Robolectric.buildService(ContactFetchService.class).create().startCommand(0, 1).get();
        // The fetch runs on the service's own looper, so that looper is idled here and not the
        // main one.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // getAllContacts is called directly and returns all four provider rows in order, the
        // blank-named one included; Ann's row comes first with ANN as its number.
        ArrayList<ContactModel> contacts = service.getAllContacts(app);
        assertEquals(4, contacts.size());
        assertEquals("Ann", contacts.get(0).getContactName());
        assertEquals(ANN, contacts.get(0).getPhoneNumber());
    }
}
