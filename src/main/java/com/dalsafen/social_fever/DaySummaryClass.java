/*
 * Shows one day's app usage: each tracked app's time against its day limit, the total screen time
 * and unlock count, and an interest name offered for the time saved. Today's figures come from a
 * serialized map of tracked apps joined with the tracking-apps table. Past days are read from the
 * history and screen-usage tables between that day's start and end. A horizontal strip of date
 * buttons is built from the ordered map dateList, whose index 0 is today once showDateScroll has
 * run, and each button's tag is its index in that map. Both load paths fill the shared dayHistory
 * list and running totals, sort the list, pick the saved-time message and then attach a new
 * adapter.
 */
package com.dalsafen.social_fever;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.UserInterest.InterestEnum;
import com.dalsafen.social_fever.UserInterest.InterestModule;
import com.dalsafen.social_fever.adapter.DailyReportAppsSummaryAdapter;
import com.dalsafen.social_fever.model.DaySummaryModel;
import com.dalsafen.social_fever.model.InterestFieldTimeCalc;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Handles clicks itself only for the more-detail label; each date button in the strip gets its own
 * listener in getView.
 */
public class DaySummaryClass extends AppCompatActivity implements View.OnClickListener {
    Session session;
    /**
     * Day-limit total minus spent total, worked out in MeasurementForDay; it is zeroed at the
     * start of every load.
     */
    long totalTimeSaveToday = 0;
    private ArrayList<DaySummaryModel> dayHistory;
    private Menu Hmenu;
    private LinearLayout list_Layout;
    private RecyclerView recycler_view;
    private DailyReportAppsSummaryAdapter listadaptor;
    private TextView tittle_summary_data;
    private TextView moredetail_text, nodata_text;
    private NotificationSerializationUtil notificationSerializationUtil;
    private List<InterestModule> forecasts = new ArrayList<>();
    /**
     * dayLimitForToday and totalTimeSpendToday are summed with += for each row shown, so every
     * load has to zero them first or the figures of the previous day carry over.
     */
    private long dayLimitForToday = 0;
    private long totalTimeSpendToday = 0;
    /**
     * Name of the interest picked by MeasurementForDay and passed to the adapter; if no interest
     * qualifies it keeps whatever value it had before.
     */
    String msgForSavedTimeUsage = "";
    /**
     * Copies of each loaded history day's rows, keyed by the same formatted date string used for
     * dateList.
     */
    private final HashMap<String, ArrayList<DaySummaryModel>> already_Fatched_Data =
            new HashMap<>();
    HorizontalScrollView hsv;
    LinearLayout root;
    ArrayList<InterestFieldTimeCalc> interestFieldTimeCalcList;
    CardView daily_summary_scroll;
    /**
     * The highlighted button from the last getView pass, which ScrolltoPos scrolls into view.
     */
    View RequestFocus;
    /**
     * -1 stands for today in the date dialog; any other value is passed to GetDetail(int) as an
     * index into dateList.
     */
    int prevDateCounter = -1;
    /**
     * Its output serves both as the dateList key and as the button label, and FormatText depends
     * on it splitting on spaces into month, day and year.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
    /**
     * Insertion order matters here, because positions in this map are matched to button tags and
     * dialog rows.
     */
    LinkedHashMap<String, Long> dateList = new LinkedHashMap<>();
    String totalScreenTime = "";
    String totalScreenUnlockCount = "";
    /**
     * Index of the highlighted button in the date strip; 0 is today.
     */
    int selectedPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for uncaught exceptions on all threads, not only for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        setContentView(R.layout.daily_summary_report);
        GlobalClass.changeStatusBarColor(this, R.color.colorPrimary);
        LinearLayout mainLayout = findViewById(R.id.linear_main);
        GlobalClass.overrideFonts(
                this,
                mainLayout,
                EnumClass.FontTypeID.NORMALAPP.getCategoryCode());

        setupToolbar();
        hsv = findViewById(R.id.dateSwipe);
        root = findViewById(R.id.parentView);

