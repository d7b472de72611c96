/*
 * Shows one stop with its upcoming arrivals. showStopTimes first hides every time label and clock
 * icon and sets the stop name from the first entry. It then tints the circle and connector lines
 * with the color given to setColor, and fills one label per stop time with an arrival phrase. A
 * subclass must assign the views, lists and drawables first.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.model.StopTime;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * List item to show stop and time
 */

public class StopView extends RelativeLayout {

    TextView stopNameView;

    List<TextView> timeViews;

    List<ImageView> clockIcons;

    ImageView circleIcon;

    ImageView topLineIcon;

    ImageView bottomLineIcon;

    RelativeLayout routeContainer;

    Drawable circleDrawable;
    Drawable lineDrawable;
    int color;

    public StopView(Context context) {
        super(context);
    }


    void applyDrawables() {

        circleIcon.setImageDrawable(circleDrawable);
        topLineIcon.setImageDrawable(lineDrawable);
        bottomLineIcon.setImageDrawable(lineDrawable);
    }


    /**
     * Must be called before showStopTimes for the tint to use this color.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * stopTimes needs at least one entry and no more entries than there are time labels and clock
     * icons, since all three are read by the same index.
     */
    public void showStopTimes(ArrayList<StopTime> stopTimes, boolean hideTopLine, boolean hideBottomLine) {

        for (TextView timeView : timeViews) {

            timeView.setVisibility(GONE);
        }

        for (ImageView clockIcon : clockIcons) {

            clockIcon.setVisibility(GONE);
        }

        stopNameView.setText(stopTimes.get(0).getStop().getStopName());

        // MULTIPLY tints while keeping the image's shading. The circle drawable itself is
        // filtered; the lines are filtered through their image views.
        circleDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        topLineIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        bottomLineIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        // Both lines are reset to visible so that a line hidden by an earlier call does not stay
        // hidden.
        topLineIcon.setVisibility(VISIBLE);
        bottomLineIcon.setVisibility(VISIBLE);

        if (hideTopLine) {
            // Unlike GONE, INVISIBLE still reserves the line's space in the layout.
            topLineIcon.setVisibility(INVISIBLE);

        }

        if (hideBottomLine) {
            bottomLineIcon.setVisibility(INVISIBLE);
        }

        //Загрузить дейттайм


        DateTime t = new DateTime();

        for (int i = 0; i < stopTimes.size(); i++) {


            StringBuilder arrivalTime = new StringBuilder();

            StopTime stopTime = stopTimes.get(i);

            int seconds_diff = (int) stopTime.getSeconds();

            // Values under 30 seconds, negatives included, read as arriving; exactly zero reads as
            // already passed.
            if (seconds_diff < 30 && seconds_diff != 0) {

                arrivalTime.append("Arriving ");

            } else if (seconds_diff == 0) {

                arrivalTime.append("Bus Crossed ");

            } else {

                // Only values of 30 or more reach this branch, so the interval runs forward. For
                // 3725 s the time period is 1 h 2 min 5 s, giving "1 hr 2 min ".
                DateTime t2 = t.plusSeconds(seconds_diff);
                Interval interval = new Interval(t, t2);

                Period period = interval.toPeriod(PeriodType.time());

                int minutes_diff = period.getMinutes();
                int hours_diff = period.getHours();
                int secs_diff = period.getSeconds();

                //At leats 2 times to show. Add & sign in front
                if (i != 0) {
                    arrivalTime.append("& ");
                }

                if (hours_diff > 0) {
                    arrivalTime.append(hours_diff + " hr ");
                }

                arrivalTime.append(minutes_diff + " min ");

                // Seconds are shown only when the wait is under a minute: 45 s gives "0 min 45 s
                // ".
                if (minutes_diff == 0 && hours_diff == 0) {

                    arrivalTime.append(secs_diff + " s ");
                }
            }

            TextView timeView = timeViews.get(i);
            ImageView clockIcon = clockIcons.get(i);

            if (timeView != null) {
                timeView.setText(arrivalTime.toString()); //show parsed time in text view
                timeView.setVisibility(VISIBLE);
            }

            if (clockIcon != null) {

                // The icon marks scheduled times; all icons were hidden above, so unscheduled
                // entries show none.
                if (stopTime.isScheduled()) {

                    clockIcon.setVisibility(VISIBLE);
                }
            }
        }
    }
}
