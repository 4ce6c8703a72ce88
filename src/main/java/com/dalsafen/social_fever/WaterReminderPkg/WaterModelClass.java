/*
 * Plain holder for one day's water record: its date label, its glass count and its total
 * millilitres. MainActivity shows one record at a time, and sets the count and millilitres on the
 * newest record when today's count changes.
 */
package com.dalsafen.social_fever.WaterReminderPkg;

public class WaterModelClass {
    private long waterConsumption_ml;
    private String date;

    public void setTotalWaterGlass(int totalWaterGlass) {
        this.totalWaterGlass = totalWaterGlass;
    }

    public void setWaterConsumption_ml(long waterConsumption_ml) {
        this.waterConsumption_ml = waterConsumption_ml;
    }

    private int totalWaterGlass;

    public int getTotalWaterGlass() {
        return totalWaterGlass;
    }

    public long getWaterConsumption_ml() {
        return waterConsumption_ml;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public WaterModelClass(long waterConsumption_ml, String date, int totalWaterGlass) {
        this.waterConsumption_ml = waterConsumption_ml;
        this.date = date;
        this.totalWaterGlass = totalWaterGlass;
    }
}
