/*
 * Binds each stored quality-time profile to a list row and turns a tap on the row's switch into
 * activating or deactivating that profile. Activation encodes the profile's times for each
 * selected day and checks them against a shared map of day to time slots, refusing on any overlap.
 * When accepted, the slots are saved, the active flag is stored, and, if the profile reports
 * itself already activated, the ringer or Do Not Disturb mode is set and a notification is posted.
 * Deactivation removes the same slots, restores the profile's previous ringer mode and posts a
 * notification. Both the profile list and the slot map are persisted through Utils and rewritten
 * after each change, and a tap on a row opens the editor for that position.
 */
package com.dalsafen.social_fever.adapter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.EditQualityTimeActivity;
import com.dalsafen.social_fever.QualityTimeActivity;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SummaryPage_Home;
import com.dalsafen.social_fever.model.QualityTimeModel;
import com.dalsafen.social_fever.model.TimeSlotModel;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Serves as the switch listener for every row; the row index reaches onCheckedChanged only through
 * the switch tag set during binding.
 */
public class QualityTimeAdapter extends RecyclerView.Adapter<QualityTimeAdapter.ViewHolder> implements CompoundButton.OnCheckedChangeListener {
    private final QualityTimeActivity context;
    /**
     * This is the caller's list object itself, so entries replaced in onCheckedChanged are also
     * seen by the activity that passed it in.
     */
    private final ArrayList<QualityTimeModel> qualityTimeList;
    /**
     * Each slot is an int made of a day digit followed by a two-digit hour and a two-digit minute;
     * for example, Monday 9:05 becomes 20905. Lists for keys 1 to 7 must all exist, because
     * lookups use them without null checks.
     */
    private LinkedHashMap<Integer, ArrayList<TimeSlotModel>> timeSlotMap;
    NotificationManager mNotificationManager;
    Session session;
    private boolean onBind;

    public QualityTimeAdapter(ArrayList<QualityTimeModel> qualityTimeList_, QualityTimeActivity context_) {
        context = context_;
        mNotificationManager = (NotificationManager) context.getActivity().getSystemService(context.getActivity().NOTIFICATION_SERVICE);
        qualityTimeList = qualityTimeList_;
        // Map keys are days 1 to 7, where key 1 matches days[0], shown on the Sunday checkbox. The
        // map is loaded here, reloaded after a refused activation, and written back after each
        // change.
        timeSlotMap = Utils.readJSONMap("TimeSlotMap", context.getActivity());
        session = new Session(context.getActivity());

    }

