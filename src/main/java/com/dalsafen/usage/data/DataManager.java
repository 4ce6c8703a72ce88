/*
 * Builds today's list of used apps from UsageStatsManager, labels each one through PackageManager
 * and sorts the list by foreground time. One shared instance serves all callers.
 */
package com.dalsafen.usage.data;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Reads today's per-app foreground time from the usage stats.
 */
public class DataManager {

    private static DataManager ref;

    /**
     * Created on the first call and reused after that.
     */
    public static DataManager getInstance() {
        if (ref == null)
            ref = new DataManager();
        return ref;
    }

    /**
     * Apps used since local midnight, most used first, at most limit of them when limit > 0.
     * Packages no longer installed are left out. sortType 0 (the only one stored) is by usage time.
     */
    public List<AppItem> getApps(Context context, int sortType, int limit) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        List<AppItem> items = new ArrayList<>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Stats for the window are merged into one entry per package, keyed by package name.
        Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(calendar.getTimeInMillis(), System.currentTimeMillis());
        PackageManager packageManager = context.getPackageManager();
        for (UsageStats usageStats : stats.values()) {
            // Apps with no foreground time today are skipped.
            if (usageStats.getTotalTimeInForeground() <= 0)
                continue;
            AppItem item = new AppItem();
            item.mPackageName = usageStats.getPackageName();
            item.mUsageTime = usageStats.getTotalTimeInForeground();
            try {
                item.mName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(item.mPackageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // When the label lookup fails, the package is no longer installed and its entry is
                // dropped.
                continue;
            }
            items.add(item);
        }

        Collections.sort(items, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem lhs, AppItem rhs) {
                // The reversed arguments give descending order, and Long.compare avoids the
                // overflow that a subtraction cast to int could hit.
                return Long.compare(rhs.mUsageTime, lhs.mUsageTime);
            }
        });
        // subList is copied, so the caller gets an independent list rather than a view.
        if (limit > 0 && items.size() > limit)
            return new ArrayList<>(items.subList(0, limit));
        return items;
    }
}
