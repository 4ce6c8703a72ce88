/*
 * Shows the apps stored under "SelectedItemKey" as a grid inside a dialog sized to the screen.
 * onViewCreated finds the views and wires the click handlers. onStart picks an icon scale from the
 * screen density, sets the dialog width and then builds the ImageAdapter, so the grid data is
 * reloaded every time the dialog starts. Tapping a cell opens that app, OK closes the dialog, and
 * the other button opens SetGoalClass and closes the dialog.
 */
package com.dalsafen.social_fever.AppFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalsafen.social_fever.Constant.EnumClass;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SetGoalClass;
import com.dalsafen.social_fever.adapter.ImageAdapter;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.util.HashMap;

public class AppUsageInGridDialogFragment extends DialogFragment {

    Button ok_btn,more;
    GridView gridview;
    TextView noitemtext;
    /**
     * Icon scale passed to ImageAdapter; onStart sets it before SetAdpter uses it.
     */
    float mScale;

    ImageAdapter adpter;

    public static AppUsageInGridDialogFragment newInstance() {

        AppUsageInGridDialogFragment fragment = new AppUsageInGridDialogFragment();

        return  fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The no-title feature is requested before any content is added, because window features
        // must be set before the dialog's content is in place.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.appusage_grid_main, container);

        return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GlobalClass.overrideFonts(getActivity(), view, EnumClass.FontTypeID.NORMALAPP.getCategoryCode());

        FindView(view);
    }


    private void FindView(View view) {

        ok_btn = view.findViewById(R.id.ok_btn);
        more = view.findViewById(R.id.more);
        noitemtext = view.findViewById(R.id.noitemtext);
        gridview = view.findViewById(R.id.gridview);

        int no_col = calculateNoOfColumns(getActivity());

        gridview.setNumColumns(no_col);



        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked position is used as an index into the adapter map's key array, so
                // the grid must show items in that keySet order for the right app to open.
                Object ob[] = adpter.getAdpterList().keySet().toArray();
                String pn = (String) ob[position];
                Intent mLaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(pn);
                // The app may have been uninstalled since it was tracked
                if (mLaunchIntent != null) {
                    startActivity(mLaunchIntent);
                }
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens SetGoalClass from the button's own context and then closes the dialog.
                v.getContext().startActivity(new Intent(v.getContext(), SetGoalClass.class));
                getDialog().dismiss();

            }
        });


    }


    /**
     * Reads the tracked apps from storage. A read failure is printed and treated like having no
     * apps, which hides the grid, shows the no-items text and relabels the other button; adpter
     * stays null in that case.
     */
    private void SetAdpter() {
        HashMap<String, TrackingAppsModel> linkedHashMap = null;
        try {
            linkedHashMap = (HashMap<String, TrackingAppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", getActivity());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (linkedHashMap != null && linkedHashMap.size() > 0) {

            gridview.setVisibility(View.VISIBLE);
            noitemtext.setVisibility(View.GONE);
            adpter = new ImageAdapter(getActivity(), linkedHashMap, mScale);
            gridview.setAdapter(adpter);
        } else {

            noitemtext.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
            noitemtext.setText(getResources().getString(R.string.no_itm));
            more.setText(getString(R.string.add_now));

        }
    }



    /**
     * Converts the screen width to dp and allows one column per 100 dp, truncated. For example,
     * 1080 px at density 3.0 is 360 dp, which gives 3 columns. A screen narrower than 100 dp gives
     * 0 columns.
     */
    public int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        // one column per 100dp of screen width
        return (int) (dpWidth / 100);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Everything here, including building the adapter, sits in one try block, so any exception
        // skips the remaining steps and leaves the grid without an adapter.
        try {
            int dend = GlobalClass.getScreenSize(getActivity());
            // Maps the value from getScreenSize to an icon scale; any value not listed falls back
            // to 2.0.
            if (dend == DisplayMetrics.DENSITY_MEDIUM) {

                mScale = 1f;
            } else if (dend == DisplayMetrics.DENSITY_HIGH) {

                mScale = 1f;
            } else if (dend == DisplayMetrics.DENSITY_XHIGH) {

                mScale = 1.5f;
            } else if (dend == DisplayMetrics.DENSITY_420) {

                mScale = 2f;
            } else if (dend == DisplayMetrics.DENSITY_XXHIGH) {

                mScale = 2.25f;
            } else if (dend == DisplayMetrics.DENSITY_560) {

                mScale = 2.5f;
            } else if (dend == DisplayMetrics.DENSITY_XXXHIGH) {

                mScale = 2.7f;
            } else {

                mScale = 2.0f;
            }

            // Twice the density value, in pixels, is trimmed from the screen width. For
            // DENSITY_XHIGH (320) that is 640 px, so a 1440 px wide screen gets an 800 px wide
            // dialog, while the height wraps its content.
            int width = (dend) * 2;

            int dialogWidth = getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth() - width;
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;


            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

            //Adpter Setting
            SetAdpter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
