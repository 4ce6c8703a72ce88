/*
 * Lets the user set an eye-related minute limit and alert switch, stored in Session, from a
 * dialog-sized screen. onCreate fills the EditText and the switch from Session, and the switch
 * listener only updates the isAlertAllow field until apply is pressed. onClick validates the
 * minutes and then branches on the switch. When the switch is off, it calls StopAlarmForEyes,
 * stores the flag and limit, and closes without a toast. When it is on, it also clears two Session
 * flags, calls StopAlarmForEyes and then GlobalClass.phoneUnlockedMethod with the new limit, and
 * shows a success toast.
 */
package com.dalsafen.social_fever;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.Session;

public class EyesTrackingActivity extends Activity implements View.OnClickListener {

    private SwitchCompat eyes_permission_switchcompat;
    private EditText eyes_mins_edit;
    private Button applyChangeText, cancel;
    Session session;
    CompoundButton.OnCheckedChangeListener eyes_switchListener;
    /**
     * Pending switch state; it is seeded from Session in onCreate and written only when apply
     * passes validation.
     */
    boolean isAlertAllow;
    LinearLayout linear_main;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Replaces the process-wide default handler, so a crash on any thread is routed to
        // MyExceptionHandler with SplashScreen.class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(EyesTrackingActivity.this, SplashScreen.class));
        setContentView(R.layout.eyes_health_layout);

        // Set after setContentView so the window is full width but only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        session = new Session(EyesTrackingActivity.this);
        linear_main = findViewById(R.id.linear_main);
        GlobalClass.overrideFonts(EyesTrackingActivity.this, linear_main, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());

        eyes_permission_switchcompat = findViewById(R.id.eyes_permission_switchcompat);
        applyChangeText = findViewById(R.id.applychanges_eye);
        cancel = findViewById(R.id.cancel_eye);
        cancel.setOnClickListener(this);
        applyChangeText.setOnClickListener(this);

        eyes_mins_edit = findViewById(R.id.eyes_mins_edit);
        eyes_mins_edit.setText(String.valueOf(session.getMaxEyesAllowTime()));
        // Places the caret after the prefilled minutes, for example after "20", so typing appends.
        eyes_mins_edit.setSelection(eyes_mins_edit.getText().length());

        eyes_mins_edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Turns on adjust-resize so the keyboard shrinks the window; returning false
                // leaves normal touch handling to the EditText.
                EyesTrackingActivity.this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                return false;
            }
        });

        eyes_switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAlertAllow = b;
            }
        };

        // setChecked runs before the listener is attached, so the initial value does not pass
        // through the listener; isAlertAllow is set directly.
        isAlertAllow = session.isAllowAlertForEye();
        eyes_permission_switchcompat.setChecked(session.isAllowAlertForEye());
        eyes_permission_switchcompat.setOnCheckedChangeListener(eyes_switchListener);
    }

    @Override
    public void onClick(View view) {
        if (view == applyChangeText) {
            // Validation order is empty, zero, then above 60, so only 1..60 is saved. For example,
            // "61" shows the maxvalue alert and "15" is stored; any failure keeps the screen open.
            if (eyes_mins_edit.getText().toString().length() == 0) {
                Toast.makeText(EyesTrackingActivity.this, getResources().getString(R.string.validation_msg), Toast.LENGTH_SHORT).show();

            } else if (Long.valueOf(eyes_mins_edit.getText().toString()) == 0) {
                Toast.makeText(EyesTrackingActivity.this, getResources().getString(R.string.eye_ear_maxvalue_cantzero), Toast.LENGTH_SHORT).show();
            } else if (Long.valueOf(eyes_mins_edit.getText().toString()) > 60) {
                Toast.makeText(EyesTrackingActivity.this, getResources().getString(R.string.eye_ear_maxvalue_alert), Toast.LENGTH_SHORT).show();
            } else {
                // The switch-off path leaves Eye_AlertPermission and Notif_health_Setting_block
                // unchanged and shows no success toast.
                if (!isAlertAllow) {

                    GlobalClass.StopAlarmForEyes(EyesTrackingActivity.this);
                    session.setAllowAlertForEye(isAlertAllow);
                    int maxEyeAlowedTime = Integer.parseInt(eyes_mins_edit.getText().toString());
                    session.setMaxEyesAllowTime(maxEyeAlowedTime);
                    finish();
                } else {
                    session.setAllowAlertForEye(isAlertAllow);
                    int maxEyeAlowedTime = Integer.parseInt(eyes_mins_edit.getText().toString());
                    session.setMaxEyesAllowTime(maxEyeAlowedTime);
                    session.setEye_AlertPermission(false);
                    session.setNotif_health_Setting_block(false);
                    // StopAlarmForEyes runs before phoneUnlockedMethod, which receives the limit
                    // read back from Session, so setMaxEyesAllowTime must come first.
                    GlobalClass.StopAlarmForEyes(EyesTrackingActivity.this);
                    GlobalClass.phoneUnlockedMethod(session.getMaxEyesAllowTime(), EyesTrackingActivity.this, session);
                    Toast.makeText(EyesTrackingActivity.this, getResources().getString(R.string.success_msg_health), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        } else if (view == cancel) {
            // Closes without writing anything to Session.
            finish();
        }
    }
}
