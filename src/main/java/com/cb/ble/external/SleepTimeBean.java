/*
 * Serializable holder for one sleep segment: its type, its start in epoch milliseconds and its
 * length in minutes, as JobsTest reads them from the sleep-data broadcast.
 */
package com.cb.ble.external;

import java.io.Serializable;

public class SleepTimeBean implements Serializable {
    private int mType = 0;
    private long mStartTime = 0;
    private int mSleepTime = 0;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public int getSleepTime() {
        return mSleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.mSleepTime = sleepTime;
    }
}
