/*
 * Lists installed apps in a RecyclerView with a checkbox to track each one, an editable maximum
 * time, and a tappable icon that launches the app. Checking a row adds a TrackingAppsModel for its
 * package to the selection map shared with the caller, and unchecking removes it; the hosting
 * fragment is then told to refresh its selection view. Tapping the limit opens
 * MaxtimeEditorDialogFragment with this adapter as the callback. sendBackMillis stores the chosen
 * limit on the model, writes it to the database and passes it on to the caller's
 * ConstantInterface.
 */
package com.dalsafen.social_fever.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.AppFragments.AllAppFragment;
import com.dalsafen.social_fever.AppFragments.MaxtimeEditorDialogFragment;
import com.dalsafen.social_fever.AppFragments.RecommendedAppFragment;
import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;

import java.util.HashMap;
import java.util.List;

public class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsAdapter.MyViewHolder> implements ConstantInterface {
    private final Context context;
    View SuperClassView;
    public List<AppsModel> appsListAdaptor;

    /**
     * Owned by the caller, keyed by package name, and changed in place by checkbox clicks.
     */
    private final HashMap<String, TrackingAppsModel> selectedHashMap;



    /**
     * Starts as UNSELECTED (-1), meaning no position; only setSelectedItem changes it.
     */
    private int selectedItem =UNSELECTED ;

    private final RecyclerView recycler_view;

    public static boolean IsAlreadyAdded = false;

    private static final int UNSELECTED = -1;

    public final String TAG = "InstalledAppsAdapter";

    private final PackageManager packageManager;
    ConstantInterface interfaceObj;
    /**
     * Must be an AllAppFragment or a RecommendedAppFragment, because checkbox clicks cast it to
     * one of the two.
     */
    Fragment frag;
    int isRemommended;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView appName, packageName, maxtime;
        CheckBox checkbox;
        ImageView iconview;

        LinearLayout txt_lay;

        public MyViewHolder(View view) {
            super(view);
            SuperClassView = view;
            appName = view.findViewById(R.id.app_name);
            packageName = view.findViewById(R.id.app_paackage);
            maxtime = view.findViewById(R.id.maxtime);
            checkbox = view.findViewById(R.id.checkbox);
            iconview = view.findViewById(R.id.app_icon);
            txt_lay = view.findViewById(R.id.txt_lay);
        }
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public InstalledAppsAdapter(Context context, List<AppsModel> appsListAdaptor,
                                HashMap<String, TrackingAppsModel> selectedHashMap,
                                RecyclerView recycler_view,
                                ConstantInterface interfaceObj, int isRemommended, Fragment frag) {
        this.context = context;
        this.appsListAdaptor = appsListAdaptor;
        this.recycler_view = recycler_view;
        this.selectedHashMap = selectedHashMap;
        packageManager = context.getPackageManager();
        this.interfaceObj = interfaceObj;
        this.isRemommended = isRemommended;
        this.frag = frag;
    }

    public void changeArrayData(List<AppsModel> appsListAdaptor) {
        this.appsListAdaptor = appsListAdaptor;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.installedapp_adapter_item, parent, false);

