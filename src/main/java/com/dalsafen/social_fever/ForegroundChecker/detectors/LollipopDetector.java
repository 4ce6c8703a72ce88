/*
 * Finds the foreground app by replaying the last hour of usage events and keeping the package of
 * the latest move-to-foreground event. It returns null when usage-stats permission is missing or
 * no such event occurred, and relabels a system UI foreground as "Notification".
 */
package com.dalsafen.social_fever.ForegroundChecker.detectors;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.ForegroundChecker.Utils;

public class LollipopDetector implements Detector {

    private final String TAG = "LollipopDetector";

    @Override
    public String getForegroundApp(Context context) {

        if (! Utils.hasUsageStatsPermission(context)) {
            return null;
        }



        String currentApp = null;
        String currentClass = null;


        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();

        // The query window runs from 1000*60*60 = 3,600,000 ms before now up to now.
        UsageEvents usageEvents =usm.queryEvents(time-1000*60*60, time);
        UsageEvents.Event event = new UsageEvents.Event();


        while (usageEvents.hasNextEvent()) { // Walk through all events of the last hour
            // getNextEvent overwrites the one reused Event object, so package and class are copied
            // out on each match.
            usageEvents.getNextEvent(event);
            if(event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) { // 1 is form foreground (resume) and 2 is from background (pause)
                currentApp = event.getPackageName();
                currentClass = event.getClassName();
            }
        }
        try {
            // System UI with no class, or with a FrameLayout class, becomes the label
            // "Notification"; any exception here is printed and the unchanged package is returned.
            if (currentApp.equals("com.android.systemui") && currentClass == null
                    || currentApp.equals("com.android.systemui") && currentClass.contains("android.widget.FrameLayout")) {
                GlobalClass.System_out_println("Coming in this condition" + currentApp);
                currentApp = "Notification";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return currentApp;
    }
}
