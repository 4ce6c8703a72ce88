/*
 * Handles health alarms whose "class" extra is "eyes" or "ears". It returns early when health
 * notifications are blocked in Session, when the keyguard restricts input, or when the extra,
 * screen or headset state and the matching Session flag call for skipping. Otherwise it picks one
 * of three notification texts, based on the extra, whether a wired headset is connected and
 * whether the screen is on. It sets intentFlag (1 for eyes, 2 for ears) before calling
 * startNotification, which copies that value into the "remind again" action for PingService. It
 * also plays the default notification sound.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import androidx.core.app.NotificationCompat;

import com.dalsafen.social_fever.PingService;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.Session;

public class playAlarmReciever extends BroadcastReceiver {

    Session session;
    /**
     * Instance state that onReceive sets just before startNotification reads it. If no branch sets
     * it first, its value stays 0.
     */
    int intentFlag=0;
    @Override
    public void onReceive(Context context, Intent intent) {
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(context,
                SplashScreen.class));

        session=new Session(context);
        try {
            if(session.isNotif_health_Setting_block()){
                return;
            }

            KeyguardManager km = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);

            // Returns without notifying while the keyguard restricts input, as on a locked screen.
            if (km.inKeyguardRestrictedInputMode())
                return;

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);


            // A missing "class" extra makes equals throw a NullPointerException; the catch below
            // prints it, and the broadcast then does nothing. Since an eyes alarm with the screen
            // on returns here when is_Eye_Alert_Allow() is true, the eye notifications below are
            // posted only when that flag is false.
            if (intent.getStringExtra("class").equals("eyes")
                    && isScreenOn(context) && session.is_Eye_Alert_Allow()) {
                return;
            }
            if (intent.getStringExtra("class").equals("ears")
                    && audio.isWiredHeadsetOn() && session.is_Ear_Alert_Allow()) {
                return;
            }

            // Fetched once and played only on the branches that post a notification.
            Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));




            // if headphone connected

            if (intent.getStringExtra("class").equals("eyes")
                    && audio.isWiredHeadsetOn() && isScreenOn(context)) {
                // Checked before the plain screen-on case, because that later condition also
                // matches headset users, who get the health_alert strings here instead.
                intentFlag=1;
                String tltle=context.getResources().getString(R.string.health_alert_tittle);
                String text=context.getResources().getString(R.string.health_alert_msg);
                //wearing headphones and watching the screen
                startNotification(context,tltle,context.getResources().getString(R.string.health_alert_dtl), text, R.drawable.eye_popup);
                r.play();
                return;
            }
            //Screen looking without wearing headphones

            else if (intent.getStringExtra("class").equals("eyes")
                    && isScreenOn(context)) {
                // Reached for eyes with the screen on and no wired headset, because the headset
                // case has already returned.
                intentFlag=1;
                startNotification(context,context.getResources().getString(R.string.eye_alert_tittle),
                        context.getResources().getString(R.string.eyes_alert_dtl), context.getResources().getString(R.string.eyes_alert_msg), R.drawable.eye_popup);
                r.play();
                return;
            }
            //wearing headphones
            else  if ((intent.getStringExtra("class").equals("ears"))
                    && audio.isWiredHeadsetOn()) {
                // Flag 2 marks the ears alert in the REMINDAGAIN action's extra.
                intentFlag=2;
                String tltle=context.getResources().getString(R.string.ear_alert_tittle);
                String text=context.getResources().getString(R.string.ears_alert_msg);
                startNotification(context,tltle,context.getResources().getString(R.string.ears_alert_dtl), text, R.drawable.ears_popup);
                r.play();
                return;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the "don't ask today" and "remind again" actions for PingService, using subTitle as
     * the collapsed text and longText as the expanded text. Both use request code 0 but different
     * actions, so they stay separate. FLAG_UPDATE_CURRENT replaces the extras of any earlier
     * REMINDAGAIN intent, so the latest intentFlag is delivered. The notification has no content
     * intent and no auto-cancel.
     */
    private void startNotification(Context context,String title,String subTitle, String longText, int resId) {




        Intent intentyes=new Intent(context, PingService.class);
        intentyes.setAction(PingService.ACTION_DONTASKTODAY);

        PendingIntent pIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pIntent=PendingIntent.getService(context, 0, intentyes, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            pIntent=PendingIntent.getService(context, 0, intentyes, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Intent intentno=new Intent(context, PingService.class);
        intentno.setAction(PingService.ACTION_REMINDAGAIN);
        intentno.putExtra("flag",intentFlag);

        PendingIntent pIntent2;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent2=PendingIntent.getService(context, 0, intentno, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            pIntent2=PendingIntent.getService(context, 0, intentno, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Uses its own channel, "playAlarmRec", so these alerts are separate from the water
        // reminders in system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.strt_alm);
            String CHANNEL_ID="playAlarmRec";
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);

            Notification.Builder notbuild = new Notification.Builder(context, CHANNEL_ID);
            notbuild.setSmallIcon(resId)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(subTitle)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(longText))
                    .addAction(R.drawable.do_not_disturb, context.getResources().getString(R.string.dontaskagain), pIntent)
                    .addAction(R.drawable.remind_later, context.getResources().getString(R.string.delay_watchingmovie), pIntent2);
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification notification = notbuild.build();
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;

            // The fixed PingService.NOTIFICATION_ID means a new eye or ear alert replaces the one
            // already shown.
            mNotificationManager.notify(PingService.NOTIFICATION_ID, notification);

        }else {

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);

            NotificationCompat.Builder n = new NotificationCompat.Builder(
                    context)
                    .setSmallIcon(resId)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(subTitle)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(longText))
                    .addAction(R.drawable.do_not_disturb, context.getResources().getString(R.string.dontaskagain), pIntent)
                    .addAction(R.drawable.remind_later,context.getResources().getString(R.string.delay_watchingmovie), pIntent2);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = n.build();
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            notificationManager.notify(PingService.NOTIFICATION_ID, notification);

        }

    }
    /**
     * On KITKAT_WATCH and later, the screen counts as on if any display is in a state other than
     * STATE_OFF, so dozing states count as on. With no displays the result is false. Older
     * versions use PowerManager.isScreenOn().
     */
    public boolean isScreenOn(Context context) {
        boolean screenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            for (Display display : displays) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
        }else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = pm.isScreenOn();
        }

        return screenOn;
    }




}
