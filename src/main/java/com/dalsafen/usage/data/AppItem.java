package com.dalsafen.usage.data;

/**
 * One app's usage for today: label, package and foreground time in ms.
 */
public class AppItem {
    public String mName;
    public String mPackageName;
    public long mUsageTime;
}