        list_Layout = findViewById(R.id.bottomlayout);
        recycler_view = findViewById(R.id.appsdetail_summary_recycler_view);
        daily_summary_scroll = findViewById(R.id.daily_summary_scroll);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));

        moredetail_text = findViewById(R.id.moredetail_textview);
        tittle_summary_data = findViewById(R.id.tittle_summary_data);
        moredetail_text.setOnClickListener(this);
        nodata_text = findViewById(R.id.nodata_text);
        session = new Session(this);

        // The "title" extra is "Notification" when the screen is opened from the notification; any
        // other value or none shows today's report.
        String value = getIntent().getStringExtra("title");
        // Until a day is in history, the notification shows today's report, as the Settings card does.
        if (value != null && value.equals("Notification") && HasHistoryDay()) {
            // Moves the counter from -1 to 0. dateList is still empty at this point, so the
            // history load runs and then shows its first date, which is not today. The date strip
            // puts today first, so that date is highlighted one place further on.
            prevDateCounter++;
            selectedPos = prevDateCounter + 1;
            if (dateList.size() < 1) {
                get_AllDates_of_HistoryTable(true);
            } else {
                GetDetail(prevDateCounter);
            }
        } else {

            // dayHistory has to exist before ShowTodayHistory, because it clears the list and
            // GetDetail() adds to it without a null check.
            dayHistory = new ArrayList<>();
            notificationSerializationUtil = new NotificationSerializationUtil(this);
            ShowTodayHistory();

        }
        // show dates of all dates from History Table
        get_AllDates_of_HistoryTable(false);
    }

    /**
     * Zeroes the totals and clears the list because GetDetail() only adds to them, then fills the
     * screen-time and unlock text first so each row built in GetDetail() carries those values.
     */
    void ShowTodayHistory() {

        dayLimitForToday = 0;
        totalTimeSpendToday = 0;
        totalTimeSaveToday = 0;
        dayHistory.clear();
        // The stored screen time is divided by 1000 before being formatted; for example 5400000
        // becomes 5400.
        totalScreenTime = GlobalClass.getDurationBreakdownFromSeconds((session
                .getTodaySpendingTimeOnScreen()) / 1000);
        totalScreenUnlockCount = session.getUnlockEventCount() + " Times";

        GetDetail();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.daily_rpt));
        GlobalClass.overrideFonts(this, toolbar,
                EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
    }

    /**
     * Reads the interest list and the interest time data from serialized storage, then, when
     * today's limits exceed the time spent, sets msgForSavedTimeUsage to one interest name. It
     * needs dayLimitForToday and totalTimeSpendToday to be final, so it runs only after a load has
     * summed every row.
     */
    private void MeasurementForDay() {

        /*
          forecasts holds the user's interests. If any time was saved today,
          walk the interests starting after the last one used, pick the next
          selected one for the saved-time message and remember its position.
           */
        interestFieldTimeCalcList = new ArrayList<>();
        // If reading or casting fails, the exception is swallowed and forecasts keeps its previous
        // value, which is an empty list the first time.
        try {
            forecasts = (List<InterestModule>) NotificationSerializationUtil.SerializedObjectfromSdcard("InterestListKey", this);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            interestFieldTimeCalcList = (ArrayList<InterestFieldTimeCalc>) NotificationSerializationUtil
                    .SerializedObjectfromSdcard("InterestFieldTimeCalc", this);

        } catch (Throwable e) {
            System.out.print(e);
        }
        // For example, limits of 7200 and 3000 give 4200 saved, so a suggestion is looked for; 0
        // or below leaves the message untouched.
        totalTimeSaveToday = (dayLimitForToday - totalTimeSpendToday);
        if (totalTimeSaveToday > 0) {
            int defaultInterestsize = session.getlastTimeSavedIntrest();
            // wrap the saved position back to the first interest
            if (defaultInterestsize == 12) {
                defaultInterestsize = 0;
            }
            int counter = 0;
            for (int j = defaultInterestsize; j < forecasts.size(); j++) {
                // Here the limit total is divided by 1000 before the spent total is subtracted;
                // when that result is 0 or less, the interest at the current position is taken
                // whether or not it is selected, and the stored position is not advanced.
                if ((dayLimitForToday / 1000 - totalTimeSpendToday) <= 0) {
                    msgForSavedTimeUsage =
                            forecasts.get(j)
                                    .getInterestFieldName();
                    break;
                }

                if (forecasts.get(j).isSelected()) {
                    msgForSavedTimeUsage =
                            forecasts.get(j)
                                    .getInterestFieldName();
                    if (j == InterestEnum.values().length) {
                        j = 0;
                    }
                    // Stores the position just after the chosen interest, so the next call starts
                    // its walk with the following one and rotates through the selected interests.
                    session.setlastTimeSavedIntrest(++j);
                    break;
                } else {
                    // When the last InterestEnum index is not selected, j is set to -1 so the
                    // loop's j++ restarts at 0. counter stops the walk after as many unselected
                    // entries as InterestEnum has values. The wrap depends on the InterestEnum
                    // count, not on forecasts.size().
                    if (j == InterestEnum.values().length - 1
                            && counter != InterestEnum.values().length - 1) {
                        j = -1;
                    } else if (counter == InterestEnum.values().length - 1) {
                        break;
                    }
                    counter++;
                }
            }
        }
    }

    /**
     * Builds today's rows: for each package key in the serialized tracked-apps map it looks up the
     * matching tracking-apps rows and adds one DaySummaryModel per row. It relies on
     * ShowTodayHistory having zeroed the totals and cleared dayHistory; called directly it would
     * add onto the previous figures.
     */
    void GetDetail() {
        totalTimeSaveToday = 0;
        Cursor cursor = null;
        HashMap<String, TrackingAppsModel> alreadyTracked = null;
        try {
            alreadyTracked =
                    (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil
                            .SerializedObjectfromSdcard("SelectedItemKey",
                                    DaySummaryClass.this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // With no tracked apps, only the no-data text is shown; the adapter and totals are left as
        // they were.
        if (alreadyTracked != null && alreadyTracked.size() > 0) {
            nodata_text.setVisibility(View.GONE);
            DBAdapter db;
            db = new DBAdapter(
                    DaySummaryClass.this);
            db.open();
            for (String key :
                    alreadyTracked.keySet()) {
                try {

                    cursor = db.GetappID_Tracking_apps(key);

                    if (cursor.getCount() > 0) {
                        for (int j = 0; j < cursor.getCount(); j++) {
                            cursor.moveToPosition(j);
                            int appId =
                                    cursor.getInt(cursor.getColumnIndex("app_id"));
                            long spendTime =
                                    alreadyTracked.get(key).getDuration();
                            long dayLimit = cursor.getInt(cursor.getColumnIndex("max_limit"));
                            String app_name = cursor.getString(cursor.getColumnIndex("app_name"));
                            String pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                            dayLimitForToday += dayLimit;
                            totalTimeSpendToday += spendTime;
                            // Percent of the limit spent: spendTime 30 with dayLimit 60 gives 3000
                            // / 60 = 50. A dayLimit of 0 throws ArithmeticException in the integer
                            // division, which is caught and gives 0.
                            long scaledValue = spendTime * 100;
                            int percentValue = 0;
                            try {
                                percentValue = (int) (scaledValue / dayLimit);
                            } catch (Exception e) {
                                percentValue = 0;
                            }
                            dayHistory.add(new DaySummaryModel(app_name,
                                    appId, pkg_name, spendTime,
                                    dayLimit,
                                    percentValue,
                                    totalScreenTime, totalScreenUnlockCount,
                                    DaySummaryClass.this.getResources().getString(R.string.today_rpt)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes each key's cursor whether the row reading succeeded or threw.
                    cursor.close();
                }
            }
            db.close();

            // Screen time and unlock count are read again here so that the summary text set just
            // below shows current session values.
            totalScreenTime = GlobalClass.getDurationBreakdownFromSeconds((session
                    .getTodaySpendingTimeOnScreen()) / 1000);
            totalScreenUnlockCount = session.getUnlockEventCount() + " Times";

            tittle_summary_data.setText(getResources().getString(R.string.today_rpt));
            settextForTodayUsage();
            // Sorting comes before MeasurementForDay and the adapter, and MeasurementForDay has to
            // run before the adapter is built because the adapter takes msgForSavedTimeUsage as a
            // constructor argument.
            Collections.sort(dayHistory,
                    new DaySummaryClass.CustomComparator());
            MeasurementForDay();
            listadaptor = new DailyReportAppsSummaryAdapter(this, dayHistory,
                    msgForSavedTimeUsage);
            recycler_view.setAdapter(listadaptor);
        } else {
            nodata_text.setVisibility(View.VISIBLE);
        }
    }

    // orders apps by the share of their day limit spent, highest first
    public class CustomComparator implements Comparator<DaySummaryModel> {
        @Override
        public int compare(DaySummaryModel lhs, DaySummaryModel rhs) {

            // Percent is spend*100 divided by the limit over 1000: spend 30 with limit 60000 gives
            // 3000 / 60 = 50. A limit under 1000 makes the divisor 0 and the exception leaves the
            // values not yet assigned at 0.
            double lhsSpentPercent = 0;
            double rhsSpentPercent = 0;
            try {
                lhsSpentPercent =
                        (int) ((lhs.dayspendTime * 100) / (lhs.dayLimit / 1000));
                rhsSpentPercent =
                        (int) ((rhs.dayspendTime * 100) / (rhs.dayLimit / 1000));
            } catch (Exception e) {

            }
            // Larger percentages come first; equal values return -1, so a tie never gives 0.
            return lhsSpentPercent >= rhsSpentPercent ? -1 : 1;
        }
    }

    /**
     * True when the history table holds at least one date row; it opens and closes its own
     * database connection.
     */
    private boolean HasHistoryDay() {
        DBAdapter db = new DBAdapter(this).open();
        Cursor cursor = db.getTracking_history_all_Date();
        boolean hasDay = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return hasDay;
    }

    // loads the distinct dates of the History Table and shows them
    void get_AllDates_of_HistoryTable(boolean flag) {
        // A fresh map replaces the old one, so a previous prepend of today or a stale date does
        // not survive this reload.
        this.dateList = new LinkedHashMap<>();
        try {
            DBAdapter db;
            db = new DBAdapter(this);
            db.open();
            Cursor cursor = db.getTracking_history_all_Date();
            if (cursor.getCount() > 0) {
                for (int j = 0; j < cursor.getCount(); j++) {
                    cursor.moveToPosition(j);
                    long unixTime =
                            cursor.getLong(cursor.getColumnIndex("date"));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(unixTime);
                    String date = dateFormat.format(calendar.getTime());
                    // Several rows on the same calendar day collapse into one key, which keeps the
                    // timestamp of the first row read. Any exception here is swallowed and leaves
                    // the map with whatever was added so far.
                    if (!dateList.containsKey(date)) {
                        dateList.put(date, unixTime);
                    }
                }
            }

            db.close();
        } catch (Exception e) {
        }
        // With flag set, GetDetail(int) runs before showDateScroll prepends today, so
        // prevDateCounter 0 refers to the first history date here, not to today.
        if (flag) {
            GetDetail(prevDateCounter);
        }
        showDateScroll(dateList);
    }

    // select Particular day usage detail from HistoryTable & Display
    void GetDetail(int position) {
        // Shows one past day picked by its index in dateList: it resets the totals, works out that
        // day's start and end, reads screen usage and per-app history between them, and fills
        // dayHistory as GetDetail() does.
        dayLimitForToday = 0;
        totalTimeSpendToday = 0;
        totalTimeSaveToday = 0;
        if (dayHistory != null) {
            dayHistory.clear();
        } else {
            dayHistory = new ArrayList<>();
        }
        totalTimeSaveToday = 0;

        // position must be less than dateList.size(); a larger index throws out of the array
        // lookup.
        long current_timestamp = dateList.get(dateList.keySet().toArray()[position]);
        Calendar c = Calendar.getInstance();
        Calendar selectedDay = Calendar.getInstance();
        selectedDay.setTimeInMillis(current_timestamp);
        selectedDay.set(Calendar.HOUR_OF_DAY, 0);
        selectedDay.set(Calendar.MINUTE, 0);
        selectedDay.set(Calendar.SECOND, 0);
        selectedDay.set(Calendar.MILLISECOND, 0);
        // The selected timestamp is moved back to midnight of its own day before whole days are
        // counted back from the current time.
        current_timestamp = selectedDay.getTimeInMillis();
        // move today back by the number of whole days since the selected date
        long last_sync_prev_date = System.currentTimeMillis();
        // Whole days between now and that midnight, using integer division. If now is 2.5 days
        // past it, this gives 2, so c moves back two days and is then set to 00:00:00.000.
        long prev_local_time = ((last_sync_prev_date - current_timestamp) / 86400000);
        c.add(Calendar.DAY_OF_MONTH, (-(int) prev_local_time));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long startTime = c.getTimeInMillis();

        // The end of the range is 23:59:59.000 on the same day as startTime.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        long endTime = c.getTimeInMillis();

        DBAdapter db = new DBAdapter(this);
        db.open();
        totalScreenTime = "";
        totalScreenUnlockCount = "";
        try {
            // Screen usage is looked up by the day's start alone. Its stored duration is divided
            // by 1000 before formatting, and a missing row shows zero time and "0 Times".
            Cursor cursor3 = db.getTracking_TrackingScreenUsage(startTime);
            cursor3.moveToFirst();
            if (cursor3.getCount() > 0) {
                totalScreenTime =
                        GlobalClass.getDurationBreakdownFromSeconds(cursor3.getInt(cursor3.getColumnIndex("total_duration")) / 1000);
                totalScreenUnlockCount =
                        cursor3.getInt(cursor3.getColumnIndex("total_unlock_count")) + " Times";
            } else {
                totalScreenTime = GlobalClass.getDurationBreakdownFromSeconds(0);
                totalScreenUnlockCount = "0 Times";

            }
            cursor3.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each history row gives an app_id and duration. The app's limit, name and package are
        // taken from the first tracking-apps row for that id.
        Cursor cursor2 = db.getTracking_historybetweenDays(startTime, endTime);
        try {
            if (cursor2.getCount() > 0) {
                for (int i = 0; i < cursor2.getCount(); i++) {
                    cursor2.moveToPosition(i);
                    int appId =
                            cursor2.getInt(cursor2.getColumnIndex("app_id"));
                    long spendTime =
                            cursor2.getInt(cursor2.getColumnIndex("total_duration")) / 1000;
                    Cursor cursor1 = db.GetappInfoFromID_Tracking_apps(appId);
                    cursor1.moveToPosition(0);
                    long dayLimit =
                            cursor1.getInt(cursor1.getColumnIndex("max_limit"));
                    String app_name = cursor1.getString(cursor1.getColumnIndex("app_name"));
                    String pkg_name = cursor1.getString(cursor1.getColumnIndex("pkg_name"));
                    dayLimitForToday += dayLimit;
                    totalTimeSpendToday += spendTime;
                    long scaledValue = spendTime * 100;
                    int percentValue = 0;
                    try {
                        percentValue = (int) (scaledValue / dayLimit);
                    } catch (Exception e) {
                        percentValue = 0;
                    }
                    dayHistory.add(
                            new DaySummaryModel(
                                    app_name, appId, pkg_name, spendTime,
                                    dayLimit, percentValue, totalScreenTime, totalScreenUnlockCount, dateFormat.format(selectedDay.getTime())));
                    cursor1.close();
                }
                tittle_summary_data.setText(dateFormat.format(selectedDay.getTime()));
                // A copy is stored so that the next clear() of dayHistory leaves the stored day
                // unchanged. The title and this entry are updated only when the day has rows.
                already_Fatched_Data.put(dateFormat.format(selectedDay.getTime()),
                        new ArrayList<>(dayHistory));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor2.close();
        }
        db.close();

        // The same order as in GetDetail(): summary text, sort, saved-time message, then a new
        // adapter.
        settextForTodayUsage();
        Collections.sort(dayHistory,
                new DaySummaryClass.CustomComparator());
        MeasurementForDay();
        listadaptor =
                new DailyReportAppsSummaryAdapter(this, dayHistory,
                        msgForSavedTimeUsage);
        recycler_view.setAdapter(listadaptor);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toolbar's up arrow closes the screen. Every item returns true, including those not
        // handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        // Shows or hides the daily summary card in turn and changes the label text; the bottom
        // list layout is made visible in both cases.
        if (v == moredetail_text) {
            if (daily_summary_scroll.getVisibility() == View.GONE) {
                moredetail_text.setText(getString(R.string.view_more));
                list_Layout.setVisibility(View.VISIBLE);
                daily_summary_scroll.setVisibility(View.VISIBLE);

            } else {
                moredetail_text.setText(getString(R.string.view_less));
                list_Layout.setVisibility(View.VISIBLE);
                daily_summary_scroll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the spent total, screen time and unlock count into the summary views. It reads the
     * fields as they are at the moment of the call, so it runs after a load has set them.
     */
    private void settextForTodayUsage() {
        TextView tottalTime = findViewById(R.id.totaltime_daily_summary);
        tottalTime.setText(GlobalClass
                .getDurationBreakdownFromSeconds(totalTimeSpendToday));

        TextView screenUsage = findViewById(R.id.screentime_daily_summary);
        screenUsage.setText(totalScreenTime);

        TextView unlockCount =
                findViewById(R.id.unlocktime_daily_summary);
        unlockCount.setText(totalScreenUnlockCount);


    }

    /**
     * Maps msgForSavedTimeUsage to a resource message. GYMING and SWIMMING share the exercise
     * message, and any name not listed, including an empty one, gets the final fallback string.
     */
    String getEndString() {
        String str = "";
        if (msgForSavedTimeUsage.equals(InterestEnum.BICYLERIDER.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_cycling);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.GYMING.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_Exercise);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.SWIMMING.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_Exercise);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.READING.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_reading);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.RUNNING.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_Running);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.YOGA.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_Yoga);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.ANIMALCARE.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_animal);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.COOKING.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_cooking);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.DANCING.getDisplayName())
                || msgForSavedTimeUsage.equals(InterestEnum.MUSIC.getDisplayName())) {
            // r.nextInt(4) + 1 yields 1 through 4, so one of the first four dancing messages is
            // picked at random each call.
            Random r = new Random();
            int j = r.nextInt(4) + 1;
            switch (j) {
                case 1:
                    str = getResources().getString(R.string.dayreport_timeusage_dancing1);
                    break;
                case 2:
                    str = getResources().getString(R.string.dayreport_timeusage_dancing2);
                    break;
                case 3:
                    str = getResources().getString(R.string.dayreport_timeusage_dancing3);
                    break;
                case 4:
                    str = getResources().getString(R.string.dayreport_timeusage_dancing4);
                    break;
                case 5:
                    str = getResources().getString(R.string.dayreport_timeusage_dancing5);
                    break;
                default:
                    str = getResources().getString(R.string.dayreport_timeusage_dancing5);
                    break;

            }

        } else if (msgForSavedTimeUsage.equals(InterestEnum.GARDENING.getDisplayName())) {
            str = getResources().getString(R.string.dayreport_timeusage_plant);
        } else if (msgForSavedTimeUsage.equals(InterestEnum.PAINTING.getDisplayName())) {
            str =  getResources().getString(R.string.dayreport_timeusage_painting2);
        } else
            str = getResources().getString(R.string.home_timeusage_spouse);
        return str;
    }


    @Override
    public void onBackPressed() {
        // Back closes this activity directly with finish().
        finish();
    }

    /**
     * Lists today followed by every dateList entry in a single-choice dialog. Each row is
     * formatted from the entry's timestamp, so the first row shows today's date in the same form
     * as the rest.
     */
    void showDateInList() {
        AlertDialog.Builder toolOptionsNew = new AlertDialog.Builder(this);
        toolOptionsNew.setIcon(R.drawable.apps_icon);
        toolOptionsNew.setTitle("Please Select Date :-");
        final ArrayAdapter<String> arraytoolDateNew =
                new ArrayAdapter<>(this,
                        android.R.layout.select_dialog_singlechoice);
        HashMap<String, Long> mn;
        mn = new LinkedHashMap<>();
        mn.put(getResources()
                .getString(R.string.today_rpt), System.currentTimeMillis());
        mn.putAll(dateList);
        // show all dates from Sqlite db in list manner
        if (mn.entrySet() != null && mn.size() > 0
                && mn.entrySet().iterator() != null) {
            for (Map.Entry<String, Long> entry : mn.entrySet()) {
                arraytoolDateNew.add("" + dateFormat.format(entry.getValue()));
            }
        }
        toolOptionsNew.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        toolOptionsNew.setAdapter(arraytoolDateNew,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Row indexes are shifted down by one: the first row gives -1 and reloads
                        // today, and row n calls GetDetail(n - 1).
                        prevDateCounter = which - 1;
                        if (prevDateCounter == -1) {
                            ShowTodayHistory();
                        } else {
                            GetDetail(prevDateCounter);
                        }
                    }
                });

        toolOptionsNew.show();
    }

    // show today followed by the history dates in the horizontal scroll view
    public void showDateScroll(LinkedHashMap<String, Long> dateList) {
        // Today is put first, and because a LinkedHashMap keeps a key's original position when it
        // is put again, calling this repeatedly never moves today or adds it twice.
        LinkedHashMap<String, Long> mn = new LinkedHashMap<>();
        final Calendar c = Calendar.getInstance();
        mn.put(dateFormat.format(c.getTime()), System.currentTimeMillis());
        mn.putAll(dateList);
        // The parameter can be this same dateList, as in the button click handler, so its entries
        // must be copied into mn before the clear.
        this.dateList.clear();
        this.dateList.putAll(mn);
        getView(this, mn.keySet().toArray());
    }

    /**
     * Rebuilds the date strip with one button per key, in the map's order, highlighting the button
     * whose index equals selectedPos.
     */
    private void getView(Context context, Object[] ObjSet) {

        root.removeAllViews();
        float px = context.getResources().getDisplayMetrics().density;
        // dp values are turned into pixels with the screen density: at density 2.0 each button is
        // 104 by 208 px with 12 px margins.
        int dp_6 = (int) (6 * px);
        int dp_52 = (int) (52 * px);
        int dp_104 = (int) (104 * px);

        LinearLayout.LayoutParams lparams =
                new LinearLayout.LayoutParams(dp_52, dp_104);
        lparams.setMargins(dp_6, dp_6, dp_6, dp_6);

        lparams.gravity = Gravity.CENTER;
        for (int i = 0; i < ObjSet.length; i++) {
            final String obj = (String) ObjSet[i];
            Button button = new Button(context);
            button.setPadding(dp_6, 0, dp_6, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setTextAppearance(android.R.style.TextAppearance_Medium);
            } else {
                button.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            }
            FormatText(obj, button);
            // The tag is the button's index in the key array, which matches its position in
            // dateList.
            button.setTag(i);
            button.setBackgroundResource(R.drawable.bg_button);

            // The selected button is kept in RequestFocus for ScrolltoPos and drawn with white
            // text on the dark tint; the others get black text on white. The tint is applied only
            // from API 21 on.
            if (selectedPos == i) {
                RequestFocus = button;
                button.requestFocus();

                button.setTextColor(getResources().getColor(R.color.white));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    button.setBackgroundTintList(ColorStateList.valueOf(getResources()
                    .getColor(R.color.colorPrimaryDark)));
            } else {
                button.setTextColor(getResources().getColor(R.color.black));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    button.setBackgroundTintList(ColorStateList.valueOf(getResources()
                    .getColor(R.color.white)));
            }
            button.setLayoutParams(lparams);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag 0 reloads today through ShowTodayHistory; any other tag loads that
                    // history day, since the tag and the dateList index agree.
                    selectedPos = (Integer) v.getTag();
                    if (selectedPos == 0) {
                        ShowTodayHistory();
                    } else {
                        GetDetail(selectedPos);
                    }
                    // The strip is rebuilt so that the highlight moves to the newly chosen button.
                    showDateScroll(dateList);
                    try {
                        ScrolltoPos();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            root.addView(button);
        }
    }

    private void ScrolltoPos() {
        // Handler() binds to the calling thread's looper, the UI thread here, so the scroll runs
        // 500 ms later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HorizontalScrollView hsv = findViewById(R.id.dateSwipe);
                hsv.requestChildFocus(RequestFocus, RequestFocus);
            }
        }, 500);
    }

    private void FormatText(String dateValue, Button button) {
        // Expects the "MMM dd yyyy" form with at least three space-separated parts; fewer parts
        // throw out of the array lookup.
        String dateArray[] = dateValue.split(" ");
        String month = dateArray[0];
        String day = dateArray[1];
        String year = dateArray[2];

        SpannableString spannableString = new SpannableString(day);
        // The day number is drawn at 1.6 times the text size with the month under it at 0.8 times,
        // so the label reads as a large day over a small month.
        spannableString.setSpan(new RelativeSizeSpan(1.6f), 0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableString1 = new SpannableString(month);
        spannableString1.setSpan(new RelativeSizeSpan(0.8f), 0, month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setAllCaps(false);

        button.setText(TextUtils.concat(spannableString, "\n",spannableString1));
    }
}
