/*
 * Lists the tracked apps with today's usage and their limits, and keeps three stores in step: the
 * stored "SelectedItemKey" map, the stored "AllAppsKey" list and the Tracking_apps database rows.
 * LoadTrackedApps rebuilds appsList from the two stored collections. RefreshList pushes appsList
 * into the SelectedAppAdpter and toggles the empty message. onResume calls RefreshList, so apps
 * added in AddAppForTracking show on return. sendBackMillis handles a new limit and
 * Delete_Item_FromList a removal; each writes the stores and then reloads through RefreshList.
 */
package com.dalsafen.social_fever;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.social_fever.Constant.ConstantInterface;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.DataBase.DBAdapter;
import com.dalsafen.social_fever.adapter.SelectedAppAdpter;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.model.TrackingAppsModel;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.usage.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Goal setting: the tracked apps ("SelectedItemKey") with today's usage and their limits (from
 * "AllAppsKey"); edit a limit, delete an app, or add apps through AddAppForTracking.
 */
public class SetGoalClass extends AppCompatActivity implements ConstantInterface {

    // Empty states of the two pickers in AddAppForTracking.
    public static boolean allAppEmptyList = false;
    public static boolean recommendAppEmptyList = false;

    /**
     * The same list object is cleared and refilled on each load, and RefreshList hands it to the
     * adapter again through changeArrayData.
     */
    private final List<AdpterDataPlotter> appsList = new ArrayList<>();
    private SelectedAppAdpter adapter;
    private TextView empty_txt;

    /**
     * One tracked app as the list shows it. Durations and limits are in milliseconds.
     */
    public static class AdpterDataPlotter {
        private final String pkgName;
        private final String appName;
        private final Drawable icon;
        private final long longDuration;
        /**
         * Not final, so setLongMaxAllowtime can change a row's limit in place.
         */
        private long longMaxAllowtime;

