/*
 * Runs when a quality-time profile's start alarm fires. It finds the saved profile whose start
 * request code matches the intent extra, moves that profile's start alarm one day ahead and saves
 * the list. If today is one of the profile's chosen weekdays and the profile is switched on, it
 * also posts a notification and switches the ringer to the profile's mode. Fields are filled in
 * onReceive and then read by every private helper, so the helpers rely on onReceive running first.
 * The whole profile list is read from and written back to one JSON store, keyed by the app name
 * string.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SummaryPage_Home;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class SetAlarmBroadCastReceiver_Quality extends BroadcastReceiver
{

    Calendar calendar;
    AudioManager am;
    QualityTimeModel qualityTimeModel;
    NotificationManager mNotificationManager;
    Session session;
    /**
     * Request code taken from the "start_request" extra, 0 when the key is absent; it selects the
     * profile and is later stored in the session when call handling is enabled.
     */
    private int pendingIntentId;
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86400000, added to the stored start time so
     * the alarm repeats daily.
     */
    private final long oneDayMillisInLong =86400000L;
    /**
     * All saved profiles; the matched profile is changed in place and the whole list is written
     * back.
     */
    private ArrayList<QualityTimeModel> qualityTimeModelArrayList;
    int day;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("SetAlarmFired", " "+System.currentTimeMillis());
        session = new Session(context);

        calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the 0 to
        // 6 index passed to getDaysOfWeek; on a Wednesday, 4 − 1 gives 3.
        day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The alarm intent is expected to carry extras; only the request code inside them may be
        // missing, in which case it defaults to 0.
        pendingIntentId =  intent.getExtras().getInt("start_request",0);
        qualityTimeModelArrayList=Utils.readJSON(context.getResources().getString(R.string.app_name),context);
        // The first profile with a matching start request code is used and the loop stops there.
        for(QualityTimeModel model:qualityTimeModelArrayList) {
            if (model.getUNIQUE_PENDING_INTENT_START_REQUEST() == pendingIntentId ) {
                qualityTimeModel = model;
                break;
            }
        }
        // Every branch does the same for its weekday: on a chosen day the alarm is moved and the
        // profile applied, otherwise only the alarm is moved to tomorrow, so the alarm keeps
        // firing daily even on days the profile is off.
        if (day == 0 ){
            if(qualityTimeModel.getDaysOfWeek(0)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 1 ){
            if(qualityTimeModel.getDaysOfWeek(1)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 2 ){
            if(qualityTimeModel.getDaysOfWeek(2)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 3 ){
            if(qualityTimeModel.getDaysOfWeek(3)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 4 ){
            if(qualityTimeModel.getDaysOfWeek(4)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 5 ){
            if(qualityTimeModel.getDaysOfWeek(5)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 6 ){
            if(qualityTimeModel.getDaysOfWeek(6)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }
    }

    /**
     * The alarm is rescheduled first; the profile is applied only when its activate flag is set,
     * with the notification posted before the ringer changes.
     */
    private void setAndUpdateAlarm(Context context) {
        updateTimeInMills(context);
        if(qualityTimeModel.isActivateProfile()) {
            sendNotification(context);

            setDeviceProfileMode(context);
            Toast.makeText(context, "Profile is active", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing below API 21. Otherwise it cancels the start alarm, sets it again at the stored
     * start time plus one day, stores that new time, marks the profile as already activated and
     * saves the list. For example, a stored start of 9:00 today becomes 9:00 tomorrow. The new
     * time grows from the stored value, not from the current clock.
     */
    private void updateTimeInMills(Context context) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DataController.getInstance().getAlarmManager(context).cancel(
                    Utils.getStartAlarmPendingIntent(context,qualityTimeModel.getUNIQUE_PENDING_INTENT_START_REQUEST()));
            PendingIntent pendingIntent = Utils.getStartAlarmPendingIntent(context,qualityTimeModel.getUNIQUE_PENDING_INTENT_START_REQUEST());
            Utils.setAlarm(context, qualityTimeModel.getStartTimeInMills() + oneDayMillisInLong, pendingIntent);
            qualityTimeModel.setStartTimeInMills(qualityTimeModel.getStartTimeInMills() + oneDayMillisInLong);
            qualityTimeModel.setProfileAlreadyActivated(true);
            // indexOf looks the profile up by equals, and the element at that index is replaced
            // before the whole list is written to the JSON store.
            int index= qualityTimeModelArrayList.indexOf(qualityTimeModel);
            qualityTimeModelArrayList.set(index,qualityTimeModel);
            // The write result only decides whether the log line is printed.
            if(Utils.writeJSON(context,qualityTimeModelArrayList,context.getResources().getString(R.string.app_name))){
                Log.e("Value inserted","inserted "+qualityTimeModelArrayList.get(index).isProfileAlreadyActivated());
            }


        }
    }


    /**
     * Maps the profile's stored mode, an AudioManager ringer constant, to the matching ringer
     * call; a value matching none of the three leaves the ringer as it is. Afterwards, if call
     * handling is enabled, the session's missed-call count is reset to 0 and this alarm's request
     * code is stored there.
     */
    private void setDeviceProfileMode(final Context context) {
        if (qualityTimeModel.getMode() == AudioManager.RINGER_MODE_NORMAL) {
            Utils.setDeviceOnRinger(context);

        } else if (qualityTimeModel.getMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Utils.setDeviceOnVibrate(context);

        } else if (qualityTimeModel.getMode() == AudioManager.RINGER_MODE_SILENT) {


            // On devices whose manufacturer string contains the given text, silent mode goes
            // straight to Do Not Disturb instead of the ringer call.
            if (Build.MANUFACTURER.contains("vivo")) {
                turnOnDoNotDisturbMode(context);
            } else {
                Utils.setDeviceOnSilent(context);
                // The handler posts to the looper of the thread running onReceive; after 100 ms
                // the ringer is read back to see whether silent took effect.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        checkIfDeviceBecomeSilentOrNOt(context);
                    }

                }, 100);
            }
        }
        if(qualityTimeModel.isAllowDisconnectCallAndSendSms()){
            session.setMissedCallCount_quality(0);
            session.setPending_intent_ID_quality(pendingIntentId);
        }
    }

    /**
     * If the device ended up on vibrate instead of silent, Do Not Disturb is turned on instead;
     * silent and normal are only logged.
     */
    private void checkIfDeviceBecomeSilentOrNOt(Context context) {
        AudioManager audio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp", "Silent mode");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp", "RINGER_MODE_VIBRATE mode");
                turnOnDoNotDisturbMode(context);

                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                break;
        }
    }

    /**
     * Only on API 23 and up, and only when notification policy access has been granted, the
     * interruption filter is set to NONE, which blocks all interruptions; otherwise nothing
     * changes.
     */
    protected void turnOnDoNotDisturbMode(Context context) {
        // On automatically to Do Not Disturb mode
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If api level minimum 23

            // If notification policy access granted for this package
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                notificationManager.setInterruptionFilter(
                        NotificationManager.INTERRUPTION_FILTER_NONE);
            }
        }
    }

    /**
     * Posts a notification saying the profile is active until its end hour and minute; tapping it
     * opens the home page on the quality tab. Hour and minute are joined as plain numbers, so 7
     * and 5 show as 7:5.
     */
    public void sendNotification(Context context) {
        Intent myIntent = new Intent(context,
                SummaryPage_Home.class).putExtra("tab", R.id.item_quality);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int PendingIntent_FLAG ;
        // API 31 and up requires a mutability flag on a PendingIntent, so IMMUTABLE is used there;
        // older versions use UPDATE_CURRENT. Request code 0 is shared by every notification from
        // this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent_FLAG = PendingIntent.FLAG_IMMUTABLE;
        }else{
            PendingIntent_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                myIntent, PendingIntent_FLAG);
        Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        String channelId = "StartBroadcast";
        // Casting the current millis to int keeps the low 32 bits, so each post gets a different
        // id and does not replace an earlier notification.
        int notificationId = (int) System.currentTimeMillis();
        // API 26 and up needs a channel; creating it again on each call with the same id is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.strt_alm);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            Notification.Builder builder =  new Notification.Builder(context, channelId) ;
            builder.setSmallIcon(R.drawable.quality_time)
                    .setLargeIcon(bitMap)
                    .setContentTitle(qualityTimeModel.getProfile())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentText(qualityTimeModel.getProfile() + " is Active till "
                            + qualityTimeModel.getEndHour() + ":" + qualityTimeModel.getEndMin());
            mNotificationManager.createNotificationChannel(notificationChannel);
            Notification notification = builder.build();
            // Priority and the vibrate default are set directly on the built Notification; on API
            // 26 and up the system takes importance from the channel instead.
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify(notificationId, notification);
        }
        else {
            // Below API 26 there is no channel, so the support-library builder posts the same
            // content directly.
            Notification notification;
            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.quality_time)
                    .setLargeIcon(bitMap)
                    .setContentTitle(qualityTimeModel.getProfile())
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentText(qualityTimeModel.getProfile() + " is Active till "
                            + qualityTimeModel.getEndHour() + ":" + qualityTimeModel.getEndMin());

            notification = mBuilder.build();

            // For Android 4.1 and up, setPriority required for Heads UP
            // Notification
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify(notificationId, notification);

        }

    }

}