        GlobalClass.overrideFonts(context, itemView, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final AppsModel appsModel = appsListAdaptor.get(position);
        holder.appName.setText(appsModel.getName());
        holder.packageName.setText(appsModel.getPackage_name());


        try {

            Drawable icon = packageManager.getApplicationInfo(appsModel.getPackage_name(), PackageManager.GET_META_DATA)
                    .loadIcon(packageManager);

            holder.iconview.setImageDrawable(icon);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The checkbox state comes from the model's flag, not from selectedHashMap, so the click
        // handler has to keep the two in step.
        holder.checkbox.setChecked(appsModel.isSelected());

        holder.maxtime.setText("Max Limit: " + GlobalClass.getDurationBreakdown(appsModel.getMaxLimitDuration()));
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                final AppsModel model = appsListAdaptor.get(position);
                Log.e("InstalledAppsAdapter","hashmap before "+selectedHashMap);


                // The branch is chosen from the bind-time model, while model is re-read from the
                // list at the clicked position.
                if (!appsModel.isSelected()) {


                    // If the package is already in the map while the row is unchecked, the entry
                    // is removed and the flag is flipped to selected. Otherwise a new tracking
                    // entry is built from the model's duration, the current time and its limit.
                    if (selectedHashMap.containsKey(model.getPackage_name())) {
                        selectedHashMap.remove(model.getPackage_name());
                        model.setSelected(!model.isSelected());
                    } else {

                        TrackingAppsModel trackingapp = new TrackingAppsModel();
                        trackingapp.setDuration(model.getDuration());
                        trackingapp.setTrackDate(System.currentTimeMillis());
                        trackingapp.setMaxDuration(model.getMaxLimitDuration());
                        selectedHashMap.put(model.getPackage_name(), trackingapp);

                        model.setSelected(!model.isSelected());
                        Log.e("InstalledAppsAdapter","hashmap after "+selectedHashMap);

                        appsListAdaptor.set(position, model);


                        holder.checkbox.setChecked(true);

                    }

                } else {
                    model.setSelected(false);
                    selectedHashMap.remove(model.getPackage_name());
                }

                // Rebinds every row so the checkbox states reflect the updated model flags.
                notifyDataSetChanged();

                // Any frag that is not an AllAppFragment is cast to RecommendedAppFragment, so any
                // other fragment type here throws ClassCastException.
                if (frag instanceof AllAppFragment) {
                    ((AllAppFragment) frag).setSelectView();
                } else
                {
                    ((RecommendedAppFragment) frag).setSelectView();                }


            }


        });

        holder.maxtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                openEditBoxMaximumTime(appsModel, position);


            }
        });

        holder.iconview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                try {
                    AppsModel appsModel = appsListAdaptor.get(position);
                    Intent mIntent = packageManager.getLaunchIntentForPackage(appsModel.getPackage_name());
                    Log.e("package name", "package name " + appsModel.getPackage_name());
                    // A null intent means the package has no launcher activity, so the tap does
                    // nothing; any exception thrown is swallowed without a message.
                    if (mIntent != null) {
                        context.startActivity(mIntent);
                    }


                } catch (Exception ex) {

                }


            }
        });


    }

    private void openEditBoxMaximumTime(AppsModel appsModel, int position) {
        // The context must be an AppCompatActivity, because the dialog needs its support
        // FragmentManager; any other context throws ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();

        MaxtimeEditorDialogFragment maxtimeEditorDialogFragment = new MaxtimeEditorDialogFragment().newInstance(context, appsModel, position, this);

        maxtimeEditorDialogFragment.show(fm, "MaxtimeEditorDialogFragment");
        // With setCancelable(false), the dialog can be closed only from its own controls, not by
        // the back button or a tap outside it.
        maxtimeEditorDialogFragment.setCancelable(false);

    }

    @Override
    public int getItemCount() {

        return appsListAdaptor.size();
    }

    /**
     * The package name of the row at position replaces str when the value is forwarded to
     * interfaceObj.
     */
    @Override
    public void sendBackMillis(long millisFromEditDialog, int position, String str) {


        AppsModel appsModel = appsListAdaptor.get(position);


        // The model is updated first because the database update below reads the limit back from
        // it.
        appsModel.setMaxLimitDuration(millisFromEditDialog);

        // A new DBAdapter is opened and closed around this single update.
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        dbAdapter.updateTracking_appsQuary(appsModel.getPackage_name(), appsModel.getDuration(), appsModel.getMaxLimitDuration());
        dbAdapter.close();

        interfaceObj.sendBackMillis(millisFromEditDialog, position, appsModel.getPackage_name());
        // Redraws so the row's max limit text shows the new value.
        notifyDataSetChanged();


    }

}
