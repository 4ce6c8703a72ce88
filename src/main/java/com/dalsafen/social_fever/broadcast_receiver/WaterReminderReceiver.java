/*
 * Runs on each water alarm: it makes sure PhoneScreenTrackerService is running, then checks the
 * time of day and the reminder state kept in Session before it may post a hydration notification.
 * The window check, the enable flag and the last-reminder timestamp are applied in that order, and
 * each is read from Session on every call. Every path that keeps the reminder chain going ends in
 * updateTimeInMills, which sets the next alarm for one hour later. The notification's Done and
 * Not-done buttons go to WaterActionService, and tapping its body opens SummaryPage_Home on the
 * water tab.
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
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.SummaryPage_Home;
import com.dalsafen.social_fever.WaterReminderPkg.WaterActionService;
import com.dalsafen.social_fever.services.PhoneScreenTrackerService;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * On each water alarm: reschedules without notifying outside the configured hours or within 50
 * minutes of the last reminder, stops when the reminder is disabled, and otherwise posts the
 * reminder and sets the next alarm an hour later.
 */
public class WaterReminderReceiver extends BroadcastReceiver {

    /**
     * Replaced with a new Session on every onReceive, so no Session outlives a single broadcast.
     */
    Session session;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Installs a MyExceptionHandler, built with SplashScreen.class, as the default handler for
        // uncaught exceptions on all threads. This runs on every broadcast and replaces any
        // handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(context,
                SplashScreen.class));


        GlobalClass.System_out_println("Coming in WaterReminderReceiver");
        // Any failure while checking for or starting the tracker service is caught and printed, so
        // the reminder logic below still runs.
        try {
            if (!NotificationSerializationUtil.isServiceRunning(
                    context, PhoneScreenTrackerService.class)) {

                context.startService(new Intent(
                        context,
                        PhoneScreenTrackerService.class));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The stored start and end values are full timestamps, but only their hour and minute are
        // used below; the date part is dropped.
        session = new Session(context);
        long startTime = session.getWaterStartTime();
        Calendar startCalendar = new GregorianCalendar();
        startCalendar.setTimeInMillis(startTime);

        long endTime = session.getWaterEndTime();
        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTimeInMillis(endTime);

        // Packs a time as hour*100+minute, so 21:30 becomes 2130 and 06:05 becomes 605; these
        // values compare in clock order within one day.
        int start_HOUR_of_Day  =  startCalendar.get(Calendar.HOUR_OF_DAY)*100 + startCalendar.get(Calendar.MINUTE) ;
        int End_HOUR_of_Day  =  endCalendar.get(Calendar.HOUR_OF_DAY)*100 + endCalendar.get(Calendar.MINUTE) ;

        Calendar currentCalendar = new GregorianCalendar();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        int current_HOUR  =  currentCalendar.get(Calendar.HOUR_OF_DAY) * 100 + currentCalendar.get(Calendar.MINUTE);

        GlobalClass.System_out_println("Water reciver time current_HOUR  = " +  current_HOUR);
        GlobalClass.System_out_println("Water reciver time start_HOUR  = " +  start_HOUR_of_Day);
        GlobalClass.System_out_println("Water reciver time end_HOUR  = " +  End_HOUR_of_Day);


        // IsValidTimeHRS reads the clock again by itself, so current_HOUR is only logged. Outside
        // the window the glass count is reset to 0 on every hourly alarm, and the chain is kept
        // going without a notification.
        if(IsValidTimeHRS(start_HOUR_of_Day,End_HOUR_of_Day )==false){
            GlobalClass.System_out_println("Water reciver enter to save database");
            session.setcountDrinkingGlass(0);

            updateTimeInMills(context);

            return;
        }

        // Returns without calling updateTimeInMills, so once the reminder is off, no further water
        // alarm is set from here.
        if(!GlobalClass.IsWaterReminder_Enable(session)){
            return;
        }


        // 1000*60*50 is 3,000,000 ms, i.e. 50 minutes. A stored value of 0 means no reminder was
        // shown yet and never throttles. The throttled path still schedules the next alarm.
        if(System.currentTimeMillis() - session.getLastWaterReminderTime() <=1000*60*50
                && session.getLastWaterReminderTime()!=0){
            GlobalClass.System_out_println("System.currentTimeMillis() - session.getLastWaterReminderTime() > 1000*60*50");
            updateTimeInMills(context);
            return;
        }else{
            // The timestamp is saved before the notification is built, so the next alarm within 50
            // minutes is throttled even if posting fails.
            session.setLastWaterReminderTime(System.currentTimeMillis());
        }

        //Done Action
        Intent doneintent = new Intent(context, WaterActionService.class);
        doneintent.setAction(WaterActionService.ACTION_DONE);

        PendingIntent donepIntent;
            // Done and Not-done both use request code 0 with the same service class. Their
            // different actions keep them as two separate PendingIntents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                donepIntent=PendingIntent.getService(context, 0, doneintent, PendingIntent.FLAG_MUTABLE);
            }else {
                donepIntent=PendingIntent.getService(context, 0, doneintent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        //NotDoneAction
        Intent notdoneintent = new Intent(context, WaterActionService.class);
        notdoneintent.setAction(WaterActionService.ACTION_NOTDONE);
        // The Not-done intent carries the extra "flag" = 55 for WaterActionService.
        notdoneintent.putExtra("flag", 55);
        PendingIntent notdonepIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                notdonepIntent=PendingIntent.getService(context, 0, notdoneintent, PendingIntent.FLAG_MUTABLE);
            }else {
                notdonepIntent=PendingIntent.getService(context, 0, notdoneintent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        //Open Action_
        Intent openintent = new Intent(context, SummaryPage_Home.class).putExtra("tab", R.id.item_water);
        openintent.setAction(Intent.ACTION_MAIN);
        openintent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent openPIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                openPIntent=PendingIntent.getActivity(context, 0, openintent, PendingIntent.FLAG_MUTABLE);
            }else {
                openPIntent=PendingIntent.getActivity(context, 0, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        Bitmap bitmap = GlobalClass.getBitmap(context, R.drawable.water_drop);

        // From Android O on, a notification must name a channel. Creating "WaterReminder" again on
        // each alarm is harmless, because re-creating an existing channel does not reset an
        // importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.strt_alm);
            NotificationChannel mChannel;
            String CHANNEL_ID="WaterReminder";
            mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            Notification.Builder notbuild = new Notification.Builder(context, CHANNEL_ID);

            notbuild.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentTitle(context.getResources().getString(R.string.water_noti_tittle))
                    .setContentText(context.getResources().getString(R.string.water_noti_subtittle))
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(context.getResources().getString(R.string.water_noti_subtittle)))
                    .setContentIntent(openPIntent)
                    .addAction(R.drawable.do_not_disturb, context.getResources().getString(R.string.done), donepIntent)
                    .addAction(R.drawable.remind_later, context.getResources().getString(R.string.notdone), notdonepIntent);
            notbuild.setAutoCancel(true);

            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification notification = notbuild.build();
            // priority and defaults only take effect before Android O. On O and later, the
            // channel's importance decides sound and vibration.
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
            // The fixed NOTIFICATION_ID makes each new reminder replace the previous one instead
            // of stacking.
            mNotificationManager.notify(WaterActionService.NOTIFICATION_ID, notification);

        }else {

            NotificationCompat.Builder n = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentTitle(context.getResources().getString(R.string.water_noti_tittle))
                    .setContentText(context.getResources().getString(R.string.water_noti_subtittle))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(context.getResources().getString(R.string.water_noti_subtittle)))
                    .setContentIntent(openPIntent)
                    .addAction(R.drawable.do_not_disturb, context.getResources().getString(R.string.done), donepIntent)
                    .addAction(R.drawable.remind_later, context.getResources().getString(R.string.notdone), notdonepIntent);
            n.setAutoCancel(true);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = n.build();
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;

            notificationManager.notify(WaterActionService.NOTIFICATION_ID, notification);
        }



        GlobalClass. System_out_println( "ForegroundToastService, startNotification, Notification Created!");

        GlobalClass.System_out_println("Notify for Day in DayReportCardReceiver");
        // Plays the default notification sound directly, in addition to the sound requested
        // through the notification itself.
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();

        updateTimeInMills(context);
    }

    /**
     * Returns true when the current clock time, in hour*100+minute form, is inside the window,
     * with both ends inclusive. Because && binds tighter than ||, there are two cases. A same-day
     * window is used when end > start: with 0900–2100, 1200 passes and 2130 fails. An overnight
     * window is used when end < start: with 2200–0600, 2330 passes, 0500 passes and 1200 fails.
     * When start == end, both cases are false, so every time is rejected.
     */
    boolean IsValidTimeHRS(int startTime,int EndTime){
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int enterTime = cal.get(Calendar.HOUR_OF_DAY)*100 + cal.get(Calendar.MINUTE);

        if((EndTime > startTime) && (enterTime >= startTime && enterTime <= EndTime) ||
                (EndTime < startTime) && (enterTime >= startTime || enterTime <= EndTime)) {
            return true;
        }

        return false;
    }



    /**
     * 1000*60*60 is 3,600,000 ms (one hour), which fits in an int before it is added to the long
     * clock value. Below Lollipop no next alarm is set, so the chain ends there.
     */
    private void updateTimeInMills(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWaterAlarm(context, System.currentTimeMillis()+1000*60*60);

        }
    }
}
