/*
 * Lists apps with today's usage time, an icon and a colored left strip. The list starts empty
 * until updateData swaps in a new one and triggers a full rebind. Each bind formats the usage time
 * for two text views and sets the icon. It attaches a click handler that passes the row's item and
 * icon view to the listener given at construction. It also asks Palette, asynchronously, for the
 * icon's vibrant color to tint the strip.
 */
package com.dalsafen.social_fever.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.usage.OnItemClickListener;
import com.dalsafen.usage.data.AppItem;
import com.dalsafen.usage.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class App_Usage_Adapter extends RecyclerView.Adapter<App_Usage_Adapter.MyViewHolder> {

    private final Context context;
    /**
     * Replaced as a whole by updateData, which is why it is not final like the other fields.
     */
    private List<AppItem> mData;
    private final OnItemClickListener onItemClickListener;


    public App_Usage_Adapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        mData = new ArrayList<>();
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list reference and rebinds every visible row, since no per-item change
     * information is passed.
     */
    public void updateData(List<AppItem> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns null past the end; binding relies on positions below getItemCount.
     */
    AppItem getItemInfoByPosition(int position) {
        if (mData.size() > position) {
            return mData.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public App_Usage_Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mainGroup = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_usage_item, parent, false);
        GlobalClass.overrideFonts(context, mainGroup, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        return new App_Usage_Adapter.MyViewHolder(mainGroup);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // Padding is the screen size times 8 pixels.
        int padding = GlobalClass.getScreenSize(context) * 8;
        // All four sides get the same padding, so a getScreenSize result of 3 gives 24 px on each
        // side.
        holder.app_timing.setPadding(padding, padding, padding, padding);
        AppItem tempData = getItemInfoByPosition(position);
        holder.appName.setText(tempData.mName);
        // This view, despite its name, shows the localized today-usage label followed by the same
        // duration text as app_timing.
        holder.packageName.setText(context.getResources().getString(R.string.today_usage) + " " + GlobalClass.ReplaceColonWithTimeStringWithday(GlobalClass.getDurationBreakdown(tempData.mUsageTime)));
        holder.app_timing.setText(GlobalClass.ReplaceColonWithTimeStringWithday(GlobalClass.getDurationBreakdown(tempData.mUsageTime)));

        // An icon that is not a BitmapDrawable, such as an adaptive, vector or layer icon, is drawn
        // into a bitmap first.
        Drawable icon = AppUtil.getPackageIcon(context, tempData.mPackageName);
        holder.iconview.setImageDrawable(icon);

        // The listener is set again on every bind, so a recycled row reports the item it now shows
        // rather than an earlier one.
        holder.setOnClickListener(tempData);

        // Tint the left strip with the icon's vibrant color
        Palette.from(icon instanceof BitmapDrawable
                ? ((BitmapDrawable) icon).getBitmap()
                : getBitmapFromDrawable(icon))
                .generate(
                        new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // Palette may find no vibrant swatch. The strip then keeps its
                                // earlier color, including one left by a recycled row. A result
                                // arriving after the holder was bound to another row is dropped.
                                final Palette.Swatch vibrant = palette.getVibrantSwatch();
                                if (vibrant != null && holder.getAdapterPosition() == position) {
                                    int vibrantColor = vibrant.getRgb();

                                    holder.leftcolor_layout.setBackgroundColor(vibrantColor);
                                }
                            }
                        });
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap. The drawable needs a
     * positive intrinsic width and height, because createBitmap rejects sizes of zero or less.
     * setBounds stretches it over the whole canvas, since it would otherwise draw into its old
     * bounds.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }


    @Override
    public int getItemCount() {
        // The count follows whichever list updateData last set, or zero before the first call.
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iconview;
        TextView appName, packageName, app_timing, maxtime;
        RelativeLayout toclickformore;
        LinearLayout leftcolor_layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            toclickformore = itemView.findViewById(R.id.toclickformore);
            appName = itemView.findViewById(R.id.app_name);
            app_timing = itemView.findViewById(R.id.app_timing);
            packageName = itemView.findViewById(R.id.app_paackage);
            maxtime = itemView.findViewById(R.id.maxtime);
            leftcolor_layout = itemView.findViewById(R.id.leftcolor_layout);
            iconview = itemView.findViewById(R.id.app_icon);
        }

        /**
         * The item is captured as final so the click reports the item bound at the time the
         * listener was set.
         */
        void setOnClickListener(final AppItem item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(item, iconview);
                }
            });
        }
    }

}
