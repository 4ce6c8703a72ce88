/*
 * Shows a dialog where the user sets one app's maximum allowed time with a 24-hour time picker. A
 * factory copies the app's name, icon and current limit into fields. onViewCreated fills the views
 * and wires the buttons. Save turns the picked hours and minutes into milliseconds, shifts the
 * Session's tracked total by the change, and passes the new value and list position back through
 * the ConstantInterface callback. onStart widens the window to the screen width less a margin.
 */
package com.dalsafen.social_fever.AppFragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.utils.Session;

public class MaxtimeEditorDialogFragment extends DialogFragment {

    TextView app_name;
    String appName = "";
    Drawable appIcon;
    ImageView app_icon;
    TextView oldlimit_txt;
    Button btn_save, btn_cancel;
    TimePicker tp;
    /**
     * Limit before editing, in milliseconds. Save subtracts it from the new value to get the
     * change to the tracked total.
     */
    long maxAllowtime = 0;
    ConstantInterface interfaceObj;
    /**
     * Passed back unchanged to sendBackMillis so the caller can tell which row was edited.
     */
    int position;
    LinearLayout main_content;
    SetGoalClass.AdpterDataPlotter appsModel;
    AppsModel appsModelGlobal;
boolean isSelectAppEditAlert;

    /**
     * Fields are set directly on the new instance, not through an arguments Bundle. The limit here
     * comes from getLongMaxAllowtime.
     */
    public static MaxtimeEditorDialogFragment newInstance(SetGoalClass.AdpterDataPlotter appsModelInner, int positionIn, ConstantInterface interfaceObjIn, boolean isSelectAppEditAlertIn) {
        MaxtimeEditorDialogFragment fragment = new MaxtimeEditorDialogFragment();
        fragment.appsModel = appsModelInner;
        fragment.interfaceObj = interfaceObjIn;
        fragment.position = positionIn;
        fragment.appName = appsModelInner.getAppName();
        fragment.appIcon = appsModelInner.getIcon();
        fragment.maxAllowtime = appsModelInner.getLongMaxAllowtime();
        fragment.isSelectAppEditAlert = isSelectAppEditAlertIn;
        return fragment;
    }

    /**
     * Instance method, so a fragment must already exist to call it. The icon is looked up by
     * package name; if the lookup throws, appIcon stays null and FindView leaves the image empty.
     * appsModel stays null and isSelectAppEditAlert stays false.
     */
    public MaxtimeEditorDialogFragment newInstance(Context context, AppsModel appsModelInner, int positionIn, ConstantInterface interfaceObjIn) {
        MaxtimeEditorDialogFragment fragment = new MaxtimeEditorDialogFragment();
        fragment.appsModelGlobal = appsModelInner;
        fragment.interfaceObj = interfaceObjIn;
        fragment.position = positionIn;
        fragment.appName = appsModelInner.getName();
        try {
            fragment.appIcon = context.getPackageManager().getApplicationIcon(appsModelInner.getPackage_name());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.maxAllowtime = appsModelInner.getMaxLimitDuration();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.maxlimit_editor, container);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A dialog the system recreates has none of the fields, and the list it reports to is
        // gone, so it closes before anything is changed.
        if (interfaceObj == null) {
            dismiss();
            return;
        }
        main_content = view.findViewById(R.id.main_content);
        // Fonts are applied to the whole main_content subtree before FindView fills the views.
        GlobalClass.overrideFonts(getActivity(), main_content, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        FindView(view);

    }

    private void FindView(View view) {
        app_icon = view.findViewById(R.id.app_icon);
        app_name = view.findViewById(R.id.app_name);
        app_name.setText(appName);
        // A null appIcon makes setBounds throw, and the catch then leaves the ImageView without an
        // image. The size is 48 times the getScreenSize value.
        try {
            Drawable tempApp = appIcon;
            tempApp.setBounds(0, 0, GlobalClass.getScreenSize(getActivity()) * 48, GlobalClass.getScreenSize(getActivity()) * 48);
            app_icon.setImageDrawable(tempApp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        oldlimit_txt = view.findViewById(R.id.oldlimit_txt);
        oldlimit_txt.setText(GlobalClass.getDurationBreakdown(maxAllowtime));
        btn_save = view.findViewById(R.id.btn_save);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hr = tp.getCurrentHour();
                int min = tp.getCurrentMinute();
                long millis = 0;

                // 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000. At most 23 h this is
                // 82,800,000, which fits in int arithmetic.
                millis += hr * 60 * 60 * 1000;
                millis += min * 60 * 1000;

                long diffMilis = 0;
                // For example, an old limit of 7,200,000 and a new one of 5,400,000 give
                // -1,800,000, which lowers the tracked total.
                diffMilis = millis - maxAllowtime;
                // Zero is rejected before any Session write, and the dialog stays open.
                if (millis == 0) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.app_maxvalue_notzero), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Three Session flags are reset to false on every successful save, before the
                // total is updated.
                new Session(getActivity()).setEye_AlertPermission(false);
                new Session(getActivity()).setNotif_health_Setting_block(false);
                new Session(getActivity()).setEar_AlertPermission(false);
                new Session(getActivity()).setTotalTimeOfTrackingApps(new Session(getActivity()).getTotalTimeOfTrackingApps() + diffMilis);
                GlobalClass.System_out_println("New value for AppNae =" + appName + " is = " + millis);
                // Sends the new limit and the stored position back, with an empty string as the
                // third argument.
                interfaceObj.sendBackMillis(millis, position, "");
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.success_msg_health), Toast.LENGTH_SHORT).show();

                getDialog().dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();

            }
        });
        // tp is assigned after the listeners, but Save reads it only when clicked, by which time
        // this has run.
        tp = view.findViewById(R.id.tp);
        tp.setIs24HourView(true);


        long millis = maxAllowtime;

        // Splits the stored limit back into picker fields: 5,400,000 gives hours 1 and mins 90 %
        // 60 = 30.
        int hours = (int) (millis / (1000 * 60 * 60));
        int mins = (int) ((millis / (1000 * 60)) % 60);
        tp.setCurrentHour(hours);
        tp.setCurrentMinute(mins);

    }


    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so there is no window
        // to size.
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        int tempsize = GlobalClass.getScreenSize(getActivity());
        // Subtracts twice the getScreenSize value from the display width, leaving a margin on both
        // sides.
        int width = display.getWidth() - ((tempsize * 2));
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);

    }
}
