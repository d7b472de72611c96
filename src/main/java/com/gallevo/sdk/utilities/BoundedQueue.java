/*
 * Holds the most recent items up to a fixed capacity, discarding the oldest from the head after
 * each append. Both methods lock on the instance, and getItems hands back the backing list itself,
 * not a copy.
 */
package com.gallevo.sdk.utilities;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class BoundedQueue<T> {
    private int capacity;
    private LinkedList<T> items;
    private final Class<T> dataPointClass;

    public BoundedQueue(int capacity, Class<T> dataPointClass) {
        this.capacity = capacity;
        this.dataPointClass = dataPointClass;
        items = new LinkedList<>();
    }

    /**
     * Null items are never stored. After appending, the head is polled until the size is within
     * capacity; with capacity 3 holding a, b, c, adding d leaves b, c, d.
     */
    public synchronized void add(T item) {
        if (item == null) {
            new IllegalStateException("Null datapoint: " + dataPointClass.getName());
            return;
        }

        items.add(item);

        try {
            while (items.size() > capacity) {
                items.poll();
            }
        } catch (NoSuchElementException exception) {
            SdkLogger.debug("Illegal state: " + exception.getMessage());
        }
    }

    public synchronized LinkedList<T> getItems() {
        return items;
    }
}
