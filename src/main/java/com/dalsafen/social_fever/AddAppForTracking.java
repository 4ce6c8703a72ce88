/*
 * Shows a pager of two picker fragments; the save button collects every checked row from the
 * fragments' public dataFillerList fields and merges them into three stores. These are the
 * selected map read through SetGoalClass, the all-apps list, and the Tracking_apps table. After
 * saving, it starts the tracking service if needed and leaves. Usage access is requested through a
 * dialog this activity builds when asked for id 0.
 */
package com.dalsafen.social_fever;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalsafen.social_fever.AppFragments.AllAppFragment;
import com.dalsafen.social_fever.AppFragments.RecommendedAppFragment;
import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.UserInterest.InterestSelectionActivity;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.services.ForegroundToastService;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;
import com.dalsafen.social_fever.utils.Session;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks apps to track and their limits in two tabs (recommended apps, all apps) and stores the
 * choice in "SelectedItemKey", "AllAppsKey" and Tracking_apps.
 */
public class AddAppForTracking extends AppCompatActivity {

    // Dialog id the pickers pass to showDialog when usage access is missing.
    private static final int DIALOG_USAGE_ACCESS = 0;

    public Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide uncaught-exception handler, so a later crash goes to
        // MyExceptionHandler with SplashScreen as its target.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        setContentView(R.layout.activity_add_app_for_tracking);
        GlobalClass.System_out_println("AddAppForTracking is Start");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add Apps");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Applies the title font recursively to every TextView under the toolbar, including the
        // title set above.
        GlobalClass.overrideFontsHomeTitle(this, toolbar);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveSelection();
            }
        });

        // The recommended packages are left out of the all-apps tab (AppsModel equals by package).
        final List<AppsModel> recommendedlist = new ArrayList<>();
        // One bare AppsModel per recommended package, carrying only its package name; it is enough
        // for equality checks in the all-apps tab.
        for (String pkg : getResources().getStringArray(R.array.socialapp_pkgs)) {
            AppsModel model = new AppsModel();
            model.setPackage_name(pkg);
            recommendedlist.add(model);
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the recommended list, page 1 all apps without the recommended
                // packages.
                return position == 0 ? RecommendedAppFragment.newInstance() : AllAppFragment.newInstance(recommendedlist);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Recommended" : "All Apps";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public boolean needsUsageStatsPermission() {
        // Inverse of PermissionClass.hasUsageStatsPermission.
        return !PermissionClass.hasUsageStatsPermission(this);
    }

    /**
     * The usage-access prompt the pickers open with showDialog(0).
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id falls back to the framework default.
        if (id != DIALOG_USAGE_ACCESS)
            return super.onCreateDialog(id);
        return new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("To track the time you spend in apps, allow usage access for " + getString(R.string.app_name) + ".")
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system usage-access settings page.
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Adds every app checked in either tab (with its limit) to the tracked apps, starts the
     * tracking service, then goes on: on the first run to the interests screen (which leads home),
     * otherwise back to the goal list.
     */
    private void SaveSelection() {
        List<AppsModel> chosen = new ArrayList<>();
        // Reads each fragment the fragment manager holds; fragments of other types, and fragments
        // whose list is still null, are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            List<AppsModel> rows = null;
            if (fragment instanceof RecommendedAppFragment)
                rows = ((RecommendedAppFragment) fragment).dataFillerList;
            else if (fragment instanceof AllAppFragment)
                rows = ((AllAppFragment) fragment).dataFillerList;
            if (rows == null)
                continue;
            for (AppsModel model : rows)
                if (model.isSelected() && !chosen.contains(model))
                    chosen.add(model);
        }

        HashMap<String, TrackingAppsModel> selected = SetGoalClass.ReadSelected(this);
        List<AppsModel> allApps = SetGoalClass.ReadAllApps(this);

        // Saving is refused only when nothing is checked and nothing was tracked before. With apps
        // already tracked, an empty choice still saves and moves on.
        if (chosen.isEmpty() && selected.isEmpty()) {
            Toast.makeText(this, "Please select at least one app", Toast.LENGTH_SHORT).show();
            return;
        }

        DBAdapter db = new DBAdapter(this);
        db.open();
        for (AppsModel model : chosen) {
            String pkg = model.getPackage_name();
            TrackingAppsModel tracking = selected.get(pkg);
            // A new app starts with zero used time and the current time as its track date. An app
            // already tracked keeps its duration and only gets the new limit.
            if (tracking == null) {
                tracking = new TrackingAppsModel();
                tracking.setDuration(0);
                tracking.setTrackDate(System.currentTimeMillis());
                selected.put(pkg, tracking);
            }
            tracking.setMaxDuration(model.getMaxLimitDuration());

            // indexOf uses AppsModel equality, so an existing entry for the package is updated in
            // place rather than duplicated. For example, if the package sits at index 3, entry 3
            // is marked selected and given the new limit.
            int index = allApps.indexOf(model);
            if (index < 0) {
                allApps.add(model);
            } else {
                allApps.get(index).setSelected(true);
                allApps.get(index).setMaxLimitDuration(model.getMaxLimitDuration());
            }

            // A row count above zero means the package already has a Tracking_apps row. The cursor
            // is closed before the write; an update keeps the tracked duration, otherwise a new
            // row is inserted with the current time.
            Cursor cursor = db.getTracking_apps(pkg);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (exists)
                db.updateTracking_appsQuary(pkg, tracking.getDuration(), model.getMaxLimitDuration());
            else
                db.SaveAsTracking_apps(model.getName(), pkg, System.currentTimeMillis(), tracking.getDuration(), model.getMaxLimitDuration(), true);
            GlobalClass.System_out_println("AddAppForTracking tracking " + pkg + " limit " + model.getMaxLimitDuration());
        }
        db.close();

        // SaveSelected stores the map and also hands it to DataController, so the tracking service
        // works with the new limits.
        GlobalClass.SaveSelected(this, selected);
        GlobalClass.saveStored(this, ConstantInterface.AllAppsKey, allApps);

        // Skipped when the service is already running.
        if (!NotificationSerializationUtil.isServiceRunning(this, ForegroundToastService.class))
            ForegroundToastService.start(this);

        // On first run the interests screen replaces the whole task (NEW_TASK and CLEAR_TASK).
        // Otherwise finish alone returns to the previous screen.
        if (new Session(this).isFirstRun()) {
            Intent intent = new Intent(this, InterestSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like Back and returns without saving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
