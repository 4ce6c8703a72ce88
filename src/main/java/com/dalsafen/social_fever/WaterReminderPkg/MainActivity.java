/*
 * A fragment that counts the glasses of water drunk today and lets the user browse stored past
 * days. onViewCreated reads today's count from Session and wires the controls.
 * setWeeklyCalculation then loads the day rows, adding a row for today when the newest one is not
 * today, and FillDataWithValue shows row 0. The plus and minus buttons change glassOfWaterCount
 * and save it to Session, the database and row 0 of the in-memory list, so the browser stays in
 * step. The reminder switch and the start-time dialog both cancel and re-arm the water alarm.
 * Session is created in onCreate and must exist before onViewCreated reads from it.
 */
package com.dalsafen.social_fever.WaterReminderPkg;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gelitenight.waveview.library.WaveView;
import com.dalsafen.social_fever.AppFragments.WaterTimerDialogFrament;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.Constant.WaterTimeUpdate;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SeekbaarClasses.IndicatorSeekBar;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.Session;
import com.dalsafen.social_fever.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MainActivity extends Fragment implements View.OnClickListener, WaterTimeUpdate {
    WaveHelper mWaveHelper;
    WaveView waveView;
    private SwitchCompat qualityTimeSwitch;
    private TextView cusumeglass,start_time,glassnumber_inside;
    private Toolbar toolbar;
  /**
   * Translucent white border colour, with 0x44 alpha. It is applied at width 10, then replaced a
   * few steps later by a zero-width border.
   */
  private final int mBorderColor = Color.parseColor("#44FFFFFF");
  private final int mBorderWidth = 10;
    IndicatorSeekBar seekbarObject;
    private PopupWindow mPopupWindow;
    private TextView totaldrinikingwater_ml,expression_day_summary,qualityTimeSwitch_text;
    private ImageButton reduce,increase,prev_date_data,next_date_data;
    /**
     * Day rows filled by setWeeklyCalculation, newest first: row 0 is today, and only row 0 is
     * changed by the plus and minus buttons.
     */
    ArrayList<WaterModelClass> getwaterConsumptionDataList;
    private LinearLayout seekbarlayout,glasslayout_lin;
    Session session;
    /**
     * Position of the row now on screen: 0 is today and larger values are older days. The date
     * arrows move it by one.
     */
    int index=0;
    /**
     * Today's glass count as held by this screen, mirrored into Session on each change.
     */
    int glassOfWaterCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.water_reminder_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        seekbarObject = new IndicatorSeekBar(getActivity());
        // Relies on session, which onCreate builds. This is the stored count for today, not a
        // count from the database rows.
        glassOfWaterCount = session.getcountDrinkingGlass();
        waveView = view.findViewById(R.id.wave);
        qualityTimeSwitch = view.findViewById(R.id.qualityTimeSwitch);
        glassnumber_inside = view.findViewById(R.id.glassnumber_inside);
        start_time = view.findViewById(R.id.starttimewater);
        cusumeglass = view.findViewById(R.id.cusumeglass);
        expression_day_summary = view.findViewById(R.id.expression_day_summary);
        qualityTimeSwitch_text = view.findViewById(R.id.qualityTimeSwitch_text);
        seekbarObject = view.findViewById(R.id.seekbar);
        totaldrinikingwater_ml = view.findViewById(R.id.totaldrinikingwater_ml);
        reduce = view.findViewById(R.id.reduce_water);
        increase = view.findViewById(R.id.increase_water);
        prev_date_data = view.findViewById(R.id.prev_date_data);
        next_date_data = view.findViewById(R.id.next_date_data);
        seekbarlayout = view.findViewById(R.id.seekbarlayout);
        glasslayout_lin = view.findViewById(R.id.glasslayout_lin);
        // Removes any touch listener from the seek bar's container. The bar's progress is only
        // ever set from code in this class.
        seekbarlayout.setOnTouchListener(null);
        seekbarObject.setProgress(glassOfWaterCount);
        qualityTimeSwitch.setChecked(session.IsWaterReminderAllow());
        if (session.IsWaterReminderAllow()) {
            qualityTimeSwitch_text.setText("ON");
        } else {
            qualityTimeSwitch_text.setText("OFF");
        }
        qualityTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    qualityTimeSwitch_text.setText("ON");
                } else {
                    qualityTimeSwitch_text.setText("OFF");
                }
                session.setWaterReminderAllow(isChecked);
                // As Settings' water switch: the current alarm is cancelled, and re-armed when on.
                CancelWaterAlarm();
                if (isChecked) {
                    Utils.setWaterAlarm_Reboot(getActivity());
                }
            }
        });
        waveView.setBorder(mBorderWidth, mBorderColor);

        // Building a WaveHelper prepares both the fill and the drain animator sets. onResume
        // starts the fill one.
        mWaveHelper = new WaveHelper(waveView);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveView.setBorder(0, mBorderColor);
        waveView.setWaveColor(
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF"));
        String cgalss = "" + glassOfWaterCount;
        cusumeglass.setText(cgalss);
        glassnumber_inside.setText(cgalss);
        // The total is oneGlassQuantity times the glass count. For example, 250 per glass and 4
        // glasses would show "1000 ml".
        long water_ml = oneGlassQuantity * glassOfWaterCount;
        totaldrinikingwater_ml.setText(water_ml + " ml");
        reduce.setOnClickListener(this);
        increase.setOnClickListener(this);
        start_time.setOnClickListener(this);
        prev_date_data.setOnClickListener(this);
        next_date_data.setOnClickListener(this);
        // A failure while loading the day rows is only printed. The screen keeps the count it
        // already read from Session.
        try {
            setWeeklyCalculation();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default uncaught exception handler each time the fragment is
        // created. The handler gets the activity and the SplashScreen class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(getActivity(), SplashScreen.class));
        // Created here so that onViewCreated, which runs later in the lifecycle, can read the
        // count and the switch state.
        session = new Session(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends both animator sets so their endlessly repeating parts stop while the fragment is
        // paused.
        mWaveHelper.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the fill animation and reformats the stored start time. "HH" is a 24-hour
        // field, so 19:30 is shown as "19:30 PM".
        mWaveHelper.start();
        long startTime = session.getWaterStartTime();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa" , Locale.ENGLISH);
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(startTime);
        Date currenTimeZone = calendar.getTime();
        String timeToClose = sdf.format(currenTimeZone);
        start_time.setText(timeToClose);
    }
    final MediaPlayer mp = new MediaPlayer();//media player object to play the sound when user click on + or - button from  water glass.
    @Override
    public void onClick(View v) {
        if (v == reduce) {
            // A count of 0 returns early, so the count never goes below zero.
            if (glassOfWaterCount < 1) {
                return;
            } else if (glassOfWaterCount >= 99) {
                DrawableCompat.setTint(
                        increase.getDrawable(),
                        ContextCompat.getColor(getActivity(), R.color.line_complete)
                );
            }
            // The one shared player is stopped, reset and reloaded on every tap, so a quick second
            // tap restarts the sound.
            if (mp.isPlaying())
                mp.stop();
            try {
                mp.reset();
                AssetFileDescriptor afd = getActivity().getAssets().openFd("water_02.mp3");
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mp.prepare();
                mp.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            glassOfWaterCount--;
           cusumeglass.setText("" + glassOfWaterCount);
            glassnumber_inside.setTextColor(getResources().getColor(R.color.water_glassinsidetextcolor));
            glassnumber_inside.setText("" + glassOfWaterCount);
            long water_ml = oneGlassQuantity * glassOfWaterCount;
            totaldrinikingwater_ml.setText(water_ml + " ml");
            // Session, the database and row 0 are all updated, so reloading the screen and
            // browsing days both show the new count.
            session.setcountDrinkingGlass(glassOfWaterCount);
            GlobalClass.PutEntryInDatabase(getActivity(), session);
            getwaterConsumptionDataList.get(0).setTotalWaterGlass(glassOfWaterCount);
            getwaterConsumptionDataList.get(0).setWaterConsumption_ml(oneGlassQuantity * glassOfWaterCount);
            seekbarObject.setProgress(glassOfWaterCount);
            // When the count reaches zero, a fresh helper plays the drain animation from 0.95 down
            // to 0, and the number turns white.
            if (glassOfWaterCount == 0) {
                glassnumber_inside.setTextColor(getResources().getColor(R.color.white));
                mWaveHelper = new WaveHelper(waveView);
                mWaveHelper.cancel();
                mWaveHelper.Reverse();
            }
        } else if (v == increase) {
            // The count is capped at 99. At the cap the plus icon is grayed and the tap does
            // nothing; the minus branch restores the tint.
            if (glassOfWaterCount >= 99) {
                DrawableCompat.setTint(
                        increase.getDrawable(),
                        ContextCompat.getColor(getActivity(), R.color.grayIconTint)
                );
                return;
            }
            if (mp.isPlaying())
                mp.stop();
            try {
                mp.reset();
                AssetFileDescriptor afd = getActivity().getAssets().openFd("water_01.mp3");
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mp.prepare();
                mp.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            glassOfWaterCount++;
            cusumeglass.setText("" + glassOfWaterCount);
            glassnumber_inside.setText("" + glassOfWaterCount);
            long water_ml = oneGlassQuantity * glassOfWaterCount;
            totaldrinikingwater_ml.setText(water_ml + " ml");
            glassnumber_inside.setTextColor(getResources().getColor(R.color.glass_count));
            session.setcountDrinkingGlass(glassOfWaterCount);
            GlobalClass.PutEntryInDatabase(getActivity(), session);
            getwaterConsumptionDataList.get(0).setTotalWaterGlass(glassOfWaterCount);
            getwaterConsumptionDataList.get(0).setWaterConsumption_ml(oneGlassQuantity * glassOfWaterCount);
            seekbarObject.setProgress(glassOfWaterCount);
            // A fresh helper replays the fill animation from an empty level each time the count
            // rises.
            mWaveHelper = new WaveHelper(waveView);
            mWaveHelper.cancel();
            mWaveHelper.start();
        } else if (v == start_time) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Passes this fragment to the dialog as its WaterTimeUpdate listener, so the dialog
            // can reach waterTimeUpdater.
            WaterTimerDialogFrament timeObject = WaterTimerDialogFrament.getInstance(true, this, getResources().getString(R.string.water_alert_tittle));
            timeObject.show(fm, getResources().getString(R.string.starttime));
            // Back presses and touches outside the dialog do not dismiss it.
            timeObject.setCancelable(false);
        } else if (v == next_date_data) {
            // Rows are newest first, so moving to a later day lowers the index and moving to an
            // earlier day raises it. FillDataWithValue disables the arrow at each end.
            FillDataWithValue(--index);
        } else if (v == prev_date_data) {
            FillDataWithValue(++index);
        }
    }

    /**
     * Cancels before arming, so the pending alarm is replaced by one built from the current start
     * time.
     */
    private void StopEarlierAlarm() {
        CancelWaterAlarm();
        SetAlarm();
    }

    private void CancelWaterAlarm() {
        //cancel the earlier set alarm, initializing the alarm variables first if the pendingIntent is null.
        try {
            if (GlobalClass.pendingIntent_water == null) {
                GlobalClass.Initialize_WaterAlarm_Variable(getActivity());
            }
            // Any failure is only logged, and the method returns without throwing.
            GlobalClass.alarmManager_water.cancel(GlobalClass.pendingIntent_water);
        } catch (Exception e) {
            GlobalClass.System_out_println("Not succesfully remove previous alarm for water");
            e.printStackTrace();
        }
    }

    private void SetAlarm() {
        // The alarm is armed from the start time that the session holds, then a save message is
        // shown.
        long starttime = session.getWaterStartTime();
        Utils.setWaterAlarm(getActivity(), starttime);
        Toast.makeText(getActivity(), getResources().getString(R.string.savesuccess), Toast.LENGTH_SHORT).show();
    }

    /**
     * Recomputes the end time and redraws the start time, like waterTimeUpdater but without
     * re-arming the alarm.
     */
    protected void onResumeFragments() {
        long starttime = session.getWaterStartTime();
        // 15 * 3600000 is 54,000,000 ms, which fits in an int. A 07:00 start gives a 22:00 end.
        session.setWaterEndTime(starttime+(15*3600000));//end time is 15 hours after the start time
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa",Locale.ENGLISH);
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(starttime);
        Date currenTimeZone = calendar.getTime();
        String timeToClose = sdf.format(currenTimeZone);
        start_time.setText(timeToClose);
    }

    @Override
    public void waterTimeUpdater() {
        long starttime = session.getWaterStartTime();
        session.setWaterEndTime(starttime+(15*3600000));//end time is 15 hours after the start time
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa",Locale.ENGLISH);
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(starttime);
        Date currenTimeZone = calendar.getTime();
        String timeToClose = sdf.format(currenTimeZone);
        start_time.setText(timeToClose);
        StopEarlierAlarm();
    }
    private void setWeeklyCalculation() throws ParseException {
        // The list is rebuilt from scratch, so a later call does not duplicate rows.
        getwaterConsumptionDataList = new ArrayList<>();
        ArrayList<WaterModelClass> getDatafromDB = GlobalClass.GetwaterConsumptionData(getActivity());
        // When there are no rows, or the newest row is not today, the session's values are written
        // through PutEntryInDatabase and the rows are read again.
        if (CheckIsDateChange(getDatafromDB)) {
            GlobalClass.PutEntryInDatabase(getActivity(), session);
            getDatafromDB = GlobalClass.GetwaterConsumptionData(getActivity());
        }
        if (getDatafromDB != null) {
            getwaterConsumptionDataList.addAll(getDatafromDB);
        }
        // Enables the previous-day arrow when any row exists. FillDataWithValue then sets the
        // final arrow state for the row shown.
        if (getDatafromDB.size() >= 1) {
            prev_date_data.setImageResource(R.drawable.date_arrow_left);
            prev_date_data.setClickable(true);
            prev_date_data.setImageResource(R.drawable.date_arrow_left);
        }
        FillDataWithValue(index);
    }
    /**
     * Returns true for an empty list, or when row 0's date text differs from today formatted as
     * "MMM dd" in the default locale. The comparison is by text, so rows must be stored with the
     * same pattern and locale.
     */
    public boolean CheckIsDateChange(ArrayList<WaterModelClass> DBlist) {
        boolean NeedToAdd = false;
        if (DBlist.size() == 0) {
            return true;
        }
        WaterModelClass wmc = DBlist.get(0);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
        if (!wmc.getDate().equals(sdf.format(Calendar.getInstance().getTime()))) {
            NeedToAdd = true;
        }
        return NeedToAdd;
    }
    public void FillDataWithValue(int date_day_index) {
        // Row 0 is today: the next arrow is off, the previous arrow is on only if older rows
        // exist, and the edit controls are shown. With a single row, only this branch runs.
        if (date_day_index == 0) {
            next_date_data.setImageResource(R.drawable.date_arrow_right_disable);
            next_date_data.setClickable(false);
            if (getwaterConsumptionDataList.size() <= 1) {
                prev_date_data.setClickable(false);
                prev_date_data.setImageResource(R.drawable.date_arrow_left_disable);
            } else {
                prev_date_data.setClickable(true);
                prev_date_data.setImageResource(R.drawable.date_arrow_left);
            }
            reduce.setVisibility(View.VISIBLE);
            increase.setVisibility(View.VISIBLE);
            glasslayout_lin.setVisibility(View.VISIBLE);

        } else if (date_day_index == getwaterConsumptionDataList.size() - 1) {
            prev_date_data.setClickable(false);
            next_date_data.setClickable(true);
            next_date_data.setImageResource(R.drawable.date_arrow_right);
            prev_date_data.setImageResource(R.drawable.date_arrow_left_disable);
            reduce.setVisibility(View.INVISIBLE);
            increase.setVisibility(View.INVISIBLE);
            glasslayout_lin.setVisibility(View.INVISIBLE);

        } else {
            prev_date_data.setImageResource(R.drawable.date_arrow_left);
            next_date_data.setImageResource(R.drawable.date_arrow_right);
            prev_date_data.setClickable(true);
            next_date_data.setClickable(true);
            reduce.setVisibility(View.INVISIBLE);
            increase.setVisibility(View.INVISIBLE);
            glasslayout_lin.setVisibility(View.INVISIBLE);
        }
        // Copies the chosen row into the labels and the seek bar. An index outside the list is
        // only printed, and the labels keep their earlier text.
        try {
            cusumeglass.setText("" + getwaterConsumptionDataList.get(date_day_index).getTotalWaterGlass());
            glassnumber_inside.setText("" + getwaterConsumptionDataList.get(date_day_index).getTotalWaterGlass());
            totaldrinikingwater_ml.setText( getwaterConsumptionDataList.get(date_day_index).getWaterConsumption_ml() + " ml");
            seekbarObject.setProgress(getwaterConsumptionDataList.get(date_day_index).getTotalWaterGlass());
            expression_day_summary.setText(getwaterConsumptionDataList.get(date_day_index).getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
