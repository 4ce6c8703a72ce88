/*
 * Runs the boot-time work in a fixed order. It loads the selected-app map and makes sure
 * PhoneScreenTrackerService runs. It then either starts ForegroundToastService or, with no apps
 * selected, runs a date-change reset. A second date-change check follows in every case. After
 * that, the day's water glass count is zeroed when the database has no row for today, and finally
 * the water alarm is cancelled and set again.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.services.ForegroundToastService;
import com.dalsafen.social_fever.services.PhoneScreenTrackerService;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * After boot: starts the screen tracker, and tracking when apps are selected; resets daily data
 * on a date change, and re-arms the water alarm.
 */
public class BootCompletedReceiver extends WakefulBroadcastReceiver {
    /**
     * Set to true on each boot broadcast; this class never clears it.
     */
    public static boolean _IsPhoneBoosStart = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(context, SplashScreen.class));
        // The instance is discarded; only its construction runs before the static calls below.
        new NotificationSerializationUtil(context);
        Session session=new Session(context);
        _IsPhoneBoosStart=true;
        HashMap<String, AppsModel> hashMap = null;
        try {
            // On failure hashMap stays null, and the no-selection branch below runs.
            hashMap = (HashMap<String, AppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", context);
        } catch (Throwable t) {
            String str = t.toString();

            System.out.print(str);
        }
        // As SplashScreen does: this service keeps the unlock and screen receiver registered.
        if (!NotificationSerializationUtil.isServiceRunning(context, PhoneScreenTrackerService.class))
            context.startService(new Intent(context, PhoneScreenTrackerService.class));
        // A non-empty map means at least one app is selected, so the toast service is started
        // instead of running the date check here.
        if (hashMap != null && hashMap.size() > 0) {
            if (!GlobalClass.isMyServiceRunning(context, "com.dalsafen.social_fever.services.ForegroundToastService")) {
                Intent intent_toast_service = new Intent(context, ForegroundToastService.class);
                context.startService(intent_toast_service);
            }
        } else {
            boolean finalIsDateChange = GlobalClass.CheckDateChangeCondition(context);
            GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread IsDateChange = " + finalIsDateChange);
            if (finalIsDateChange) {
                GlobalClass.System_out_println("Call ResetDataFirst From ForegroundToastService line 235");
                GlobalClass.ResetDataFirst(session,context);
                GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread ResetDataFirst = ");
                try {
                    GlobalClass.System_out_println("ForegroundToastService sleep for 2 sec");
                    // Holds onReceive for 2000 ms after a reset before continuing.
                    Thread.sleep(2000);
                    GlobalClass.System_out_println("sleep here for 2 sec and then return");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs whether or not apps are selected. After the reset above, whether it fires again
        // depends on what GlobalClass.ResetDataFirst records.
        boolean IsDateChange = GlobalClass.CheckDateChangeCondition(context);
        GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread IsDateChange = " + IsDateChange);
        if (IsDateChange) {
            GlobalClass.System_out_println("Call ResetDataFirst From ForegroundToastService line 235");
            GlobalClass.ResetDataFirst(session,context);
            GlobalClass.System_out_println("ForegroundToastService startApplicationTrackerThread ResetDataFirst = ");
            try {
                GlobalClass.System_out_println("ForegroundToastService sleep for 2 sec");
                Thread.sleep(2000);
                GlobalClass.System_out_println("sleep here for 2 sec and then return");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        CheckWaterEntry_InDatabase(context,session);

        try {

            // pendingIntent_water is null in a fresh process, so it is built before cancel. Any
            // exception is logged, and the alarm is still set again below.
            if (GlobalClass.pendingIntent_water == null) {
                GlobalClass.Initialize_WaterAlarm_Variable(context);
            }
            GlobalClass.alarmManager_water.cancel(GlobalClass.pendingIntent_water);

        } catch (Exception E) {
            GlobalClass.System_out_println("Not succesfully remove previous alarm for water");
            E.printStackTrace();
        }
        Utils.setWaterAlarm_Reboot(context);

    }
    /**
     * Zeroes the drinking-glass count when the database has no entry for today. The key is local
     * midnight: 14:35:20.123 on a day becomes 00:00:00.000 of that day before IsDate_AlreadyExist
     * is asked. The database is opened and closed within the call.
     */
    void CheckWaterEntry_InDatabase(Context context,Session session) {
        GlobalClass.System_out_println("CheckWaterEntry_InDatabase");
        GlobalClass.System_out_println("Water reciver entery in database per hour");

        DBAdapter db = new DBAdapter(context);
        db.open();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        boolean IsDayEntry_Exist = db.IsDate_AlreadyExist(calendar.getTimeInMillis());
        if (!IsDayEntry_Exist) {
            session.setcountDrinkingGlass(0);
            GlobalClass.System_out_println("!db.IsDate_AlreadyExist(time_ThisWeek) :: Condition True ");
        }
        db.close();
    }
}
