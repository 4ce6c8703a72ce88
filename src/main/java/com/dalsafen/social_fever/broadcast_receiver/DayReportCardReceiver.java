/*
 * Posts the daily report notification, which opens DaySummaryClass when tapped and dismisses
 * itself, then plays the default notification sound. From Android O it first creates the
 * "my_channel_01" channel at high importance; older versions post without a channel.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DaySummaryClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.utils.MyExceptionHandler;

public class DayReportCardReceiver extends BroadcastReceiver {

    /**
     * Set on each broadcast from the system NotificationManager; it carries nothing between calls.
     */
    private NotificationManager notification_object = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(context, SplashScreen.class));
        GlobalClass.System_out_println("Coming in DayReportCardReceiver");
        Intent intent_Day = new Intent(context, DaySummaryClass.class);
        intent_Day.setAction(Intent.ACTION_MAIN);
        intent_Day.addCategory(Intent.CATEGORY_LAUNCHER);
        intent_Day.putExtra("title", "Notification");
        intent_Day.putExtra("text", "Today's Report");
        PendingIntent pendingIntent_Day = null;
        // From Android S a PendingIntent needs an explicit mutability flag, so FLAG_MUTABLE is
        // used there and FLAG_UPDATE_CURRENT on older versions. Request code 0 with the same
        // intent yields the same PendingIntent on every report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent_Day = PendingIntent.getActivity(context, 0, intent_Day, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent_Day = PendingIntent.getActivity(context, 0, intent_Day, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notification_object = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.strt_alm);
            String channel_strtTiming = "my_channel_01";
            NotificationChannel notificationChannel_Day = new NotificationChannel(channel_strtTiming, name, NotificationManager.IMPORTANCE_HIGH);
            Notification.Builder builder_Day = new Notification.Builder(context, channel_strtTiming);
            builder_Day.setAutoCancel(true);
            builder_Day.setContentIntent(pendingIntent_Day);
            builder_Day.setContentTitle("Social Fever").setContentText("Day Report").setSmallIcon(R.drawable.daily_summary);
            // Creating a channel that already exists does not make a second one, so repeating this
            // on each report keeps a single channel.
            notification_object.createNotificationChannel(notificationChannel_Day);
            // Fixed id 8: a new report replaces one still shown instead of adding another.
            notification_object.notify(8, builder_Day.build());
        } else {
            NotificationCompat.Builder builder_Day = new NotificationCompat.Builder(context);
            builder_Day.setAutoCancel(true);
            builder_Day.setContentIntent(pendingIntent_Day);
            builder_Day.setContentTitle("Social Fever").setContentText("Day Report").setSmallIcon(R.drawable.daily_summary);
            notification_object = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification_object.notify(8, builder_Day.build());
        }
        GlobalClass.System_out_println("Notify for Day in DayReportCardReceiver");
        // The sound is played separately from the notification, through a Ringtone for the default
        // notification URI.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();
    }

}
