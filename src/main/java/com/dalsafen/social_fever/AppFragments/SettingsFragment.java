/*
 * Shows the app's settings screen and routes its taps to other screens, dialogs and system
 * settings pages. When the view is created it looks up the cards and toggles, hooks them to the
 * shared click handler and sets their state from Session and the device's maker and API level. The
 * overlay toggle may open a permission dialog that has this fragment as its target, and
 * onActivityResult reads that result, and those of the overlay and battery optimization requests,
 * by request code. It then writes the outcome back to Session and the toggle. The water toggle
 * cancels the water alarm and sets it again through GlobalClass and Utils.
 */
package com.dalsafen.social_fever.AppFragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalsafen.social_fever.ActiveMinutesDetailActivity;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DaySummaryClass;
import com.dalsafen.social_fever.PermissionAnimator;
import com.dalsafen.social_fever.PermissionClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.TutorialActivity;
import com.dalsafen.social_fever.UserInterest.InterestSelectionActivity;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on. They must stay distinct from each other,
     * because each result is routed only by this number.
     */
    public static final int PermissionReq_Code = 2002;
    public static final int IgnoreOrtimizationReq_Code = 4004;
    /**
     * Passed as the target request code to the overlay permission dialog, so its result arrives in
     * onActivityResult under this value.
     */
    public static final int DATEPICKER_FRAGMENT = 1;
    ToggleButton overlay_switch, overlay_switch_water;
    /**
     * Each card in this list is bound by findView, and the shared onClick tells them apart by view
     * id.
     */
    CardView daily_summary, interst_btn, set_daily_summary_time, phone_logs, language_btn, tutorial_btn, clear_History, powersaving_btn, auto_start_permission, battery_optimize_btn;
    Session session;

    public SettingsFragment() {
    }

    public static SettingsFragment getInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        return settingsFragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        // Must be created before findView, which reads the saved toggle states from it at once.
        session = new Session(getActivity());
        findView(view);
    }

    private void findView(View view) {
        overlay_switch = view.findViewById(R.id.overlay_switch);
        overlay_switch_water = view.findViewById(R.id.overlay_switch_water);
        interst_btn = view.findViewById(R.id.interst_btn);
        set_daily_summary_time = view.findViewById(R.id.set_daily_summary_time);
        phone_logs = view.findViewById(R.id.phone_logs);
        daily_summary = view.findViewById(R.id.daily_summary);
        language_btn = view.findViewById(R.id.language_btn);
        tutorial_btn = view.findViewById(R.id.tutorial_btn);
        clear_History = view.findViewById(R.id.clear_History);
        powersaving_btn = view.findViewById(R.id.powersaving_btn);
        auto_start_permission = view.findViewById(R.id.autostart);
        battery_optimize_btn = view.findViewById(R.id.battery_optimize_btn);


        //-------------OnCLICK Listener--------------//
        interst_btn.setOnClickListener(this);
        daily_summary.setOnClickListener(this);
        language_btn.setOnClickListener(this);
        tutorial_btn.setOnClickListener(this);
        clear_History.setOnClickListener(this);
        set_daily_summary_time.setOnClickListener(this);
        phone_logs.setOnClickListener(this);
        powersaving_btn.setOnClickListener(this);
        auto_start_permission.setOnClickListener(this);
        battery_optimize_btn.setOnClickListener(this);


        //-----------------PERMISSION-----------------//
        isAutoStartPermissionNeeded();
        // Toggles start from the values stored in Session, not from the current system permission
        // state.
        overlay_switch.setChecked(session.IsOverlayTimeAllow());
        overlay_switch_water.setChecked(session.IsWaterReminderAllow());

        overlay_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton has already flipped when the click listener runs, so isChecked is
                // the new state. It is saved before any permission check, and onActivityResult can
                // later turn it back off.
                boolean state = overlay_switch.isChecked();
                overlay_switch.setChecked(state);
                session.setOverlayTimeAllow(state);

                if (state) {
                    // Turning the toggle off never asks for anything. Turning it on opens the
                    // explanation dialog only when the overlay permission is still missing.
                    if (PermissionClass.needsOverlayPermission(getActivity())) {
                        OpenConfirmationDialog();
                    }
                }
            }
        });

        overlay_switch_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state = overlay_switch_water.isChecked();
                overlay_switch_water.setChecked(state);
                session.setWaterReminderAllow(state);
                // Runs for both on and off: the water alarm is always cancelled, and it is set
                // again only when the switch is now on.
                StopEarlierAlarm(state);
            }
        });

        // Trace for a listed maker: at API 23 or lower the auto-start card shows and power saving
        // is hidden. Above API 23 the else branch runs, so power saving shows and the auto-start
        // card is hidden again. Other makers never see the auto-start card.
        if ((Build.MANUFACTURER.contains("oppo") || Build.MANUFACTURER.contains("vivo") || Build.MANUFACTURER.contains("Xiaomi")) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            powersaving_btn.setVisibility(View.GONE);
            auto_start_permission.setVisibility(View.VISIBLE);

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                powersaving_btn.setVisibility(View.VISIBLE);
                // The isIgnoringBatteryOptimizations check used here exists only from API 23,
                // which is why it sits inside this version check.
                CheckForPowerSavingIgnorance();
            } else {
                powersaving_btn.setVisibility(View.GONE);
            }


            auto_start_permission.setVisibility(View.GONE);
        }
        // The battery optimization card shows only above API 23.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            battery_optimize_btn.setVisibility(View.GONE);
        }
    }

    private void isAutoStartPermissionNeeded() {
        if (Build.MANUFACTURER.contains("oppo") || Build.MANUFACTURER.contains("vivo") || Build.MANUFACTURER.contains("Xiaomi")) {
            auto_start_permission.setVisibility(View.VISIBLE);

        } else {
            auto_start_permission.setVisibility(View.GONE);
        }
    }


    /**
     * If the shared pending intent has not been built yet, it is set up first so that cancel has a
     * target. Any exception while cancelling is logged and swallowed, so a failed cancel still
     * lets the alarm be set again.
     */
    private void StopEarlierAlarm(boolean state) {
        try {
            if (GlobalClass.pendingIntent_water == null) {
                GlobalClass.Initialize_WaterAlarm_Variable(getActivity());
            }
            GlobalClass.alarmManager_water.cancel(GlobalClass.pendingIntent_water);
        } catch (Exception e) {
            GlobalClass.System_out_println("Not succesfully remove previous alarm for water");
            e.printStackTrace();
        }
        if (state) {
            SetAlarm();
        }
    }

    private void SetAlarm() {
        Utils.setWaterAlarm_Reboot(getActivity());

    }


    /**
     * If the app is not yet exempt from battery optimization, the card stays active so the user
     * can ask for the exemption. Once exempt, it is greyed out and made unclickable.
     */
    private void CheckForPowerSavingIgnorance() {
        // For 23+

        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        boolean isWhiteListing = false;
        isWhiteListing = powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());
        if (!isWhiteListing) {
            SetEnableONView(powersaving_btn);
            return;
        } else {
            SetDisableONView(powersaving_btn);
        }


    }


    private void OpenConfirmationDialog() {
        // Assumes the host is an AppCompatActivity. The cast throws for any other host.
        FragmentManager fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();

        OverlayPermissionTakerDialogFragment overlayPermissionDialogFragment = OverlayPermissionTakerDialogFragment.
                newInstance(getActivity(), this);


        // Makes this fragment the target, so the dialog's result is delivered to onActivityResult
        // with DATEPICKER_FRAGMENT.
        overlayPermissionDialogFragment.setTargetFragment(SettingsFragment.this, DATEPICKER_FRAGMENT);
        overlayPermissionDialogFragment.show(fragmentManager, "OverlayPermissionTakerDialogFragment");
        overlayPermissionDialogFragment.setCancelable(false);
    }

    /**
     * Static and free of fragment state, so onActivityResult can call it to recheck the overlay
     * permission after returning from the dialog or the system screen.
     */
    public static boolean isSystemAlertPermissionGranted(Context context) {
        final int version = Build.VERSION.SDK_INT;
        // Below API 23 there is no overlay permission to ask for, so this returns true.
        if (version >= Build.VERSION_CODES.M) return Settings.canDrawOverlays(context);
        else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DATEPICKER_FRAGMENT:
                // RESULT_OK does not trust the dialog: it reads the real permission again. Any
                // result code other than OK or CANCELED leaves the toggle and Session unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    if (isSystemAlertPermissionGranted(getActivity())) {
                        session.setOverlayTimeAllow(true);
                        overlay_switch.setChecked(true);
                    } else {
                        session.setOverlayTimeAllow(false);
                        overlay_switch.setChecked(false);

                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    session.setOverlayTimeAllow(false);
                    overlay_switch.setChecked(false);
                }
                break;
            case PermissionReq_Code:
                // The result code is ignored here. The system overlay screen gives no useful
                // result, so the real permission state decides.
                if (isSystemAlertPermissionGranted(getActivity())) {
                    session.setOverlayTimeAllow(true);
                    overlay_switch.setChecked(true);
                } else {
                    session.setOverlayTimeAllow(false);
                    overlay_switch.setChecked(false);
                }
                break;
            case IgnoreOrtimizationReq_Code:
                // The result code is ignored here as well. The toast and the card state come only
                // from whether the app is now exempt from battery optimization.
                PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                boolean isWhiteListing = false;
                isWhiteListing = powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());
                if (!isWhiteListing) {
                    Toast.makeText(getActivity(), "You have pressed No button", Toast.LENGTH_SHORT).show();
                    SetEnableONView(powersaving_btn);
                    break;
                } else {
                    Toast.makeText(getActivity(), "You have pressed Yes button", Toast.LENGTH_SHORT).show();
                    SetDisableONView(powersaving_btn);
                }
                break;
        }

    }


    /**
     * Full opacity and clickable. Used while the battery exemption is still missing.
     */
    private void SetEnableONView(CardView cardView) {
        cardView.setEnabled(true);
        cardView.setAlpha(1);
    }

    /**
     * 30% opacity and clicks ignored. Used once the app is exempt, so the card cannot be tapped
     * again.
     */
    private void SetDisableONView(CardView cardView) {
        cardView.setEnabled(false);
        cardView.setAlpha(0.3f);
    }

    /**
     * Opens the system list of battery optimization settings on API 22 and above, rather than the
     * per-app request used by the power saving card.
     */
    void checkBattery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            startActivity(new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.interst_btn: {
                Intent intent = new Intent(getActivity(), InterestSelectionActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.daily_summary: {
                Intent intent = new Intent(getActivity(), DaySummaryClass.class);
                startActivity(intent);
                break;
            }
            case R.id.phone_logs: {
                Intent intent = new Intent(getActivity(), ActiveMinutesDetailActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.set_daily_summary_time: {

                // Like the clear history dialog below, this is made non-cancelable, so it closes
                // only through its own buttons.
                FragmentManager fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
                ReportDelivaryTimeDialogFrament reportTimeDialogFragment = ReportDelivaryTimeDialogFrament.getInstance();
                reportTimeDialogFragment.show(fragmentManager, "ReportDelivaryTimeDialogFrament");
                reportTimeDialogFragment.setCancelable(false);

                break;
            }
            case R.id.clear_History: {

                FragmentManager fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();

                ClearHistoryDialogFragment clearHistoryDialogFragment = ClearHistoryDialogFragment.
                        newInstance(getActivity());
                clearHistoryDialogFragment.show(fragmentManager, "ClearHistoryDialogFragment");
                clearHistoryDialogFragment.setCancelable(false);
                break;
            }
            case R.id.powersaving_btn: {
                // The per-app exemption request is sent only above API 23. A missing settings
                // activity on the device is caught and only logged.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    try {
                        String packageName = getActivity().getPackageName();
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                        // Started for a result so that onActivityResult can recheck the exemption
                        // and update the card when the user returns.
                        startActivityForResult(intent, IgnoreOrtimizationReq_Code);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case R.id.tutorial_btn: {
                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.autostart: {
               askForAutoStartPermission();
                break;
            }
            // Last case in the switch, so it has no break.
            case R.id.battery_optimize_btn:{
                checkBattery();
            }

        }
    }



    /**
     * For the listed makers, Utils.checkDeviceManufacturer is called first. PermissionAnimator is
     * started 1500 ms later, if the screen is still open, on a Handler bound to the calling
     * thread's looper.
     */
    private void askForAutoStartPermission(){
        if (Build.MANUFACTURER.contains("oppo") || Build.MANUFACTURER.contains("vivo") || Build.MANUFACTURER.contains("Xiaomi")) {

            Utils.checkDeviceManufacturer(getActivity());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null)
                        return;
                    Intent intent = new Intent(getActivity(), PermissionAnimator.class);
                    startActivity(intent);
                }
            }, 1500);
        }
    }
}
