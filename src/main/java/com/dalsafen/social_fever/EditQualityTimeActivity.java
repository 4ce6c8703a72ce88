/*
 * Creates or edits one quality-time profile: a name, a start and end time, weekdays, a ringer
 * mode, an optional call-blocking SMS message and a contact whitelist. execution loads the stored
 * profile list and a map of occupied time slots per weekday, and the day checkboxes and the time
 * picker fragment are given qualityTimeProfile so that edits land on it. On save, onClick
 * validates the profile and checks each chosen day against the slot map for overlaps. It then
 * fills in the message, arms start and stop alarms, writes the profile list and slot map to JSON
 * storage and closes the screen. Flags on the shared DataController record unsaved changes and
 * whitelist picks, and onDestroy resets them.
 */
package com.dalsafen.social_fever;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsafen.social_fever.AppFragments.TimePickerFragment;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.adapter.ContactsRow;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TimeSlotModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class EditQualityTimeActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    /**
     * Index i is both the checkbox position and the weekday index, with Sunday at 0, and the slot
     * map uses key i + 1, so Sunday is day 1 and Saturday is day 7.
     */
    int[] checkBoxIDS = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};
    private final CheckBox[] checkBoxes = new CheckBox[7];
    Calendar calendar;
    private TextView startTime, endTime;
    private EditText mProfileName, whiteListText;
    int day, month, year;
    private Button saveProfile, whiteList;
    /**
     * Starts with every day on for a new profile; each day checkbox listener flips one entry and
     * then passes the whole array to the profile through setDays.
     */
    boolean[] daysEnable = {true, true, true, true, true, true, true};
    /**
     * Read from the "isNewProfile" extra, which defaults to true, in both setupToolbar and
     * execution.
     */
    private boolean isNewProfile;
    QualityTimeModel qualityTimeProfile;
    private ArrayList<QualityTimeModel> qualityTimeModelArrayList;
    private CheckBox blockCB;
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on PROFILE_MODE, and
     * whitelist picks reach the save through DataController instead.
     */
    public static int PROFILE_MODE = 1;
    public static int WHITELIST_CONTACT = 2;
    /**
     * Defaults to silent, and a save with silent mode is refused until notification policy access
     * is granted.
     */
    int mode = AudioManager.RINGER_MODE_SILENT;
    private FloatingActionButton modeFb;
    private PopupWindow mPopupWindow;
    private LinearLayout main_content;
    private ViewGroup root;
    private Session session;
    /**
     * Epoch milliseconds of the next start and stop alarm, set by ProfileStartTime_Alarm and
     * ProfileEndTime_Alarm in that order.
     */
    private long startTimeInMills;
    private long endTimeInMills;
    private PendingIntent startAlarmPendingIntent;
    private PendingIntent stopAlarmPendingIntent;
    /**
     * Filled from storage when a position is given, and DeleteSameExistingProfile uses its stored
     * days and times to find the slots to drop; otherwise it stays an empty model.
     */
    private QualityTimeModel OLDONE_qualityTimeModel = new QualityTimeModel();
    // Keyed by day 1 to 7; each list holds the time slots used on that day.
    private LinkedHashMap<Integer, ArrayList<TimeSlotModel>> timeSlotMap;
    /**
     * Index of the edited profile in the stored list, or -1 when the intent carries no position.
     */
    private int position = -1;
    /**
     * Stored start and end hour and minute of the edited profile, parsed in execution; they stay 0
     * for a new profile.
     */
    private int previousStartHour = 0;
    private int previousStartMin = 0;
    private int previousEndHour = 0;
    private int previousEndMin = 0;
    private final int REQUEST_CODE_ASK_CONTACTS_PERMISSION = 1;
    private final int REQUEST_CODE_ASK_PHONE_AND_SMS_PERMISSION = 2;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_quality_time);

        // Sets the default handler for uncaught exceptions on every thread of the process and
        // hands it SplashScreen.class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        // The order matters: setupToolbar reads the new-or-edit flag, initialization binds the
        // views, and execution then fills those views from storage.
        setupToolbar();
        initialization();
        execution();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Requires the starting intent to carry extras, because getExtras returns null when there
        // are none and this call would then throw.
        isNewProfile = getIntent().getExtras().getBoolean("isNewProfile", true);
        if (isNewProfile) {
            toolbar.setTitle("Add Profile");
        } else {
            toolbar.setTitle("Edit Profile");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        GlobalClass.overrideFontsHomeTitle(EditQualityTimeActivity.this, toolbar);
    }

    private void initialization() {
        // Builds the help popup first so that mPopupWindow exists before the menu and touch
        // handling use it.
        setHelpPopUp();
        session = new Session(EditQualityTimeActivity.this);
        calendar = Calendar.getInstance();
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        mProfileName = findViewById(R.id.profileName);
        saveProfile = findViewById(R.id.saveProfile);
        whiteList = findViewById(R.id.whiteList);
        whiteListText = findViewById(R.id.whiteListText);
        blockCB = findViewById(R.id.blockCB);
        modeFb = findViewById(R.id.modeFb);
        main_content = findViewById(R.id.main_content);
        // The decor view's root, which the help popup dims and undims.
        root = (ViewGroup) getWindow().getDecorView().getRootView();

        // Binds all seven day checkboxes in the enabled style, which matches daysEnable being all
        // true for a new profile.
        for (int i = 0; i < checkBoxIDS.length; ++i) {
            checkBoxes[i] = findViewById(checkBoxIDS[i]);
            checkBoxes[i].setBackgroundResource(R.drawable.round_border_checkbox);
            checkBoxes[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        whiteList.setOnClickListener(this);
        saveProfile.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        main_content.setOnClickListener(this);
        blockCB.setOnCheckedChangeListener(this);
        modeFb.setOnClickListener(this);

        for (int i = 0; i < checkBoxIDS.length; i++) {
            // Copied into a final local so the anonymous listener can capture the day index.
            int finalI = i;
            checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    Utils.hideSoftKeyboard(EditQualityTimeActivity.this);
                    // Marks unsaved changes, so back and up ask before discarding them.
                    DataController.getInstance().isThereAnyChange = true;
                    if (isChecked) {
                        setCheckBoxColorEnabled(button, true, finalI);
                    } else {
                        setCheckBoxColorEnabled(button, false, finalI);
                    }
                    // qualityTimeProfile is assigned in execution, which runs right after this
                    // setup and before any tap, so it is set by the time this listener fires.
                    qualityTimeProfile.setDays(daysEnable);
                }
            });
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showCarrierChargesAlert(isChecked);
    }

    /**
     * Shows a dialog that cannot be cancelled, so the user must answer yes or no.
     */
    private void showCarrierChargesAlert(boolean isChecked) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(EditQualityTimeActivity.this);
        } else {
            builder = new AlertDialog.Builder(EditQualityTimeActivity.this);
        }
        // Yes with the box checked goes on to the SMS and phone permission check; yes with it
        // unchecked greys out the message field and clears the profile's blocking flag.
        builder.setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setMessage("A message will be sent to the blocked call user. Standard SMS Charges May Apply!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isChecked) {
                            checkPhoneAndSmsPermission();
                        } else {
                            setWhiteListTextColor(false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // If the box had just been checked, unchecking it here fires onCheckedChanged
                    // again, and the dialog reappears for the unchecked case.
                    public void onClick(DialogInterface dialog, int which) {
                        blockCB.setChecked(false);
                    }
                })
                .show();
    }

    /**
     * Asked on back or up when DataController reports changes: yes closes the screen without
     * saving, no keeps editing.
     */
    private void showSettingChangeAlert() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(EditQualityTimeActivity.this);
        } else {
            builder = new AlertDialog.Builder(EditQualityTimeActivity.this);
        }
        builder.setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setMessage("Do you want to discard the changes in the profile?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Styles one day checkbox and records the choice in daysEnable at index i, where 0 is Sunday.
     */
    private void setCheckBoxColorEnabled(CompoundButton buttonView, boolean enable, int i) {
        if (enable) {
            buttonView.setBackgroundResource(R.drawable.round_border_checkbox);
            buttonView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            buttonView.setTextColor(ContextCompat.getColor(this, R.color.hintcolor_graytext));
            buttonView.setBackground(null);
        }
        daysEnable[i] = enable;
    }

    /**
     * Acts only when the manufacturer string contains one of two lowercase names. It calls
     * Utils.checkDeviceManufacturer, then opens PermissionAnimator after 1500 ms on a handler
     * bound to the calling thread's looper.
     */
    private void askForAutoStartPermission() {
        if (Build.MANUFACTURER.contains("oppo") || Build.MANUFACTURER.contains("vivo")) {
            Utils.checkDeviceManufacturer(EditQualityTimeActivity.this);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(EditQualityTimeActivity.this, PermissionAnimator.class);
                    startActivity(intent);
                }
            }, 1500);
        }
    }

    @SuppressLint("NewApi")
    private void execution() {
        isNewProfile = getIntent().getExtras().getBoolean("isNewProfile", true);
        // -1 means no stored profile is addressed, and then OLDONE_qualityTimeModel keeps its
        // empty default.
        position = getIntent().getExtras().getInt("position", -1);

        // Profiles are stored as a JSON list under the app name string used as the key.
        qualityTimeModelArrayList = Utils.readJSON(getResources().getString(R.string.app_name), EditQualityTimeActivity.this);

        if (position != -1) {
            // A second read of the list; position must be a valid index, or get throws.
            this.OLDONE_qualityTimeModel = Utils.readJSON(getResources().getString(R.string.app_name), EditQualityTimeActivity.this).get(position);
        }

        // Day keys 1 to 7 hold encoded slots; a missing map is created with seven empty lists and
        // stored at once, so later get(day) calls find a list for every day.
        this.timeSlotMap = Utils.readJSONMap("TimeSlotMap", EditQualityTimeActivity.this);
        if (this.timeSlotMap == null) {
            this.timeSlotMap = new LinkedHashMap<Integer, ArrayList<TimeSlotModel>>();
            timeSlotMap.put(1, new ArrayList<TimeSlotModel>());
            timeSlotMap.put(2, new ArrayList<TimeSlotModel>());
            timeSlotMap.put(3, new ArrayList<TimeSlotModel>());
            timeSlotMap.put(4, new ArrayList<TimeSlotModel>());
            timeSlotMap.put(5, new ArrayList<TimeSlotModel>());
            timeSlotMap.put(6, new ArrayList<TimeSlotModel>());
            timeSlotMap.put(7, new ArrayList<TimeSlotModel>());

            Utils.writeJSONMap(EditQualityTimeActivity.this, timeSlotMap, "TimeSlotMap");
        }


        // With no stored list a new profile starts an empty one and is appended on save.
        if (qualityTimeModelArrayList == null) {
            qualityTimeModelArrayList = new ArrayList<QualityTimeModel>();
        }

        if (!isNewProfile) {
            // Editing relies on position indexing the stored list, and on the hour and minute
            // strings being numeric, since parseInt throws on empty text.
            qualityTimeProfile = qualityTimeModelArrayList.get(position);
            mode = qualityTimeProfile.getMode();
            daysEnable = qualityTimeProfile.getDays();
            previousStartHour = Integer.parseInt(qualityTimeProfile.getStartHour());
            previousStartMin = Integer.parseInt(qualityTimeProfile.getStartMin());
            previousEndHour = Integer.parseInt(qualityTimeProfile.getEndHour());
            previousEndMin = Integer.parseInt(qualityTimeProfile.getEndMin());
            if (!qualityTimeProfile.isAllowDisconnectCallAndSendSms()) {
                whiteListText.setTextColor(ContextCompat.getColor(this, R.color.gray_color));
                whiteListText.setHintTextColor(ContextCompat.getColor(this, R.color.gray_color));
            }
            // When the stored profile has blocking on, this change fires onCheckedChanged, so the
            // charges dialog shows as the screen opens.
            blockCB.setChecked(qualityTimeProfile.isAllowDisconnectCallAndSendSms());
            if (qualityTimeProfile != null) {
                startTime.setText(qualityTimeProfile.getStartHour() + ":" + qualityTimeProfile.getStartMin());
                endTime.setText(qualityTimeProfile.getEndHour() + ":" + qualityTimeProfile.getEndMin());
                mProfileName.setText(qualityTimeProfile.getProfile());
                mProfileName.setSelection(mProfileName.getText().length());
                whiteListText.setText(qualityTimeProfile.getWhiteListMessage());
                // Only the colors follow the stored days here; daysEnable already points at the
                // stored array.
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (qualityTimeProfile.getDaysOfWeek(i)) {
                        checkBoxes[i].setBackgroundResource(R.drawable.round_border_checkbox);
                        checkBoxes[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    } else {
                        checkBoxes[i].setTextColor(ContextCompat.getColor(this, R.color.hintcolor_graytext));
                        checkBoxes[i].setBackground(null);
                    }
                }
            }
        } else {
            // A new profile starts from a fresh model, which the time pickers and checkboxes then
            // fill.
            qualityTimeProfile = new QualityTimeModel();
        }
    }

    /**
     * Adds the profile's slot at the head of each selected day's list and writes the map. Returns
     * false at the first day whose slot conflicts, without writing, after restoring the stored map.
     */
    private boolean updateTimeSlotMap(QualityTimeModel qualityTimeProfile) {

        // The loop runs over the profile's day flags, so index i is a weekday with Sunday at 0.
        for (int i = 0; i < qualityTimeProfile.getDays().length; i++) {
            if (qualityTimeProfile.getDaysOfWeek(i)) {

                int startHour = Integer.parseInt(qualityTimeProfile.getStartHour());
                int endHour = Integer.parseInt(qualityTimeProfile.getEndHour());
                int startMin = Integer.parseInt(qualityTimeProfile.getStartMin());
                int endMin = Integer.parseInt(qualityTimeProfile.getEndMin());
                String startTime = "";
                String endTime = "";
                String startMins = "";
                String endMins = "";
                DecimalFormat formatter = new DecimalFormat("00");
                startTime = formatter.format(startHour);
                startMins = formatter.format(startMin);
                endTime = formatter.format(endHour);
                endMins = formatter.format(endMin);

                // A slot packs the day key and the time into one int: Monday (i = 1) at 09:05
                // gives "2" + "09" + "05" = 20905. A day digit from 1 to 7 keeps every value at
                // exactly five digits.
                int startTimeSlot = Integer.parseInt((i + 1) + startTime + startMins);
                int endTimeSlot = Integer.parseInt((i + 1) + endTime + endMins);


                String starths;
                String endhs;
                String startmss;
                String endmss;
                starths = formatter.format(this.previousStartHour);
                startmss = formatter.format(this.previousStartMin);
                endhs = formatter.format(this.previousEndHour);
                endmss = formatter.format(this.previousEndMin);
                int previousStartSlot = Integer.parseInt((i + 1) + starths + startmss);
                int previousEndSlot = Integer.parseInt((i + 1) + endhs + endmss);


                ArrayList<TimeSlotModel> timeSlotModels = this.timeSlotMap.get((i + 1));

                // Each chosen day is checked before its slot is added, so an overlap on any day
                // stops the whole update.
                if (checkifProfileTimeIsAlready((i + 1), startTimeSlot, endTimeSlot)) {
                    // check if Profile Existed in specific day and same time
                    Toast.makeText(this, "Profile Is Already Added at this time", Toast.LENGTH_LONG).show();
                    // Drops the slots added for earlier days, as saveTimeSlotToMap does.
                    this.timeSlotMap = Utils.readJSONMap("TimeSlotMap", EditQualityTimeActivity.this);
                    return false;
                } else {
                    timeSlotModels.add(0,new TimeSlotModel(startTimeSlot, endTimeSlot));
                }
            }
        }
        Utils.writeJSONMap(EditQualityTimeActivity.this, timeSlotMap, "TimeSlotMap");
        return true;
    }


    @Override
    public void onClick(View v) {
        Utils.hideSoftKeyboard(EditQualityTimeActivity.this);
        // Every click first hides the soft keyboard.
        switch (v.getId()) {
            case R.id.start_time:
                DataController.getInstance().isThereAnyChange = true;
                // The picker gets the target TextView, the profile and a kind flag, 1 for start
                // and 2 for end.
                TimePickerFragment startTimeFragment = new TimePickerFragment(R.id.start_time, EditQualityTimeActivity.this, startTime, qualityTimeProfile, isNewProfile, 1);
                startTimeFragment.show(getFragmentManager(), "timePicker");
                break;
            case R.id.end_time:
                DataController.getInstance().isThereAnyChange = true;
                TimePickerFragment endTimeFragment = new TimePickerFragment(R.id.end_time, EditQualityTimeActivity.this, endTime, qualityTimeProfile, isNewProfile, 2);
                endTimeFragment.show(getFragmentManager(), "timePicker");
                break;
            case R.id.whiteList:
                checkContactsPermission();
                break;
            case R.id.modeFb:
                // Opens the mode chooser with the current mode; the result comes back in
                // onActivityResult under PROFILE_MODE.
                startActivityForResult(new Intent(this, ModeDialogActivity.class).putExtra("mode", mode), PROFILE_MODE);
                break;
            case R.id.saveProfile:
                try {
                    if (validateProfileData()) {
                        // Silent mode is refused without notification policy access, and nothing
                        // is stored in that case.
                        if (mode == AudioManager.RINGER_MODE_SILENT && !(Utils.isNotificationAccessPolicyEnabled(EditQualityTimeActivity.this))) {
                            Toast.makeText(EditQualityTimeActivity.this, R.string.allow_silence, Toast.LENGTH_SHORT).show();
                        } else {
                            // A new profile, or a stored one whose start and end millis are both 0
                            // and so was never scheduled, only needs its slots added.
                            if (isNewProfile || (qualityTimeProfile.getStartTimeInMills() == 0 && qualityTimeProfile.getEndTimeInMills() == 0)) {
                                if (!saveTimeSlotToMap())
                                    return;
                            } else {

                                // An active stored profile first has its old slots removed from a
                                // fresh copy of the stored map, then gets the new ones. With
                                // blocking on, the missed-call count and pending intent id in
                                // Session are reset as well.
                                if (qualityTimeProfile.isActivateProfile()) {
                                    DeleteSameExistingProfile();
                                    qualityTimeProfile.setProfileAlreadyActivated(false);
                                    if (qualityTimeProfile.isAllowDisconnectCallAndSendSms()) {
                                        session.setMissedCallCount_quality(0);
                                        session.setPending_intent_ID_quality(-1);
                                    }
                                    if (!saveTimeSlotToMap())
                                        return;
                                } else {
                                    // An inactive stored profile gets its current slot inserted by
                                    // updateTimeSlotMap instead.
                                    if (!updateTimeSlotMap(qualityTimeProfile))
                                        return;
                                }
                            }


                            //Save Profile Name to Model

                            qualityTimeProfile.setCurruntMode(Utils.getDeviceCurrentMode(EditQualityTimeActivity.this));
                            qualityTimeProfile.setName(mProfileName.getText().toString().trim());
                            // Text the user typed is kept unless it contains "https"; then, as
                            // with an empty field, it is replaced by the quality_enabled_message
                            // template with the end time filled in.
                            if (!whiteListText.getText().toString().isEmpty()) {
                                qualityTimeProfile.setWhiteListMessage(whiteListText.getText().toString().trim());

                                if (qualityTimeProfile.getWhiteListMessage().contains("https")) {
                                    String time = qualityTimeProfile.getEndHour() + ":" + qualityTimeProfile.getEndMin();

                                    // The resource marks its slot with the DO_NOT_TRANSLATE token,
                                    // which is swapped for %s and filled with the end hour and
                                    // minute joined by a colon; the store link is then appended.
                                    String message = String.format(getResources().getString(R.string.quality_enabled_message).replace("DO_NOT_TRANSLATE", "%s"), time) +
                                            "https://play.google.com/store/apps/details?id=com.dalsafen.social_fever";
                                    qualityTimeProfile.setWhiteListMessage(message);
                                }
                            } else {
                                String time = qualityTimeProfile.getEndHour() + ":" + qualityTimeProfile.getEndMin();

                                String message = String.format(getResources().getString(R.string.quality_enabled_message).replace("DO_NOT_TRANSLATE", "%s"), time) +
                                        "https://play.google.com/store/apps/details?id=com.dalsafen.social_fever";
                                qualityTimeProfile.setWhiteListMessage(message);

                            }
                            // The whitelist is copied only when the whitelist screen flagged a
                            // change; otherwise the profile keeps the contact list it already had.
                            if (DataController.getInstance().isChangeInWhiteList) {
                                qualityTimeProfile.setContactList(DataController.getInstance().addedContactList);
                            }

                            qualityTimeProfile.setMode(mode);
                            // Every saved profile is marked active.
                            qualityTimeProfile.setActivateProfile(true);

                            // The start must be computed first, because ProfileEndTime_Alarm reads
                            // startTimeInMills and arms both alarms.
                            ProfileStartTime_Alarm();
                            ProfileEndTime_Alarm();
                            if (!isNewProfile) {
                                qualityTimeModelArrayList.set(position, qualityTimeProfile);
                            } else {
                                qualityTimeModelArrayList.add(qualityTimeProfile);
                            }
                            // The slot map is written and the screen closed only when the profile
                            // list was written. If that write fails the screen stays open, with
                            // the alarms already armed and the new slots held only in memory.
                            if (Utils.writeJSON(EditQualityTimeActivity.this, qualityTimeModelArrayList, getResources().getString(R.string.app_name))) {

                                Utils.writeJSONMap(EditQualityTimeActivity.this, timeSlotMap, "TimeSlotMap");
                                if (isNewProfile) {
                                    Toast.makeText(EditQualityTimeActivity.this, R.string.created_profile, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(EditQualityTimeActivity.this, R.string.updated_profile, Toast.LENGTH_SHORT).show();
                                }

                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures anywhere in the save, such as parseInt on an empty time, are
                    // printed, and the screen stays open.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Uses the copy read from storage rather than the edited profile, so the slots looked up are
     * the ones that were saved.
     */
    void DeleteSameExistingProfile() {
        removeTimeSlotFromMap(OLDONE_qualityTimeModel);
    }

    private void removeTimeSlotFromMap(QualityTimeModel qualityTimeProfile) {
        // Starts from the stored map, not this.timeSlotMap, so slots added in memory earlier in
        // this session are not carried over.
        LinkedHashMap<Integer, ArrayList<TimeSlotModel>> timeslotMap = Utils.readJSONMap("TimeSlotMap", EditQualityTimeActivity.this);

        for (int i = 0; i < qualityTimeProfile.getDays().length; i++) {
            if (qualityTimeProfile.getDaysOfWeek(i)) {
                int startHour = Integer.parseInt(qualityTimeProfile.getStartHour());
                int endHour = Integer.parseInt(qualityTimeProfile.getEndHour());
                int startMin = Integer.parseInt(qualityTimeProfile.getStartMin());
                int endMin = Integer.parseInt(qualityTimeProfile.getEndMin());
                DecimalFormat formatter = new DecimalFormat("00");

                String starths = formatter.format(startHour);
                String startmss = formatter.format(startMin);
                String endhs = formatter.format(endHour);
                String endmss = formatter.format(endMin);

                int startTimeSlot = Integer.parseInt((i + 1) + starths + startmss);
                int endTimeSlot = Integer.parseInt((i + 1) + endhs + endmss);


                ArrayList<TimeSlotModel> timeSlotModels = timeslotMap.get((i + 1));
                // Matching depends on TimeSlotModel equality; remove drops the first equal entry.
                if (timeSlotModels.contains(new TimeSlotModel(startTimeSlot, endTimeSlot))) {
                    timeSlotModels.remove(new TimeSlotModel(startTimeSlot, endTimeSlot));
                }

                // A slot running past midnight was also stored under the following day
                if (startHour > endHour) {
                    int nextDay = 0;
                    // The day after Saturday (key 7) wraps round to Sunday (key 1), as
                    // saveTimeSlotToMap does when it adds the copy.
                    if (i + 1 == 7) {
                        nextDay = 1;
                        ArrayList<TimeSlotModel> timeSlotModelsNext = timeslotMap.get(nextDay);
                        int indexof = timeSlotModelsNext.indexOf(new TimeSlotModel(startTimeSlot, endTimeSlot));
                        if (indexof != -1) {
                            timeSlotModelsNext.remove(indexof);
                        }
                    } else {
                        nextDay = i + 2;
                        ArrayList<TimeSlotModel> timeSlotModelsNext = timeslotMap.get(nextDay);
                        int indexof = timeSlotModelsNext.indexOf(new TimeSlotModel(startTimeSlot, endTimeSlot));
                        if (indexof != -1) {
                            timeSlotModelsNext.remove(indexof);
                        }
                    }

                }
            }
        }

        // Kept in memory only; any unsaved slots held there are dropped. onClick writes the map
        // after a save, and a refused save reloads the stored one, which still holds these slots.
        this.timeSlotMap = timeslotMap;
    }


    /**
     * Appends the profile's slot to each chosen day in memory. A slot whose start hour is above
     * its end hour is also added to the next day, with the same values and so the original day
     * digit. Returns false on the first conflict.
     */
    private boolean saveTimeSlotToMap() {

        for (int i = 0; i < qualityTimeProfile.getDays().length; i++) {
            if (qualityTimeProfile.getDaysOfWeek(i)) {
                ArrayList<TimeSlotModel> timeSlots = this.timeSlotMap.get((i + 1));

                int startHour = Integer.parseInt(qualityTimeProfile.getStartHour());
                int endHour = Integer.parseInt(qualityTimeProfile.getEndHour());
                int startMin = Integer.parseInt(qualityTimeProfile.getStartMin());
                int endMin = Integer.parseInt(qualityTimeProfile.getEndMin());
                DecimalFormat formatter = new DecimalFormat("00");

                String starths = formatter.format(startHour);
                String startmss = formatter.format(startMin);
                String endhs = formatter.format(endHour);
                String endmss = formatter.format(endMin);

                int startTimeSlot;
                int endTimeSlot;

                startTimeSlot = Integer.parseInt((i + 1) + starths + startmss);
                endTimeSlot = Integer.parseInt((i + 1) + endhs + endmss);

                // Because each day is checked before its slot is added, a profile's own copy does
                // not block it. For Monday and Tuesday at 22:00 to 06:00, Monday adds 22200/20600
                // to day 3; Tuesday's check of 32200/30600 sees that copy as carried over, and its
                // start 22:00 lies after the copy's end 06:00, so it passes.
                if (checkifProfileTimeIsAlready((i + 1), startTimeSlot, endTimeSlot)) {
                    Toast.makeText(this, "Profile Is Already Added at this time", Toast.LENGTH_LONG).show();
                    // Reloading drops every slot added in this pass, and also any removal that
                    // DeleteSameExistingProfile made in memory.
                    this.timeSlotMap = Utils.readJSONMap("TimeSlotMap", EditQualityTimeActivity.this);
                    return false;
                } else {
                    // Appended at the tail here, whereas updateTimeSlotMap inserts at the head.
                    timeSlots.add(new TimeSlotModel(startTimeSlot, endTimeSlot));
                    if (startHour > endHour) {
                        int nextDay = 0;
                        if (i + 1 == 7) {
                            nextDay = 1;
                            this.timeSlotMap.get(nextDay).add(new TimeSlotModel(startTimeSlot, endTimeSlot));
                        } else {
                            nextDay = i + 2;
                            this.timeSlotMap.get(nextDay).add(new TimeSlotModel(startTimeSlot, endTimeSlot));

                        }
                    }

                }
            }
        }

        return true;
    }

    /**
     * Returns true when the new slot st to et on currentDay overlaps a slot stored under that day.
     * The ints are read back as digit 0 for the day, digits 1 and 2 for the hour and digits 3 and
     * 4 for the minute, and each time is placed on today's date through Calendar so the instants
     * can be compared.
     */
    private boolean checkifProfileTimeIsAlready(int currentDay, int st, int et) {
        ArrayList<TimeSlotModel> timeSlots = this.timeSlotMap.get(currentDay);

        // A day with no stored slots never conflicts.
        if (timeSlots.size() == 0)
            return false;

        for (TimeSlotModel timeslot : timeSlots) {
            // Stored slot starts and ends on the same day
            if (timeslot.getStartTime() < timeslot.getEndTime()) {
                // The day is taken from the new end value; a same-day stored slot is compared only
                // when its own day digit is the same.
                int currday = Integer.parseInt(String.valueOf(timeslot.getStartTime()).substring(0, 1));
                int newday = Integer.parseInt(String.valueOf(et).substring(0, 1));
                if (currday == newday) {

                    int sh = Integer.parseInt(String.valueOf(timeslot.getStartTime()).substring(1, 3));
                    int sm = Integer.parseInt(String.valueOf(timeslot.getStartTime()).substring(3, 5));
                    int eh = Integer.parseInt(String.valueOf(timeslot.getEndTime()).substring(1, 3));
                    int em = Integer.parseInt(String.valueOf(timeslot.getEndTime()).substring(3, 5));

                    int nsh = Integer.parseInt(String.valueOf(st).substring(1, 3));
                    int nsm = Integer.parseInt(String.valueOf(st).substring(3, 5));
                    int neh = Integer.parseInt(String.valueOf(et).substring(1, 3));
                    int nem = Integer.parseInt(String.valueOf(et).substring(3, 5));


                    Calendar start;
                    Calendar end;
                    Calendar cstart;
                    Calendar cend;

                    start = Calendar.getInstance();
                    start.set(Calendar.HOUR_OF_DAY, sh);
                    start.set(Calendar.MINUTE, sm);
                    long sTime = start.getTimeInMillis();

                    end = Calendar.getInstance();
                    end.set(Calendar.HOUR_OF_DAY, neh);
                    end.set(Calendar.MINUTE, nem);
                    long nend = end.getTimeInMillis();


                    cend = Calendar.getInstance();
                    cend.set(Calendar.HOUR_OF_DAY, eh);
                    cend.set(Calendar.MINUTE, em);
                    long eTime = cend.getTimeInMillis();

                    cstart = Calendar.getInstance();
                    cstart.set(Calendar.HOUR_OF_DAY, nsh);
                    cstart.set(Calendar.MINUTE, nsm);
                    long nstart = cstart.getTimeInMillis();

                    // All bounds are inclusive. Stored 09:00 to 11:00 against new 10:30 to 12:00
                    // conflicts because 11:00 falls in 10:30 to 12:00, and a new slot starting
                    // exactly at 11:00 conflicts too.
                    if (sTime >= nstart && sTime <= nend)
                        return true;
                    else if (eTime >= nstart && eTime <= nend)
                        return true;    //current start and end should not lie between new time slot
                    else if (nstart < nend) {        //new start and end should not lie between current start and end
                        if (nstart >= sTime && nstart <= eTime)
                            return true;
                        else if (nend >= sTime && nend <= eTime)
                            return true;
                    } else if (nstart >= nend) {
                        start = Calendar.getInstance();
                        start.set(Calendar.HOUR_OF_DAY, sh);
                        start.set(Calendar.MINUTE, sm);
                        start.getTimeInMillis();

                        end = Calendar.getInstance();
                        if (st > et) {
                            end.add(Calendar.DATE, 1);
                        }
                        end.set(Calendar.HOUR_OF_DAY, neh);
                        end.set(Calendar.MINUTE, nem);
                        end.getTimeInMillis();


                        cend = Calendar.getInstance();
                        cend.set(Calendar.HOUR_OF_DAY, eh);
                        cend.set(Calendar.MINUTE, em);
                        cend.getTimeInMillis();

                        cstart = Calendar.getInstance();
                        cstart.set(Calendar.HOUR_OF_DAY, nsh);
                        cstart.set(Calendar.MINUTE, nsm);
                        cstart.getTimeInMillis();

                        if (nstart >= sTime && nstart <= eTime)
                            return true;
                        else if (nend >= sTime && nend <= eTime)
                            return true;
                        // The new slot runs from its start to midnight and from midnight to its
                        // end, so a stored slot wholly inside either part overlaps it as well.
                        else if (sTime >= nstart || eTime <= nend)
                            return true;
                    }
                }
            } else {
                // Stored slot runs past midnight
                int currday = Integer.parseInt(String.valueOf(timeslot.getStartTime()).substring(0, 1));
                int newday = Integer.parseInt(String.valueOf(et).substring(0, 1));
                // A copy kept under this day for a slot that started the day before carries the
                // previous day's digit and covers this day only up to its end.
                boolean carriedOver = currday % 7 + 1 == newday;
                // A stored slot that crosses midnight counts either for the day it started or,
                // through its copy, for the next day; slots with any other day digit are skipped.
                if (carriedOver || currday == newday) {

                    int sh = Integer.parseInt(String.valueOf(timeslot.getStartTime()).substring(1, 3));
                    int sm = Integer.parseInt(String.valueOf(timeslot.getStartTime()).substring(3, 5));
                    int eh = Integer.parseInt(String.valueOf(timeslot.getEndTime()).substring(1, 3));
                    int em = Integer.parseInt(String.valueOf(timeslot.getEndTime()).substring(3, 5));

                    int nsh = Integer.parseInt(String.valueOf(st).substring(1, 3));
                    int nsm = Integer.parseInt(String.valueOf(st).substring(3, 5));
                    int neh = Integer.parseInt(String.valueOf(et).substring(1, 3));
                    int nem = Integer.parseInt(String.valueOf(et).substring(3, 5));


                    Calendar start;
                    Calendar end;
                    Calendar cstart;
                    Calendar cend;

                    start = Calendar.getInstance();
                    start.set(Calendar.HOUR_OF_DAY, sh);
                    start.set(Calendar.MINUTE, sm);
                    long sTime = start.getTimeInMillis();

                    end = Calendar.getInstance();
                    // When the new slot itself crosses midnight, its end moves to tomorrow and so
                    // lies after the stored start. Such a slot therefore always conflicts with a
                    // stored slot that also crosses midnight and started on this day.
                    if (st > et) {
                        end.add(Calendar.DATE, 1);
                    }
                    end.set(Calendar.HOUR_OF_DAY, neh);
                    end.set(Calendar.MINUTE, nem);
                    long nend = end.getTimeInMillis();


                    cend = Calendar.getInstance();
                    cend.set(Calendar.HOUR_OF_DAY, eh);
                    cend.set(Calendar.MINUTE, em);
                    long eTime = cend.getTimeInMillis();

                    cstart = Calendar.getInstance();
                    cstart.set(Calendar.HOUR_OF_DAY, nsh);
                    cstart.set(Calendar.MINUTE, nsm);
                    long nstart = cstart.getTimeInMillis();

                    // new slot fits only between the stored slot's end and its next start; a copy
                    // from the day before leaves the rest of this day after its end free
                    if ((carriedOver || nend < sTime) && nstart > eTime) {
                        continue;
                    }
                    // Any other placement overlaps. For a stored Monday slot from 22:00 to 06:00
                    // checked on Monday, a new slot from 12:00 to 15:00 passes, but one from 05:00
                    // to 07:00 fails because 05:00 is not after 06:00.
                    return true;
                } else {
                    continue;
                }
            }

        }


        return false;
    }


    private void checkContactsPermission() {

        // Runtime permission checks apply from API 23; below that, permissions are granted at
        // install time, so the screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (contactPermissionIsEnabledOrNot()) {
                redirectToActivity();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_CONTACTS_PERMISSION);
            }
        } else {
            redirectToActivity();
        }
    }

    private void checkPhoneAndSmsPermission() {

        // With permission already held the message field is enabled at once; otherwise the choice
        // waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (phoneAndSmsPermissionIsEnabledOrNot()) {
                setWhiteListTextColor(true);

            } else {
                // Five permissions are requested, but only SEND_SMS and READ_PHONE_STATE decide
                // whether blocking is allowed, both here and in the result handler.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_ASK_PHONE_AND_SMS_PERMISSION);
            }
        } else {
            setWhiteListTextColor(true);
        }
    }

    /**
     * Besides styling, this sets the field's enabled state and the profile's blocking flag.
     * Turning blocking off also resets the pending intent id in Session to -1.
     */
    private void setWhiteListTextColor(boolean enable) {

        if (enable) {
            whiteListText.setHintTextColor(ContextCompat.getColor(this, R.color.grayIconTint));
            whiteListText.setTextColor(ContextCompat.getColor(this, R.color.hintcolor_graytext));
        } else {
            whiteListText.setHintTextColor(ContextCompat.getColor(this, R.color.gray_color));
            whiteListText.setTextColor(ContextCompat.getColor(this, R.color.gray_color));
        }
        whiteListText.setEnabled(enable);
        qualityTimeProfile.setAllowDisconnectCallAndSendSms(enable);
        if (!enable) {
            session.setPending_intent_ID_quality(-1);
        }
    }

    private boolean contactPermissionIsEnabledOrNot() {
        int resultReadContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        return resultReadContact == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes the profile position, -1 for a new profile, to the whitelist screen; if the launch
     * fails the error is only printed.
     */
    private void redirectToActivity() {

        try {
            Intent intent = new Intent(EditQualityTimeActivity.this, WhiteListActivity.class);
            intent.putExtra("position", position);
            startActivityForResult(intent, WHITELIST_CONTACT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean phoneAndSmsPermissionIsEnabledOrNot() {
        int resultSms = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int resultReadPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        return resultSms == PackageManager.PERMISSION_GRANTED && resultReadPhoneState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The two request codes are checked separately, and grantResults follows the order of the
     * requested permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length > 0 && requestCode == REQUEST_CODE_ASK_CONTACTS_PERMISSION) {
            boolean resultReadContacts = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (resultReadContacts) {
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
                // Grants are acted on after a 500 ms delay posted to the current thread's looper.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        redirectToActivity();
                    }

                }, 500);
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
        if (grantResults.length > 0 && requestCode == REQUEST_CODE_ASK_PHONE_AND_SMS_PERMISSION) {
            boolean resultSms = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Index 1 is READ_PHONE_STATE, the second entry of the request array; index 0 is
            // SEND_SMS.
            boolean resultReadPhoneState = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (resultSms && resultReadPhoneState) {
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        setWhiteListTextColor(true);
                    }

                }, 500);
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                // Unchecking fires onCheckedChanged when the box was checked, so the charges
                // dialog shows again for the unchecked case. The profile flag is cleared directly
                // as well.
                blockCB.setChecked(false);
                qualityTimeProfile.setAllowDisconnectCallAndSendSms(false);
            }
        }
    }


    /**
     * Shows a toast for the first rule that fails and returns false; returns true only when the
     * name, both times and at least one day are present.
     */
    private boolean validateProfileData() {
        if (mProfileName.getText().toString().trim().length() != 0 && !mProfileName.getText().toString().trim().isEmpty()) {
            if (qualityTimeProfile.getStartHour().isEmpty()) {
                Toast.makeText(EditQualityTimeActivity.this, "Start Time Can not be empty", Toast.LENGTH_SHORT).show();
            } else if (qualityTimeProfile.getEndHour().isEmpty()) {
                Toast.makeText(EditQualityTimeActivity.this, "End Time Can not be empty", Toast.LENGTH_SHORT).show();
            } else if ((qualityTimeProfile.getStartHour() + qualityTimeProfile.getStartMin()).equals(qualityTimeProfile.getEndHour() + qualityTimeProfile.getEndMin())) {
                Toast.makeText(EditQualityTimeActivity.this, R.string.start_time_equal, Toast.LENGTH_SHORT).show();
            } else if (qualityTimeProfile.getDays().length > 0) {
                for (boolean b : qualityTimeProfile.getDays()) {
                    if (b) {
                        return true;
                    }
                }
                Toast.makeText(EditQualityTimeActivity.this, R.string.sel_one_day, Toast.LENGTH_SHORT).show();
            } else if (qualityTimeProfile.getMode() == -1) {
                Toast.makeText(EditQualityTimeActivity.this, R.string.sel_one_mode, Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        } else {
            Toast.makeText(EditQualityTimeActivity.this, "Profile Name Can not be empty", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Only computes the start instant, on today's date at the stored hour and minute with seconds
     * set to 0; it arms nothing itself. It also overwrites the day, month and year fields.
     */
    private void ProfileStartTime_Alarm() {
        Calendar calendarAlarm = Calendar.getInstance();
        month = calendarAlarm.get(Calendar.MONTH);
        year = calendarAlarm.get(Calendar.YEAR);
        day = calendarAlarm.get(Calendar.DATE);

        calendarAlarm.set(year, month, day, Integer.parseInt(qualityTimeProfile.getStartHour()), Integer.parseInt(qualityTimeProfile.getStartMin()), 0);
        startTimeInMills = calendarAlarm.getTimeInMillis();

    }

    /**
     * Computes the end instant, moves both instants a day ahead when needed, then arms both alarms
     * and stores the times on the profile.
     */
    private void ProfileEndTime_Alarm() {
        Calendar calendarAlarm = Calendar.getInstance();
        month = calendarAlarm.get(Calendar.MONTH);
        year = calendarAlarm.get(Calendar.YEAR);
        day = calendarAlarm.get(Calendar.DATE);

        calendarAlarm.set(year, month, day, Integer.parseInt(qualityTimeProfile.getEndHour()), Integer.parseInt(qualityTimeProfile.getEndMin()), 0);
        endTimeInMills = calendarAlarm.getTimeInMillis();
        // 86400000 ms is 24 hours. When the start hour is above the end hour the end moves to
        // tomorrow, so 22:00 to 06:00 ends at 06:00 tomorrow.
        if (Integer.parseInt(qualityTimeProfile.getStartHour()) > Integer.parseInt(qualityTimeProfile.getEndHour())) {
            endTimeInMills += 86400000;

        }

        // Taken together, this is true when now is at or past the end, or exactly at the start.
        // With 09:00 to 11:00 and now 12:00, both alarms move to tomorrow; at 10:00 neither moves.
        if ((System.currentTimeMillis() >= startTimeInMills || System.currentTimeMillis() >= endTimeInMills) &&
                (System.currentTimeMillis() <= startTimeInMills || System.currentTimeMillis() >= endTimeInMills)) {
            startTimeInMills += 86400000;
            endTimeInMills += 86400000;
        }

        Log.e("StarttimeMills", " " + startTimeInMills);
        Log.e("ENDTimeInMills", " " + endTimeInMills);
        // Each alarm's pending intent is keyed by one of the profile's own unique request codes.
        startAlarmPendingIntent = Utils.getStartAlarmPendingIntent(EditQualityTimeActivity.this, qualityTimeProfile.getUNIQUE_PENDING_INTENT_START_REQUEST());
        stopAlarmPendingIntent = Utils.getStopAlarmPendingIntent(EditQualityTimeActivity.this, qualityTimeProfile.getUNIQUE_PENDING_INTENT_STOP_REQUEST());

        // A stored profile that was scheduled before has its alarms cancelled first;
        // AlarmManager.cancel matches on equal intents, so intents built from the same request
        // codes match the earlier ones.
        if (!isNewProfile && qualityTimeProfile.getStartTimeInMills() != 0 && qualityTimeProfile.getEndTimeInMills() != 0) {
            AlarmManager alarmManager = DataController.getInstance().getAlarmManager(EditQualityTimeActivity.this);
            alarmManager.cancel(Utils.getStartAlarmPendingIntent(EditQualityTimeActivity.this, qualityTimeProfile.getUNIQUE_PENDING_INTENT_START_REQUEST()));
            alarmManager.cancel(Utils.getStopAlarmPendingIntent(EditQualityTimeActivity.this, qualityTimeProfile.getUNIQUE_PENDING_INTENT_STOP_REQUEST()));
        }

        Utils.setAlarm(EditQualityTimeActivity.this, startTimeInMills, startAlarmPendingIntent);
        // Storing the millis lets a later edit take the reschedule path, since onClick treats 0
        // and 0 as never scheduled.
        qualityTimeProfile.setStartTimeInMills(startTimeInMills);
        Utils.setAlarm(EditQualityTimeActivity.this, endTimeInMills, stopAlarmPendingIntent);
        qualityTimeProfile.setEndTimeInMills(endTimeInMills);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the mode chooser's result is read here; a missing extra falls back to silent.
            if (requestCode == PROFILE_MODE) {
                if (qualityTimeProfile != null && data != null) {
                    mode = data.getIntExtra("profile_mode", AudioManager.RINGER_MODE_SILENT);
                    qualityTimeProfile.setMode(mode);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared selection count and DataController flags, and clears its contact lists
        // in place, so the next opening starts with no pending changes.
        ContactsRow.selectedCount = 0;
        DataController.getInstance().isThereAnyChange = false;
        DataController.getInstance().isChangeInWhiteList = false;

        if (DataController.getInstance().contactList != null) {
            DataController.getInstance().contactList.clear();
        }
        if (DataController.getInstance().addedContactList != null) {
            DataController.getInstance().addedContactList.clear();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_menu, menu);
        try {
            MenuItem item = null;
            try {
                item = menu.findItem(R.id.item_help);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The help item toggles the popup: when hidden, it is handed to Utils.setDensity with
            // main_content, given its animation and the root is dimmed to 0.3; when showing, it is
            // dismissed and the dim cleared.
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    try {
                        if (!mPopupWindow.isShowing()) {
                            Utils.setDensity(EditQualityTimeActivity.this, mPopupWindow, main_content);

                            mPopupWindow.setAnimationStyle(R.style.popup_anim);
                            Utils.applyDim(root, 0.3f);

                        } else {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                                Utils.clearDim(root);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        } catch (Throwable t) {
            throw t;
        }
        return true;

    }


    /**
     * Any item that reaches here, such as home or up, asks about unsaved changes or closes the
     * screen, and returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (DataController.getInstance().isThereAnyChange) {
            showSettingChangeAlert();
        } else {
            finish();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the up button.
        if (DataController.getInstance().isThereAnyChange) {
            showSettingChangeAlert();
        } else {
            finish();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {

        // While the help popup is showing, touches are not dispatched; each one posts a dismiss
        // and undim 100 ms later.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {

            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              mPopupWindow.dismiss();
                                              Utils.clearDim(root);
                                          }
                                      },
                    100);

            return false;
        }
        return super.dispatchTouchEvent(event);

    }

    /**
     * Only prepares the help popup with its text and wrap-content size, plus a 5.0 elevation from
     * API 21; it is shown from the help menu item.
     */
    private void setHelpPopUp() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.help_popup, null);
        TextView popup = layout.findViewById(R.id.popUpText);
        popup.setText(R.string.manage_your_quality_time_by);
        mPopupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.setElevation(5.0f);
        }

    }
}
