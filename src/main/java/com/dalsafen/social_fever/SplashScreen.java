/*
 * Shows the splash layout for three seconds and prepares app state on each launch before moving to
 * the next screen. On the first run it seeds the unlock start time, builds the interest table and
 * saves the current Calendar. On later runs it checks for the water reminder alarm and schedules
 * it again when no matching PendingIntent exists. The tracking services are started when not
 * already running. The delayed Runnable then opens the summary screen if a saved app selection
 * exists, or goal setup otherwise, and finishes the splash.
 */
package com.dalsafen.social_fever;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.UserInterest.InterestEnum;
import com.dalsafen.social_fever.broadcast_receiver.WaterReminderReceiver;
import com.dalsafen.social_fever.model.InterestFieldTimeCalc;
import com.dalsafen.social_fever.services.ForegroundToastService;
import com.dalsafen.social_fever.services.PhoneScreenTrackerService;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Launch screen whose onCreate does all setup synchronously, then posts r to the main looper so
 * the next screen opens about 3 seconds later.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * Created in onCreate and used both to post r and to remove it in onDestroy and in r itself.
     */
    Handler handle;

    /**
     * Assigned in onCreate, but the rest of onCreate works through a local Session declared with
     * the same name, so this field is read only by SetAlarm.
     */
    Session session;
    /**
     * Set by FillInterestFieldTimeCalc; the saving calls in this class go through the class's
     * static methods, not through this instance.
     */
    private NotificationSerializationUtil notificationSerializationUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        /*Handle any uncaught exception*/
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,SummaryPage_Home.class));
        GlobalClass.System_out_println("Splash Screen is Start");
        session=new Session(SplashScreen.this);

        /*Change Status Bar color*/
        GlobalClass.changeStatusBarColor(SplashScreen.this,R.color.colorPrimary);

        TextView splashtext= findViewById(R.id.typewriter);
        GlobalClass.overrideFontsHomeTitle(SplashScreen.this,splashtext);

        Session session=new Session(this);
        // Utils.getInstallReferrer runs only while the session reports false for the install
        // referrer flag.
        if(!session.getInstallReferrer())
        {
            Utils.getInstallReferrer(this);
        }

        // After the first run, a stored unlock start time of zero is replaced with the current
        // time so later screen-time math has a starting point.
        if(!session.isFirstRun() && session.getStartTimeOF_UnlockScreen()==0)
        {
            session.setStartTimeOF_UnlockScreen(System.currentTimeMillis());
            GlobalClass.System_out_println("Ideal mode condition");
        }
        {
            // This block has no condition and runs on every launch; the isServiceRunning checks
            // keep a service that is already up from getting another start request, and
            // ForegroundToastService is left alone on the first run.
            if(!session.isFirstRun() && !NotificationSerializationUtil.isServiceRunning(this,ForegroundToastService.class))
                startService(new Intent(this, ForegroundToastService.class));
            if(!NotificationSerializationUtil.isServiceRunning(this,PhoneScreenTrackerService.class))
                startService(new Intent(this, PhoneScreenTrackerService.class));
        }

        // First run: seed the unlock start time, write the interest table and store the current
        // Calendar under "saveTimeCalendarInstance".
        if(session.isFirstRun())
        {
            session.setStartTimeOF_UnlockScreen(System.currentTimeMillis());
            FillInterestFieldTimeCalc();

            try {
                // A failed save is only printed, so the launch still reaches the delayed
                // navigation.
                NotificationSerializationUtil.SavingSerializedObject(this,"saveTimeCalendarInstance",Calendar.getInstance());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else
        {
            /*Water Alarm Setup on Start of Application*/

            System.out.println("Brodcast calling WaterReminderReceiver");
            // FLAG_NO_CREATE below turns this into a lookup that returns an existing PendingIntent
            // only when its request code and intent (target class and action) are equal to these;
            // otherwise it returns null.
            int request_code = ConstantInterface.WATER_REMINDER_ALARM_ID;
            Intent myAlaram = new Intent(this, WaterReminderReceiver.class);
            myAlaram.setAction("sytweak.waterreminder");

            /*Only look up an existing alarm, without creating a new one*/
            PendingIntent ifExists;
            // Android 12 (S) and newer require a mutability flag on every PendingIntent, so
            // FLAG_MUTABLE is added there; older versions get FLAG_NO_CREATE alone.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                ifExists = PendingIntent.getBroadcast(this, request_code, myAlaram,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
            }
            else
            {
                ifExists = PendingIntent.getBroadcast(this, request_code, myAlaram,PendingIntent.FLAG_NO_CREATE);
            }

            // Non-null means the water alarm's PendingIntent still exists, so nothing is
            // rescheduled.
            if (ifExists!= null)
            {

                Log.d("myTag","Alarm is already active");
                GlobalClass.System_out_println("Alarm is already active");
            }
            else
            {
                GlobalClass.System_out_println("Alarm is already not active");
                try {
                    // The shared water alarm fields are created lazily before cancel is called on
                    // them; any exception is printed and the alarm is still set below.
                    if (GlobalClass.pendingIntent_water == null) {
                        GlobalClass.Initialize_WaterAlarm_Variable(this);
                    }
                    GlobalClass.alarmManager_water.cancel(GlobalClass.pendingIntent_water); // cancel the alarm manager of the pending intent
                } catch (Exception e) {
                    GlobalClass.System_out_println("Not successfully remove previous alarm for water");
                    e.printStackTrace();
                }

                // Schedules the water alarm afresh after any earlier one has been cancelled.
                Utils.setWaterAlarm_Reboot(this);
            }
        }

        // Runs on every launch, so the saved interest table is rewritten each time the splash
        // opens.
        FillInterestFieldTimeCalc();

        handle=new Handler();
        // The 3000 ms delay is how long the splash stays on screen before r runs.
        handle.postDelayed(r,3000); // 3000 milliseconds delay of splash screen show
    }

    /**
     * Picks the next screen from the saved app selection: a non-empty map opens SummaryPage_Home,
     * while null or empty opens SetGoalClass.
     */
    Runnable r=new Runnable() {
        @Override
        public void run() {
            handle.removeCallbacks(r);
            /*check whether List of selected apps is empty or not, if empty then start list of applications to be restricted*/
            HashMap<String, Integer> restrictedAppsList=null;
            try {
                // Any failure, including a missing file or a ClassCastException from the unchecked
                // cast, is caught as Throwable and leaves the map null, which routes to goal
                // setup.
                restrictedAppsList = (HashMap<String, Integer>)NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey",SplashScreen.this);

            } catch (Throwable throwable) {
            }

            if(restrictedAppsList!=null && restrictedAppsList.size()>0) {
                Intent intent = new Intent(SplashScreen.this, SummaryPage_Home.class);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(SplashScreen.this, SetGoalClass.class);
                startActivity(intent);
            }

            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Back or a destroyed screen must not still open the next one.
        handle.removeCallbacks(r);
        super.onDestroy();
    }

    /**
     * Builds one InterestFieldTimeCalc per InterestEnum constant, in position order, and
     * serializes the list under the key "InterestFieldTimeCalc". Entries with a unit ("km",
     * "calories", "pages") carry a non-zero number and true; the rest carry 0, false and "N/A".
     */
    void FillInterestFieldTimeCalc()
    {
        notificationSerializationUtil = new NotificationSerializationUtil(this);
        ArrayList<InterestFieldTimeCalc> interestFieldTimeCalcArrayList = new ArrayList<>();

        // Loop bound is the enum size while the cases cover positions 0 to 11; a position outside
        // that range matches no case and adds nothing.
        for (int position=0;position<InterestEnum.values().length;position++)//-- For each field type, add consition
        {
            switch(position)
            {
                case 0:
                {
                    //-- Animal care
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.ANIMALCARE.getDisplayName(),position, 0,false, "N/A"));
                    break;
                }

                case 1:
                {
                    //-- Bicycle Riding
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.BICYLERIDER.getDisplayName(),position, 0.2,true, "km"));
                    break;
                }

                case 2:
                {
                    //-- Cooking
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.COOKING.getDisplayName(),position, 0,false, "N/A"));
                    break;
                }

                case 3:
                {
                    //-- Dancing
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.DANCING.getDisplayName(),position, 0,false, "N/A"));
                    break;
                }

                case 4:
                {
                    //-- Gardening
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.GARDENING.getDisplayName(),position, 0,false, "N/A"));
                    break;
                }

                case 5:
                {
                    //-- Gyming
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.GYMING.getDisplayName(),position, 9.95,true, "calories"));
                    break;
                }

                case 6:
                {
                    //-- Music/Singing
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.MUSIC.getDisplayName(),position, 0,false, "N/A"));
                    break;
                }

                case 7:
                {
                    //-- Painting
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.PAINTING.getDisplayName(),position, 0,false, "N/A"));
                    break;
                }

                case 8:
                {
                    //-- Swimming
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.SWIMMING.getDisplayName(),position, 0.04,true, "km"));
                    break;
                }

                case 9:
                {
                    //-- Reading
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.READING.getDisplayName(),position, 0.41,true, "pages"));
                    break;
                }

                case 10:
                {
                    //-- Running
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.RUNNING.getDisplayName(),position, 0.083,true, "km"));
                    break;
                }

                case 11:
                {
                    //-- Yoga
                    interestFieldTimeCalcArrayList.add(new InterestFieldTimeCalc(InterestEnum.YOGA.getDisplayName(),position, 7.95,true, "calories"));
                    break;
                }
            }
        }
        try {
            // A save failure is only printed; the screen goes on without it.
            NotificationSerializationUtil.SavingSerializedObject(SplashScreen.this,"InterestFieldTimeCalc",interestFieldTimeCalcArrayList);
        } catch (Throwable e) {
            System.out.print(e);
        }
    }
    private void SetAlarm()
    {
        session.getWaterStartTime();
        Utils.setWaterAlarm_Reboot(this);
    }
}
