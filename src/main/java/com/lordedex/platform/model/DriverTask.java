/*
 * Holds a driver's queue of trip tasks and when the queue should be done. The head of the queue
 * counts as the current task.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class DriverTask {
    @SerializedName("eta_of_finishing_task_queue")
    private String etaOfFinishingTaskQueue;

    @SerializedName("task_queue")
    private ArrayList<TripTask> taskQueue;

    public DateTime getEtaOfFinishingTaskQueue() {
        // Parses the stored ISO 8601 text again on each call. It returns null when the text is
        // null and throws IllegalArgumentException when the text is not in Joda's ISO dateTime
        // form.
        return etaOfFinishingTaskQueue == null ? null : ISODateTimeFormat.dateTime().parseDateTime(etaOfFinishingTaskQueue);
    }

    public void setEtaOfFinishingTaskQueue(String etaOfFinishingTaskQueue) {
        this.etaOfFinishingTaskQueue = etaOfFinishingTaskQueue;
    }

    public ArrayList<TripTask> getTaskQueue() {
        return taskQueue;
    }

    public void setTaskQueue(ArrayList<TripTask> taskQueue) {
        this.taskQueue = taskQueue;
    }

    public TripTask getCurrentTask() {
        // Index 0 is the current task. A null or empty queue gives null, not an exception.
        return taskQueue != null && taskQueue.size() > 0 ? taskQueue.get(0) : null;
    }

    /**
     * Check if there is any trips assigned to this user
     * @return true if driver assigned trips, false otherwise
     */
    public boolean hasTrips() {
        // Checks the same condition as getCurrentTask, so true means getCurrentTask returns a
        // task.
        return (taskQueue != null && taskQueue.size() > 0);
    }
}
