/*
 * Shows a dialog with a bar chart built from GlobalClass.GetLastWeekSummary over 7 days. If there
 * is nothing to chart, it shows a no-data message and a button that opens SetGoalClass. On view
 * creation it reads a serialized map saved under SelectedItemKey, and only a non-empty map leads
 * to the chart. FillGraph then turns each summary key into one bar, whose height is
 * GetWholeDayUsage converted to minutes and whose color comes from ConstantInterface.BarColors by
 * position. onStart stretches the dialog to full width.
 */
package com.dalsafen.social_fever.AppFragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.GraphData;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;

public class History_Home_GraphDialogFragment extends DialogFragment {
    TextView noitem;
    BarChart mBarChart;
    Button ok_btn;
    Button cancel_btn,more;

    /**
     * Returns a fresh dialog fragment with no arguments attached.
     */
    public static History_Home_GraphDialogFragment newInstance() {
        return new History_Home_GraphDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.graph_dialog_layout, container);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        FindView(view);
    }


    /**
     * Wires the three buttons. ok and cancel only dismiss the dialog; more opens SetGoalClass and
     * then dismisses it.
     */
    private void FindView(View v) {
        noitem = (TextView) v.findViewById(R.id.noitem);
        mBarChart = (BarChart) v.findViewById(R.id.barchart);
        ok_btn = (Button) v.findViewById(R.id.ok_btn);
        cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
        more= (Button)v.findViewById(R.id.more);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(view.getContext(),SetGoalClass.class));
                getDialog().dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // The saved selection only decides which layout to show; its contents are not used
        // afterwards. Any Throwable while reading or casting it leaves map null, which counts as
        // no data.
        HashMap<String, ArrayList<AppsModel>> map = null;
        try {
           map = (HashMap<String, ArrayList<AppsModel>>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey",getActivity());
            }catch (Throwable e){}
        // With data, only ok is shown; without data, cancel and more replace it.
        if (map != null && map.size() > 0)
        {
            FillGraph();
            ok_btn.setVisibility(View.VISIBLE);
            cancel_btn.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        }
        else
        {
            noitem.setVisibility(View.VISIBLE);
            mBarChart.setVisibility(View.GONE);
            noitem.setText(getResources().getString(R.string.no_data_in_graph1));
            ok_btn.setVisibility(View.GONE);
            cancel_btn.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
        }


    }





    /**
     * Reads the weekly summary again, separately from the selection check in FindView. An
     * exception or an empty result shows the no-data text.
     */
    private void FillGraph() {

        GlobalClass.System_out_println("Coming in FillGraph()");


        HashMap<String, ArrayList<AppsModel>> map = null;
        try {
            map = GlobalClass.GetLastWeekSummary(getActivity(),7);
        } catch (Exception e) {
            e.printStackTrace();
            GlobalClass.System_out_println("Coming in FillGraph() Exception");
            map = null;
        }
        if (map != null && map.size() > 0) {
            noitem.setVisibility(View.GONE);
            mBarChart.setVisibility(View.VISIBLE);


            // Keys are parsed as a month abbreviation plus day, for example "Mar 05". A key in any
            // other form prints a stack trace and leaves that bar's date null.
            DateFormat dateFormat = new SimpleDateFormat("MMM dd");
            ArrayList<GraphData> list = new ArrayList<>();
            // Keys are taken by position from the key set, and the bar color index follows that
            // same position. This requires BarColors to have at least as many entries as the map
            // has keys.
            for (int q = 0; q <map.size(); q++) {
                String index = (String) map.keySet().toArray()[q];
                Date date = null;
                try {
                    date = dateFormat.parse(index);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long size = GlobalClass.GetWholeDayUsage(map,index);
                list.add(new GraphData(index,size, ConstantInterface.BarColors[q],date));
            }
          // GlobalClass.ReOrderList is applied to the list before drawing, so bars appear in the
          // order that call leaves them.
          GlobalClass.ReOrderList(list);
            SetBarGraph(list,mBarChart);
            mBarChart.startAnimation();
        } else {
            noitem.setVisibility(View.VISIBLE);
        }
        GlobalClass.System_out_println("Coming in FillGraph() Exit");


    }

    private void SetBarGraph(ArrayList<GraphData> list, BarChart chart) {
        chart.setLegendColor(Color.BLACK);

        for (GraphData graphData:list) {
            // Each bar's value is the day's usage passed through getLongMinuteDuration, and its
            // color comes from the GraphData entry.
            chart.addBar(new BarModel(graphData.date, GlobalClass.getLongMinuteDuration(graphData.value), graphData.color));
        }

        chart.startAnimation();

    }

    /**
     * Sets the dialog window to full width and content height. Any exception here only prints a
     * stack trace.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            GlobalClass.getScreenSize(getActivity());
            Window window = getDialog().getWindow();
            window.getWindowManager().getDefaultDisplay();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
