/*
 * Keeps one process-wide handler that registers listeners with the platform sensor and location
 * services and forwards each reading to the caller's listener. Each start call registers a fresh
 * listener and records it with its sensor, so a later change of sampling period can re-register
 * everything already running. Location uses a single stored listener, which a new distance
 * re-requests. Accelerometer readings pass through a distance filter; the other sensors forward
 * every reading.
 */
package com.evdavex.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Streams the phone's accelerometer, gyroscope, compass and location readings to listeners. The
 * sample rate, accelerometer threshold and location distance apply to the sensors already running.
 */
public class SensorsHandler {
    private static final String TAG = "SensorsHandler";

    /**
     * Created on the first getInstance call; later calls ignore the context they pass.
     */
    private static SensorsHandler instance;

    private final SensorManager mSensorManager;
    private final LocationManager mLocationManager;
    // every running sensor listener with its sensor, so a new sample rate can re-register it
    private final Map<SensorEventListener, Sensor> mRunningSensors = new HashMap<>();
    /**
     * Null until location updates start; setDistanceSample checks this to decide whether to
     * re-request.
     */
    private LocationListener mLocationListener;

    /**
     * Default of 20000 microseconds, a hint of about 50 readings a second.
     */
    private int mSampleRate = 20000;
    /**
     * Compared with the straight-line change across all value axes, so a jump of at least 2 on a
     * single axis is enough to pass.
     */
    private int mVectorThreshold = 2;
    /**
     * Minimum metres between location callbacks, default 5.
     */
    private int mDistanceSample = 5;

    public interface OnSensorsUpdatedListener {
        void onAccelerometerUpdated(SensorEvent event);

        void onGyroscopeUpdated(SensorEvent event);

        void onHeadingUpdated(SensorEvent event);
    }

    /**
     * Ignores accuracy changes so each stream only has to define onSensorChanged.
     */
    private abstract static class SensorReadings implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public static SensorsHandler getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the calling
            // Activity.
            instance = new SensorsHandler(context.getApplicationContext());
        }
        return instance;
    }

    private SensorsHandler(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Sampling period in microseconds. */
    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        // Each running listener is removed and added back at the new period, so it ends up
        // registered once at the new rate. Sensors not yet started simply read the field when they
        // start.
        for (Map.Entry<SensorEventListener, Sensor> running : mRunningSensors.entrySet()) {
            mSensorManager.unregisterListener(running.getKey());
            mSensorManager.registerListener(running.getKey(), running.getValue(), mSampleRate);
        }
    }

    /** Accelerometer readings that moved less than this from the last one handed on are dropped. */
    public void setVectorThreshold(int vectorThreshold) {
        // Read on every accelerometer reading, so a new value applies from the next one.
        mVectorThreshold = vectorThreshold;
    }

    /** Distance in metres between location samples. */
    public void setDistanceSample(int distanceSample) {
        mDistanceSample = distanceSample;
        // Before location updates have started there is nothing to re-request; the stored distance
        // is used when they do start.
        if (mLocationListener != null) {
            requestLocationUpdates();
        }
    }

    public void startReceiveAccelerometerData(OnSensorsUpdatedListener listener) {
        startSensor(Sensor.TYPE_ACCELEROMETER, new SensorReadings() {
            // Null until the first reading, so the first reading always passes.
            private float[] mLastValues;

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Measured against the last reading handed on, not the last one received. From (0,
                // 0, 9.8), a reading of (1, 0, 9.8) has change 1 and is dropped, while (2, 1, 9.8)
                // has change of about 2.24 and passes. Slow drift is therefore forwarded once it
                // adds up past the threshold.
                if (mLastValues != null && change(mLastValues, event.values) < mVectorThreshold) return;
                // Copied so the reference point does not follow later writes to the event's array.
                mLastValues = event.values.clone();
                listener.onAccelerometerUpdated(event);
            }
        });
    }

    public void startReceiveGyroscopeData(OnSensorsUpdatedListener listener) {
        // Gyroscope and compass readings skip the filter. Every start call adds a new listener, so
        // starting the same stream twice delivers each reading twice.
        startSensor(Sensor.TYPE_GYROSCOPE, new SensorReadings() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                listener.onGyroscopeUpdated(event);
            }
        });
    }

    public void startReceiveCompassData(OnSensorsUpdatedListener listener) {
        startSensor(Sensor.TYPE_MAGNETIC_FIELD, new SensorReadings() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                listener.onHeadingUpdated(event);
            }
        });
    }

    /** Positions come from the platform's GPS provider; each new one reaches callback. */
    public void startReceiveLocationUpdates(LocationCallback callback) {
        // Each platform Location is wrapped in a one-element LocationResult for the callback.
        mLocationListener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        requestLocationUpdates();
    }

    private void startSensor(int type, SensorEventListener readings) {
        Sensor sensor = mSensorManager.getDefaultSensor(type);
        // Without such a sensor nothing is stored or registered, and the caller's listener never
        // hears anything for this stream.
        if (sensor == null) {
            Log.w(TAG, "No sensor of type " + type);
            return;
        }
        // Recorded before registering so setSampleRate can find it.
        mRunningSensors.put(readings, sensor);
        mSensorManager.registerListener(readings, sensor, mSampleRate);
    }

    // A listener that is registered again keeps only its new request.
    private void requestLocationUpdates() {
        try {
            // No minimum time is set, only the minimum distance; callbacks arrive on the main
            // looper.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, mDistanceSample,
                    mLocationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the request is only logged, and no positions arrive.
            Log.e(TAG, "Location permission missing: " + e.getMessage());
        }
    }

    private static double change(float[] from, float[] to) {
        double sum = 0;
        // Compares only the axes both arrays have. The squared differences are summed and the root
        // is taken, giving the straight-line distance between readings.
        for (int i = 0; i < Math.min(from.length, to.length); i++) {
            sum += (to[i] - from[i]) * (to[i] - from[i]);
        }
        return Math.sqrt(sum);
    }
}
