/*
 * Stateless scoring; the singleton instance carries nothing, since computeScore is static and
 * reads only its arguments.
 */
package com.gallevo.sdk.scoring;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.utilities.ClassRegistry;

import java.util.List;

/**
 * Drive score from 0 to 100: each reported event takes points off, more for the riskier ones, and
 * the loss is spread over the drive's length in units of 10 km (at least one unit).
 */
public final class ScoreCalculator {
    private static final ScoreCalculator instance = new ScoreCalculator();

    public static ScoreCalculator getInstance() {
        return instance;
    }

    /**
     * E.g. a 25 km drive with a phone use, a hard brake and an aggressive acceleration gives a
     * penalty of 8 + 5 + 4 = 17, 2.5 units and a score of 100 − 6.8 = 93.2. Events whose type
     * ClassRegistry maps to null add nothing.
     */
    public static double computeScore(Trip trip, List<Event> events) {
        double penalty = 0;
        for (Event event : events) {
            GallevoEventType type = ClassRegistry.toEventType(event.eventType);
            if (type == null) {
                continue;
            }
            switch (type) {
                case PHONE_USE:
                    penalty += 8;
                    break;
                case SPEEDING:
                    penalty += 6;
                    break;
                case HARD_BRAKE:
                    penalty += 5;
                    break;
                default:
                    penalty += 4;
                    break;
            }
        }
        // Drives of 10 km or less count as one unit, so a short drive loses the full penalty for
        // each event.
        double units = Math.max(1.0, trip.distance / 10000.0);
        // The floor at 0 stops many events from pushing the score negative.
        return Math.max(0.0, 100.0 - penalty / units);
    }

    private ScoreCalculator() {
    }
}
