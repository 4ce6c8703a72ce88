/*
 * Shows the stored quality-time profiles in a list and lets the user add or delete them. Each
 * onResume reloads the list from JSON storage keyed by the app name. If nothing is stored, it
 * seeds three default profiles, saves them, and then rebuilds the RecyclerView adapter. The add
 * button opens EditQualityTimeActivity. A long press on a row opens a delete dialog that cancels
 * the profile's alarms and removes its time slots from the "TimeSlotMap" JSON map. It also
 * restores the ringer mode saved before activation, then rewrites storage and reloads. Session
 * holds the missed-call counter and pending-intent id, which deletion resets.
 */
package com.dalsafen.social_fever;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsafen.social_fever.adapter.QualityTimeAdapter;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TimeSlotModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class QualityTimeActivity extends Fragment implements View.OnClickListener {
    /**
     * Final and shared with the adapter, so reloads clear and refill this same instance rather
     * than replacing it.
     */
    private final ArrayList<QualityTimeModel> qualityTimeModelArrayList = new ArrayList<>();
    private RecyclerView qualityTimeRecycler;
    private QualityTimeAdapter qualityTimeAdapter;
    private FloatingActionButton addProfileFB;
    private QualityTimeModel qualityTimeModel;
    private Intent intent;
    private LinearLayout add_profile;
    private Session session;
    NotificationManager mNotificationManager;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_quality_time, container, false);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        session = new Session(getActivity());

        initialization();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler for uncaught exceptions on every thread each
        // time this fragment is created, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(getContext(),SplashScreen.class));

    }

    private void initialization() {

        // One Intent is built here and reused for every add tap; onClick only adds the
        // isNewProfile extra before starting it.
        intent = new Intent(getActivity(), EditQualityTimeActivity.class);
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }


        // Views are looked up through the host activity rather than the view passed to
        // onViewCreated. This must run before onResume, because setDefaultData uses these fields.
        qualityTimeRecycler = getActivity().findViewById(R.id.qualityTimeList);

        addProfileFB = getActivity().findViewById(R.id.addProfileFB);

        add_profile = getActivity().findViewById(R.id.add_profile);

        addProfileFB.setOnClickListener(this);


    }


    @Override
    public void onResume() {
        super.onResume();

        setDefaultData();
    }


    /*
    This method set default data in profile
    */
    private void setDefaultData() {
        // Returns the stored profile list, or null when nothing has been saved under this key.
        ArrayList<QualityTimeModel> temp = Utils.readJSON(getResources().getString(R.string.app_name), getActivity());


        Log.e("temp","temp  "+(temp!=null?temp.size():temp));

        if (temp != null) {
            qualityTimeModelArrayList.clear();
            qualityTimeModelArrayList.addAll(temp);
        }

        if (temp == null) {
            qualityTimeModelArrayList.clear();

            // The two constructor values of the defaults are 50000/60000, 70000/80000 and
            // 90000/990000, so each default gets its own pair.
            qualityTimeModel = new QualityTimeModel(20 * 2500, 20 * 3000);
            qualityTimeModel.setName("Family Time");
            qualityTimeModel.setActivateProfile(false);
            qualityTimeModel.setStartTime("18", "15");
            qualityTimeModel.setEndTime("21", "15");
            qualityTimeModelArrayList.add(qualityTimeModel);

            qualityTimeModel = new QualityTimeModel(20 * 3500, 20 * 4000);
            qualityTimeModel.setName("Morning Walk");
            qualityTimeModel.setActivateProfile(false);
            qualityTimeModel.setStartTime("07", "00");
            qualityTimeModel.setEndTime("07", "30");
            qualityTimeModelArrayList.add(qualityTimeModel);

            // Runs 23:15 to 06:30, past midnight, which removeTimeSlotFromMap handles by also
            // clearing the following day.
            qualityTimeModel = new QualityTimeModel(20 * 4500, 20 * 49500);
            qualityTimeModel.setName("Sleep Time");
            qualityTimeModel.setActivateProfile(false);
            qualityTimeModel.setStartTime("23", "15");
            qualityTimeModel.setEndTime("06", "30");
            qualityTimeModelArrayList.add(qualityTimeModel);

            // Saving the seeded list means the next reload reads it back and takes the non-null
            // branch.
            Utils.writeJSON(getActivity(), qualityTimeModelArrayList, getResources().getString(R.string.app_name));
        } else if (qualityTimeModelArrayList.size() == 0) {
            noProfileAvailable();
        } else {
            qualityTimeRecycler.setVisibility(View.VISIBLE);
            add_profile.setVisibility(View.GONE);
        }

        // Runs on every reload, so a new adapter and layout manager are set each time over the
        // refreshed list.
        execution();
    }


    /*
    This method main execution of profile
    */
    private void execution() {
        if (qualityTimeModelArrayList != null) {
            qualityTimeAdapter = new QualityTimeAdapter(qualityTimeModelArrayList, this);

            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            qualityTimeRecycler.setLayoutManager(manager);

            qualityTimeRecycler.setItemAnimator(new DefaultItemAnimator());

            qualityTimeRecycler.setAdapter(qualityTimeAdapter);

        }
    }


    /*
        This method manages all events when user clicks on item
     */
    public void onClick(View view) {

        if (view.getId() == R.id.addProfileFB) {
            intent.putExtra("isNewProfile", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
        }
    }

    /*
    This method manages if user getting hold on item and manage select item
   */
    public boolean onItemLongClicked(final int position, final View view) {

        // Highlights the pressed row until either dialog button resets it to white.
        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryBlur));
        showDeleteDialog(position, view);
        return false;
    }


    /*
    This method prompts user to delete selected profile
    */
    public void showDeleteDialog(final int position, final View view) {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        // The dialog cannot be dismissed without a button, so one of the two handlers always runs.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name))
                .setMessage("Are you sure you want to delete " + qualityTimeModelArrayList.get(position).getProfile() + " ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            QualityTimeModel qualityTimeModel = qualityTimeModelArrayList
                                    .get(position);


                            // Cancels both alarms using the profile's own start and stop request
                            // codes. The cancel only matches if Utils builds these PendingIntents
                            // the same way as when they were scheduled.
                            AlarmManager alarmManager = DataController.getInstance().getAlarmManager(getActivity());


                            alarmManager.cancel(Utils.getStartAlarmPendingIntent(
                                    getActivity(), qualityTimeModel.getUNIQUE_PENDING_INTENT_START_REQUEST()));
                            alarmManager.cancel(Utils.getStopAlarmPendingIntent(
                                    getActivity(), qualityTimeModel.getUNIQUE_PENDING_INTENT_STOP_REQUEST()));


                            // Only an active profile has entries in the time-slot map, so only
                            // then are they removed.
                            if (qualityTimeModel.isActivateProfile()) {
                                removeTimeSlotFromMap(qualityTimeModelArrayList.get(position));
                            }


                            // Flags are checked on the stored copy at the same position, which
                            // assumes storage order matches the in-memory list.
                            ArrayList<QualityTimeModel> tt = Utils.readJSON(getResources().getString(R.string.app_name), getActivity());

                            QualityTimeModel temp_Profile = tt.get(position);

                            if (temp_Profile.isAllowDisconnectCallAndSendSms()
                                    && temp_Profile.isProfileAlreadyActivated()
                                    ) {
                                // Resets the call-handling state to -1 and 0 when the deleted
                                // profile was running and handled calls.
                                session.setPending_intent_ID_quality(-1);
                                session.setMissedCallCount_quality(0);


                            }

                            // Ringer and Do Not Disturb are restored only if the profile had
                            // already switched the device.
                            if(temp_Profile.isProfileAlreadyActivated()) {
                                setDevicePrevMode(qualityTimeModel);
                            }



                            // Removing from the shared list, saving, and then notifying keeps the
                            // adapter, storage and the list in step before the reload below.
                            qualityTimeModelArrayList.remove(position);
                            Utils.writeJSON(getActivity(), qualityTimeModelArrayList,
                                    getResources().getString(R.string.app_name));
                            if (qualityTimeAdapter != null) {
                                qualityTimeAdapter.notifyDataSetChanged();
                            }

                            if (qualityTimeModelArrayList.size() == 0) {
                                noProfileAvailable();
                            }


                            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                            // Reloads from storage and rebuilds the adapter. If the saved list is
                            // now empty, whether the defaults are reseeded depends on readJSON
                            // returning null or an empty list.
                            setDefaultData();
                            dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Undoes a running profile's effect on the device. It clears call-handling state, turns Do Not
     * Disturb off if it is on, and reapplies the ringer mode saved in the profile.
     */
    private void setDevicePrevMode(QualityTimeModel qualityTimeModel) {

        if (qualityTimeModel.isAllowDisconnectCallAndSendSms()) {
            session.setMissedCallCount_quality(0);
            session.setPending_intent_ID_quality(-1);

        }

        boolean isDndEnable = false;
        int settingValue = 0;

        try {
            // zen_mode is 0 when Do Not Disturb is off; if the setting is missing, settingValue
            // stays 0 and nothing changes.
            settingValue = Settings.Global.getInt(getActivity().getContentResolver(), "zen_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (settingValue != 0) {
            isDndEnable = true;
        }

        if (isDndEnable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Changing the interruption filter needs notification-policy access on API 23+, so
                // without it Do Not Disturb is left on.
                if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                    mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                }

            }
        }

        // A saved mode matching none of the three AudioManager ringer constants leaves the ringer
        // as it is.
        if (qualityTimeModel.getPrevMode() == AudioManager.RINGER_MODE_NORMAL) {
            Utils.setDeviceOnRinger(getActivity());
        } else if (qualityTimeModel.getPrevMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Utils.setDeviceOnVibrate(getActivity());
        } else if (qualityTimeModel.getPrevMode() == AudioManager.RINGER_MODE_SILENT) {
            Utils.setDeviceOnSilent(getActivity());
        }
    }

    /**
     * Removes this profile's slots from the stored map of day number (1 to 7) to time-slot lists,
     * then writes the map back. Each selected weekday index i becomes day i+1.
     */
    private void removeTimeSlotFromMap(QualityTimeModel qualityTimeModel) {

        LinkedHashMap<Integer, ArrayList<TimeSlotModel>> timeSlotMap = Utils.readJSONMap("TimeSlotMap",
                getActivity());

        for (int i = 0; i < qualityTimeModel.getDays().length; i++) {

            if (qualityTimeModel.getDaysOfWeek(i)) {

                if (timeSlotMap != null) {

                    int startHourTemp = Integer.parseInt(qualityTimeModel
                            .getStartHour());
                    int endHourTemp = Integer.parseInt(qualityTimeModel
                            .getEndHour());
                    int startMinTemp = Integer.parseInt(qualityTimeModel
                            .getStartMin());
                    int endMinTemp = Integer.parseInt(qualityTimeModel
                            .getEndMin());


                    // Zero-padding each field to two digits keeps the built keys a fixed width.
                    // For example, 7:05 becomes "07" and "05".
                    DecimalFormat formatter = new DecimalFormat("00");

                    String startHour = formatter.format(startHourTemp);
                    String startMin = formatter.format(startMinTemp);
                    String endHour = formatter.format(endHourTemp);
                    String endMin = formatter.format(endMinTemp);

                    int day = i + 1;

                    // The key is the day digit followed by HHmm. For example, day 3 from 18:15 to
                    // 21:15 gives start 31815 and end 32115.
                    int startTime = Integer.parseInt(day + startHour + startMin);
                    int endTime = Integer.parseInt(day + endHour + endMin);

                    ArrayList<TimeSlotModel> timeSlotsList = timeSlotMap.get(day);

                    // Removal relies on TimeSlotModel equality over the start/end pair, and takes
                    // out the first matching entry.
                    if (timeSlotsList.contains(new TimeSlotModel(startTime, endTime))) {
                        timeSlotsList.remove(new TimeSlotModel(startTime, endTime));
                    }


                    // A start hour later than the end hour means the slot crosses midnight, so the
                    // same pair is also removed from the next day's list. Only hours are compared
                    // here.
                    if (startHourTemp > endHourTemp) {
                        // Day 7 wraps to day 1. For example, Sleep Time on day 7 removes
                        // 72315/70630 from both lists 7 and 1. Other days use i+2, which is day+1.
                        if (day == 7) {
                            // next day
                            timeSlotsList = timeSlotMap.get(1);
                            int index = timeSlotsList.indexOf(new TimeSlotModel(startTime, endTime));
                            if (index != -1) {
                                timeSlotsList.remove(index);
                            }

                        } else {
                            timeSlotsList = timeSlotMap.get(i + 2);
                            int index = timeSlotsList.indexOf(new TimeSlotModel(startTime, endTime));
                            if (index != -1) {
                                timeSlotsList.remove(index);
                            }

                        }
                    }
                }
            }
        }

        // The map is rewritten under the same key it was read from, so the scheduling code sees
        // the removal.
        Utils.writeJSONMap(getActivity(), timeSlotMap, "TimeSlotMap");


    }


    /*
        This method manages if no profile available then
    */
    public void noProfileAvailable() {
        // Shows the empty-state placeholder in place of the list.
        add_profile.setVisibility(View.VISIBLE);
        qualityTimeRecycler.setVisibility(View.GONE);
    }

}
