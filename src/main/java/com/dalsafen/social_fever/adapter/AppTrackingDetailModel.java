/*
 * Binds a list of single-app usage sessions to RecyclerView rows, with the last list entry at the
 * top. Each row shows today's date and year, the session's duration and its start to finish span,
 * and a slot text. The session's color slot picks the text color and the timeline image. The list
 * is kept by reference, and nothing here tells the RecyclerView when it changes.
 */
package com.dalsafen.social_fever.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.SingleAppTodayTrackingModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AppTrackingDetailModel extends RecyclerView.Adapter<AppTrackingDetailModel.MyViewHolder> {


    /**
     * Used on every bind for colors and drawables, and once per inflated row for fonts.
     */
    private final Context context;

    private final ArrayList<SingleAppTodayTrackingModel> AppTodayTrackingModelList;

    public AppTrackingDetailModel(Context mContext, ArrayList<SingleAppTodayTrackingModel> AppTodayTrackingModelList) {

        this.context = mContext;
        this.AppTodayTrackingModelList = AppTodayTrackingModelList;

    }

    @NonNull
    @Override
    public AppTrackingDetailModel.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainGroup = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.today_app_tracking_detail, parent, false);
        // Fonts are set once per inflated row, not per bind, so recycled rows keep them without
        // repeating the work.
        GlobalClass.overrideFonts(context, mainGroup, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        return new AppTrackingDetailModel.MyViewHolder(mainGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull AppTrackingDetailModel.MyViewHolder holder, int position) {

        // Items are shown newest first
        SingleAppTodayTrackingModel singleAppTodayTrackingModel = AppTodayTrackingModelList.get(AppTodayTrackingModelList.size()-1-position);
        // The date and year come from the device clock at bind time, not from the session, so
        // every row bound on the same day shows the same day and year.
        Calendar cal = Calendar.getInstance();
        System.out.println("Current time =&gt; " + cal.getTime());
        // With no Locale argument the month abbreviation follows the device's default locale.
        SimpleDateFormat sdfTime = new SimpleDateFormat("dd MMM");
        String newDate = sdfTime.format(cal.getTime());
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        String newYear = sdfYear.format(cal.getTime());
        holder.onTime.setText(newDate);
        holder.offTime.setText(newYear);
        // A zero or negative duration gets a fixed label instead of the converted minutes text.
        if (singleAppTodayTrackingModel.getDiffTime() <= 0) {
            holder.number.setText("< 1 Sec Used");
        } else {
            holder.number.setText(GlobalClass.ConvertSecToMin(singleAppTodayTrackingModel.getDiffTime()) + " Used");
        }
        holder.timebetween.setText(singleAppTodayTrackingModel.getStartTime() + " - " + singleAppTodayTrackingModel.getFinishTime());
        holder.exceedby_text.setText(singleAppTodayTrackingModel.getTime_slot_string());

        // Slot 1 is green, 2 is yellow, 3 is orange text with the yellow image, and 4 is red; any
        // other value leaves the colors and image of whatever row this holder showed before.
        if (singleAppTodayTrackingModel.getTime_color_slot() == 1) {
            holder.unit.setTextColor(context.getResources().getColor(R.color.cardview_green));
            // The themed getDrawable overload exists only from API 21, so older devices fall back
            // to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                holder.timeline_image.setImageDrawable(context.getResources().getDrawable(R.drawable.tm_green, context.getTheme()));
            }else {
                holder.timeline_image.setImageDrawable(context.getResources().getDrawable(R.drawable.tm_green));
            }
            holder.exceedby_text.setTextColor(context.getResources().getColor(R.color.cardview_green));
        } else if (singleAppTodayTrackingModel.getTime_color_slot() == 2) {
            holder.unit.setTextColor(context.getResources().getColor(R.color.meter_indicator_yello));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.timeline_image.setImageDrawable(context.getResources().getDrawable(R.drawable.tm_yellow, context.getTheme()));
            }else {
                holder.timeline_image.setImageDrawable(context.getResources().getDrawable(R.drawable.tm_yellow));
            }
            holder.exceedby_text.setTextColor(context.getResources().getColor(R.color.meter_indicator_yello));
        } else if (singleAppTodayTrackingModel.getTime_color_slot() == 3) {
            holder.unit.setTextColor(context.getResources().getColor(R.color.cardview_orange));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.timeline_image.setImageDrawable(context.getResources().getDrawable(R.drawable.tm_yellow,context.getTheme()));
            }else {
                holder.timeline_image.setImageDrawable(context.getResources().getDrawable(R.drawable.tm_yellow));
            }
            holder.exceedby_text.setTextColor(context.getResources().getColor(R.color.cardview_orange));
        } else if (singleAppTodayTrackingModel.getTime_color_slot() == 4) {
            holder.exceedby_text.setTextColor(context.getResources().getColor(R.color.cardview_red));
            holder.unit.setTextColor(context.getResources().getColor(R.color.cardview_red));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.timeline_image.setImageDrawable(context.getResources().getDrawable(R.drawable.tm_red,context.getTheme()));
            }else {
                holder.timeline_image.setImageDrawable(context.getResources().getDrawable(R.drawable.tm_red));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the live list size, so it matches the reversed index used in
        // onBindViewHolder.
        return AppTodayTrackingModelList.size();
    }

    /**
     * Caches the view lookups once per inflated row; onTime receives the date and offTime the
     * year.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView timebetween, onTime, offTime, number, unit, exceedby_text;
        ImageView timeline_image;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            onTime = itemView.findViewById(R.id.date_time);
            offTime = itemView.findViewById(R.id.year_text);
            unit = itemView.findViewById(R.id.unit);
            timebetween = itemView.findViewById(R.id.timebetween);
            exceedby_text = itemView.findViewById(R.id.exceedby_text);
            timeline_image = itemView.findViewById(R.id.timeline_image);
        }
    }
}