    /**
     * Inflates one row without attaching it to the parent; RecyclerView attaches it later.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent_, int viewType) {
        LayoutInflater inflater_ = LayoutInflater.from(context.getActivity());
        View itemView_ = inflater_.inflate(R.layout.quality_list_row, parent_, false);
        return new ViewHolder(itemView_);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Returning true consumes the long press, so the click listener below does not also fire
        // for it.
        holder.profileView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                context.onItemLongClicked(position, v);
                return true;
            }
        });
        onBind = true;
        QualityTimeModel selected_qualityTime = qualityTimeList.get(position);
        // The hour and minute strings are joined exactly as stored, with no padding added.
        holder.start_time.setText(selected_qualityTime.getStartHour() + ":" + selected_qualityTime.getStartMin());
        holder.end_time.setText(selected_qualityTime.getEndHour() + ":" + selected_qualityTime.getEndMin());
        holder.qualityTimeName.setText(selected_qualityTime.getProfile());
        // setChecked runs here, but a recycled holder still has this adapter as its listener, so
        // it can fire onCheckedChanged; the isPressed guard there filters these calls out.
        holder.qualityTimeSwitch.setChecked(selected_qualityTime.isActivateProfile());
        // The switch tag is the only link from the switch back to its row when the listener runs.
        holder.qualityTimeSwitch.setTag(position);
        holder.qualityTimeName.setTag(position);
        holder.qualityTimeSwitch.setTag(position);
        holder.qualityTimeSwitch.setOnCheckedChangeListener(this);
        boolean[] all = selected_qualityTime.getDays();
        onBind = true;
        // Selected days are shown only by text colour; the checkboxes' checked state is never set.
        // Index i follows the Sunday-first order of checkBoxes, so days may hold at most seven
        // entries.
        for (int i = 0; i < all.length; i++) {
            if (all[i]) {
                holder.checkBoxes[i].setTextColor(context.getResources().getColor(R.color.blue_appsecond_color));
            } else {
                holder.checkBoxes[i].setTextColor(context.getResources().getColor(R.color.hintcolor_graytext));
            }
        }
        // A plain tap on the row opens the editor for this position.
        holder.profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reDirectToActivity(position);
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            // Only user taps count. setChecked during binding also fires this listener and must
            // not toggle the profile. The revert below runs inside this call, where CompoundButton
            // does not call the listener again.
            if (!compoundButton.isPressed()) return;

            // This is the position stored in the tag when the row was last bound.
            int index_ = (Integer) compoundButton.getTag();
            if (!onBind) {
                    notifyDataSetChanged();
            }
            // When both stored times are zero, nothing is toggled or saved; the tap opens the
            // editor for that row instead.
            if (qualityTimeList.get(index_).getStartTimeInMills() == 0 && qualityTimeList.get(index_).getEndTimeInMills() == 0)
                reDirectToActivity(index_);
            else {
                // The stored list is read again, and its entry replaces the in-memory one, so the
                // toggle works on the persisted copy. The stored list must therefore have at least
                // index_ + 1 entries.
                ArrayList<QualityTimeModel> modelObjectsJson = Utils.readJSON(context.getActivity().getString(R.string.app_name), context.getActivity());
                QualityTimeModel model = modelObjectsJson.get(index_);
                qualityTimeList.set(index_, model);
                // Deactivation restores the device and removes the slots before clearing the flag,
                // and it never refuses.
                if (!isChecked) {
                    setDeviceToPreviousModeAndNotification(modelObjectsJson.get(index_));
                    removeTimeSlotFromMap(qualityTimeList.get(index_));
                    qualityTimeList.get(index_).setActivateProfile(false);
                } else {
                    // Slots are checked and saved before anything else changes, so a refusal
                    // returns before the flag, the device mode or the stored list is touched.
                    if (!saveTimeSlotToMap(qualityTimeList.get(index_))) {
                        compoundButton.setChecked(false);
                        return;
                    }
                    qualityTimeList.get(index_).setActivateProfile(true);
                    setDeviceModeAndNotification(modelObjectsJson.get(index_));
                }
                // The whole list is rewritten, but only after a successful activation or a
                // deactivation.
                Utils.writeJSON(context.getActivity(), qualityTimeList, context.getActivity().getResources().getString(R.string.app_name));
            }

        } catch (Exception e) {
            // Any exception, such as a NumberFormatException from non-numeric time text, ends the
            // handler here with only a stack trace, so every later step is skipped.
            e.printStackTrace();
        }

    }

    /**
     * Posts a high-priority notification whose text is the profile name followed by the message.
     * Tapping it opens the summary screen on the quality tab.
     */
    public void profileActiveOrNotNotification(QualityTimeModel model, String message) {
        Intent intent1 = new Intent(context.getActivity(), SummaryPage_Home.class).putExtra("tab", R.id.item_quality);
        // CLEAR_TOP closes any activities above an existing summary screen instead of adding a new
        // one on top.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIn;
        // From Android 12 a PendingIntent must state its mutability, so that branch passes
        // FLAG_MUTABLE. Both branches use request code 0 with the same intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIn = PendingIntent.getActivity(context.getActivity(), 0, intent1, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIn = PendingIntent.getActivity(context.getActivity(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create Notification channel
            CharSequence name = context.getActivity().getString(R.string.strt_alm);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel that already exists is allowed, so this runs on every post.
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);
            Notification.Builder builder = new Notification.Builder(context.getActivity(), "my_channel_01");
            Bitmap icon = BitmapFactory.decodeResource(context.getActivity().getResources(), R.mipmap.ic_launcher);
            builder.setSmallIcon(R.drawable.quality_time)
                    .setLargeIcon(icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIn)
                    .setContentText(model.getProfile() + " " + message);

            mNotificationManager.createNotificationChannel(mChannel);
            Notification notification = builder.build();

