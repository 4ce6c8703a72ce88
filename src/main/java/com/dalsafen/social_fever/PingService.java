/*
 * Handles taps on a reminder notification's action buttons, running each intent in turn on
 * IntentService's worker thread. onHandleIntent compares the intent action with the action
 * strings. The "don't ask today" action sets two Session flags. The remind-again action reads an
 * integer "flag" extra to choose the unlock path or the headset path. After any action, it cancels
 * the notification with NOTIFICATION_ID and closes system dialogs.
 */
package com.dalsafen.social_fever;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.broadcast_receiver.DialogActivtiy;
import com.dalsafen.social_fever.utils.Session;

public class PingService extends IntentService {
    /**
     * Id of the notification cancelled after every handled intent, so the notification carrying
     * these actions must be posted with this id.
     */
    public static int NOTIFICATION_ID = 2002;
    public static String ACTION_REMINDAGAIN = "REMINDAGAIN";
    public static String ACTION_DONTASKTODAY = "DONTASKTODAY";
    public static String ACTION_REMINDAGAINAPP = "REMINDAGAINAPP";

    public PingService() {
        super("PingService");
    }

    @Override
    public void onCreate() {
        GlobalClass.System_out_println("PingService, onCreate, called from this!");


        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GlobalClass.System_out_println("PingService, onStartCommand, called from this!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GlobalClass.System_out_println("PingService, onHandleIntent,Firstline called from this!");
        // Actions are matched with equals against these public strings, so the PendingIntents that
        // start this service must use exactly these values.
        if (intent.getAction().equals(ACTION_DONTASKTODAY)) {
            GlobalClass.System_out_println("PingService, onHandleIntent,ACTION_DONE called from this!");

            Session session = new Session(this);
            session.setNotif_health_Setting_block(true);
            session.setCheckedFor_App_LimitExceed(true);

        } else if (intent.getAction().equals(ACTION_REMINDAGAIN)) {
            GlobalClass.System_out_println("PingService, onHandleIntent,ACTION_NOTDONE called from this!");
            Session session = new Session(this);

            // A flag of 1 takes the unlock path and 2 the headset path; any other value skips
            // both, and only the cleanup below runs.
            int flag = intent.getExtras().getInt("flag");

            if (flag == 1) {
                DialogActivtiy.StopAlarmForeyes(this);
                // call device unlock screen method in case notifaction is generated from there
                try {
                    // The half-second pause blocks only the worker thread, spacing the call above
                    // from the one below.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                GlobalClass.phoneUnlockedMethod(30, this, session);

            } else if (flag == 2) {
                //cancel headset disc. notification
                GlobalClass.headsetDisconnected(this);

                //call headset disc. method
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                GlobalClass.headsetCon(this, 30, session);

            }

        } else if (intent.getAction().equals(ACTION_REMINDAGAINAPP)) {
        }


        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(NOTIFICATION_ID);


        // Closing system dialogs collapses the notification shade after the tap.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
