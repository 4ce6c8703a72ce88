/*
 * Runs when a quality-time profile's stop alarm fires, in the same pattern as the start receiver.
 * It finds the profile by its stop request code, moves the stop alarm one day ahead and saves the
 * list. On the profile's chosen weekdays, if the profile is switched on, it notifies the user,
 * clears the session's call-handling data, lifts Do Not Disturb when it is on and restores the
 * ringer mode recorded for the profile. Fields set in onReceive are read by every helper, so
 * onReceive must run first.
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
import android.provider.Settings;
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

public class StopAlarmBroadCastReceiver_Quality extends BroadcastReceiver
{
    Calendar calendar;
    AudioManager am;
    QualityTimeModel qualityTimeModel;
    Session session;
    int day;
    NotificationManager mNotificationManager;
    /**
     * Request code from the "stop_request" extra, 0 when the key is absent; it is used only to
     * find the profile.
     */
    private int id;
    private final long oneDayMillisInLong =86400000L;
    private ArrayList<QualityTimeModel> qualityTimeModelArrayList;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("StopAlarmFired", " "+System.currentTimeMillis());
        session = new Session(context);
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        calendar = Calendar.getInstance();
        // Sunday gives 0 and Saturday gives 6; a Friday is 6 − 1 = 5.
        day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        id =  intent.getExtras().getInt("stop_request",0);
        qualityTimeModelArrayList=Utils.readJSON(context.getResources().getString(R.string.app_name),context);
        // The first profile whose stop request code matches is used.
        for(QualityTimeModel model:qualityTimeModelArrayList){
            if(model.getUNIQUE_PENDING_INTENT_STOP_REQUEST()==id){
                qualityTimeModel=model;
                break;
            }
        }
        // On a chosen weekday the stop is applied as well as rescheduled; on any other day the
        // stop alarm is only moved to tomorrow, so it keeps firing daily.
        if (day == 0 ) {
            if(qualityTimeModel.getDaysOfWeek(0)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 1 ) {
            if(qualityTimeModel.getDaysOfWeek(1)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 2 ) {
            if(qualityTimeModel.getDaysOfWeek(2)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 3 ) {
            if(qualityTimeModel.getDaysOfWeek(3)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 4 ) {
            if(qualityTimeModel.getDaysOfWeek(4)){
                setAndUpdateAlarm(context);
            }else{
                updateTimeInMills(context);
            }
        }else if (day == 5 ) {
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
     * Below API 21 nothing happens. Otherwise the stop alarm is cancelled and set again at the
     * stored end time plus 86400000 ms, the new end time is stored, the already-activated flag is
     * cleared and the list is saved, with the write result ignored. For example, an end of 18:00
     * today becomes 18:00 tomorrow.
     */
    private void updateTimeInMills(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DataController.getInstance().getAlarmManager(context).cancel(
                    Utils.getStopAlarmPendingIntent(context,qualityTimeModel.getUNIQUE_PENDING_INTENT_STOP_REQUEST()));
            PendingIntent pendingIntent = Utils.getStopAlarmPendingIntent(context,qualityTimeModel.getUNIQUE_PENDING_INTENT_STOP_REQUEST());
            Utils.setAlarm(context, qualityTimeModel.getEndTimeInMills() + oneDayMillisInLong, pendingIntent);
            qualityTimeModel.setEndTimeInMills(qualityTimeModel.getEndTimeInMills() + oneDayMillisInLong);
            qualityTimeModel.setProfileAlreadyActivated(false);
            int index= qualityTimeModelArrayList.indexOf(qualityTimeModel);
            qualityTimeModelArrayList.set(index,qualityTimeModel);
            Utils.writeJSON(context,qualityTimeModelArrayList,context.getResources().getString(R.string.app_name));

        }
    }

    /**
     * The alarm is moved first; the notification and the ringer restore happen only when the
     * profile's activate flag is set.
     */
    private void setAndUpdateAlarm(Context context) {
        updateTimeInMills(context);
        if(qualityTimeModel.isActivateProfile()) {
            sendNotification(context);
            setDevicePreviousProfileMode(context);
            Toast.makeText(context, "Profile is deactivated", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a notification saying the profile is deactivated, on its own channel id, separate from
     * the start channel; tapping it opens the home page on the quality tab.
     */
    public void sendNotification(Context context) {
        Intent myIntent = new Intent(context,
                SummaryPage_Home.class).putExtra("tab", R.id.item_quality);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int PendingIntent_FLAG ;
        // API 31 and up needs an explicit mutability flag, so IMMUTABLE is used; older versions
        // use UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent_FLAG = PendingIntent.FLAG_IMMUTABLE;
        }else{
            PendingIntent_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                myIntent, PendingIntent_FLAG);
        Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        String channelId = "StopBroadcast";
        // The int cast keeps the low 32 bits of the clock, so each call gets a new id and does not
        // replace an earlier notification.
        int notificationId = (int) System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.stp_alm);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            Notification.Builder builder =  new Notification.Builder(context, channelId);
            builder.setSmallIcon(R.drawable.quality_time)
                    .setLargeIcon(bitMap)
                    .setContentTitle(qualityTimeModel.getProfile())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentText(qualityTimeModel.getProfile() + " is Deactivated")  ;
            // The channel is registered before notify because on API 26 and up a notification
            // posted to an unknown channel is not shown.
            mNotificationManager.createNotificationChannel(notificationChannel);
            Notification notification = builder.build();
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify(notificationId, notification);
        }  else {

            // Below API 26 no channel exists, so the support-library builder posts the same
            // content directly.
            Notification notification;
            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.quality_time)
                    .setLargeIcon(bitMap)
                    .setContentTitle(qualityTimeModel.getProfile())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentText(qualityTimeModel.getProfile() + " is Deactivated");

            notification = mBuilder.build();

            // For Android 4.1 and up, setPriority required for Heads UP
            // Notification
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify(notificationId, notification);

        }
    }

    /**
     * Undoes what the start receiver set. When call handling is on, the session's missed-call
     * count goes back to 0 and the stored request code to -1. Do Not Disturb is then lifted if it
     * is active, and finally the ringer returns to the profile's recorded previous mode.
     */
    private void setDevicePreviousProfileMode(Context context) {
        if (qualityTimeModel.isAllowDisconnectCallAndSendSms()) {
            session.setMissedCallCount_quality(0);
            session.setPending_intent_ID_quality(-1L);
        }
        // A zen_mode of 0 means Do Not Disturb is off; if the setting cannot be read, the value
        // stays 0 and Do Not Disturb is left as it is.
        int prevDndMode = 0;
        try {
            prevDndMode = Settings.Global.getInt(context.getContentResolver(), "zen_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if(prevDndMode!=0){
            // Turn Do Not Disturb mode off again
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If api level minimum 23
            if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                // Setting the filter to ALL needs API 23 and granted notification policy access;
                // without them Do Not Disturb stays on.
                mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                }
            }

        }
        // A previous mode matching none of the three ringer constants leaves the ringer unchanged.
        if (qualityTimeModel.getPrevMode() == AudioManager.RINGER_MODE_NORMAL) {
            Utils.setDeviceOnRinger(context);

        } else if (qualityTimeModel.getPrevMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Utils.setDeviceOnVibrate(context);

        } else if (qualityTimeModel.getPrevMode() == AudioManager.RINGER_MODE_SILENT) {
            Utils.setDeviceOnSilent(context);
        }
    }
}
