/*
 * Base for sensor trackers: start creates and starts a handler thread, then calls the subclass's
 * startUpdates, which builds its Handler on that thread and registers sensors; stop quits the
 * thread, clears it, and then calls stopUpdates. A non-null handler thread is what marks the
 * tracker as started, so both calls return early when repeated.
 */
package com.gallevo.sdk.location.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.gallevo.sdk.utilities.SdkLogger;

public abstract class MotionSensor implements SensorEventListener {
    public static final int MICROS_PER_SECOND = (int) Math.pow(10, 6);

    private HandlerThread handlerThread;
    private SensorManager sensorManager;

    public MotionSensor(Context context) {
        this.sensorManager = (SensorManager)
                context.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void start() {
        if (isStarted()) {
            return;
        }

        this.handlerThread = new HandlerThread("MotionHandlerThread");
        this.handlerThread.start();

        this.startUpdates();

        SdkLogger.debug(getClass() + ":Started motion updates");
    }

    public final void stop() {
        if (!isStarted()) {
            return;
        }

        // quitSafely, available from JELLY_BEAN_MR2, lets messages already due run before the
        // looper ends; quit drops everything pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.handlerThread.quitSafely();
        } else {
            this.handlerThread.quit();
        }
        this.handlerThread = null;

        this.stopUpdates();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public final synchronized boolean isStarted() {
        return this.handlerThread != null;
    }

    /**
     * Valid only after start has started the thread, as inside startUpdates; before that
     * handlerThread is null.
     */
    protected final Handler createHandler(Handler.Callback callback) {
        return new Handler(this.handlerThread.getLooper(), callback);
    }

    protected final boolean hasMagnetometer() {
        return this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    protected final synchronized void unregisterSensor() {
        this.sensorManager.unregisterListener(this);
    }

    /**
     * samplePeriod is in microseconds; the result is SensorManager's report of whether
     * registration succeeded.
     */
    protected final synchronized boolean registerSensor(int sensorType, int samplePeriod) {
        return this.sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(sensorType),
                samplePeriod);
    }

    protected abstract void startUpdates();
    protected abstract void stopUpdates();

}
