/*
 * A TimePickerDialog that behaves like its superclass and writes debug log lines under the tag
 * "random". It logs the hour on each picker change, and both hour and minute whenever updateTime
 * is called. The remaining overrides only delegate to the superclass. The callback is also kept in
 * a field.
 */
package com.lordedex.platform.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TimePicker;

public class LoggingTimePickerDialog extends TimePickerDialog {
    private final OnTimeSetListener timeSetListener;

    public LoggingTimePickerDialog(Context context, int theme, OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, callback, hourOfDay, minute, is24HourView);
        timeSetListener = callback;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        super.onTimeChanged(timePicker, hourOfDay, minute);
        // Only the hour is logged.
        Log.d("random", "hour " + hourOfDay);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        super.updateTime(hourOfDay, minuteOfHour);
        // For example, updateTime(14, 5) logs "hour of day 14 minute of hour 5".
        Log.d("random", "hour of day " + hourOfDay + " minute of hour " + minuteOfHour);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
