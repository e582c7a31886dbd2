/*
 * Stores SDK settings in a private SharedPreferences file named "sp" behind a singleton.
 * getNewInstance must run once with a context; before that, getInstance logs an error and returns
 * null. Most settings are single typed keys, and each getter supplies its default. Server
 * addresses are the exception: they are kept together as one JSON map under "domains", keyed by
 * "domain_" plus the type, and the whole map is read and rewritten on every change. The device id
 * is generated on first read and then reused.
 */
package com.evdavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;

public class SharedPrefManager {

    public static final String TAG = "SharedPrefManager";
    public static final String KEY = "sp";
    public static final String CURRENT_DEVICE = "current_device";
    /**
     * Map keys are this prefix plus the type, for example "domain_state" and "domain_event".
     */
    public static final String DOMAIN_TYPE_PREFIX = "domain_";
    public static final String DOMAINS_LIST = "domains";
    public static final String EVENT_DOMAIN_TYPE = "event";
    public static final String STATE_DOMAIN_TYPE = "state";
    public static final String CURRENT_RESOLUTION = "current_res";
    public static final String CURRENT_SAMPLE_RATE = "sample_rate";
    public static final String CURRENT_LOCATION_THRESHOLD = "location_threshold";
    public static final String CURRENT_ACCELEROMETER_THRESHOLD = "accel_threshold";
    public static final String IS_AUTO_PAIR_ENABLE = "auto_pair";
    public static final String CURRENT_PAUSE_TIME_THRESHOLD = "pause_time_threshold";
    public static final String RECORD_VALUE_1 = "record_value_1";
    public static final String RECORD_VALUE_2 = "record_value_2";
    public static final String RECORD_FPS = "record_fps";


    public static final String DEVICE_ID = "device_id";

    /**
     * Every setter writes with apply, so the in-memory value changes at once and the disk write
     * happens in the background.
     */
    private final SharedPreferences sp;
    private static SharedPrefManager instance;

    private SharedPrefManager(Context context) {
        sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance() {
        if(instance == null) {
            Log.e(TAG, "Trying to get SharedPrefManager before it was initialized");
        }
        return instance;
    }

    /**
     * The first context passed in wins; later calls return the existing instance and ignore their
     * argument.
     */
    public static SharedPrefManager getNewInstance(Context appContext) {
        if(instance == null)
            instance = new SharedPrefManager(appContext);
        return instance;
    }

    /**
     * Joins vendor id, product id and serial number with dashes, for example "1234-5678-AB12". A
     * null serial number becomes the text "null".
     */
    String getDeviceUID(UsbDevice device) {
        return "" + device.getVendorId() + "-" + device.getProductId() + "-" + device.getSerialNumber();
    }

    public void setCurrentDevice(UsbDevice device) {
        sp.edit().putString(CURRENT_DEVICE, getDeviceUID(device)).apply();
    }

    private void setDomain(String type, String domain, Boolean default_only) {
        String jsonString = sp.getString(DOMAINS_LIST, null);
        Gson gson = new Gson();
        HashMap<String, String> domains_map;
        if(jsonString != null) {
            domains_map = new HashMap<>(gson.fromJson(jsonString, Map.class));
        } else { // not initialized yet
            domains_map = new HashMap<>();
        }
        if(default_only) {
            domains_map.putIfAbsent(DOMAIN_TYPE_PREFIX + type, domain);
        } else {
            domains_map.put(DOMAIN_TYPE_PREFIX + type, domain);
        }
        sp.edit().putString(DOMAINS_LIST, gson.toJson(domains_map)).apply();
    }

    public void setDomain(String type, String domain) {
        setDomain(type, domain, false);
    }

    public void setDefaultDomain(String type, String domain) {
        setDomain(type, domain, true);
    }

    public void setCurrentResolution(String resolution) {
        sp.edit().putString(CURRENT_RESOLUTION, resolution).apply();
    }

    public void setSampleRate(int sampleRate) {
        sp.edit().putInt(CURRENT_SAMPLE_RATE, sampleRate).apply();
    }

    public void setLocationThreshold(int threshold) {
        sp.edit().putInt(CURRENT_LOCATION_THRESHOLD, threshold).apply();
    }

    public void setAccelerometerThreshold(int threshold) {
        sp.edit().putInt(CURRENT_ACCELEROMETER_THRESHOLD, threshold).apply();
    }

    public void setIsAutoPair(boolean isAutoPair) {
        sp.edit().putBoolean(IS_AUTO_PAIR_ENABLE, isAutoPair).apply();
    }

    public void setRecordValue1(int value1) { sp.edit().putInt(RECORD_VALUE_1, value1).apply(); }

    public void setRecordValue2(int value2) {
        sp.edit().putInt(RECORD_VALUE_2, value2).apply();
    }

    public void setRecordFPS(int fps) { sp.edit().putInt(RECORD_FPS, fps).apply(); }

    public void setCurrentPauseTimeThreshold(int sec) {
        sp.edit().putInt(CURRENT_PAUSE_TIME_THRESHOLD, sec).apply();
    }

    /**
     * Ten random characters drawn from letters and digits.
     */
    public String generateNewDeviceId() {
        return RandomStringUtils.random(10, true, true);
    }

    /**
     * An empty stored value counts as missing, so the first call generates an id, saves it and
     * returns it, and later calls return the same id.
     */
    public String getDeviceId() {
        String device_id = sp.getString(DEVICE_ID, "");
        if(device_id.equals("")) {
            device_id = generateNewDeviceId();
            sp.edit().putString(DEVICE_ID, device_id).apply();
            Log.d(TAG, "new deviceId!");
        }
        Log.d(TAG, "deviceId: " + device_id);
        return device_id;
    }

    /**
     * Returns "" when no map has been saved yet or when the map has no entry for this type.
     */
    public String getDomain(String type) {
        String jsonString = sp.getString(DOMAINS_LIST, null);
        Gson gson = new Gson();
        if(jsonString != null) {
            Map<String, String> domains_map = gson.fromJson(jsonString, Map.class);
            return domains_map.getOrDefault(DOMAIN_TYPE_PREFIX + type, "");
        } else {
            return "";
        }
    }

    /**
     * Default when nothing has been saved is "640x480".
     */
    public String getCurrentResolution() {
        return sp.getString(CURRENT_RESOLUTION, "640x480");
    }

    public String getCurrentDevice() {
        return sp.getString(CURRENT_DEVICE, "");
    }

    public int getSampleRate() {
        return sp.getInt(CURRENT_SAMPLE_RATE, 20000);
    }

    public int getLocationThreshold() {
        return sp.getInt(CURRENT_LOCATION_THRESHOLD, 5);
    }

    public int getAccelerometerThreshold() {
        return sp.getInt(CURRENT_ACCELEROMETER_THRESHOLD, 2);
    }

    public boolean getIsAutoPairEnable() {
        return sp.getBoolean(IS_AUTO_PAIR_ENABLE, false);
    }

    public int getCurrentPauseTimeThreshold() {
        return sp.getInt(CURRENT_PAUSE_TIME_THRESHOLD, 5);
    }

    public int getRecordValue1() {return sp.getInt(RECORD_VALUE_1, 640); }

    public int getRecordValue2() {return sp.getInt(RECORD_VALUE_2, 640); }

    public int getRecordFPS() { return sp.getInt(RECORD_FPS, 45); }

    /**
     * SharedPreferences does not keep the listener alive, so the caller must hold its own
     * reference for as long as it wants callbacks.
     */
    public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
