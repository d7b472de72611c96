/*
 * A DatePickerDialog that opens on the given calendar's year, month and day and limits selection
 * to the span from minDate to maxDate. Both bounds are also kept in fields.
 */
package com.lordedex.platform.view;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

import org.joda.time.DateTime;

public class TimeRangeDatePickerDialog extends DatePickerDialog {
    DateTime maxDate;
    DateTime minDate;

    public TimeRangeDatePickerDialog(Context context, int theme, OnDateSetListener callBack, Calendar calendar, DateTime minDate, DateTime maxDate) {
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so it is
        // passed through unchanged.
        super(context, theme, callBack, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        this.maxDate = maxDate;
        this.minDate = minDate;

        // Both bounds must be non-null, because their millisecond values are read here.
        getDatePicker().setMinDate(minDate.getMillis());
        getDatePicker().setMaxDate(maxDate.getMillis());
    }
}
