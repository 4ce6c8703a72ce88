/*
 * A dialog where the daily report delivery time is picked on a 24-hour picker. The picker is
 * pre-filled from the time stored in Session. Save cancels the current alarm through GlobalClass's
 * shared alarmManager and pendingIntent, stores the newly picked time and reinitializes the alarm
 * variables, while cancel only closes. The dialog width is set when it starts.
 */
package com.dalsafen.social_fever.AppFragments;

import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.utils.Session;

import java.util.Calendar;

public class ReportDelivaryTimeDialogFrament extends DialogFragment {
    TimePicker timePicker;
    Button btn_save, btn_cancel;
    Calendar calendar;
    Session session;

    public static ReportDelivaryTimeDialogFrament getInstance() {
        return new ReportDelivaryTimeDialogFrament();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the dialog title bar. Window features must be requested before the dialog gets
        // its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.device_profile_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        session = new Session(getActivity());
        findView(view);
    }

    private void findView(View view) {
        timePicker = view.findViewById(R.id.tp);
        timePicker.setIs24HourView(true);
        // Only a stored time above zero is applied; otherwise the picker keeps its default.
        if (session.getReportDelivaryTime() > 0) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(session.getReportDelivaryTime());
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        btn_save = view.findViewById(R.id.btn_save);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopEarlierAlarm();
                getDialog().dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Runs when the view is built, so the shared pendingIntent normally exists before save
        // cancels it.
        GlobalClass.Initialize_DayReport_AlarmVariable(getActivity());
    }

    //check if previous alarm is set or not if set remove that one.
    private void StopEarlierAlarm() {
        try {
            // Makes sure a pendingIntent exists before cancel is called on it.
            if (GlobalClass.pendingIntent == null) {
                GlobalClass.Initialize_DayReport_AlarmVariable(getActivity());
            }
            GlobalClass.alarmManager.cancel(GlobalClass.pendingIntent);
        } catch (Exception e) {
            // A failed cancel is only logged; the new time is still stored.
            GlobalClass.System_out_println("Not succesfully remove previous alarm");
            e.printStackTrace();
        }
        //store the newly chosen delivery time
        SetAlarm();
    }

    /**
     * Uses today's date with the picked hour and minute and zero seconds. Picking 21:30 at 10:00
     * gives today at 21:30:00, and a time already past today still gets today's date. Milliseconds
     * are not reset, so they keep the current clock value.
     */
    private void SetAlarm() {
        try {
            if (GlobalClass.pendingIntent == null) {
                GlobalClass.Initialize_DayReport_AlarmVariable(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int hour = timePicker.getCurrentHour();
        final int minute = timePicker.getCurrentMinute();
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 00);

        long millis = calendar.getTimeInMillis();
        session.setReportDelivaryTime(millis);
        // Runs after the time is saved, so anything it reads from Session sees the new value.
        GlobalClass.Initialize_DayReport_AlarmVariable(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // No dialog exists when the fragment is used as an embedded view, so sizing is skipped.
        if (getDialog() == null)
            return;
        Window window = getDialog().getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        int screen = (GlobalClass.getScreenSize(getActivity()));
        // Width is the display width minus twice the getScreenSize value: for 1080 and 40, that
        // gives 1000.
        window.setLayout(display.getWidth() - (screen * 2),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
