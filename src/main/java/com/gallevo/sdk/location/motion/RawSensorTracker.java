/*
 * Forwards each raw accelerometer and gravity reading, as a RawAccelerometer or RawGravity with a
 * wall-clock millisecond timestamp, to a listener on the handler thread from MotionSensor. A
 * sensor callback builds the object and posts it in a message, and handleMessage picks it out by
 * bundle key and calls the matching listener method. Both sensors share one sample period derived
 * from the frequency passed in.
 */
package com.gallevo.sdk.location.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;

import java.util.Date;

public final class RawSensorTracker extends MotionSensor {

    private RawSensorListener listener;
    private int accelerometerFrequency;
    private Handler handler;
    /**
     * Pair anchoring the sensor clock to wall time, set from the first event; -1 in both means not
     * yet set, and stopUpdates doesn't reset them.
     */
    private long baseEventTimestamp = -1;
    private long baseTimeMillis = -1;

    public RawSensorTracker(Context context, RawSensorListener listener, int frequency) {
        super(context);
        this.listener = listener;
        this.accelerometerFrequency = frequency;
    }

    @Override
    protected synchronized void startUpdates() {
        // At 100 Hz: 1/100 × 1,000,000 = 10,000 µs between readings.
        int microsPerAccelerometerReading =
                (int) ((1.0f / this.accelerometerFrequency) * MICROS_PER_SECOND);
        this.handler = this.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle bundle = message.getData();
                // Gravity is checked first; each bundle holds at most one of the two keys.
                if (bundle.containsKey("kGravityKey")) {
                    RawGravity gravity = bundle.getParcelable("kGravityKey");
                    if (gravity != null) {
                        listener.onGravity(gravity);
                    }
                } else if (bundle.containsKey("kAccelerometerKey")) {
                    RawAccelerometer accelerometer =
                            bundle.getParcelable("kAccelerometerKey");
                    if (accelerometer != null) {
                        listener.onAccelerometer(accelerometer);
                    }
                }
                return true;
            }
        });
        this.registerSensor(Sensor.TYPE_ACCELEROMETER, microsPerAccelerometerReading);
        this.registerSensor(Sensor.TYPE_GRAVITY, microsPerAccelerometerReading);
    }

    @Override
    protected synchronized void stopUpdates() {
        this.unregisterSensor();
        this.handler = null;
    }

    @Override
    public synchronized  void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }

        float[] data = event.values;

        // Events arriving after stopUpdates has cleared the handler are dropped.
        if (data == null || this.handler == null) {
            return;
        }

        Message message = this.handler.obtainMessage();
        Bundle bundle = new Bundle();

        if (this.baseEventTimestamp == -1 && this.baseTimeMillis == -1) {
            this.baseEventTimestamp = event.timestamp;
            this.baseTimeMillis = new Date().getTime();
        }

        // Event timestamps are nanoseconds; the offset from the first event is rounded to
        // milliseconds and added to the wall time taken then. Example: a first event at
        // 5,000,000,000 ns and a later one at 5,012,400,000 ns give 12.4, rounded to 12 ms after
        // the base.
        long timestamp = this.baseTimeMillis + Math.round((event.timestamp - this.baseEventTimestamp) / 1000000.0);
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                RawAccelerometer accelerometer = new RawAccelerometer();
                accelerometer.accelerationX = data[0];
                accelerometer.accelerationY = data[1];
                accelerometer.accelerationZ = data[2];
                accelerometer.timestamp = timestamp;
                bundle.putParcelable("kAccelerometerKey", accelerometer);
                break;
            }
            case Sensor.TYPE_GRAVITY: {
                RawGravity gravity = new RawGravity();
                gravity.gravityX = data[0];
                gravity.gravityY = data[1];
                gravity.gravityZ = data[2];
                gravity.timestamp = timestamp;
                bundle.putParcelable("kGravityKey", gravity);
                break;
            }
            // Other sensor types still send a message, with an empty bundle that handleMessage
            // ignores because it holds neither key.
            default:
                break;
        }
        message.setData(bundle);
        message.sendToTarget();
    }

    public static interface RawSensorListener {
        void onAccelerometer(RawAccelerometer accelerometer);
        void onGravity(RawGravity gravity);
    }
}
