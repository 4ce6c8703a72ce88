/*
 * Dialog that lets the user pick the start or end time of the water reminder and save it to
 * Session. The arguments Bundle holds which time is being edited and the title, and onViewCreated
 * reads them before findView uses them. The picker is seeded from the stored time, and Save turns
 * the chosen time into today's epoch milliseconds. Save then tells any water tab found in the
 * parent fragment manager to refresh, and closes the dialog. onStart sizes the window from the
 * screen width.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.WaterReminderPkg.MainActivity;
import com.dalsafen.social_fever.utils.Session;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WaterTimerDialogFrament extends DialogFragment {
    Session session;
    Button btn_save, btn_cancel;
    TimePicker timePicker;
    Calendar calendar;
    boolean isStartTime;
    String tittleTextString;
    private TextView tittle_Name;
    private ImageView app_icon;

    public WaterTimerDialogFrament() {
    }

    /**
     * The arguments are kept in the arguments Bundle, so a dialog the system recreates keeps them.
     * c, the water tab, is not held: Save updates the tab that is showing then.
     */
    public static WaterTimerDialogFrament getInstance( boolean IsstartTime,  MainActivity c,  String TittleTextString) {
        WaterTimerDialogFrament f = new WaterTimerDialogFrament();
        Bundle args = new Bundle();
        args.putBoolean("isStartTime", IsstartTime);
        args.putString("tittleTextString", TittleTextString);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.device_profile_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        session = new Session(getActivity());
        // Must be read before findView, which uses both values to set the title and choose which
        // stored time seeds the picker.
        isStartTime = getArguments().getBoolean("isStartTime");
        tittleTextString = getArguments().getString("tittleTextString");
        findView(view);
    }

    private void findView(View view) {
        timePicker = view.findViewById(R.id.tp);
        tittle_Name = view.findViewById(R.id.app_name);
        app_icon = view.findViewById(R.id.app_icon);
        timePicker.setIs24HourView(true);
        tittle_Name.setText(tittleTextString);
        app_icon.setImageResource(R.drawable.water_drop);


        if (isStartTime) {
            // A stored value of 0 or less counts as not set. The picker then keeps its default
            // time. Only the hour and minute of the stored millis are read back, so the stored
            // date has no effect here.
            if (session.getWaterStartTime() > 0) {
                calendar = new GregorianCalendar();
                calendar.setTimeInMillis(session.getWaterStartTime());
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            }
        } else {
            if (session.getWaterEndTime() > 0) {
                calendar = new GregorianCalendar();
                calendar.setTimeInMillis(session.getWaterEndTime());
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            }
        }
        btn_save = view.findViewById(R.id.btn_save);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStartTime) {
                    int hour = timePicker.getCurrentHour();
                    int min = timePicker.getCurrentMinute();
                    // The calendar is today's date with the chosen hour and minute and seconds set
                    // to 0. For example, picking 07:30 stores today's 07:30:00 as epoch millis.
                    calendar = new GregorianCalendar();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, min);
                    calendar.set(Calendar.SECOND, 0);
                    long time = calendar.getTimeInMillis();
                    session.setWaterStartTime(time);
                } else {
                    int hour = timePicker.getCurrentHour();
                    int min = timePicker.getCurrentMinute();
                    calendar = new GregorianCalendar();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, min);
                    calendar.set(Calendar.SECOND, 0);
                    long time = calendar.getTimeInMillis();
                    session.setWaterEndTime(time);
                }

                // Finds the water tab by type among the parent manager's fragments instead of
                // holding a reference to it. Any error is only logged, so the dialog still closes.
                try {
                    for (Fragment fragment : getParentFragmentManager().getFragments()) {
                        if (fragment instanceof MainActivity)
                            ((MainActivity) fragment).waterTimeUpdater();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getDialog().dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        GlobalClass.Initialize_DayReport_AlarmVariable(getActivity());


    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no dialog when the fragment is not shown as a dialog, so the window sizing is
        // skipped.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        int scWidth = GlobalClass.getScreenSize(getActivity());
        // Width is the display width minus twice the margin from GlobalClass.getScreenSize. For
        // example, 1080 px with a margin of 60 gives 960 px, and the height wraps its content.
        window.setLayout(display.getWidth() - 2 * scWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