        AdpterDataPlotter(String pkgName, String appName, Drawable icon, long longDuration, long longMaxAllowtime) {
            this.pkgName = pkgName;
            this.appName = appName;
            this.icon = icon;
            this.longDuration = longDuration;
            this.longMaxAllowtime = longMaxAllowtime;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getAppName() {
            return appName;
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * Today's usage as "HH:MM:SS".
         */
        public String getDuration() {
            return GlobalClass.getDurationBreakdown(longDuration);
        }

        public long getLongDuration() {
            return longDuration;
        }

        public long getLongMaxAllowtime() {
            return longMaxAllowtime;
        }

        public void setLongMaxAllowtime(long longMaxAllowtime) {
            this.longMaxAllowtime = longMaxAllowtime;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide default handler for uncaught exceptions on every thread,
        // replacing any earlier default.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        setContentView(R.layout.activity_set_goal);
        GlobalClass.System_out_println("SetGoalClass is Start");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Set Goal");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalClass.overrideFontsHomeTitle(this, toolbar);

        empty_txt = findViewById(R.id.empty_txt);
        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));

        // Loaded before the adapter is built, so the adapter starts with the rows and the
        // first-run check below can see whether any app is tracked.
        LoadTrackedApps();
        // From the limit notification: open that app's usage detail at once.
        String pkgName = getIntent().getStringExtra("pkgName");
        // Requiring savedInstanceState == null keeps a recreated activity, after rotation for
        // example, from opening the detail a second time.
        if (pkgName != null && savedInstanceState == null)
            adapter = new SelectedAppAdpter(this, appsList, this, getIntent().getStringExtra("title"), pkgName);
        else
            adapter = new SelectedAppAdpter(this, appsList, this);
        recycler_view.setAdapter(adapter);

        findViewById(R.id.fab_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetGoalClass.this, AddAppForTracking.class));
            }
        });

        // Only on a fresh start; otherwise recreation would launch these screens again.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("isDirectPermission", false) && !PermissionClass.hasUsageStatsPermission(this)) {
                // From home's usage-access prompt: straight on to the permission step while access is missing.
                Intent intent = new Intent(this, PermissionClass.class);
                intent.putExtra("isDirectPermission", true);
                startActivity(intent);
            } else if (appsList.isEmpty()) {
                // No app chosen yet (first run): lead on to picking apps.
                startActivity(new Intent(this, AddAppForTracking.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RefreshList();
    }

    private void RefreshList() {
        LoadTrackedApps();
        adapter.changeArrayData(appsList);
        adapter.notifyDataSetChanged();
        empty_txt.setVisibility(appsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills appsList from the tracked apps; name and limit come from the "AllAppsKey" entry of
     * each app, today's usage (kept in seconds) from its tracking entry.
     */
    private void LoadTrackedApps() {
        // Cleared first, so the load in onCreate followed by the one in onResume does not
        // duplicate rows.
        appsList.clear();
        HashMap<String, TrackingAppsModel> selected = ReadSelected(this);
        List<AppsModel> allApps = ReadAllApps(this);
        for (String pkg : selected.keySet()) {
            TrackingAppsModel tracking = selected.get(pkg);
            String name = null;
            // The tracking entry's own limit is the fallback when the app has no AllAppsKey entry.
            long limit = tracking.getMaxDuration();
            for (AppsModel model : allApps) {
                if (pkg.equals(model.getPackage_name())) {
                    name = model.getName();
                    limit = model.getMaxLimitDuration();
                    break;
                }
            }
            // With no AllAppsKey entry, the name comes from the label lookup, and the raw package
            // name is used when that lookup returns empty.
            if (name == null) {
                name = SummaryPage_Home.getAppNameFromPkgName(this, pkg);
                if (name.isEmpty())
                    name = pkg;
            }
            // Usage is stored in seconds and the row expects milliseconds, so 90 s becomes 90000.
            appsList.add(new AdpterDataPlotter(pkg, name, AppUtil.getPackageIcon(this, pkg),
                    tracking.getDuration() * 1000L, limit));
        }
        // The comparison ignores case, so "maps" and "Maps" sort together instead of capitals
        // coming first.
        Collections.sort(appsList, new Comparator<AdpterDataPlotter>() {
            @Override
            public int compare(AdpterDataPlotter lhs, AdpterDataPlotter rhs) {
                return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
            }
        });
    }

    /**
     * A new limit from the editor (the adapter has already updated the row and Tracking_apps):
     * stored in "AllAppsKey", where the tracking service reads it, and in the tracking entry.
     */
    @Override
    public void sendBackMillis(long millis, int position, String pkg_name) {
        GlobalClass.System_out_println("SetGoalClass new limit for " + pkg_name + " = " + millis);
        // Only the first entry with this package is updated. If the package is absent, the list is
        // saved unchanged.
        List<AppsModel> allApps = ReadAllApps(this);
        for (AppsModel model : allApps) {
            if (pkg_name.equals(model.getPackage_name())) {
                model.setMaxLimitDuration(millis);
                break;
            }
        }
        GlobalClass.saveStored(this, ConstantInterface.AllAppsKey, allApps);

        HashMap<String, TrackingAppsModel> selected = ReadSelected(this);
        // An app missing from the selected map is not added back here; only an existing entry gets
        // the new limit.
        if (selected.containsKey(pkg_name)) {
            selected.get(pkg_name).setMaxDuration(millis);
            GlobalClass.SaveSelected(this, selected);
        }
        // Reloaded so the rows show the values just stored.
        RefreshList();
    }

    /**
     * Stops tracking the app: removed from "SelectedItemKey", unselected in "AllAppsKey", and its
     * Tracking_apps rows deleted.
     */
    public void Delete_Item_FromList(AdpterDataPlotter item) {
        String pkg = item.getPkgName();
        GlobalClass.System_out_println("SetGoalClass delete " + pkg);

        HashMap<String, TrackingAppsModel> selected = ReadSelected(this);
        // Removing a key that is not present does nothing, so the map is still saved as it was.
        selected.remove(pkg);
        GlobalClass.SaveSelected(this, selected);

        List<AppsModel> allApps = ReadAllApps(this);
        // There is no break here, so every entry with this package is reset, while sendBackMillis
        // stops at the first match.
        for (AppsModel model : allApps) {
            if (pkg.equals(model.getPackage_name())) {
                model.setSelected(false);
                model.setDuration(0L);
            }
        }
        GlobalClass.saveStored(this, ConstantInterface.AllAppsKey, allApps);

        DBAdapter db = new DBAdapter(this);
        db.open();
        // The row ids are collected and the cursor closed first; only then is each row deleted by
        // id.
        Cursor cursor = db.GetappID_Tracking_apps(pkg);
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext())
            ids.add(cursor.getLong(cursor.getColumnIndex(DBAdapter.KEY_ROWID)));
        cursor.close();
        for (long id : ids)
            db.deleteTracking_appsEntry(id);
        db.close();

        RefreshList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With apps chosen, back goes to home (the one below, if any); with none, the screen closes.
     */
    @Override
    public void onBackPressed() {
        // With tracked apps, home is brought up: CLEAR_TOP removes the activities above an
        // existing home, and SINGLE_TOP reuses that home instead of creating a new one.
        if (!appsList.isEmpty()) {
            Intent intent = new Intent(this, SummaryPage_Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Finishes in both cases, so this screen never stays on the stack behind home.
        finish();
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, TrackingAppsModel> ReadSelected(Context context) {
        // Unchecked cast of whatever is stored under the key. A null result means nothing is
        // stored yet and gives an empty map.
        HashMap<String, TrackingAppsModel> selected = (HashMap<String, TrackingAppsModel>) GlobalClass.readStored(context, ConstantInterface.SelectedItemKey);
        return selected == null ? new HashMap<String, TrackingAppsModel>() : selected;
    }

    @SuppressWarnings("unchecked")
    static List<AppsModel> ReadAllApps(Context context) {
        // Same pattern for the all-apps list: null gives an empty list, so callers can loop
        // without null checks.
        List<AppsModel> allApps = (List<AppsModel>) GlobalClass.readStored(context, ConstantInterface.AllAppsKey);
        return allApps == null ? new ArrayList<AppsModel>() : allApps;
    }
}
