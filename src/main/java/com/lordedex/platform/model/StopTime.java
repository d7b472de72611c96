package com.lordedex.platform.model;

import com.google.gson.annotations.Expose;

public class StopTime {
    /**
     * A missing "seconds" key reads as 0.0.
     */
    @Expose
    private double seconds;
    /**
     * A missing "scheduled" key reads as false.
     */
    @Expose
    private boolean scheduled;
    @Expose
    private BusTrip trip;
    @Expose
    private Stop stop;

    /**
     *
     * @return
     * The seconds
     */
    public double getSeconds() {
        return seconds;
    }

    /**
     *
     * @param seconds
     * The seconds
     */
    public void setSeconds(double seconds) {
        this.seconds = seconds;
    }

    /**
     *
     * @return
     * The scheduled
     */
    public boolean isScheduled() {
        return scheduled;
    }

    /**
     *
     * @param scheduled
     * The scheduled
     */
    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /**
     *
     * @return
     * The trip
     */
    public BusTrip getTrip() {
        return trip;
    }

    /**
     *
     * @param trip
     * The trip
     */
    public void setTrip(BusTrip trip) {
        this.trip = trip;
    }

    /**
     *
     * @return
     * The stop
     */
    public Stop getStop() {
        return stop;
    }

    /**
     *
     * @param stop
     * The stop
     */
    public void setStop(Stop stop) {
        this.stop = stop;
    }
}
