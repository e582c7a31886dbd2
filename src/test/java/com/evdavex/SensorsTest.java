/*
 * Checks that sensor readings and GPS positions reach the events server, and that the thresholds
 * stored from the settings screen filter them. Setup grants fine location, registers
 * accelerometer, gyroscope and magnetometer sensors, and initialises the SDK against the local
 * server. read sends a reading to the listeners of one sensor, and simulatePosition feeds a GPS
 * fix. Results are read back by matching the payload type sensor and the sensor name in the data.
 */
package com.evdavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.evdavex.sdk.R;
import com.evdavex.ui.ConfigurationsActivity;
import com.serenegiant.widget.UVCCameraTextureView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Sensor and location streaming, and the settings that shape it. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    @ClassRule
    public static final Backend backend = new Backend(5000, 5005);
    private ShadowSensorManager sensors;

    @Before
    public void initSdk() {
        TestSupport.resetSingletons();
        backend.clear();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // The sensors are added before init, so they exist by the time the SDK looks them up.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDK.getInstance().init(activity, null, null, state -> { }, "any key", new UVCCameraTextureView(activity));
        SDK.getInstance().setDefaultDomain("127.0.0.1");
    }

    private void read(int type, float... values) {
        Sensor sensor = ((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(System.nanoTime()).build(), sensor);
    }

    private static List<JSONObject> sensorEvents(String type, int count) {
        return backend.await(count, record -> {
            JSONObject payload = Backend.payload(record);
            return payload != null && "sensor".equals(payload.optString("type"))
                    && type.equals(payload.optJSONObject("data").optString("type"));
        });
    }

    private static void simulatePosition(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(34.78);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    @Test
    public void readingsAndPositionsReachTheServer() throws Exception {
        // The first reading of each sensor is always sent.
        read(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        read(Sensor.TYPE_GYROSCOPE, 0.1f, 0.2f, 0.3f);
        read(Sensor.TYPE_MAGNETIC_FIELD, 20, 5, -40);
        assertEquals(9.8, Backend.payload(sensorEvents("android.sensor.accelerometer", 1).get(0))
                .getJSONObject("data").getJSONArray("values").getDouble(2), 0.001);
        sensorEvents("android.sensor.gyroscope", 1);
        sensorEvents("android.sensor.magnetic_field", 1);

        simulatePosition(32.08);
        simulatePosition(32.08001); // about a metre away: under the stored 5 m
        simulatePosition(32.09);
        // Waits for two gps records. Of the three fixes, the one about a metre from the previous
        // fix is not sent.
        List<JSONObject> positions = sensorEvents("gps", 2);
        assertEquals(2, positions.size());
        // the two posts run in parallel, so they may arrive in either order
        String both = positions.toString();
        assertTrue(both.contains("32.09") && !both.contains("32.08001"));
    }

    @Test
    public void accelerometerThresholdFromTheSettingsScreenFiltersReadings() throws Exception {
        read(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        read(Sensor.TYPE_ACCELEROMETER, 0, 0, 10.8f); // moved 1: under the stored 2

        ConfigurationsActivity screen = Robolectric.buildActivity(ConfigurationsActivity.class).setup().get();
        // Saving 10 in the settings dialog changes the threshold for the following readings
        // without initialising the SDK again.
        TestSupport.save(TestSupport.tap(screen, R.id.accelerate_threshold_linearLayout), R.id.save_value_button,
                new int[] {R.id.value_editText}, "10");

        read(Sensor.TYPE_ACCELEROMETER, 0, 0, 15); // moved 5.2: under the new 10
        read(Sensor.TYPE_ACCELEROMETER, 0, 0, 25);
        sensorEvents("android.sensor.accelerometer", 2);
        Thread.sleep(300); // time for a reading passed on wrongly to arrive too
        // Waited for again after the pause, so a third reading would be counted if one had been
        // sent.
        List<JSONObject> readings = sensorEvents("android.sensor.accelerometer", 2);
        assertEquals(2, readings.size());
        // The 25 reading moved 15.2 from the last sent 9.8, which is over 10, so it is sent. The
        // posts may arrive in either order, so either record may hold it.
        assertTrue(readings.get(0).toString().contains("25") || readings.get(1).toString().contains("25"));
    }
}
