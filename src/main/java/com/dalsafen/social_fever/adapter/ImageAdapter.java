/*
 * Supplies grid cells for a map of tracked apps keyed by package name; each cell shows the app's
 * icon scaled to a square and its tracked duration as text. Position n maps to the n-th key of the
 * map's key set, computed fresh on each call, so positions stay consistent only while the map is
 * not modified. getView reuses cells through a ViewHolder stored in the view tag and hands binding
 * to SetValue.
 */
package com.dalsafen.social_fever.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.TrackingAppsModel;

import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {

    private final Context mContext;
    HashMap<String, TrackingAppsModel> mlist;

    public HashMap<String, TrackingAppsModel> getAdpterList()

    {
        // Returns the adapter's own map reference, so edits made through it change what the grid
        // shows after the next refresh.
        return mlist;
    }

    float mScale;

    public ImageAdapter(Context mContext, HashMap<String, TrackingAppsModel> mlist,float mScale) {
        this.mContext = mContext;
        this.mlist = mlist;
        this.mScale=mScale;

    }

    public int getCount() {
        return mlist.size();
    }

    public TrackingAppsModel getItem(int position) {
        // the map is keyed by package name; positions follow the key order used in SetValue
        return mlist.get(mlist.keySet().toArray()[position]);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }


    public class  ViewHolder  {


        ImageView imageView1;
        TextView txt_appname;

        public ViewHolder(View viewUnderModuleRow) {
            this.imageView1 = viewUnderModuleRow.findViewById(R.id.imageView1);
            this.txt_appname = viewUnderModuleRow.findViewById(R.id.txt_appname);

        }
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        ViewHolder holder;

        if (convertView == null) {

            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.appusage_adpter_grid_item, null);
            holder = new ViewHolder(view);
            // Save the ViewHolder in the tag

            view.setTag(holder);
        }
        else {
            // Get the ViewHolder back for fast access to the child views.
            view = convertView;
            // A recycled view always carries a ViewHolder, because the tag is set whenever a view
            // is inflated above.
            holder = (ViewHolder) convertView.getTag();
        }
        SetValue(holder,position);

        return view;
    }


    private void SetValue(ViewHolder holder,int position) {


        // Turns the position into a package name by indexing a new array of the keys, which costs
        // a copy of all keys for each cell bound.
        String key =(String) mlist.keySet().toArray()[position];


        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(key, 0);
            Drawable app_icon = mContext.getPackageManager().getApplicationIcon(ai);
            Bitmap bitmap = drawableToBitmap(app_icon, mScale);
            BitmapDrawable dr = new BitmapDrawable(mContext.getResources(), bitmap);
            holder.imageView1.setImageDrawable(dr);
        } catch (PackageManager.NameNotFoundException e) {
            holder.imageView1.setImageDrawable(null);
            e.printStackTrace();
        }
        // The stored duration is multiplied by 1000 before formatting, so 90 becomes 90000. The
        // lookup cannot miss, because the key came from this same map.
        holder.txt_appname.setText(""+GlobalClass.getDurationBreakdown( (mlist.get(key).getDuration())*1000L));

    }


    /**
     * Renders a drawable into a square bitmap of 50 * mScale pixels per side, truncated to an int;
     * for example, mScale 2.0 gives 100 by 100. A BitmapDrawable that already has a bitmap is
     * returned as that bitmap at its own size, without scaling.
     */
    public static Bitmap drawableToBitmap(Drawable drawable,float mScale) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as plain colors, get a 1 by 1 starting bitmap so
        // that createBitmap never receives a zero dimension.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        int iconDimension = (int) (50 * mScale);
        // Only the blank bitmap's dimensions matter here, because the drawable is drawn afterwards
        // with bounds set to the full scaled canvas so that it fills the square.
        Bitmap bitmapresizeOut=Bitmap.createScaledBitmap(bitmap,iconDimension, iconDimension, true);
        Canvas canvas = new Canvas(bitmapresizeOut);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmapresizeOut;
    }


}
