/*
 * Shows one non-cancelable alert chosen by the "class" extra: "eyes", "ears", "both" and
 * "ExceedLimit" map to codes 1, 2, 3 and 4, each with its own icon. A checkbox in the dialog
 * toggles which button is enabled. Depending on the code and the checkbox, the buttons store
 * opt-outs in Session, or cancel the eye alarm and call GlobalClass.phoneUnlockedMethod, and then
 * finish the activity. StopAlarmForeyes is static and needs only a Context.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.Session;

public class DialogActivtiy extends AppCompatActivity {


    /**
     * These codes only select text, icon and button behaviour inside displayDialog.
     */
    final int eyeCode = 1, earCode = 2, bothCode = 3, ExceedCode = 4;
    /**
     * Mirrors the checkbox; its listener writes it and both button handlers read it.
     */
    boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(DialogActivtiy.this,SplashScreen.class));
        // Any other value shows no dialog.
        if (getIntent().getStringExtra("class").equals("both")) {
            displayDialog(bothCode, R.drawable.apps_icon);
        } else if (getIntent().getStringExtra("class").equals("ears")) {
            displayDialog(earCode, R.drawable.ears_popup);
        } else if (getIntent().getStringExtra("class").equals("eyes")) {
            displayDialog(eyeCode, R.drawable.eye_popup);
        }
        else if (getIntent().getStringExtra("class").equals("ExceedLimit")) {
            displayDialog(ExceedCode, R.drawable.apps_icon);
        }

    }

    private void displayDialog(final int code, int icon) {

        // For eye and combined alerts, when the keyguard is restricting input, the eye alarm and
        // its notification are cancelled before the dialog appears.
        if (code == eyeCode || code == bothCode) {
            KeyguardManager myKM = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (myKM.inKeyguardRestrictedInputMode()) {
                StopAlarmForeyes(DialogActivtiy.this);
            }
        }

        // Defaults to the health title with an empty message; each code then sets its own pair.
        String title = getResources().getString(R.string.health_alert_tittle);
        String message = "";
        if (code == eyeCode) {
            GlobalClass.System_out_println("Eyes Exceed Alert Dailog");
            title = getResources().getString(R.string.eye_alert_tittle);
            message = getResources().getString(R.string.eyes_alert_msg);
        } else if (code == earCode) {

            GlobalClass.System_out_println("Ear Exceed Alert Dailog");
            title = getResources().getString(R.string.ear_alert_tittle);
            message = getResources().getString(R.string.ears_alert_msg);
        } else if (code == ExceedCode) {
            GlobalClass.System_out_println("App Exceed Alert Dailog");
            title = getResources().getString(R.string.exceed_alert_tittle);
            message = getResources().getString(R.string.exceed_alert_msg);

        } else if (code == bothCode) {

            GlobalClass.System_out_println("Eyes And Ear Exceed Alert Dailog");
            title = getResources().getString(R.string.health_alert_tittle);
            message = getResources().getString(R.string.health_alert_msg);
        }


        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(DialogActivtiy.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(icon);
        builder.setCancelable(false);
        View alertLayout = getLayoutInflater().inflate(R.layout.alert_layout, null);
        CheckBox checkBox = alertLayout.findViewById(R.id.checkBox);
        builder.setView(alertLayout);
        // Positive button: an exceed alert just closes. A health alert with the box unchecked
        // cancels the eye alarm and notification, calls GlobalClass.phoneUnlockedMethod with 30
        // and a fresh Session, then closes.
        builder.setPositiveButton(getResources().getString(R.string.delay_watchingmovie), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (code == ExceedCode) {
                    finish();
                } else if (code == eyeCode || code == earCode || code == bothCode) {
                    if (isChecked) {
                        Session session1 = new Session(DialogActivtiy.this);
                        // Checking the box turns off both ear and eye alerts together, whichever
                        // alert was shown.
                        session1.setEar_AlertPermission(isChecked);
                        session1.setEye_AlertPermission(isChecked);
                        finish();
                    } else {
                        StopAlarmForeyes(DialogActivtiy.this);
                        Session session11 = new Session(DialogActivtiy.this);
                        GlobalClass.phoneUnlockedMethod(30, DialogActivtiy.this, session11);
                        finish();
                    }
                } else {
                    StopAlarmForeyes(DialogActivtiy.this);
                    Session session11 = new Session(DialogActivtiy.this);
                    GlobalClass.phoneUnlockedMethod(30, DialogActivtiy.this, session11);
                    finish();
                }

            }
        });
        // Negative button: stores the checked opt-out for the kind of alert shown, then closes. An
        // exceed alert with the box unchecked matches neither branch and reaches the plain finish.
        builder.setNegativeButton(getResources().getString(R.string.thanks_for_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (code == ExceedCode && isChecked) {
                    Session session1 = new Session(DialogActivtiy.this);
                    session1.setCheckedFor_App_LimitExceed(isChecked);
                    finish();
                } else if (code == eyeCode || code == earCode || code == bothCode) {
                    if (isChecked) {
                        Session session1 = new Session(DialogActivtiy.this);
                        session1.setEar_AlertPermission(isChecked);
                        session1.setEye_AlertPermission(isChecked);
                    }
                    finish();
                } else {
                    finish();
                }
            }
        });
        // The listener is attached after show because getButton returns null until the dialog is
        // shown. Both buttons stay enabled until the box is first toggled. Checking it leaves only
        // the negative button enabled, and unchecking it leaves only the positive one.
        AlertDialog alert = builder.create();
        alert.show();

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                isChecked = checked;
                if (checked) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                } else {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                }
            }
        });

    }

    /**
     * Cancels any alarm whose PendingIntent targets playAlarmReciever with request code
     * eyeAlramID. AlarmManager matches intents while ignoring extras, so the "class" extra plays
     * no part in the match. It then removes the notification with id notifictionID.
     */
    public static void StopAlarmForeyes(Context context) {
        AlarmManager alarmManager = DataController.getInstance().getAlarmManager(context);
        Intent intent = new Intent(context, playAlarmReciever.class);
        intent.putExtra("class", "eyes");
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, ConstantInterface.eyeAlramID, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, ConstantInterface.eyeAlramID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        alarmManager.cancel(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(ConstantInterface.notifictionID);
    }
}
