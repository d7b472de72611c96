/*
 * Shows a scheduled ride's time and its start and end addresses. When cancel is clicked, it posts
 * a ScheduledRideHolder on the default EventBus for the ride from the last bind call, and that
 * ride is null if bind has not run.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.event.ScheduledRideHolder;
import com.lordedex.platform.model.ScheduledRide;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class ScheduledRideBaseView extends RelativeLayout {
    TextView scheduledTimeText;

    TextView fromText;

    TextView toText;

    TextView cancelButton;

    private ScheduledRide ride;

    /**
     * Prints the short weekday, a comma, the short month and day, "at", then 12-hour time with an
     * AM/PM marker, using the default locale.
     */
    DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("EE',' MMM d 'at' hh:mm a");

    public ScheduledRideBaseView(Context context) {
        super(context);
    }

    public void bind(ScheduledRide ride) {
        this.ride = ride;
        // The scheduled time must be an ISO 8601 date-time without milliseconds, or parseDateTime
        // throws IllegalArgumentException.
        final DateTime time = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(ride.getScheduledTime());
        scheduledTimeText.setText(timeFormatter.print(time));
        fromText.setText(ride.getStartAddress());
        toText.setText(ride.getEndAddress());
    }

    void onCancelClicked() {
        de.greenrobot.event.EventBus.getDefault().post(new ScheduledRideHolder(ride));
    }
}
