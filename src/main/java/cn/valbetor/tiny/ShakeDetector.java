/*
 * Detects device shaking from accelerometer readings through the legacy SensorListener API and
 * reports it as start, shake and end events. start registers for game-rate accelerometer updates,
 * and stop unregisters. Each reading at least 100 ms after the last sampled one is scored by how
 * fast the axis sum changed. Strong readings start a shake and count toward onShake, and half a
 * second without one ends the shake.
 */
package cn.valbetor.tiny;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

@SuppressWarnings("deprecation")
public class ShakeDetector implements SensorListener {

    private Context context;
    private SensorManager sensorManager;
    private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
    /**
     * Starts at 0, so the first reading has a very large time gap and a correspondingly small
     * speed.
     */
    private long lastTime;
    private ShakeListener listener;
    private int shakeCount = 0;
    private long lastShake;
    /**
     * True between onShakeStart and onShakeEnd; it keeps each of those callbacks to once per
     * shake.
     */
    private boolean shaking = false;

    public ShakeDetector(Context context) {
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }
        // registerListener returns false when the accelerometer can't be used; the listener is
        // removed again before the exception is thrown.
        boolean supported = sensorManager.registerListener(this,
                SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        if (!supported) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            throw new UnsupportedOperationException("Accelerometer not supported");
        }
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            // Cleared so a second stop does nothing and a later start fetches the service again.
            sensorManager = null;
        }
    }

    public interface ShakeListener {

        void onShakeStart();

        void onShake();

        void onShakeEnd();

    }

    @Override
    public void onAccuracyChanged(int arg0, int arg1) {
    }

    /**
     * Speed above 350 counts as a strong reading, readings are sampled at most every 100 ms,
     * onShake fires at most once per 1000 ms, 500 ms without a strong reading ends the shake, and
     * 3 strong readings trigger onShake.
     */
    private static final int FORCE_THRESHOLD = 350;
    private static final int TIME_THRESHOLD = 100;
    private static final int SHAKE_TIMEOUT = 1000;
    private static final int SHAKE_DURATION = 500;
    private static final int SHAKE_COUNT = 3;

    private long lastMotionTime;

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor != SensorManager.SENSOR_ACCELEROMETER) {
            return;
        }
        long now = System.currentTimeMillis();
        // No strong reading for over 500 ms clears the count and reports the end once, only if a
        // shake had started.
        if (now - lastMotionTime > SHAKE_DURATION) {
            shakeCount = 0;
            if (listener != null && shaking) {
                shaking = false;
                listener.onShakeEnd();
            }
        }
        if ((now - lastTime) > TIME_THRESHOLD) {

            long diff = now - lastTime;
            // Change in the sum of the three axes since the last sampled reading, per elapsed
            // millisecond, times 10000; for example, a change of 4 over 110 ms gives about 364,
            // above the 350 threshold.
            float speed = Math.abs(values[SensorManager.DATA_X] +
                    values[SensorManager.DATA_Y] +
                    values[SensorManager.DATA_Z] -
                    lastX - lastY - lastZ) / diff * 10000;
            if (speed > FORCE_THRESHOLD) {
                if (listener != null && !shaking) {
                    shaking = true;
                    listener.onShakeStart();
                }
                shakeCount++;
                // Needs three strong readings and over a second since the last onShake; the count
                // then restarts, so steady shaking fires about once per second.
                if (shakeCount >= SHAKE_COUNT && (now - lastShake > SHAKE_TIMEOUT)) {
                    lastShake = now;
                    shakeCount = 0;
                    if (listener != null) {
                        listener.onShake();
                    }
                }
                // Updated only on strong readings, so the 500 ms end timer measures the time since
                // the last strong motion.
                lastMotionTime = now;
            }
            lastTime = now;
            // Baseline values change only on sampled readings, so speed always compares against a
            // reading at least 100 ms old.
            lastX = values[SensorManager.DATA_X];
            lastY = values[SensorManager.DATA_Y];
            lastZ = values[SensorManager.DATA_Z];
        }
    }

}
