/*
 * Shows one tracked app's usage in a dialog with three tabs: a list of today's tracking entries, a
 * bar chart of recent days, and a gauge of today's usage against the app's limit. The model handed
 * to newInstance drives everything; onViewCreated closes the dialog without it, otherwise FindView
 * binds the views and then calls FillDetail. FillDetail first fills the list through
 * setListadaptor, which sets isListEmpty. It then looks the package up through DBAdapter, starts
 * the gauge timer, builds the chart and writes the total usage. After that, onClick only switches
 * visibility, colors and icons between the tabs, reading isListEmpty to decide on the no-data
 * text.
 */
package com.dalsafen.social_fever.AppFragments;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.HomeCustomViewClasses.GaugeView;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.adapter.AppTrackingDetailModel;
import com.dalsafen.social_fever.model.GraphData;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;

/**
 * Serves as its own click listener for the three tab headers; onClick tells them apart by
 * comparing view references.
 */
public class Histry_AppInner_DialogFragment extends DialogFragment implements View.OnClickListener {
    TextView total_usage_Res, max_limit_txt, used_limit_txt, noitemtextview, app_name, tagline;
    LinearLayout third_underline, second_underline, first_underline, chart_view, clockview, day_detail, seclayout;
    RecyclerView scroll_RecyclerView;
    BarChart mBarChart;
    /**
     * Today's usage as a whole percent of the limit, written by setTodaysUsage and pushed to the
     * gauge on each timer tick.
     */
    float todayTotal = 0;
    /**
     * Total usage in milliseconds over the past days plus today, as computed by setTotalusage.
     */
    long appTotal = 0;
    RelativeLayout scroll;
    SetGoalClass.AdpterDataPlotter appsModel;
    AppTrackingDetailModel listadaptor;
    ImageView clockview_text, chart_view_text, day_detail_text;
    /**
     * Runs for 30 seconds, ticking once a second, and each tick sets the gauge target to
     * todayTotal again; setTodaysUsage starts it.
     */
    private final CountDownTimer mTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            meter.setTargetValue(todayTotal);
        }

        @Override
        public void onFinish() {
        }
    };
    /**
     * True when the app has no tracking entries today. setListadaptor sets it, and FillDetail and
     * the list tab read it to show or hide the no-data text.
     */
    boolean isListEmpty;
    Button ok_btn;
    GaugeView meter;

    /**
     * Only the title goes into the arguments bundle. The model is assigned straight to the field
     * and must be set before the view is built, because FindView and everything after it read
     * appsModel; a dialog the system recreates has no model and closes.
     */
    public static Histry_AppInner_DialogFragment newInstance(String title, SetGoalClass.AdpterDataPlotter apps) {
        Histry_AppInner_DialogFragment frag = new Histry_AppInner_DialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        frag.appsModel = apps;
        return frag;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar, so only the inflated layout shows. Window features must
        // be requested before the dialog gets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.radiobutton_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the model nothing below can be filled, so the dialog closes and font setup and
        // view binding are skipped.
        if (appsModel == null) {
            dismiss();
            return;
        }
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        FindView(view);
    }

    private void FindView(View rootView) {
        scroll = rootView.findViewById(R.id.scroll);
        app_name = rootView.findViewById(R.id.app_name);
        noitemtextview = rootView.findViewById(R.id.no_data);
        max_limit_txt = rootView.findViewById(R.id.max_limit_txt);
        used_limit_txt = rootView.findViewById(R.id.used_limit_txt);
        total_usage_Res = rootView.findViewById(R.id.total_usage_Res);
        clockview = rootView.findViewById(R.id.clockview);
        chart_view = rootView.findViewById(R.id.chart_view);
        day_detail = rootView.findViewById(R.id.day_detail);
        first_underline = rootView.findViewById(R.id.first_underline);
        second_underline = rootView.findViewById(R.id.second_underline);
        third_underline = rootView.findViewById(R.id.third_underline);
        seclayout = rootView.findViewById(R.id.seclayout);
        clockview_text = rootView.findViewById(R.id.clockview_text);
        chart_view_text = rootView.findViewById(R.id.chart_view_text);
        day_detail_text = rootView.findViewById(R.id.day_detail_text);
        tagline = rootView.findViewById(R.id.tagline);
        clockview.setOnClickListener(this);
        chart_view.setOnClickListener(this);
        day_detail.setOnClickListener(this);
        scroll_RecyclerView = rootView.findViewById(R.id.recycler_view);
        scroll_RecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ok_btn = rootView.findViewById(R.id.ok_btn);
        meter = rootView.findViewById(R.id.meter);
        mBarChart = rootView.findViewById(R.id.barchart);
        // The icon is optional: any failure getting or setting it is logged, and the rest of the
        // view is still filled.
        try {
            Drawable appDrawable = appsModel.getIcon();
            ImageView appIcon = rootView.findViewById(R.id.app_icon);
            appIcon.setImageDrawable(appDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The limit is formatted from milliseconds with GlobalClass.getDurationBreakdown, while
        // the used time shows the model's own duration string.
        max_limit_txt.setText(GlobalClass.getDurationBreakdown(appsModel.getLongMaxAllowtime()));
        used_limit_txt.setText(appsModel.getDuration());
        app_name.setText(appsModel.getAppName());
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Called last so that every view FillDetail and setListadaptor touch is already bound.
        FillDetail();
    }

    private void FillDetail() {
        System.out.println("Coming in FillDetail");
        // Runs before the database work so isListEmpty is already set when the branch below reads
        // it.
        setListadaptor();

        DBAdapter adapter = new DBAdapter(getActivity());
        adapter.open();
        Cursor cursor_app = adapter.GetappID_Tracking_apps(appsModel.getPkgName());
        // A row here means the package is tracked; otherwise the scroll area is hidden and the
        // no-data text is shown.
        if (cursor_app.getCount() > 0) {
            try {

                if (!isListEmpty) {
                    noitemtextview.setVisibility(View.GONE);
                } else {
                    noitemtextview.setVisibility(View.VISIBLE);
                }

                // A zero limit makes the long division in setTodaysUsage throw
                // ArithmeticException, which the catch below logs, skipping the chart and the
                // total.
                setTodaysUsage();
                cursor_app.moveToPosition(0);

                // Only the first row's app_id is used to fetch the history cursor.
                Cursor mCursor = adapter.getTracking_history(cursor_app.getInt(cursor_app.getColumnIndex("app_id")));
                // The history cursor only chooses the path. The numbers for both the chart and the
                // total come from GlobalClass.GetApplicationTotalUsage and today's duration in the
                // model.
                if (mCursor != null && mCursor.getCount() > 0) {
                    try {
                        setWeeklyCalculation(true);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    setTotalusage(mCursor, true);
                } else {
                    try {
                        setWeeklyCalculation(false);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    setTotalusage(null, false);
                }
                if (mCursor != null)
                    mCursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path through the tracked branch, so the app cursor and adapter
                // close, and the dialog always opens with the gauge and chart hidden.
                System.out.println("Coming in FillDetail finally");
                cursor_app.close();
                adapter.close();
                meter.setVisibility(View.GONE);
                mBarChart.setVisibility(View.GONE);
            }

        } else {
            cursor_app.close();
            adapter.close();
            noitemtextview.setVisibility(View.VISIBLE);
            try {
                // If hiding the scroll area throws, the no-data text is hidden as well.
                if (scroll != null)
                    scroll.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                noitemtextview.setVisibility(View.GONE);
            }
        }
        System.out.println("Coming in FillDetail Exit");
    }

    private void setTotalusage(Cursor mCursor, boolean isHistoryAvailable) {

        // Reset so that repeated calls do not add onto an earlier total.
        appTotal = 0;
        if (isHistoryAvailable) {
            HashMap<String, Long> hashMap = GlobalClass.GetApplicationTotalUsage(getActivity(), appsModel.getPkgName(), 6);
            if (hashMap != null && hashMap.size() > 0) {

                // Indexing keySet().toArray() on each pass walks one fixed order because the map
                // isn't changed inside the loop, so every day's milliseconds are summed once.
                for (int j = 0; j < hashMap.size(); j++) {
                    String key = (String) hashMap.keySet().toArray()[j];
                    long value = hashMap.get(key);
                    appTotal = appTotal + value;
                }

            }
            // Today comes from the model, not the map. For example, map values of 10, 20 and 15
            // minutes plus 5 minutes today give 50 minutes, shown with
            // getDurationBreakdownWithDays.
            appTotal = appTotal + appsModel.getLongDuration();

            total_usage_Res.setText(GlobalClass.getDurationBreakdownWithDays(appTotal));
        } else {
            // With no history, the total is just today's usage.
            total_usage_Res.setText(GlobalClass.getDurationBreakdownWithDays(appsModel.getLongDuration()));
            appTotal = appsModel.getLongDuration();
        }

    }

    /**
     * With history, the chart gets one bar per day in the usage map plus a bar for today; without
     * it, seven placeholder bars come from getGraphDataObjectforList. FillDetail catches the
     * declared ParseException, though parse failures for single keys are already handled inside.
     */
    private void setWeeklyCalculation(boolean isHistoryAvailable) throws ParseException {
        if (isHistoryAvailable) {
            // Map keys are parsed with this "MMM dd" pattern and today's key is formatted with it.
            // The pattern has no year, so SimpleDateFormat's defaults put parsed dates in 1970.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
            ArrayList<GraphData> list_GraphData = new ArrayList<>();
            HashMap<String, Long> hashMap = GlobalClass.GetApplicationTotalUsage(getActivity(), appsModel.getPkgName(), 6);
            if (hashMap != null && hashMap.size() > 0) {

                for (int j = 0; j < hashMap.size(); j++) {
                    String key = (String) hashMap.keySet().toArray()[j];
                    long value = hashMap.get(key);

                    Date mDate = null;
                    try {
                        // A key that doesn't match the pattern leaves mDate null, and the entry is
                        // still added.
                        mDate = formatter.parse(key);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    // Bar colors follow iteration order, so BarColors needs at least as many
                    // entries as the map has keys.
                    list_GraphData.add(new GraphData(key, value, ConstantInterface.BarColors[j], mDate));
                }

            }
            long timeInMillies = System.currentTimeMillis();
            Date mDate = new Date(timeInMillies);
            String key = formatter.format(mDate);
            long value = appsModel.getLongDuration();
            // Today's bar always uses BarColors[9] and takes its value from the model.
            // GlobalClass.ReOrderList then arranges the whole list before drawing.
            list_GraphData.add(new GraphData(key, value, ConstantInterface.BarColors[9], mDate));
            GlobalClass.ReOrderList(list_GraphData);
            SetBarGraph(list_GraphData);
        } else
            SetBarGraph(getGraphDataObjectforList(System.currentTimeMillis(), 6));

    }

    /**
     * Builds length + 1 entries, starting at startTimeInMillis and stepping one day forward each
     * time. For example, length 6 from now gives today and the six following days, seven bars in
     * all. Only the first entry can carry a value; the others are zero.
     */
    private ArrayList<GraphData> getGraphDataObjectforList(long startTimeInMillis, int length) {
        ArrayList<GraphData> list_GraphData = new ArrayList<>();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMM dd");
        for (int i = 0; i <= length; i++) {
            long oneDayInMillis = 24 * 60 * 60 * 1000;
            Date date = new Date(startTimeInMillis + (i * oneDayInMillis));
            String dayOfTheWeek = mSimpleDateFormat.format(date);
            GraphData graphData = null;
            if (i == 0) {
                long appUsageForToday = 0;
                // Usage below one minute (60000 ms) is drawn as zero: 45,000 ms gives an empty
                // bar, while 90,000 ms keeps its full value.
                if (appsModel.getLongDuration() >= 60000)
                    appUsageForToday = appsModel.getLongDuration();

                // Colors are taken from BarColors[0] to BarColors[length], so length has to stay
                // below the array's size.
                graphData = new GraphData(dayOfTheWeek, appUsageForToday, ConstantInterface.BarColors[i], date);
            } else {
                graphData = new GraphData(dayOfTheWeek, 0, ConstantInterface.BarColors[i], date);
            }
            list_GraphData.add(graphData);
        }
        return list_GraphData;
    }

    private void SetBarGraph(ArrayList<GraphData> phoneUsagelist_GraphData) {
        mBarChart.setLegendColor(Color.BLACK);
        for (GraphData mGraphData : phoneUsagelist_GraphData)
            mBarChart.addBar(new BarModel(mGraphData.date, GlobalClass.getLongMinuteDuration(mGraphData.value), mGraphData.color));
        mBarChart.startAnimation();
    }


    private void setTodaysUsage() {
        long meterUsage = appsModel.getLongDuration();
        long maxAllowTime = appsModel.getLongMaxAllowtime();

        // This is long division, so the percent is truncated before it becomes a float. For
        // example, 45 minutes used of a 60 minute limit gives 2,700,000 * 100 / 3,600,000 = 75.
        todayTotal = (meterUsage * 100) / maxAllowTime;

        // A zero percent is raised to 0.2 so the gauge target isn't zero. For example, 30 seconds
        // of a 60 minute limit gives 3,000,000 / 3,600,000 = 0, which becomes 0.2.
        if (todayTotal == 0)
            todayTotal = 0.2f;

        // The gauge gets its target from the timer's ticks rather than here.
        mTimer.start();

    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment isn't shown as a dialog, and then there is no
        // window to size.
        if (getDialog() == null)
            return;
        Window window = getDialog().getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        // Width is the display width minus twice GlobalClass.getScreenSize, one margin per side; a
        // 1080 px display with 40 gives 1000 px. Height wraps the content.
        window.setLayout(display.getWidth() - GlobalClass.getScreenSize(getActivity()) * 2, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // List tab: hides the gauge and chart and shows the list. This header gets a white
        // background, a green underline and a green icon, while the other two turn gray with black
        // icons.
        if (v == clockview) {
            meter.setVisibility(View.GONE);
            mBarChart.setVisibility(View.GONE);
            scroll_RecyclerView.setVisibility(View.VISIBLE);
            clockview.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            chart_view.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            day_detail.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            first_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.cardview_green));
            second_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            third_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            // API 21 added the theme-aware getDrawable overload; older devices use the
            // single-argument one.
            if (Build.VERSION.SDK_INT >= 21) {
                clockview_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_time_green, getActivity().getTheme()));
                chart_view_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_poll_black, getActivity().getTheme()));
                day_detail_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_timeline_black, getActivity().getTheme()));
            } else {
                clockview_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_time_green));
                chart_view_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_poll_black));
                day_detail_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_timeline_black));
            }
            // seclayout is hidden only on this tab and shown on the other two.
            seclayout.setVisibility(View.GONE);
            // The list itself stays visible even when empty; only the no-data text follows
            // isListEmpty.
            if (!isListEmpty) {
                noitemtextview.setVisibility(View.GONE);
            } else {
                noitemtextview.setVisibility(View.VISIBLE);

            }
            tagline.setText(getActivity().getResources().getString(R.string.tabtimeline_tag));
        } else if (v == chart_view) {
            meter.setVisibility(View.GONE);
            mBarChart.setVisibility(View.VISIBLE);
            scroll_RecyclerView.setVisibility(View.GONE);
            noitemtextview.setVisibility(View.GONE);
            clockview.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            chart_view.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            day_detail.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            first_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            second_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.cardview_green));
            third_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));

            if (Build.VERSION.SDK_INT >= 21) {
                clockview_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_time_black, getActivity().getTheme()));
                chart_view_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_poll_green, getActivity().getTheme()));
                day_detail_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_timeline_black, getActivity().getTheme()));

            } else {
                clockview_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_time_black));
                chart_view_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_poll_green));
                day_detail_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_timeline_black));
            }

            seclayout.setVisibility(View.VISIBLE);
            tagline.setText(getActivity().getResources().getString(R.string.tabhistory_tag));

        } else if (v == day_detail) {
            // The gauge tab rebuilds the list adapter first, which refreshes isListEmpty, even
            // though the list and no-data text are hidden right after.
            setListadaptor();
            meter.setVisibility(View.VISIBLE);
            mBarChart.setVisibility(View.GONE);
            scroll_RecyclerView.setVisibility(View.GONE);
            noitemtextview.setVisibility(View.GONE);
            clockview.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            chart_view.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            day_detail.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            first_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            second_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color));
            third_underline.setBackgroundColor(getActivity().getResources().getColor(R.color.cardview_green));
            if (Build.VERSION.SDK_INT >= 21) {
                clockview_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_time_black, getActivity().getTheme()));
                chart_view_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_poll_black, getActivity().getTheme()));
                day_detail_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_timeline_green, getActivity().getTheme()));

            } else {
                clockview_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_time_black));
                chart_view_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_poll_black));
                day_detail_text.setImageDrawable(getResources().getDrawable(R.drawable.ic_timeline_green));
            }
            seclayout.setVisibility(View.VISIBLE);
            tagline.setText(getActivity().getResources().getString(R.string.tabmeter_tag));
        }
    }

    /**
     * Loads the tracked-app map, preferring the copy in DataController. Otherwise it reads the
     * serialized copy under "SelectedItemKey" and stores it back into DataController for later
     * calls. Failures on that path are swallowed, and a missing map or app shows the no-data text.
     */
    void setListadaptor() {
        HashMap<String, TrackingAppsModel> selectItem = null;
        // A non-empty map in DataController wins; an empty one counts as absent and leads to the
        // serialized read.
        if (DataController.getInstance().selectItem.size() > 0) {
            selectItem = DataController.getInstance().selectItem;
            GlobalClass.System_out_println("ForegroundToastService selectItem Taking from DataController");
        } else {
            try {
                GlobalClass.System_out_println("ForegroundToastService selectItem Taking from Serialization");
                new NotificationSerializationUtil(getActivity());
                // Any Throwable from this read is swallowed, which leaves selectItem null.
                selectItem = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", getActivity());
                try {
                    if (selectItem != null)
                        DataController.getInstance().selectItem = selectItem;
                } catch (Throwable e) {
                }
            } catch (Throwable e) {
            }
        }
        // Entries are keyed by package name, so the model's package picks this app's entry.
        TrackingAppsModel mTrackingAppsModel = selectItem == null ? null : selectItem.get(appsModel.getPkgName());
        // An app with no entries today is treated the same as an app missing from the map.
        if (mTrackingAppsModel == null || mTrackingAppsModel.getAppTodayTrackingModelList().size() == 0) {
            noitemtextview.setVisibility(View.VISIBLE);
            isListEmpty = true;
            scroll_RecyclerView.setVisibility(View.GONE);
        } else {
            isListEmpty = false;
            // A new adapter is built on each call, so every refresh shows the entry's current
            // list.
            listadaptor = new AppTrackingDetailModel(getContext(), mTrackingAppsModel.getAppTodayTrackingModelList());
            noitemtextview.setVisibility(View.GONE);
            scroll_RecyclerView.setVisibility(View.VISIBLE);
            scroll_RecyclerView.setAdapter(listadaptor);
        }
    }

}
