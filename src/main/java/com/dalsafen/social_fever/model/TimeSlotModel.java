package com.dalsafen.social_fever.model;

/**
 * One quality-time slot. Each time is the day digit followed by HHMM, e.g. 32105 is day 3 at
 * 21:05. Slots with the same start and end are equal.
 */
public class TimeSlotModel {

    private final int startTime;
    private final int endTime;

    public TimeSlotModel(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeSlotModel)) return false;
        TimeSlotModel other = (TimeSlotModel) o;
        return startTime == other.startTime && endTime == other.endTime;
    }

    @Override
    public int hashCode() {
        return 31 * startTime + endTime;
    }
}
