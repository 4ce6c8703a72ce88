/*
 * Holds two mutable long totals, time spent on screen and unlock count, set together by the
 * constructor and changed one at a time by the setters.
 */
package com.dalsafen.social_fever.model;

public class ScreenUsageModel {
private long totalTimeSpendOnScreen;
private long totalUnlockCount;

public ScreenUsageModel(long totalTimeSpendOnScreen,long totalUnlockCount){
	this.totalTimeSpendOnScreen=totalTimeSpendOnScreen;
	this.totalUnlockCount=totalUnlockCount;
}

public long getTotalTimeSpendOnScreen() {
	return totalTimeSpendOnScreen;
}

public void setTotalTimeSpendOnScreen(long totalTimeSpendOnScreen) {
	this.totalTimeSpendOnScreen = totalTimeSpendOnScreen;
}

public long getTotalUnlockCount() {
	return totalUnlockCount;
}

public void setTotalUnlockCount(long totalUnlockCount) {
	this.totalUnlockCount = totalUnlockCount;
}

}
