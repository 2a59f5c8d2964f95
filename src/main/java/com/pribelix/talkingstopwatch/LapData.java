package com.pribelix.talkingstopwatch;

/**
 * One row of the lap list: the lap's number, its own time and the total time at its end.
 */
public class LapData {

    private final int lapNumber;
    /**
     * Both times are held as text, not milliseconds, so a LapData does no arithmetic on them.
     */
    private final String lapTime;
    private final String totalTime;

    public LapData(int lapNumber, String lapTime, String totalTime) {
        this.lapNumber = lapNumber;
        this.lapTime = lapTime;
        this.totalTime = totalTime;
    }

    public int getLapNumber() {
        return lapNumber;
    }

    public String getLapTime() {
        return lapTime;
    }

    public String getTotalTime() {
        return totalTime;
    }
}
