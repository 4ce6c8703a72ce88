/*
 * Lets the user set an ear-related minute limit and alert switch, stored in Session, from a
 * dialog-sized screen. onCreate fills the EditText and the switch from Session. The switch
 * listener only updates the isAlertAllow field, so nothing is written until the apply button
 * passes validation in onClick, and cancel discards changes. After a save, onClick calls
 * GlobalClass.headsetDisconnected and then GlobalClass.headsetCon with the newly stored limit
 * before closing.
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

public class EarTrackingActivity extends Activity implements View.OnClickListener {

    private SwitchCompat ear_permission_switchcompat;
    private EditText ears_mins_edit;
    private Button applyChangeText, cancel;
    private Session session;
    /**
     * Pending switch state; it is seeded from Session in onCreate and written back only on a
     * successful apply.
     */
    boolean isAlertAllow;
    CompoundButton.OnCheckedChangeListener ear_switchListener;
    LinearLayout linear_main;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // MyExceptionHandler with SplashScreen.class, not just those from this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(EarTrackingActivity.this, SplashScreen.class));
        setContentView(R.layout.ear_health_layout);
        // Must run after setContentView; the window spans the full width but is only as tall as
        // its content, which gives the dialog look.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        session = new Session(EarTrackingActivity.this);
        linear_main = findViewById(R.id.linear_main);

        GlobalClass.overrideFonts(EarTrackingActivity.this, linear_main, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());

        ear_permission_switchcompat = findViewById(R.id.ears_permission_switchcompat);
        applyChangeText = findViewById(R.id.applychanges_ear);
        ears_mins_edit = findViewById(R.id.ears_mins_edit);
        cancel = findViewById(R.id.cancel_ear);
        cancel.setOnClickListener(this);

        applyChangeText.setOnClickListener(this);

        ears_mins_edit.setText(String.valueOf(session.getMaxEarsAllowTime()));
        // Puts the caret after the prefilled text, for example after the 0 of "30", so typing
        // appends.
        ears_mins_edit.setSelection(ears_mins_edit.getText().length());
        ears_mins_edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Switches the window to adjust-resize so the keyboard shrinks it; returning false
                // lets the EditText still handle the touch for focus and cursor placement.
                EarTrackingActivity.this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                return false;
            }
        });

        ear_switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAlertAllow = b;
            }
        };

        // The switch is set before its listener is attached, so this initial setChecked cannot
        // fire the listener; isAlertAllow is seeded directly instead.
        isAlertAllow = session.isAllowAlertForEar();
        ear_permission_switchcompat.setChecked(session.isAllowAlertForEar());
        ear_permission_switchcompat.setOnCheckedChangeListener(ear_switchListener);
    }

    @Override
    public void onClick(View view) {

        // Checks run in order: empty, then zero, then above 60, so only 1..60 is saved. For
        // example, "0" shows the cantzero toast, "75" shows the maxvalue alert and "45" is stored;
        // on failure the screen stays open.
        if (view == applyChangeText) {
            if (ears_mins_edit.getText().toString().length() == 0) {
                Toast.makeText(EarTrackingActivity.this, getResources().getString(R.string.validation_msg), Toast.LENGTH_SHORT).show();
            } else if (Long.valueOf(ears_mins_edit.getText().toString()) == 0) {
                Toast.makeText(EarTrackingActivity.this, getResources().getString(R.string.eye_ear_maxvalue_cantzero), Toast.LENGTH_SHORT).show();
            } else if (Long.valueOf(ears_mins_edit.getText().toString()) > 60) {
                Toast.makeText(EarTrackingActivity.this, getResources().getString(R.string.eye_ear_maxvalue_alert), Toast.LENGTH_SHORT).show();
            } else {

                session.setAllowAlertForEar(isAlertAllow);
                int maxEarsAlowedTime = Integer.parseInt(ears_mins_edit.getText().toString());
                session.setMaxEarsAllowTime(maxEarsAlowedTime);
                // Besides the flag and limit, a save resets Ear_AlertPermission and
                // Notif_health_Setting_block to false.
                session.setEar_AlertPermission(false);
                session.setNotif_health_Setting_block(false);

                Toast.makeText(EarTrackingActivity.this, getResources().getString(R.string.success_msg_health), Toast.LENGTH_SHORT).show();
                // The 500 ms sleep runs on the main thread between the two GlobalClass calls;
                // headsetCon reads the limit back from Session, so it must follow
                // setMaxEarsAllowTime.
                GlobalClass.headsetDisconnected(this);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                GlobalClass.headsetCon(EarTrackingActivity.this, session.getMaxEarsAllowTime(), session);
                finish();
            }
        } else if (view == cancel) {
            // Closes without writing anything to Session.
            finish();
        }
    }
}
