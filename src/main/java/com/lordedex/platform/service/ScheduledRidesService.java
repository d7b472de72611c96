package com.lordedex.platform.service;

import com.lordedex.platform.model.ScheduledRide;

import java.util.ArrayList;

/**
 * Request type codes; the two values must stay distinct.
 */
public class ScheduledRidesService extends BaseService<ArrayList<ScheduledRide>> {

    public static int TYPE_UPCOMING = 1;
    public static int TYPE_PAST = 2;

}
