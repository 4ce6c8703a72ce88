/*
 * Fills a RecyclerView of per-app daily usage rows from a list of DaySummaryModel entries. Each
 * row shows the app's name, used time, limit, a percentage of the limit and a GOOD/AVERAGE/EXCEED
 * label. The list is held in a static field, so every instance of the adapter, and any outside
 * code reading it, shares the list passed in most recently. onBindViewHolder reads that list by
 * position, fetches the app icon from the PackageManager and wires the icon to launch the app.
 * getItemCount reads the same list, so it must not be null once the adapter is attached.
 */
package com.dalsafen.social_fever.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.HomeCustomViewClasses.LabelView;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.DaySummaryModel;

import java.util.List;

public class DailyReportAppsSummaryAdapter extends RecyclerView.Adapter<DailyReportAppsSummaryAdapter.MyViewHolder> {
    private final Context context;
    /**
     * Each new holder writes its root view here, so this field holds the row view created last,
     * not one tied to any bound position.
     */
    View SuperClassView;
    private final PackageManager packageManager;
    /**
     * Static: it is replaced by the constructor and by changeArrayData, and read by every bind,
     * click and count call across all instances.
     */
    public static List<DaySummaryModel> appsListAdaptor ;

    String msgForSavedTimeUsage;
    public class MyViewHolder extends RecyclerView.ViewHolder  {

        public TextView appName,usedamout_percent,todayUsage,maxtime;
        ImageView iconview;
        LabelView labeltext;
        LinearLayout txt_lay;
        public MyViewHolder(View view) {
            super(view);
            SuperClassView=view;
            appName = view.findViewById(R.id.app_name);
            usedamout_percent = view.findViewById(R.id.usedamout_percent);
            todayUsage = view.findViewById(R.id.usedamout);
            maxtime = view.findViewById(R.id.maxtime);
            iconview = view.findViewById(R.id.app_icon);
            labeltext=view.findViewById(R.id.labeltext);
            txt_lay=view.findViewById(R.id.txt_lay);

        }
    }

    public DailyReportAppsSummaryAdapter(Context context, List<DaySummaryModel> appsListAdaptor,String msgForSavedTimeUsage) {
        this.context = context;
        DailyReportAppsSummaryAdapter.appsListAdaptor = appsListAdaptor;
        this.packageManager = context.getPackageManager();
        this.msgForSavedTimeUsage=msgForSavedTimeUsage;
    }

    /**
     * Only swaps the shared list; nothing here notifies the RecyclerView, so rows change when the
     * adapter is next notified or rebound.
     */
    public void changeArrayData(List<DaySummaryModel> appsListAdaptor)
    {
        DailyReportAppsSummaryAdapter.appsListAdaptor = appsListAdaptor;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dailyreport_summary_item, parent, false);

        // Fonts are applied once per inflated row, and a recycled row keeps them when it is
        // rebound.
        GlobalClass.overrideFonts(context,itemView, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final DaySummaryModel appsModel = appsListAdaptor.get(position);
        holder.appName.setText(appsModel.appName);
        holder.todayUsage.setText(context.getResources().getString(R.string.UsedAmount)+ GlobalClass.getDurationBreakdownFromSeconds(appsModel.dayspendTime));
        // dayLimit is in milliseconds and dayspendTime in seconds, e.g. 1800 s against 3600000 ms
        // gives 1800*100/3600 = 50. A dayLimit under 1000, such as no limit, gives 0, as the
        // report's own percentage does.
        int percent=appsModel.dayLimit<1000L ? 0 : (int)(appsModel.dayspendTime*100L/(appsModel.dayLimit/1000L));
        holder.usedamout_percent.setText(""+percent+"%");
        // Bands are taken on the truncated integer: 0 to 49 is GOOD, 50 to 100 is AVERAGE, so
        // exactly 100% still counts as within the limit, and 101 or more is EXCEED. For example,
        // 1818 s of a one-hour limit gives 50 and AVERAGE.
        if(percent<50)
        {
            holder.labeltext.setText("GOOD");
            holder.labeltext.setBackGroundColor(ContextCompat.getColor(context,R.color.dark_green));
        }
        else if(percent<101)
        {
            holder.labeltext.setText("AVERAGE");
            holder.labeltext.setBackGroundColor(ContextCompat.getColor(context,R.color.meter_indicator_orange));

        }else
        {
            holder.labeltext.setText("EXCEED");
            holder.labeltext.setBackGroundColor(ContextCompat.getColor(context,R.color.meter_indicator_red));

        }



        // If the package is gone the lookup throws, and the row shows no icon.
        try {

            Drawable icon = packageManager.getApplicationIcon(appsModel.packageName);

            holder.iconview.setImageDrawable(icon);
        } catch (Exception ex) {
            holder.iconview.setImageDrawable(null);
            ex.printStackTrace();
        }


        // The limit is converted to seconds so both durations go through getDurationBreakdownFromSeconds in
        // the same unit.
        String MaxLimitString=context.getResources().getString(R.string.MaxLimit)+ GlobalClass.getDurationBreakdownFromSeconds(appsModel.dayLimit/1000L);
        holder.maxtime.setText(MaxLimitString);


        // The listener captures the bind-time position and re-reads the shared list on click, so
        // the launched package is whatever sits at that index at that moment.
        holder.iconview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                try {
                    DaySummaryModel appsModel = appsListAdaptor.get(position);
                    // getLaunchIntentForPackage returns null for a package with no launcher entry,
                    // and in that case the tap does nothing.
                    Intent mIntent = packageManager.getLaunchIntentForPackage(appsModel.packageName);
                    Log.e("package name","package name "+appsModel.packageName);
                    if (mIntent != null) {
                        context.startActivity(mIntent);
                    }


                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }


            }
        });

    }



    @Override
    public int getItemCount() {

        // Counts the shared static list, so a changeArrayData call on another instance also
        // changes this count.
        return appsListAdaptor.size();
    }



}
