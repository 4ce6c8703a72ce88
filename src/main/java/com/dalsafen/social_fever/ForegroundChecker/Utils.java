/*
 * Static helper that reports whether usage-stats access is granted, by delegating to
 * PermissionClass.
 */
package com.dalsafen.social_fever.ForegroundChecker;

import android.content.Context;

import com.dalsafen.social_fever.PermissionClass;

public class Utils {

    public static boolean hasUsageStatsPermission(Context context) {
        return PermissionClass.hasUsageStatsPermission(context);
    }
}
