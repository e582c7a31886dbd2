/*
 * Builds server URLs from a template domain and dispatches events and JPEG frames to background
 * uploaders. The single instance loads the event domain and device id from SharedPrefManager when
 * it is built, then keeps them current through a preference listener. Each send fills the
 * template's {{type}} placeholder with event or frame and {{deviceId}} with the stored id before
 * handing off.
 */
package com.evdavex.http;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.evdavex.SharedPrefManager;
import com.evdavex.http.aSyncTasks.EventASyncTask;
import com.evdavex.http.aSyncTasks.FrameASyncTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpConnectionManager {

    private String mDomain = "";
    private String mDeviceId = "";

    private static final String EVENT_TYPE_KEY = "type";

    private static final String EVENT_TYPE_EVENT_KEY = "event";
    private static final String EVENT_TYPE_FRAME_KEY = "frame";

    private static final String TAG = "HttpConnectionManager";

    private static HttpConnectionManager instance = null;

    /**
     * Only the domains and device_id keys cause a reload; any other key is logged and ignored.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener spListener = (sharedPreferences, key) -> {
        Log.d(TAG, "onSharedPreferenceChanged, String: " + key);

        switch(key){
            case "domains":
                String event_domain = SharedPrefManager.getInstance().getDomain("event");
                setDomain(event_domain);
                break;
            case "device_id":
                setDeviceId(SharedPrefManager.getInstance().getDeviceId());
                break;
        }
    };

    /**
     * Each {{key}} in the domain is replaced by its value. For example, domain
     * api/{{deviceId}}/{{type}} with device id d1 and type frame gives api/d1/frame. Placeholders
     * with no matching key stay as written.
     */
    private String getUrl(Map<String, String> pathReplacements){
        // A one-element array is used because the lambda cannot reassign a local variable.
        final String[] response = {mDomain};
        HashMap<String, String> allPathReplacements = new HashMap<>(pathReplacements);
        // Added last, so it overrides any deviceId key the caller passed.
        allPathReplacements.put("deviceId", mDeviceId);
        allPathReplacements.forEach(
                (k,v) -> response[0] = response[0].replace("{{"+k+"}}", v)
        );

        return response[0];
    }

    public static HttpConnectionManager getInstance() {
        if (instance == null) {
            instance = new HttpConnectionManager();
        }

        return instance;
    }

    private HttpConnectionManager() {
        Log.d(TAG, "new HttpConnectionManager");
        setDeviceId(SharedPrefManager.getInstance().getDeviceId());
        String event_domain = SharedPrefManager.getInstance().getDomain("event");
        setDomain(event_domain);

        // Registered after the initial reads, so later preference edits update the fields.
        SharedPrefManager.getInstance().addListener(spListener);
    }

    public void setDomain(String domain){
        mDomain = domain;
    }

    private void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void sendFrameToServer(byte [] jpgBuffer, String currentFrameId, FrameResultListener frameResultListener) {
        String eventUrl = getUrl(Collections.singletonMap(EVENT_TYPE_KEY, EVENT_TYPE_FRAME_KEY));
        Log.d(TAG, "sendFrameToServer: "+eventUrl);
        FrameASyncTask.execute(eventUrl, jpgBuffer, currentFrameId, frameResultListener);
    }

    public void sendEventToServer(Object eventData, String currentFrameId){
        String eventUrl = getUrl(Collections.singletonMap(EVENT_TYPE_KEY, EVENT_TYPE_EVENT_KEY));
        Log.d(TAG, "sendEventToServer: "+eventUrl);
        EventASyncTask aSyncTask = new EventASyncTask(eventUrl, eventData, currentFrameId);
        // The thread pool executor lets several event posts run at once instead of queueing on
        // AsyncTask's serial default.
        aSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
