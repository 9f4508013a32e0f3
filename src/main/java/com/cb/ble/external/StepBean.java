/*
 * Holds one record of step, distance, heat and three run values with a time and week-of-year, as a
 * serializable value object. Values enter through the constructor or setters and leave through
 * matching getters; no field is computed from another, and nothing is checked or converted.
 */
package com.cb.ble.external;

import java.io.Serializable;

public class StepBean implements Serializable {
    /**
     * Only the time is a long; the other seven fields are ints, and these zero defaults are
     * replaced by whatever the constructor receives.
     */
    private long mTime = 0;
    private int mWeekOfYear = 0;
    private int mStep = 0;
    private int mDistance = 0;
    private int mHeat = 0;
    private int mRunStepPer = 0;
    private int mRunDistancePer = 0;
    private int mRunHeatPer = 0;

    /**
     * Stores each argument through its setter, so construction and later updates store values the
     * same way; negatives and zero pass through unchanged.
     */
    public StepBean(long time, int weekOfYear, int step, int distance, int heat, int runStepPer, int runDistancePer, int runHeatPer) {
        setTime(time);
        setWeekOfYear(weekOfYear);
        setStep(step);
        setDistance(distance);
        setHeat(heat);
        setRunStepPer(runStepPer);
        setRunDistancePer(runDistancePer);
        setRunHeatPer(runHeatPer);
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public int getWeekOfYear() {
        return mWeekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.mWeekOfYear = weekOfYear;
    }

    public int getStep() {
        return mStep;
    }

    public void setStep(int step) {
        this.mStep = step;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int distance) {
        this.mDistance = distance;
    }

    public int getHeat() {
        return mHeat;
    }

    public void setHeat(int heat) {
        this.mHeat = heat;
    }

    public int getRunStepPer() {
        return mRunStepPer;
    }

    public void setRunStepPer(int runStepPer) {
        this.mRunStepPer = runStepPer;
    }

    public int getRunDistancePer() {
        return mRunDistancePer;
    }

    public void setRunDistancePer(int runDistancePer) {
        this.mRunDistancePer = runDistancePer;
    }

    public int getRunHeatPer() {
        return mRunHeatPer;
    }

    public void setRunHeatPer(int runHeatPer) {
        this.mRunHeatPer = runHeatPer;
    }
}
