package com.dalsafen.social_fever.AppFragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.QualityTimeModel;

import java.util.Calendar;

/**
 * Picks a start or end time for a QualityTimeModel. ID picks which field and TextView receive the
 * result; editTime picks which stored time seeds the picker (1 = start, 2 = end). The arguments
 * are held in fields, not in a Bundle, so a picker the system recreates closes.
 */
@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    int ID;
    private final int START_TIME = 1;
    private final int END_TIME = 2;
    private final int editTime;
    private int hour;
    private int minute;
    Calendar calendar;
    Context context;
    TextView textView;
    QualityTimeModel qualityTimeModel;
    boolean isNewProfile;
    int  minHour, minMinutes;

    @SuppressLint("ValidFragment")
    public TimePickerFragment(int id, Context context, TextView textView, QualityTimeModel qualityTimeModel, boolean isNewProfile, int editTime) {
        this.ID = id;
        this.context = context;
        this.textView = textView;
        this.qualityTimeModel = qualityTimeModel;
        this.isNewProfile = isNewProfile;
        this.editTime = editTime;
    }

    /**
     * Used by the system to recreate the fragment, after a rotation for example.
     */
    public TimePickerFragment() {
        this.editTime = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated through the constructor above: the editor's model and text view are not
        // reachable from here, so the picker closes and the user picks again.
        if (qualityTimeModel == null) {
            setShowsDialog(false);
            dismiss();
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        calendar = Calendar.getInstance();
        // New profile: starts from the current time, replaced by the stored value only when both
        // its hour and minute are non-empty.
        if (isNewProfile) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);

            if (!qualityTimeModel.getStartHour().equals("") && !qualityTimeModel.getStartMin().equals("") && editTime == START_TIME) {
                hour = Integer.parseInt(qualityTimeModel.getStartHour());
                minute = Integer.parseInt(qualityTimeModel.getStartMin());
            }
            if (!qualityTimeModel.getEndHour().equals("") && !qualityTimeModel.getEndMin().equals("") && editTime == END_TIME) {
                hour = Integer.parseInt(qualityTimeModel.getEndHour());
                minute = Integer.parseInt(qualityTimeModel.getEndMin());
            }

        } else {
            // Existing profile: the stored strings are parsed directly and must be numeric,
            // otherwise parseInt throws NumberFormatException.
            if (editTime == START_TIME) {
                hour = Integer.parseInt(qualityTimeModel.getStartHour());
                minute = Integer.parseInt(qualityTimeModel.getStartMin());

            }
            if (editTime == END_TIME) {
                hour = Integer.parseInt(qualityTimeModel.getEndHour());
                minute = Integer.parseInt(qualityTimeModel.getEndMin());

            }

        }
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                true);
    }

    @Override
    public void onTimeSet( TimePicker view, int hourOfDay, int minute) {
        String hour = hourOfDay + "";
        String min = minute + "";
        view.setIs24HourView(true);
        // Single digits are zero-padded, so 7 and 5 give "07:05". Values 10 and above are already
        // two digits.
        if ((hourOfDay >= 0 && hourOfDay <= 9)) {
            hour = String.format("%02d", hourOfDay);
        }
        if ((minute >= 0 && minute <= 9)) {
            min = String.format("%02d", minute);
        }


        // Any other ID writes nothing to the model or the view.
        switch (ID) {
            case R.id.start_time:

                textView.setText(hour + ":" + min);
                qualityTimeModel.setStartTime(hour, min);
                break;
            case R.id.end_time:

                textView.setText(hour + ":" + min);
                qualityTimeModel.setEndTime(hour, min);
                break;
        }

    }
}
