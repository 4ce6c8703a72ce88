/*
 * Wipes the app's tracking data at one of three levels, chosen with three check boxes that cascade
 * downward, and can also restart the app fresh. Today's clear zeroes the session counters and
 * resets each tracked app in the database and in the serialized selected-app map, which is then
 * shared with DataController. Whole history deletes the history table first and then does the
 * same. Reset asks for a second confirmation, then wipes preferences, saved profile lists with
 * their alarms, the app data directory and DataController, re-arms the break alarms and relaunches
 * the app.
 */
package com.dalsafen.social_fever.AppFragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.broadcast_receiver.DialogActivtiy;
import com.dalsafen.social_fever.model.ContactModel;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TimeSlotModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ClearHistoryDialogFragment extends DialogFragment {

    CheckBox today_history, whole_history, reset_app;
    Button ok_btn, cancel_action_btn;
    /**
     * Replaced with a new Session during a reset, so clearAllAlarm reads its limits from that
     * fresh instance.
     */
    Session session;
    NotificationSerializationUtil notificationSerializationUtil;
    DBAdapter databaseAdapter;
    Activity context;

    /**
     * The activity is stored in a field rather than in arguments, and is taken again from
     * getActivity() when the view is built, so a dialog the system recreates has it too. The
     * database, file reads and writes, and the restart all use it.
     */
    public static ClearHistoryDialogFragment newInstance(Activity context) {
        ClearHistoryDialogFragment fragment = new ClearHistoryDialogFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops the dialog's title bar so only the inflated layout is shown. Window features must
        // be requested before the dialog gets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.clear_history_view, container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        session = new Session(getActivity());
        notificationSerializationUtil = new NotificationSerializationUtil(getActivity());
        context = getActivity();
        databaseAdapter = new DBAdapter(context);
        FindView(view);


    }

    private void FindView(View view) {
        today_history = view.findViewById(R.id.today_history);
        whole_history = view.findViewById(R.id.whole_history);
        reset_app = view.findViewById(R.id.reset_app);
        ok_btn = view.findViewById(R.id.ok_btn);
        cancel_action_btn = view.findViewById(R.id.cancel_action_btn);

        // Both branches copy reset's state onto whole history, and the listener below passes it on
        // to today. Checking reset therefore checks all three boxes, and unchecking it clears all
        // three.
        reset_app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    whole_history.setChecked(isCheck);
                } else {
                    whole_history.setChecked(isCheck);
                }
            }
        });

        // Copies whole history onto today, so unchecking whole history also unchecks a today box
        // the user had checked on its own.
        whole_history.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    today_history.setChecked(isCheck);
                } else {
                    today_history.setChecked(isCheck);
                }
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the strongest checked option runs: reset, then whole history, then today.
                // With nothing checked, the return keeps this dialog open. For reset, this dialog
                // is dismissed at once, while the separate confirmation alert stays up and still
                // uses this fragment's fields.
                if (reset_app.isChecked()) {
                    ClearHistoryDialogFragment.this.openSurityDialog();
                } else if (whole_history.isChecked()) {
                    ClearDatabaseAndHashMapOfSelectedApp();
                    Toast.makeText(getActivity(), R.string.tracking_history, Toast.LENGTH_SHORT).show();
                } else if (today_history.isChecked()) {
                    ClearTodayHistory();
                    Toast.makeText(getActivity(), R.string.tracking_history_today, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.selec_one_clear), Toast.LENGTH_SHORT).show();
                    return;
                }
                ClearHistoryDialogFragment.this.getDialog().dismiss();
            }
        });

        cancel_action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

    }

    /**
     * Deletes every row of the tracking history, then runs today's clear as well, so whole history
     * always includes today.
     */
    private void ClearDatabaseAndHashMapOfSelectedApp() {
        databaseAdapter.open();
        databaseAdapter.delteAllFromTracking_history();
        databaseAdapter.close();
        ClearTodayHistory();
    }

    private void ClearTodayHistory() {

        session.setcountDrinkingGlass(0);
        // Stays null if the serialized map cannot be read, because any throwable is swallowed. In
        // that case only the screen counters are cleared and nothing is saved back.
        HashMap<String, TrackingAppsModel> selectedItemMap = null;
        try {
            selectedItemMap = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", context);
        } catch (Throwable e) {
        }

        // Runs before the null check, so screen time and unlock counts reset even when no apps are
        // tracked.
        ClearTodayScreenComponent();
        if (selectedItemMap != null && selectedItemMap.size() > 0) {
            databaseAdapter.open();
            for (String key : selectedItemMap.keySet()) {
                TrackingAppsModel model = selectedItemMap.get(key);
                Cursor dbcursor = null;
                try {
                    dbcursor = databaseAdapter.getTracking_apps(key);
                    // Only a key with at least one row from getTracking_apps is updated. The
                    // changed model, with duration 0 and an empty today list, is put back under
                    // the same key.
                    if (dbcursor.getCount() > 0) {
                        for (int i = 0; i < dbcursor.getCount(); i++) {
                            dbcursor.moveToPosition(i);
                            // The third value is 1000 * 60 * 30 = 1,800,000 ms, which is 30
                            // minutes.
                            databaseAdapter.updateTracking_appsQuary(key, 0, 1000 * 60 * 30);
                            model.setDuration(0);
                            model.getAppTodayTrackingModelList().clear();
                            selectedItemMap.put(key, model);
                        }
                    }
                } catch (Exception e) {
                    // A failure for one app is printed and the loop goes on to the next key. The
                    // finally block closes the cursor either way.
                    e.printStackTrace();
                } finally {
                    dbcursor.close();
                }
            }
            databaseAdapter.close();
            try {
                // The cleared map is saved back under the key it was read from and is also set as
                // DataController's selectItem. Code that reads the in-memory copy therefore sees
                // the zeroed durations.
                NotificationSerializationUtil.SavingSerializedObject(context, "SelectedItemKey", selectedItemMap);
                DataController.getInstance().selectItem = selectedItemMap;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Zeroes today's screen time and unlock count and restarts the unlock timer from now. The
     * phone-track list is emptied and saved again; if the read failed, null is what gets saved.
     */
    private void ClearTodayScreenComponent() {
        session.setTodaySpendingTimeOnScreen(0);
        session.setStartTimeOF_UnlockScreen(System.currentTimeMillis());
        session.setUnlockEventCount(0);
        List phoneTrackModelList = null;
        try {
            phoneTrackModelList = (List) NotificationSerializationUtil.SerializedObjectfromSdcard("PhoneTrackInfoKey", context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (phoneTrackModelList != null)
            phoneTrackModelList.clear();

        try {
            NotificationSerializationUtil.SavingSerializedObject(context, "PhoneTrackInfoKey", phoneTrackModelList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Second confirmation before a full reset: OK runs ResetApp, and Cancel only closes this
     * alert.
     */
    private void openSurityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Sure?");
        builder.setMessage("Are you sure to reset, this will delete all data and restart application.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ResetApp(dialogInterface);

            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();

    }

    /**
     * The first try runs the wipe steps in order. An exception there skips the remaining steps,
     * but the relaunch in the second try still runs. The relaunch uses the package's launch intent
     * with CLEAR_TOP and then finishes the current activity.
     */
    protected void ResetApp(DialogInterface dialogInterface) {
        try {
            //Clear SharedPreference Session
            session.clearSession();
            // Reads the stored quality-time, contact and time-slot lists before the data directory
            // is deleted on the next line.
            resetProfileData();
            clearApplicationData();
            ClearTodayHistory();
            //Clear DataController instance
            DataController.getInstance().deleteInstance();
            //Create new instance of session
            session = new Session(context);
            clearAllAlarm();
            dialogInterface.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If no launch intent comes back, addFlags throws. The exception is caught and
            // printed, and the activity is not finished.
            Intent i = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            context.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the start and stop alarms of every quality-time entry, using the request codes
     * stored in each entry, then saves null over that list. The contact list and the time-slot map
     * are overwritten with null in the same way, but only when they could be read.
     */
    private void resetProfileData() {


        ArrayList<QualityTimeModel> qualityList = Utils.readJSON(this.context.getResources().getString(R.string.app_name), context);
        ArrayList<ContactModel> mMasterList = Utils.readContactListJSON("contactList", context);

        if (qualityList != null)

        {
            for (QualityTimeModel model : qualityList) {

                PendingIntent startPendingIntent = null;
                AlarmManager alarmManager = DataController.getInstance().getAlarmManager(context);
                startPendingIntent = Utils.getStartAlarmPendingIntent(context, model.getUNIQUE_PENDING_INTENT_START_REQUEST());
                PendingIntent stopPendingIntent = Utils.getStopAlarmPendingIntent(context, model.getUNIQUE_PENDING_INTENT_STOP_REQUEST());
                alarmManager.cancel(startPendingIntent);
                alarmManager.cancel(stopPendingIntent);
            }
            qualityList.clear();
            if (Utils.writeJSON(context, null, context.getResources().getString(R.string.app_name)))
                Log.e("SucessFull", "SucessFull");
        }
        if (mMasterList != null) {
            mMasterList.clear();
            if (Utils.writeJSONContactList(context, null, "contactList"))
                Log.e("SucessFull", "SucessFull");
        }

        LinkedHashMap<Integer, ArrayList<TimeSlotModel>> timeslotMap = Utils.readJSONMap("TimeSlotMap", context);
        if (timeslotMap != null) {
            timeslotMap.clear();
            Utils.writeJSONMap(context, null, "TimeSlotMap");
        }


    }

    /**
     * Stops the eyes alarm and schedules the eyes and ears break alarms again.
     */
    public void clearAllAlarm() {
        // The 250 ms pauses separate each stop call from the restart that follows, and they block
        // the calling thread.
        DialogActivtiy.StopAlarmForeyes(context);
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        GlobalClass.phoneUnlockedMethod(session.getMaxEyesAllowTime(), context, session);

        //for Ears Break
        GlobalClass.headsetDisconnected(context);
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AudioManager status = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The ears alarm starts again only if a wired headset is plugged in at this moment.
        if (status.isWiredHeadsetOn()) {
            GlobalClass.headsetCon(context, session.getMaxEarsAllowTime(), session);
        }
    }


    /*Delete everything in the app data directory except lib
     *
     * */
    public void clearApplicationData() {
        // Takes the app data directory as the parent of the cache directory; on Android it holds
        // folders such as shared_prefs, databases and files.
        File cacheDirectory = context.getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    // Make sure /data/data/yourapp/lib isn't deleted
                    try {
                        deleteDir(new File(applicationDirectory, fileName));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("TAG", "File " + "/data/data/APP_PACKAGE/" + fileName + " Excption " + "*******************");
                    }

                    // Logged even when deletion threw. The path in the message is fixed text, not
                    // the real location.
                    Log.i("TAG", "File " + "/data/data/APP_PACKAGE/" + fileName + " DELETED " + "*******************");
                }
            }
        }
    }

    /**
     * Deletes depth-first, children before their parent, since File.delete removes only empty
     * directories. The first child that fails stops the walk and returns false, so the remaining
     * files stay in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no dialog when the fragment is added as an ordinary view instead of being shown
        // as a dialog.
        if (getDialog() == null) {
            return;
        }
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        Window dialogWindow = getDialog().getWindow();
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        int ScreenSize = GlobalClass.getScreenSize(getActivity());
        // Subtracts the getScreenSize value once per side; for example, a 1080-pixel-wide display
        // with 60 gives a width of 960. The height follows the content.
        int dialogWidth = display.getWidth() - (ScreenSize * 2);
        dialogWindow.setLayout(dialogWidth, dialogHeight);
    }
}
