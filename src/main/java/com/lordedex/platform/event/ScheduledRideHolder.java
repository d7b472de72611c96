/*
 * Carries one ScheduledRide, stored by the constructor and returned as the same reference by
 * getScheduledRide.
 */
package com.lordedex.platform.event;

import com.lordedex.platform.model.ScheduledRide;

public class ScheduledRideHolder
{
    private ScheduledRide scheduledRide;

    public ScheduledRideHolder(ScheduledRide scheduledRide)
    {
        this.scheduledRide = scheduledRide;
    }

    public ScheduledRide getScheduledRide()
    {
        return scheduledRide;
    }
}
