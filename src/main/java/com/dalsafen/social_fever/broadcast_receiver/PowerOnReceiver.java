/*
 * Restores scheduled alarms on its broadcast. First the water alarm is cancelled and set again.
 * Then each quality-time profile, read from the JSON file named after app_name, gets its start and
 * stop alarms set. Profiles whose window has fully passed are first moved forward by whole days,
 * and every profile's activated flag is recomputed from the current time. The updated list is
 * written back to the same file, so later runs start from the shifted times.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.utils.Utils;

import java.util.ArrayList;

public class PowerOnReceiver extends BroadcastReceiver {
    /**
     * 24 × 60 × 60 × 1000 ms, which is one day.
     */
    private final long oneDayMillisInLong = 86400000;
    Context mContext;
    private ArrayList<QualityTimeModel> qualityTimeModelArrayList;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Raeched", " Power BroadCast");
        // Must be set before StopEarlierAlarm, which hands mContext to
        // Initialize_WaterAlarm_Variable.
        mContext = context;
        StopEarlierAlarm(context);
        Toast.makeText(context, "PowerOn", Toast.LENGTH_LONG).show();
        try {
            qualityTimeModelArrayList = Utils.readJSON(context.getResources().getString(R.string.app_name),
                    context);

            for (QualityTimeModel qualityTimeModel : qualityTimeModelArrayList) {

                PendingIntent startAlarm = Utils.getStartAlarmPendingIntent(context, qualityTimeModel.getUNIQUE_PENDING_INTENT_START_REQUEST());
                PendingIntent stopAlarm = Utils.getStopAlarmPendingIntent(context, qualityTimeModel.getUNIQUE_PENDING_INTENT_STOP_REQUEST());

                // When both start and end are past, the profile moves forward by whole days until
                // its end is ahead: 09:00–10:00 three days ago becomes today 09:00–10:00 if it is
                // not yet 10:00, else tomorrow's.
                if (System.currentTimeMillis() >= qualityTimeModel.getStartTimeInMills() && System.currentTimeMillis() >= qualityTimeModel.getEndTimeInMills()) {
                    // In this branch, a profile whose start or end is 0 gets no alarms and keeps
                    // its times.
                    if (qualityTimeModel.getStartTimeInMills() != 0 && qualityTimeModel.getEndTimeInMills() != 0) {
                        Log.e("2 ", "CURRENT TIME PASSED THE ALAEM TIME SO WE UPDATE THE ALARM");
                        // The shift is the number of whole days elapsed since the end, plus one.
                        // At 2.5 days after the end this gives 2 + 1 = 3 days, leaving the end
                        // half a day ahead. At exactly 1 day after, it gives 2 days.
                        long shift = ((System.currentTimeMillis() - qualityTimeModel.getEndTimeInMills()) / oneDayMillisInLong + 1) * oneDayMillisInLong;
                        Utils.setAlarm(context, qualityTimeModel.getStartTimeInMills() + shift, startAlarm);
                        qualityTimeModel.setStartTimeInMills(qualityTimeModel.getStartTimeInMills() + shift);
                        Utils.setAlarm(context, qualityTimeModel.getEndTimeInMills() + shift, stopAlarm);
                        qualityTimeModel.setEndTimeInMills(qualityTimeModel.getEndTimeInMills() + shift);
                        int index = qualityTimeModelArrayList.indexOf(qualityTimeModel);
                        qualityTimeModelArrayList.set(index, qualityTimeModel);
                    }

                } else {
                    // Covers future windows and windows already under way; an alarm set for a
                    // start in the past fires right away.
                    Log.e("1 ", "CURRENT TIME DID NOT PASS THE ALAEM TIME SO WE SET THE ALARM AS IT IS");
                    Utils.setAlarm(context, qualityTimeModel.getStartTimeInMills(), startAlarm);
                    Utils.setAlarm(context, qualityTimeModel.getEndTimeInMills(), stopAlarm);
                }
                // Counts only when strictly inside the window: a start equal to now does not count
                // as activated.
                qualityTimeModel.setProfileAlreadyActivated(qualityTimeModel.getStartTimeInMills() < System.currentTimeMillis()
                        && System.currentTimeMillis() < qualityTimeModel.getEndTimeInMills());
            }

            // Not reached if reading or scheduling threw, so in that case the file keeps its old
            // content.
            Utils.writeJSON(context, qualityTimeModelArrayList, context.getResources().getString(R.string.app_name));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels any pending water alarm and sets it again through Utils.setWaterAlarm_Reboot. A
     * failure while cancelling is logged and does not stop the alarm from being set again.
     */
    private void StopEarlierAlarm(Context context) {
        try {

            if (GlobalClass.pendingIntent_water == null) {
                GlobalClass.Initialize_WaterAlarm_Variable(mContext);
            }
            GlobalClass.alarmManager_water.cancel(GlobalClass.pendingIntent_water);

        } catch (Exception E) {
            GlobalClass.System_out_println("Not successfully remove previous alarm for water");
            E.printStackTrace();
        }

        Utils.setWaterAlarm_Reboot(context);
    }

}
