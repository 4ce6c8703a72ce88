/*
 * Shows three check boxes for ringer, vibrate and silent that act as a single-choice group, and
 * returns the chosen AudioManager ringer mode to the caller as an activity result. onCreate calls
 * initialization to read the "mode" extra and bind views, then execution to pre-check and
 * highlight the matching box. The change listeners are attached only after that, so the pre-check
 * runs without them. Each later check unchecks the other two boxes and swaps the icon and text
 * colour. Both the OK button and back go through setAndUpdateMode, which enforces a choice before
 * returning PROFILE.
 */
package com.dalsafen.social_fever;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.utils.Utils;

public class ModeDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Index 0 is ringer (normal), 1 is vibrate and 2 is silent; this follows the ID order in
     * initialization and is relied on by the listeners and execution.
     */
    CheckBox[] modeCheckBox = new CheckBox[3];
    ImageView ringer_img, vibration_img, Silence_img;
    TextView okayBtn;
    TextView textRinger, textViberate, textSilence;
    Boolean general, vibration, silent;
    /**
     * Holds the ringer mode to return; this starting value is overwritten by initialization before
     * use.
     */
    int PROFILE = AudioManager.RINGER_MODE_VIBRATE;
    int currentProfileMode = -1;
    private final QualityTimeModel qualityTimeModel = null;

    NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modes_item_dialog);
        initialization();
        // Taps outside do not dismiss the dialog; in this class finish is reached only through
        // setAndUpdateMode.
        setFinishOnTouchOutside(false);
        execution();


        // Each box gets its own listener instance with the same body, which dispatches on
        // buttonView.
        for (int i = 0; i < modeCheckBox.length; i++) {
            modeCheckBox[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking box 0 sets PROFILE to normal and unchecks boxes 1 and 2. Each of
                    // those setChecked(false) calls re-enters this listener only if that box was
                    // checked, and its else branch greys its icon and text. Unchecking a box does
                    // not change PROFILE, so PROFILE keeps the last checked mode.
                    if (buttonView == modeCheckBox[0]) {
                        if (isChecked) {
                            PROFILE = AudioManager.RINGER_MODE_NORMAL;
                            general = true;
                            vibration = false;
                            modeCheckBox[1].setChecked(false);
                            modeCheckBox[2].setChecked(false);
                            ringer_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_volume_sel));
                            textRinger.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.colorPrimary));
                        } else {
                            ringer_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_volume));
                            textRinger.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.hintcolor_graytext));
                            general = false;
                        }

                    } else if (buttonView == modeCheckBox[1]) {
                        if (isChecked) {
                            vibration_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_vibration_sel));
                            textViberate.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.colorPrimary));
                            modeCheckBox[0].setChecked(false);
                            modeCheckBox[2].setChecked(false);
                            PROFILE = AudioManager.RINGER_MODE_VIBRATE;
                            vibration = true;
                        } else {
                            vibration = false;
                            vibration_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_vibration));
                            textViberate.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.hintcolor_graytext));

                        }

                    } else if (buttonView == modeCheckBox[2]) {
                        if (isChecked) {
                            modeCheckBox[0].setChecked(false);
                            modeCheckBox[1].setChecked(false);
                            general = false;
                            vibration = false;
                            silent = true;
                            PROFILE = AudioManager.RINGER_MODE_SILENT;
                            Silence_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_volume_off_sel));
                            textSilence.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.colorPrimary));
                        } else {
                            Silence_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_volume_off));
                            textSilence.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.hintcolor_graytext));
                            silent = false;
                        }
                    }
                }
            });
        }

        okayBtn.setOnClickListener(this);

    }

    private void initialization() {
        // Without a "mode" extra this is -1, which execution() treats as "no mode given" and
        // replaces with silent.
        PROFILE = getIntent().getExtras().getInt("mode", -1);

        // Device's current mode from Utils.getDeviceCurrentMode; it is stored but execution
        // chooses the pre-check from PROFILE.
        currentProfileMode = Utils.getDeviceCurrentMode(this);

        textRinger = findViewById(R.id.textRinger);
        textViberate = findViewById(R.id.textViberate);
        textSilence = findViewById(R.id.textSilence);

        ringer_img = findViewById(R.id.ringer_img);
        vibration_img = findViewById(R.id.vibration_img);
        Silence_img = findViewById(R.id.Silence_img);

        // The order of these IDs defines the index meaning of modeCheckBox.
        int[] checkBoxID = new int[]{R.id.ringer_radioBtn, R.id.vibrate_radioBtn, R.id.silence_radioBtn};
        okayBtn = findViewById(R.id.okButton);

        for (int i = 0; i < modeCheckBox.length; i++) {
            modeCheckBox[i] = findViewById(checkBoxID[i]);
        }

    }

    private void execution() {

        if (PROFILE == -1) {
            setDefaultCheckBoxProfile();
        } else {
            // Only the three AudioManager modes (normal 2, vibrate 1, silent 0) are matched. Any
            // other extra value leaves every box unchecked and PROFILE as passed, so the user must
            // pick a box before OK succeeds.
            if (PROFILE == AudioManager.RINGER_MODE_NORMAL) {
                modeCheckBox[0].setChecked(true);
                ringer_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_volume_sel));
                textRinger.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.colorPrimary));
            } else if (PROFILE == AudioManager.RINGER_MODE_VIBRATE) {
                modeCheckBox[0].setChecked(false);
                modeCheckBox[1].setChecked(true);
                vibration_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_vibration_sel));
                textViberate.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.colorPrimary));
            } else if (PROFILE == AudioManager.RINGER_MODE_SILENT) {
                modeCheckBox[2].setChecked(true);
                Silence_img.setImageDrawable(ContextCompat.getDrawable(ModeDialogActivity.this, R.drawable.p_volume_off_sel));
                textSilence.setTextColor(ContextCompat.getColor(ModeDialogActivity.this, R.color.colorPrimary));
            }
        }
        modeCheckBox[0].isChecked();
        modeCheckBox[2].isChecked();
    }


    @Override
    public void onClick(View v) {
        setAndUpdateMode();
    }

    private void setAndUpdateMode() {
        // With no box checked, a toast is shown and the dialog stays open; since back calls this
        // too, the user cannot leave without a choice.
        if (!modeCheckBox[0].isChecked() && !modeCheckBox[1].isChecked() && !modeCheckBox[2].isChecked()) {
            Toast.makeText(this, "Choose atleast 1 mode", Toast.LENGTH_SHORT).show();
        } else {

            // Silent is returned only when Utils.isNotificationAccessPolicyEnabled is true;
            // otherwise the method returns with no result and the dialog stays open.
            if (modeCheckBox[2].isChecked()) {
                if (!Utils.isNotificationAccessPolicyEnabled(this)) {
                    return;
                }
            }
            Intent intent = new Intent();
            // PROFILE travels in the "profile_mode" extra, for example
            // AudioManager.RINGER_MODE_VIBRATE (1) after picking vibrate.
            intent.putExtra("profile_mode", PROFILE);

            // The result code is EditQualityTimeActivity.PROFILE_MODE rather than RESULT_OK, so
            // the receiving side sees that code.
            setResult(EditQualityTimeActivity.PROFILE_MODE, intent);
            finish();
        }
    }

    private void setDefaultCheckBoxProfile() {
        // Defaults to silent, so pressing OK without changes returns RINGER_MODE_SILENT (0).
        PROFILE = AudioManager.RINGER_MODE_SILENT;
        modeCheckBox[2].setChecked(true);
        Silence_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.p_volume_off_sel));
        textSilence.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back goes through the same validation instead of closing the dialog directly.
        setAndUpdateMode();
    }



}
