/*
 * Samples several motion sensors, keeps their latest readings merged into one Motion, and every
 * sample period copies that Motion, stamps it with wall-clock time and hands it to a listener on
 * the handler thread. Sensor callbacks update the shared Motion under the object's lock, while a
 * scheduled poll task takes a synchronized copy and posts it through the handler built in
 * startUpdates. The create factory wires the listener to save each Motion in the
 * DataPointDatabase.
 */
package com.gallevo.sdk.location.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.database.DataPointDatabase;
import com.gallevo.sdk.utilities.SdkLogger;

import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class MotionTracker extends MotionSensor {
    private MotionListener listener;
    private Handler handler;
    /**
     * gravity and magneticField hold the latest raw vectors; rotationMatrix is derived from both
     * and must exist before linear acceleration can be rotated into the world frame.
     */
    private float[] gravity = null;
    private float[] magneticField = null;
    private float[] rotationMatrix = null;

    private int accelerometerFrequency;
    /**
     * Accumulates the newest value from each sensor; it is read only through snapshotMotion.
     */
    private Motion motion = new Motion();
    private ScheduledExecutorService executorService;
    private ScheduledFuture<?> pollFuture;

    public static MotionTracker create(Context context, final DataPointDatabase database) {
        return new MotionTracker(
                context,
                new MotionListener() {
                    @Override
                    public void onMotion(Motion motion) {
                        database.saveMotion(motion);
                    }
                }
        );
    }

    private MotionTracker(Context context, MotionListener listener) {
        super(context);

        this.listener = listener;
        // 5 Hz gives 1/5 × 1,000,000 = 200,000 µs between polls and for the accelerometer-rate
        // sensors; the orientation sensors get half that, 100,000 µs.
        this.accelerometerFrequency = 5;
        // Single thread that runs MotionPollTask; it is created once here, not in start, so it is
        // reused across restarts.
        this.executorService = new ScheduledThreadPoolExecutor(1);
    }

    @Override
    protected synchronized void startUpdates() {
        int microsPerAccelerometerReading =
                (int) ((1.0f / this.accelerometerFrequency) * MICROS_PER_SECOND);

        if (!this.hasMagnetometer()) {
            // Without a magnetometer a fixed field vector is used so getRotationMatrix can still
            // produce an orientation from gravity readings.
            this.magneticField = new float[]{11.0f, 54.0f, -21.0f};
        }

        this.handler = this.createHandler(
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // Runs on the handler thread, so the listener, here a database write,
                        // stays off the sensor and poll threads.
                        Motion motion = message.getData().getParcelable("MotionPoint");
                        if (motion == null) {
                            return true;
                        }

                        listener.onMotion(motion);
                        return true;
                    }
                });
        this.registerSensor(Sensor.TYPE_PROXIMITY, microsPerAccelerometerReading);
        this.registerSensor(Sensor.TYPE_LINEAR_ACCELERATION, microsPerAccelerometerReading);
        this.registerSensor(Sensor.TYPE_GYROSCOPE, microsPerAccelerometerReading);
        this.registerSensor(Sensor.TYPE_MAGNETIC_FIELD, microsPerAccelerometerReading / 2);
        this.registerSensor(Sensor.TYPE_GRAVITY, microsPerAccelerometerReading / 2);
        this.registerSensor(Sensor.TYPE_ROTATION_VECTOR, microsPerAccelerometerReading / 2);

        // The first poll runs one period after start, then each run follows the end of the
        // previous one by the same delay.
        this.pollFuture =
                this.executorService.scheduleWithFixedDelay(
                        new MotionPollTask(),
                        microsPerAccelerometerReading,
                        microsPerAccelerometerReading,
                        TimeUnit.MICROSECONDS
                );

        SdkLogger.debug("Started motion updates");
    }

    @Override
    protected synchronized void stopUpdates() {
        this.unregisterSensor();

        // Clearing the vectors makes a restart wait for fresh gravity and field readings before
        // recomputing the matrix; rotationMatrix itself is kept.
        this.gravity = null;
        this.magneticField = null;

        // Cancels without interrupting first, waits up to 5 seconds for a running poll to finish,
        // and interrupts only if it is still not done; every wait failure is ignored.
        this.pollFuture.cancel(false);
        try {
            this.pollFuture.get(5, TimeUnit.SECONDS);
        } catch (CancellationException ignored) {
        } catch (ExecutionException ignored) {
        } catch (InterruptedException ignored) {
        } catch (TimeoutException ignored) {
        }
        if (!this.pollFuture.isDone()) {
            this.pollFuture.cancel(true);
        }

        this.handler = null;

        SdkLogger.debug("Stopped motion updates");
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }

        float[] data = event.values;

        if (data == null) {
            return;
        }

        switch (event.sensor.getType()) {

            case Sensor.TYPE_PROXIMITY:
                // Readings above 2.0 mean nothing is near; example: 0.0 gives true, 5.0 gives
                // false.
                this.motion.proximity = !(data[0] > 2.0);
                break;
            /*
             * This value represents the acceleration in m/s2 minus the force of gravity.
             */
            case Sensor.TYPE_LINEAR_ACCELERATION:
                // Acceleration keeps its previous values until a rotation matrix exists.
                float[] linearAcceleration = this.rotate(this.rotationMatrix, data);
                if (linearAcceleration == null) {
                    break;
                }
                this.motion.accelerationX = linearAcceleration[0];
                this.motion.accelerationY = linearAcceleration[1];
                this.motion.accelerationZ = linearAcceleration[2];
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                this.magneticField = data.clone();
                this.updateOrientation();
                break;

            case Sensor.TYPE_GYROSCOPE:
                this.motion.gyroscopeX = data[0];
                this.motion.gyroscopeY = data[1];
                this.motion.gyroscopeZ = data[2];
                break;

            case Sensor.TYPE_GRAVITY:
                this.gravity = data.clone();
                this.updateOrientation();
                break;

            case Sensor.TYPE_ROTATION_VECTOR:
                float quaternion[] = this.quaternionFromEvent(data);
                this.motion.quaternionX = quaternion[1];
                this.motion.quaternionY = quaternion[2];
                this.motion.quaternionZ = quaternion[3];
                this.motion.quaternionW = quaternion[0];
                break;

            default:
                break;
        }
    }

    private void updateOrientation() {
        if (this.gravity != null && this.magneticField != null) {
            float[] rotation = new float[9];
            // If getRotationMatrix reports failure, the previous matrix stays in use.
            if (SensorManager.getRotationMatrix(rotation, null, this.gravity, this.magneticField)) {
                this.rotationMatrix = rotation;
            }
        }

        if (this.rotationMatrix != null) {
            // Euler angles in radians from the row-major 3×3 matrix: pitch from element 5, roll
            // from elements 2 and 8, yaw from elements 3 and 4.
            this.motion.pitch = Math.asin(-this.rotationMatrix[5]);
            this.motion.roll = Math.atan2(this.rotationMatrix[2], this.rotationMatrix[8]);
            this.motion.yaw = Math.atan2(this.rotationMatrix[3], this.rotationMatrix[4]);
        }

    }

    private float[] rotate(float[] rotationMatrix, float[] values) {
        if (rotationMatrix == null) {
            return null;
        }

        float[] rotated = new float[3];
        // Multiplies the row-major matrix by the vector, taking device-frame values into the
        // matrix's world frame.
        rotated[0] = rotationMatrix[0] * values[0]
                + rotationMatrix[1] * values[1]
                + rotationMatrix[2] * values[2];
        rotated[1] = rotationMatrix[3] * values[0]
                + rotationMatrix[4] * values[1]
                + rotationMatrix[5] * values[2];
        rotated[2] = rotationMatrix[6] * values[0]
                + rotationMatrix[7] * values[1]
                + rotationMatrix[8] * values[2];
        return rotated;
    }

    // Returns {w, x, y, z}; w is derived from x, y, z when the event does not supply it.
    private float[] quaternionFromEvent(float[] rotationValues) {
        float[] quaternion = new float[4];
        float qw = 0.0f;
        if (rotationValues.length >= 4) {
            qw = rotationValues[3];
        } else {
            // Example: x = 0.6 and y = z = 0 give 1 − 0.36 = 0.64 and w = 0.8; a sum of squares
            // that rounds above 1 gives w = 0 rather than the square root of a negative.
            qw = 1 - rotationValues[0] * rotationValues[0]
                    - rotationValues[1] * rotationValues[1]
                    - rotationValues[2] * rotationValues[2];
            qw = (qw > 0.0f) ? (float) Math.sqrt(qw) : 0.0f;
        }
        quaternion[0] = qw;
        quaternion[1] = rotationValues[0];
        quaternion[2] = rotationValues[1];
        quaternion[3] = rotationValues[2];

        return quaternion;
    }

    /**
     * Synchronized so the copy doesn't interleave with a sensor callback updating the same Motion.
     */
    private synchronized Motion snapshotMotion() {
        return new Motion(this.motion);
    }

    public static interface MotionListener {
        void onMotion(Motion motionPoint);
    }

    private final class MotionPollTask implements Runnable {
        private MotionTracker owner;

        private MotionPollTask() {
            super();
            this.owner = MotionTracker.this;
        }

        @Override
        public void run() {
            Motion motion = this.owner.snapshotMotion();
            motion.timestamp = new Date().getTime();

            // Uses the handler set in startUpdates; the message carries the copy under the
            // "MotionPoint" key that handleMessage reads.
            Message message = this.owner.handler.obtainMessage();
            Bundle b = new Bundle();
            b.putParcelable("MotionPoint", motion);
            message.setData(b);
            message.sendToTarget();
        }
    }
}
