/*
 * Shows apps as rows with a name, an icon, a horizontal bar and a duration text, from a list of
 * summary entries given at construction. Each bar gets a LinearLayout weight equal to the entry's
 * percent, so its width grows with that share. Once the weight reaches 3.5, the duration moves
 * from one text view to the other.
 */
package com.dalsafen.social_fever.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SummaryPage_Home;
import com.dalsafen.usage.util.AppUtil;

import java.util.List;
import java.util.Locale;

public class AppUsageAdpter extends RecyclerView.Adapter<AppUsageAdpter.MyViewHolder> {
    float weight;
    int density;
    private final List<SummaryPage_Home.TempData> mData;
    private final Context context;


    public AppUsageAdpter(Context context, List<SummaryPage_Home.TempData> data) {
        this.mData = data;
        this.context = context;
        // Density is cut to an int, so a density of 2.75 becomes 2 and the 16-unit bar is 32 px
        // tall rather than 44.
        density = (int) (context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns null past the end of the list; onBindViewHolder relies on RecyclerView passing only
     * positions below getItemCount.
     */
    SummaryPage_Home.TempData getItemInfoByPosition(int position) {
        if (mData.size() > position) {
            return mData.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mainGroup = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_tracking_list_item, parent, false);
        return new MyViewHolder(mainGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        SummaryPage_Home.TempData tempData = getItemInfoByPosition(position);

        holder.app_name.setText(tempData.name);
        // The weight is an adapter field that each bind overwrites; only the row being bound reads
        // it.
        weight = tempData.percent;

        // Bar width is proportional to the usage percentage
        LinearLayout.LayoutParams vp =
                new LinearLayout.LayoutParams(0, 16 * density, weight);
        holder.vv.setLayoutParams(vp);
        // From 3.5 up, the text goes to mDataUsage1; below that, it goes to mDataUsage. The other
        // view is hidden so only one duration shows.
        if (weight >= 3.5) {
            holder.mDataUsage.setVisibility(View.GONE);
            holder.mDataUsage1.setVisibility(View.VISIBLE);
            holder.mDataUsage1.setText(String.format(Locale.getDefault(), "%s", GlobalClass.getDurationBreakdownFromSeconds(tempData.time)));
        } else {
            holder.mDataUsage.setVisibility(View.VISIBLE);
            holder.mDataUsage1.setVisibility(View.GONE);
            holder.mDataUsage.setText(String.format(Locale.getDefault(), "%s", GlobalClass.getDurationBreakdownFromSeconds(tempData.time)));
        }

        // The icon is loaded only on API 21 and up, since Context.getDrawable for the error image
        // needs that level; older devices keep whatever the icon view already held.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(context)
                    .load(AppUtil.getPackageIcon(context, tempData.pkgname))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(context.getDrawable(R.drawable.ic_default_app))

                    .into(holder.mIcon);
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in, which is held by reference.
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIcon;
        private final TextView app_name;
        private final TextView mDataUsage;
        private final TextView mDataUsage1;
        private final LinearLayout vv;


        MyViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.app_icon);
            app_name = itemView.findViewById(R.id.app_name);
            mDataUsage = itemView.findViewById(R.id.datause);
            mDataUsage1 = itemView.findViewById(R.id.datause1);
            vv = itemView.findViewById(R.id.vv);

        }
    }
}