            // priority and vibrate defaults are set on the built object; on Android 8 and later,
            // the channel importance governs how the notification is presented.
            notification.priority = Notification.PRIORITY_MAX;

            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // The id is the current time cut down to an int, so each call posts a new notification
            // instead of replacing the previous one.
            mNotificationManager.notify((int) System.currentTimeMillis(), notification);
        } else {


            // Before Android 8 there are no channels, so the builder is made without one and the
            // same fields are set.
            Bitmap icon = BitmapFactory.decodeResource(context.getActivity().getResources(), R.mipmap.ic_launcher);
            Notification notification = new NotificationCompat.Builder(context.getActivity())
                    .setSmallIcon(R.drawable.quality_time)
                    .setLargeIcon(icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIn)
                    .setContentText(model.getProfile() + " " + message).build();
            notification.priority = Notification.PRIORITY_MAX;

            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify((int) System.currentTimeMillis(), notification);

        }
    }

    /**
     * Returns false at the first selected day whose slot conflicts, after reloading the map, and
     * writes nothing. Otherwise it adds a slot for every selected day and writes the map once at
     * the end.
     */
    private boolean saveTimeSlotToMap(QualityTimeModel profileModel) {
        for (int i = 0; i < profileModel.getDays().length; i++) {
            if (profileModel.getDaysOfWeek(i)) {
                ArrayList<TimeSlotModel> list = timeSlotMap.get(i + 1);
                // These strings must be numeric; otherwise the exception reaches the catch in
                // onCheckedChanged.
                int startHour = Integer.parseInt(profileModel.getStartHour());
                int endHour = Integer.parseInt(profileModel.getEndHour());

                int startMinute = Integer.parseInt(profileModel.getStartMin());
                int endMinute = Integer.parseInt(profileModel.getEndMin());

                // Example: Monday (i = 1) from 9:05 to 17:30 gives 20905 and 21730. The largest
                // possible value, 72359, fits in an int.
                DecimalFormat decimalFormat = new DecimalFormat("00");
                String startHours = decimalFormat.format(startHour);
                String startMinutes = decimalFormat.format(startMinute);
                String endHours = decimalFormat.format(endHour);
                String endMinutes = decimalFormat.format(endMinute);

                int finalStartTime = Integer.parseInt((i + 1) + startHours + startMinutes);
                int finalEndTime = Integer.parseInt((i + 1) + endHours + endMinutes);
                // The check runs before this day's slot is added, so the new slot is never
                // compared with itself.
                if (checkifProfileTimeIsAlready(i + 1, finalStartTime, finalEndTime)) {
                    Toast.makeText(context.getActivity(), "Can Not Active the profile Another profile is already active", Toast.LENGTH_LONG).show();
                    // Reloading the stored map drops the slots already added for earlier days.
                    timeSlotMap = Utils.readJSONMap("TimeSlotMap", context.getActivity());
                    return false;
                }

                list.add(new TimeSlotModel(finalStartTime, finalEndTime));
                // A start hour after the end hour means the slot runs past midnight, so an
                // identical copy, still carrying this day's digit, also goes into the next day's
                // list, with Saturday wrapping to key 1. For example, Saturday 22:00 to 06:00 is
                // stored as 72200/70600 under both keys 7 and 1. Only the hours decide this.
                if (startHour > endHour) {
                    if ((i + 1) == 7) {
                        timeSlotMap.get(1).add(new TimeSlotModel(finalStartTime, finalEndTime));
                    } else {
                        timeSlotMap.get(i + 2).add(new TimeSlotModel(finalStartTime, finalEndTime));
                    }
                }

            }

        }
        // A single write covers all the selected days.
        Utils.writeJSONMap(context.getActivity(), timeSlotMap, "TimeSlotMap");
        return true;
    }

    /**
     * Returns true when the new encoded slot overlaps any slot stored under the given day. Encoded
     * values are split as strings, so each must have five digits: 21730 gives day 2, hour 17 and
     * minute 30.
     */
    private boolean checkifProfileTimeIsAlready(int day, int startTime, int endTime) {
        ArrayList<TimeSlotModel> list = timeSlotMap.get(day);
        if (list.size() == 0)
            return false;
        for (TimeSlotModel model : list) {
            if (model.getStartTime() < model.getEndTime()) {
                // Only slots whose day digit matches the new slot are compared here. Overnight
                // copies carried in from the previous day cross midnight, so they reach the else
                // branch.
                if (Integer.parseInt(String.valueOf(model.getStartTime()).substring(0, 1)) == Integer.parseInt(String.valueOf(endTime).substring(0, 1))) {
                    int startHour = Integer.parseInt(String.valueOf(model.getStartTime()).substring(1, 3));
                    int startMin = Integer.parseInt(String.valueOf(model.getStartTime()).substring(3, 5));

                    int endHour = Integer.parseInt(String.valueOf(model.getEndTime()).substring(1, 3));
                    int endMin = Integer.parseInt(String.valueOf(model.getEndTime()).substring(3, 5));


                    int startHour_ = Integer.parseInt(String.valueOf(startTime).substring(1, 3));
                    int startMin_ = Integer.parseInt(String.valueOf(startTime).substring(3, 5));

                    int endHour_ = Integer.parseInt(String.valueOf(endTime).substring(1, 3));
                    int endMin_ = Integer.parseInt(String.valueOf(endTime).substring(3, 5));

                    // Every time is placed on today's date, so only clock times are compared. Mind
                    // the names: startTimeMillis is the stored start, new_startTimeMillis is the
                    // stored end, new_endTimeMillis is the new start and endTimeMillis is the new
                    // end.
                    Calendar starttime = Calendar.getInstance();
                    starttime.set(Calendar.HOUR_OF_DAY, startHour);
                    starttime.set(Calendar.MINUTE, startMin);
                    long startTimeMillis = starttime.getTimeInMillis();

                    Calendar endttime = Calendar.getInstance();
                    endttime.set(Calendar.HOUR_OF_DAY, endHour_);
                    endttime.set(Calendar.MINUTE, endMin_);
                    long endTimeMillis = endttime.getTimeInMillis();

                    Calendar starttime_2 = Calendar.getInstance();
                    starttime_2.set(Calendar.HOUR_OF_DAY, endHour);
                    starttime_2.set(Calendar.MINUTE, endMin);
                    long new_startTimeMillis = starttime_2.getTimeInMillis();

                    Calendar endttime_2 = Calendar.getInstance();
                    endttime_2.set(Calendar.HOUR_OF_DAY, startHour_);
                    endttime_2.set(Calendar.MINUTE, startMin_);
                    long new_endTimeMillis = endttime_2.getTimeInMillis();

                    // The first two tests ask whether the stored start or the stored end falls
                    // inside the new slot. Example: stored Monday 9:00 to 17:30 against a new
                    // 17:00 to 19:00; the stored end 17:30 lies between 17:00 and 19:00, so this
                    // returns true. The bounds are inclusive, so 9:00 to 10:00 against 10:00 to
                    // 11:00 also counts as an overlap.
                    if (startTimeMillis >= new_endTimeMillis && startTimeMillis <= endTimeMillis) {
                        return true;
                    } else if (new_startTimeMillis >= new_endTimeMillis && new_startTimeMillis <= endTimeMillis) {
                        return true;
                    } else if (new_endTimeMillis < endTimeMillis) {


                        if (new_endTimeMillis >= startTimeMillis && new_endTimeMillis <= new_startTimeMillis) {
                            return true;
                        } else if (endTimeMillis >= startTimeMillis && endTimeMillis <= new_startTimeMillis) {
                            return true;
                        }

                    } else {
                        Calendar starttime_1 = Calendar.getInstance();
                        starttime_1.set(Calendar.HOUR_OF_DAY, startHour);
                        starttime_1.set(Calendar.MINUTE, startMin);
                        starttime_1.getTimeInMillis();

                        Calendar endttime_1 = Calendar.getInstance();
                        if (startTime > endTime) {
                            endttime_1.add(Calendar.DATE, 1);
                        }
                        endttime_1.set(Calendar.HOUR_OF_DAY, endHour_);
                        endttime_1.set(Calendar.MINUTE, endMin_);
                        endttime_1.getTimeInMillis();


                        Calendar starttime_2_1 = Calendar.getInstance();
                        starttime_2_1.set(Calendar.HOUR_OF_DAY, endHour);
                        starttime_2_1.set(Calendar.MINUTE, endMin);
                        starttime_2_1.getTimeInMillis();

                        Calendar endttime_2_1 = Calendar.getInstance();
                        endttime_2_1.set(Calendar.HOUR_OF_DAY, startHour_);
                        endttime_2_1.set(Calendar.MINUTE, startMin_);
                        endttime_2_1.getTimeInMillis();

                        // The new slot covers the day from its start and up to its end, so it
                        // overlaps unless the existing slot lies entirely between its end and start.
                        if (new_startTimeMillis >= new_endTimeMillis || startTimeMillis <= endTimeMillis) {
                            return true;
                        }
                    }

                }

            } else {
                // A copy carried in from the previous day keeps that day's digit and covers this
                // day only up to its end.
                boolean carriedOver = Integer.parseInt(String.valueOf(model.getStartTime()).substring(0, 1)) % 7 + 1 == day;
                if (carriedOver || Integer.parseInt(String.valueOf(model.getStartTime()).substring(0, 1)) == Integer.parseInt(String.valueOf(endTime).substring(0, 1))) {
                    // From here the stored slot crosses midnight, either as the day's own slot or
                    // as a copy carried in from the previous day.
                    int startHour = Integer.parseInt(String.valueOf(model.getStartTime()).substring(1, 3));
                    int startMin = Integer.parseInt(String.valueOf(model.getStartTime()).substring(3, 5));

                    int endHour = Integer.parseInt(String.valueOf(model.getEndTime()).substring(1, 3));
                    int endMin = Integer.parseInt(String.valueOf(model.getEndTime()).substring(3, 5));


                    int startHour_ = Integer.parseInt(String.valueOf(startTime).substring(1, 3));
                    int startMin_ = Integer.parseInt(String.valueOf(startTime).substring(3, 5));

                    int endHour_ = Integer.parseInt(String.valueOf(endTime).substring(1, 3));
                    int endMin_ = Integer.parseInt(String.valueOf(endTime).substring(3, 5));


                    // Example: Saturday 22:00 to 06:00 is stored as 72200/70600 and copied under
                    // key 1. A new Sunday slot from 05:00 to 08:00 (10500/10800) has day 1, and
                    // the copy's digit 7 gives 7 % 7 + 1 = 1, so the copy counts as carried over.
                    // Its end, 06:00, is not before the new start, 05:00, so an overlap is
                    // reported.
                    Calendar starttime_1 = Calendar.getInstance();
                    starttime_1.set(Calendar.HOUR_OF_DAY, startHour);
                    starttime_1.set(Calendar.MINUTE, startMin);


                    long startTimeMillis_1 = starttime_1.getTimeInMillis();

                    Calendar endttime_1 = Calendar.getInstance();
                    // The new end moves to tomorrow when the new slot's encoded start is greater
                    // than its end, meaning the new slot also crosses midnight.
                    if (startTime > endTime) {
                        endttime_1.add(Calendar.DATE, 1);
                    }
                    endttime_1.set(Calendar.HOUR_OF_DAY, endHour_);
                    endttime_1.set(Calendar.MINUTE, endMin_);
                    long endTimeMillis_1 = endttime_1.getTimeInMillis();


                    Calendar starttime_2_1 = Calendar.getInstance();
                    starttime_2_1.set(Calendar.HOUR_OF_DAY, endHour);
                    starttime_2_1.set(Calendar.MINUTE, endMin);
                    long new_startTimeMillis_1 = starttime_2_1.getTimeInMillis();

                    Calendar endttime_2_1 = Calendar.getInstance();
                    endttime_2_1.set(Calendar.HOUR_OF_DAY, startHour_);
                    endttime_2_1.set(Calendar.MINUTE, startMin_);
                    long new_endTimeMillis_1 = endttime_2_1.getTimeInMillis();

                    // Overlaps unless the new slot lies entirely between the existing slot's end and start.
                    // A copy overlaps only a new slot that starts by its end.
                    if ((!carriedOver && endTimeMillis_1 >= startTimeMillis_1) || new_endTimeMillis_1 <= new_startTimeMillis_1) {
                        return true;
                    }
                }

            }
        }
        // Reached only when no stored slot passed any overlap test, including when no slot's day
        // digit matched.
        return false;
    }

    /**
     * Does nothing unless the profile reports itself already activated.
     */
    private void setDeviceToPreviousModeAndNotification(QualityTimeModel selectedProfile) {
        if (selectedProfile.isProfileAlreadyActivated()) {
            // Stays 0 when the setting cannot be read, which skips the Do Not Disturb reset.
            int zenMode = 0;
            try {
                zenMode = Settings.Global.getInt(context.getActivity().getContentResolver(), "zen_mode");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // A non-zero zen_mode means Do Not Disturb is on. It is switched off only on Android 6
            // and later, and only with notification-policy access; otherwise it stays on.
            if (zenMode != 0) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                        mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);

                    }
                }

            }
            // The previous ringer mode is restored whether or not Do Not Disturb was cleared.
            setDevicePrevMode(selectedProfile);
            profileActiveOrNotNotification(selectedProfile, "Profile is Deactive");
        }
    }

    /**
     * Changes the device and notifies only when the profile reports itself already activated;
     * otherwise activation only records the slots and the flag.
     */
    private void setDeviceModeAndNotification(QualityTimeModel selectedProfile) {

        if (selectedProfile.isProfileAlreadyActivated()) {
            setDeviceProfileMode(selectedProfile);
            profileActiveOrNotNotification(selectedProfile, "Profile is Active");
        }

    }

    /**
     * Clears the missed-call count and the stored request id when the profile uses call disconnect
     * and SMS. A previous mode other than the three ringer constants leaves the ringer unchanged.
     */
    private void setDevicePrevMode(QualityTimeModel selectedProfile) {
        if (selectedProfile.isAllowDisconnectCallAndSendSms()) {
            session.setMissedCallCount_quality(0);
            session.setPending_intent_ID_quality(-1);
        }
        if (selectedProfile.getPrevMode() == AudioManager.RINGER_MODE_NORMAL) {
            Utils.setDeviceOnRinger(context.getActivity());
        } else if (selectedProfile.getPrevMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Utils.setDeviceOnVibrate(context.getActivity());
        } else if (selectedProfile.getPrevMode() == AudioManager.RINGER_MODE_SILENT) {
            Utils.setDeviceOnSilent(context.getActivity());
        }
    }

    /**
     * Stores the profile's start request id in the session when it uses call disconnect and SMS.
     * For silent mode, the ringer is checked again 100 ms later, and if it reports vibrate, Do Not
     * Disturb is used instead.
     */
    private void setDeviceProfileMode(QualityTimeModel selectedProfile) {
        if (selectedProfile.isAllowDisconnectCallAndSendSms()) {
            session.setPending_intent_ID_quality(selectedProfile.getUNIQUE_PENDING_INTENT_START_REQUEST());
        }
        if (selectedProfile.getMode() == AudioManager.RINGER_MODE_NORMAL) {
            Utils.setDeviceOnRinger(context.getActivity());
        } else if (selectedProfile.getMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Utils.setDeviceOnVibrate(context.getActivity());
        } else if (selectedProfile.getMode() == AudioManager.RINGER_MODE_SILENT) {
            // Devices whose manufacturer string contains this literal skip the ringer change and
            // go straight to Do Not Disturb. The match is case-sensitive.
            if (Build.MANUFACTURER.contains("vivo")) {
                turnOnDoNotDisturbMode(context);
            } else {
                Utils.setDeviceOnSilent(context.getActivity());
                // The no-argument Handler binds to the calling thread's looper, which here is the
                // main thread running the switch listener.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        checkIfDeviceBecomeSilentOrNOt();
                    }
                }, 100);
            }
        }
    }

    /**
     * Only a vibrate result leads to Do Not Disturb; silent and normal are only logged.
     */
    private void checkIfDeviceBecomeSilentOrNOt() {
        AudioManager manager = (AudioManager) context.getActivity().getSystemService(context.getActivity().AUDIO_SERVICE);
        switch (manager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE: //Vibrate phone (1)
                Log.i("MyApp", "RINGER_MODE_VIBRATE mode"); // not silent actually
                turnOnDoNotDisturbMode(context);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp", "Silent mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                break;
        }
    }

    /**
     * INTERRUPTION_FILTER_NONE blocks all interruptions. Below Android 6, or without policy
     * access, the call does nothing and reports nothing. The parameter hides the context field.
     */
    protected void turnOnDoNotDisturbMode(QualityTimeActivity context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getActivity().getSystemService(context.getActivity().NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);

            }
        }
    }

    /**
     * Undoes saveTimeSlotToMap by rebuilding the same encodings, so the profile's days and times
     * must be the same as when it was activated. Matching relies on TimeSlotModel.equals, and
     * slots that are not found are skipped.
     */
    private void removeTimeSlotFromMap(QualityTimeModel profileModel_deactive) {
        for (int i = 0; i < profileModel_deactive.getDays().length; i++) {
            if (profileModel_deactive.getDaysOfWeek(i)) {
                int startHour = Integer.parseInt(profileModel_deactive.getStartHour());
                int endHour = Integer.parseInt(profileModel_deactive.getEndHour());

                int startMinute = Integer.parseInt(profileModel_deactive.getStartMin());
                int endMinute = Integer.parseInt(profileModel_deactive.getEndMin());

                DecimalFormat decimalFormat = new DecimalFormat("00");
                String startHours = decimalFormat.format(startHour);
                String startMinutes = decimalFormat.format(startMinute);
                String endHours = decimalFormat.format(endHour);
                String endMinutes = decimalFormat.format(endMinute);
                int finalStartTime = Integer.parseInt((i + 1) + startHours + startMinutes);
                int finalEndTime = Integer.parseInt((i + 1) + endHours + endMinutes);

                // remove(Object) drops only the first equal slot, so any duplicate stays in the
                // list.
                if (timeSlotMap.get(i + 1).contains(new TimeSlotModel(finalStartTime, finalEndTime)))
                    timeSlotMap.get(i + 1).remove(new TimeSlotModel(finalStartTime, finalEndTime));
                if (startHour > endHour) {
                    if ((i + 1) == 7) {
                        int index = timeSlotMap.get(1).indexOf(new TimeSlotModel(finalStartTime, finalEndTime));
                        if (index != -1) {
                            // index is an int, so this calls remove(int) and removes by position.
                            timeSlotMap.get(1).remove(index);
                        }
                    } else {
                        int index = timeSlotMap.get(i + 2).indexOf(new TimeSlotModel(finalStartTime, finalEndTime));
                        if (index != -1) {
                            timeSlotMap.get(i + 2).remove(index);
                        }
                    }
                }
            }

        }
        // The map is written even when no slot matched.
        Utils.writeJSONMap(context.getActivity(), timeSlotMap, "TimeSlotMap");

    }

    @Override
    public int getItemCount() {
        return qualityTimeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView qualityTimeName;
        public TextView desp;
        public TextView start_time;
        public TextView end_time;
        public SwitchCompat qualityTimeSwitch;
        /**
         * Index 0 is Sunday through index 6 for Saturday, matching getDays and the map key index +
         * 1.
         */
        public CheckBox[] checkBoxes = new CheckBox[7];
        public LinearLayout profileView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            qualityTimeName = itemLayoutView.findViewById(R.id.qualityTimeName);
            desp = itemLayoutView.findViewById(R.id.desp);
            start_time = itemLayoutView.findViewById(R.id.startTime);
            end_time = itemLayoutView.findViewById(R.id.endTime);
            qualityTimeSwitch = itemLayoutView.findViewById(R.id.qualityTimeSwitch);
            profileView = itemLayoutView.findViewById(R.id.profileView);
            checkBoxes[0] = itemLayoutView.findViewById(R.id.sunday);
            checkBoxes[1] = itemLayoutView.findViewById(R.id.monday);
            checkBoxes[2] = itemLayoutView.findViewById(R.id.tuesday);
            checkBoxes[3] = itemLayoutView.findViewById(R.id.wednesday);
            checkBoxes[4] = itemLayoutView.findViewById(R.id.thursday);
            checkBoxes[5] = itemLayoutView.findViewById(R.id.friday);
            checkBoxes[6] = itemLayoutView.findViewById(R.id.saturday);
        }
    }

    /**
     * Passes the row position, with isNewProfile set to false, to the editor.
     */
    private void reDirectToActivity(int index_) {
        Intent intent = new Intent(context.getActivity(), EditQualityTimeActivity.class);
        intent.putExtra("isNewProfile", false);
        intent.putExtra("position", index_);
        context.getActivity().startActivity(intent);
    }

}
