/*
 * Ties a USB UVC camera, barcode scanning, device sensors and server settings together behind one
 * process-wide singleton. init must run first: it builds the USB monitor, the preference store,
 * the scanning manager, sensor reporting and the state listener, and later calls only swap in a
 * new activity, view and camera listener. When the USB monitor reports an attached device, the
 * first listed device is opened through a camera client. The client's connect callback attaches
 * the preview surface and installs a frame callback that copies each shared-memory JPEG into a
 * reusable buffer and hands it to the scanning manager. Each frame gets a fresh random id, and
 * sensor and other events sent to the server carry it. The host activity's lifecycle methods
 * register and release the monitor and the client.
 */
package com.evdavex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.evdavex.barcode.ScanResult;
import com.evdavex.barcode.ScanningManager;
import com.evdavex.http.HttpConnectionManager;
import com.evdavex.sdk.R;
import com.evdavex.sensors.SensorsHandler;
import com.evdavex.socketIO.StateHandler;
import com.serenegiant.service.IUVCServiceOnFrameCallback;
import com.serenegiant.service.UVCService;
import com.serenegiant.serviceclient.CameraClient;
import com.serenegiant.serviceclient.ICameraClient;
import com.serenegiant.serviceclient.ICameraClientCallback;
import com.serenegiant.usb_libuvccamera.LibUVCCameraDeviceFilter;
import com.serenegiant.usb_libuvccamera.LibUVCCameraUSBMonitor;
import com.serenegiant.widget.CameraViewInterface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements ScanListener itself and registers alongside the host's listener, so configuration
 * codes are handled whatever the host does with them.
 */
public class SDK implements Core.ScanListener {
    private static final String TAG = "HandVision SDK";
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    /**
     * A scanned value that starts with this prefix carries a JSON configuration object in the rest
     * of the string, which codeAccepted reads.
     */
    private static final String CONFIG_CODE_PREFIX = "pkConfig_";

    /**
     * Created lazily by getInstance; every field below belongs to this one instance, so its state
     * outlives any single activity.
     */
    private static SDK mSDK;
    /**
     * Application context set once in init and used for toasts, permissions, sensors, preferences
     * and the camera client.
     */
    private Context mContext;

    private LibUVCCameraUSBMonitor mUSBMonitor; // Handle physical access of UVC camera on phone
    private ICameraClient mCameraClient; // Handle capturing images of UVC camera
    private ScanningManager mScanningManager;
    private CameraViewInterface mUVCCameraView;
    private Activity mActivity;
    private Core.CameraConnectionListener mCameraConnectionListener;

    /**
     * Guards init so that the USB monitor, the scanning manager, the sensors and the state
     * listener are set up only once per process.
     */
    private boolean isInitialized = false;
    private boolean alreadyConnected = false;
    /**
     * Set from init's disableCamera argument; while it is true, neither init nor onResume
     * registers the USB monitor, so openUVCCamera returns early and no camera opens.
     */
    private boolean isCameraDisabled = false;

    /**
     * ByteBuffer.get(byte[]) always fills the whole array, so the mapped shared memory must hold
     * at least 300000 bytes or the call throws BufferUnderflowException.
     */
    private byte[] mJpgBuffer = new byte[300000];
    private byte[] mImageBuffer = new byte[1300000];

    private boolean isPreview;

    // id of the current frame, attached to events sent to the server
    private String mCurrentFrameId;

    /**
     * Registered on the preference store in init. Only a change to the resolution key reads the
     * stored value; changes to other keys are only logged.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener spListener =
            (sharedPreferences, s) -> {
                Log.d(TAG, "onSharedPreferenceChanged, String: " + s);
                switch (s) {
                    case SharedPrefManager.CURRENT_RESOLUTION:
                        SharedPrefManager.getInstance().getCurrentResolution();
                        break;
                }
            };

    /**
     * Reads the sample rate and the distance and accelerometer thresholds from SharedPrefManager,
     * so the store must already exist; init creates it before calling this. One listener forwards
     * accelerometer, compass and gyroscope readings, and a separate callback forwards location
     * fixes. All of them go out as "sensor" events tagged with whatever frame id is current when
     * the reading arrives.
     */
    private void setupSensors() {
        SensorsHandler sensorsHandler = SensorsHandler.getInstance(mContext);
        // taking current sample rate
        sensorsHandler.setSampleRate(SharedPrefManager.getInstance().getSampleRate());
        sensorsHandler.setDistanceSample(SharedPrefManager.getInstance().getLocationThreshold());
        sensorsHandler.setVectorThreshold(SharedPrefManager.getInstance().getAccelerometerThreshold());
        SensorsHandler.OnSensorsUpdatedListener sensorListener = new SensorsHandler.OnSensorsUpdatedListener() {
            // Wraps a reading as {type:"sensor", data:{type, values, event_timestamp}}, where
            // values is the raw float array and event_timestamp is the sensor event's own
            // timestamp.
            private void sendSensorEvent(SensorEvent event) {
                HashMap<String, Object> sensorEventData = new HashMap<>();
                sensorEventData.put("type", event.sensor.getStringType());
                sensorEventData.put("values", event.values);
                sensorEventData.put("event_timestamp", event.timestamp);
                HashMap<String, Object> eventData = new HashMap<>();
                eventData.put("type", "sensor");
                eventData.put("data", sensorEventData);
                HttpConnectionManager.getInstance().sendEventToServer(eventData, mCurrentFrameId);
            }

            @Override
            public void onAccelerometerUpdated(SensorEvent event) {
                sendSensorEvent(event);
            }

            @Override
            public void onGyroscopeUpdated(SensorEvent event) {
                sendSensorEvent(event);
            }

            @Override
            public void onHeadingUpdated(SensorEvent event) {
                sendSensorEvent(event);
            }
        };
        sensorsHandler.startReceiveAccelerometerData(sensorListener);
        sensorsHandler.startReceiveCompassData(sensorListener);
        sensorsHandler.startReceiveGyroscopeData(sensorListener);

        // Location events differ from motion events: values is the last location's toString text
        // and the timestamp is wall-clock milliseconds taken when the callback runs.
        sensorsHandler.startReceiveLocationUpdates(new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                HashMap<String, Object> sensorEventData = new HashMap<>();
                sensorEventData.put("type", "gps");
                sensorEventData.put("values", locationResult.getLastLocation().toString());
                sensorEventData.put("event_timestamp", System.currentTimeMillis());
                HashMap<String, Object> eventData = new HashMap<>();
                eventData.put("type", "sensor");
                eventData.put("data", sensorEventData);
                HttpConnectionManager.getInstance().sendEventToServer(eventData, mCurrentFrameId);

            }
        });

    }

    /**
     * Registers the monitor again unless the camera was disabled in init. mUSBMonitor is created
     * in init, so init must be called before this.
     */
    public void onResume() {
        Log.d(TAG, "onResume:");
        if (!isCameraDisabled) mUSBMonitor.register();
    }

    /**
     * Detaches the preview surface from the client and unregisters the monitor. While the monitor
     * is unregistered, openUVCCamera returns without opening anything.
     */
    public void onPause() {
        Log.d(TAG, "onResume:");

        if (mCameraClient != null) {
            mCameraClient.removeSurface(mUVCCameraView.getSurface());
        }

        mUSBMonitor.unregister();
    }

    public void onStart() {
    }

    public void onStop() {

    }

    /**
     * Releases and clears the client so that the next open builds a new one. The monitor and the
     * singleton itself are kept.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy:");

        if (mCameraClient != null) {
            mCameraClient.release();
            mCameraClient = null;
        }

    }

    private void showShortMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private String getStateUrl(String domain) {
        return "http://" + domain + ":5000";
    }

    private String getEventsUrl(String domain) {
        return "http://" + domain + ":5005" + "/{{type}}s/org111/site111/{{deviceId}}";
    }

    /**
     * Builds {type, data} and leaves data out when it is null. The event is tagged with the id of
     * the most recent frame, or null before the first frame.
     */
    public void sendEvent(String type, HashMap<String, Object> data) {
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("type", type);
        if (data != null)
            eventData.put("data", data);
        HttpConnectionManager.getInstance().sendEventToServer(eventData, mCurrentFrameId);
    }

    public void sendEvent(String type) {
        sendEvent(type, null);
    }

    public static SDK getInstance() {
        if (mSDK == null) {
            mSDK = new SDK();
        }
        return mSDK;
    }

    /**
     * Stores both server addresses only where no value exists yet, so an address set earlier by
     * setDomain or by a configuration code is kept.
     */
    public void setDefaultDomain(String defaultDomain) {
        SharedPrefManager sp = SharedPrefManager.getInstance();
        sp.setDefaultDomain("state", getStateUrl(defaultDomain));
        sp.setDefaultDomain("event", getEventsUrl(defaultDomain));
    }

    /**
     * Overwrites both the state and the event address with ones built from the new host.
     */
    public void setDomain(String domain) {
        SharedPrefManager sp = SharedPrefManager.getInstance();
        sp.setDomain("state", getStateUrl(domain));
        sp.setDomain("event", getEventsUrl(domain));
    }

    private boolean updateCameraDialog() {
        return false;
    }

    /**
     * Always opens the first device in the monitor's list.
     */
    private void tryOpenUVCCamera(final boolean requestPermission) {
        Log.d(TAG, "tryOpenUVCCamera:");
        openUVCCamera(0);
    }

    /**
     * Does nothing when the monitor is unregistered or the index is past the end of the device
     * list. It reuses an existing client, selects the device, asks for 640x480 and connects; the
     * preview and frame setup follow later in mCameraListener.onConnect.
     */
    private void openUVCCamera(final int index) {
        Log.d(TAG, "openUVCCamera:index=" + index);

        if (!mUSBMonitor.isRegistered()) return;

        final List<UsbDevice> list = mUSBMonitor.getDeviceList();
        if (list.size() > index) {
            if(mCameraClient == null) {
                mCameraClient = new CameraClient(mContext, mCameraListener, mContext.getPackageName());
            }
            mCameraClient.select(list.get(index));
            mCameraClient.resize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
            mCameraClient.connect();
        }
    }

    /**
     * Callbacks from the camera client. onConnect needs mUVCCameraView, mActivity and
     * mCameraConnectionListener, all of which init sets.
     */
    private final ICameraClientCallback mCameraListener = new ICameraClientCallback() {

        // Counts frames only to write a log line every 150 frames.
        private int mFramesReceived = 0;

        @Override
        public void onConnect() {
            Log.d(TAG, "onConnect:");

            mCameraClient.addSurface(mUVCCameraView.getSurface(), false);

            // Called through the AIDL stub once per frame. It gets a shared-memory JPEG and,
            // optionally, a scan result already computed for that frame.
            mJpgCallback = new IUVCServiceOnFrameCallback.Stub() {
                @Override
                public void onFrame(SharedMemory sharedMemBuffer, ScanResult scanResult) throws RemoteException {
                    if (++mFramesReceived % 150 == 0) {
                        Log.i(TAG, "frames received from service: " + mFramesReceived);
                    }
                    try {
                        // The new id is set before decoding so that decode and scan events for
                        // this frame share it, and sensor events from now on carry it too.
                        mCurrentFrameId = UUID.randomUUID().toString();
                        ByteBuffer byteBuffer = sharedMemBuffer.mapReadOnly();
                        byteBuffer.get(mJpgBuffer);
                        // The frame is unmapped and closed right after the copy. Only mJpgBuffer
                        // keeps its bytes, and the next frame overwrites them.
                        SharedMemory.unmap(byteBuffer);
                        sharedMemBuffer.close();

                        mScanningManager.decodeJpg(mJpgBuffer, mCurrentFrameId);
                           // decodeJpg runs on every frame, while onScan runs only when the
                           // service supplied a result.
                           if(scanResult != null)
                               mScanningManager.onScan(scanResult, mCurrentFrameId);
                    } catch (ErrnoException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The callback is installed on every connect and replaces the one from any earlier
            // connection.
            mCameraClient.setFrameCallback(mJpgCallback);

            Intent intent = new Intent(mContext, UVCService.class);
            mActivity.startService(intent);
            // Notifies the host only after the surface, the frame callback and the service are in
            // place.
            mCameraConnectionListener.cameraConnected();
        }

        @Override
        public void onDisconnect() {
            Log.d(TAG, "onDisconnect:");
            mCameraConnectionListener.cameraDisconnected();
        }
    };

    /**
     * Watches USB devices that match the filters. Only attach and detach do any work.
     */
    private final LibUVCCameraUSBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new LibUVCCameraUSBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            Log.v(TAG, "OnDeviceConnectListener#onAttach:");
            // updateCameraDialog always returns false, so every attach tries to open the first
            // device.
            if (!updateCameraDialog()) {
                tryOpenUVCCamera(true);
            }

        }

        @Override
        public void onConnect(final UsbDevice device, final LibUVCCameraUSBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            Log.v(TAG, "OnDeviceConnectListener#onConnect:");
        }

        @Override
        public void onDisconnect(final UsbDevice device, final LibUVCCameraUSBMonitor.UsbControlBlock ctrlBlock) {
            Log.v(TAG, "OnDeviceConnectListener#onDisconnect:");
        }

        @Override
        public void onDettach(final UsbDevice device) {
            Log.v(TAG, "OnDeviceConnectListener#onDettach:");
            // Disconnect and release are posted to the main looper, so they run on the main thread
            // after this callback returns. Clearing the field lets the next attach build a new
            // client.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mCameraClient != null) {
                        mCameraClient.disconnect();
                        mCameraClient.release();
                        mCameraClient = null;
                    }
                }
            }, 0);
            updateCameraDialog();
        }

        @Override
        public void onCancel(final UsbDevice device) {
            Log.v(TAG, "OnDeviceConnectListener#onCancel:");
        }
    };
     /**
      * Holds the frame callback built in onConnect; each new connection replaces it.
      */
     IUVCServiceOnFrameCallback.Stub mJpgCallback;


    @Override
    public void codeAccepted(Map<String, String> codeData) {
        String code = codeData.get("value");
        if(code.startsWith(CONFIG_CODE_PREFIX)) {
            String configJSONString = code.substring(CONFIG_CODE_PREFIX.length());
            try {
                JSONObject configJSON = new JSONObject(configJSONString);
                if(configJSON.has("domain")) {
                    SDK.getInstance().setDomain(configJSON.getString("domain"));
                    Log.i(TAG, "config changed!!");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed parsing configuration QR: " + e.toString());
            }
        }
    }

    @Override
    public void codeInView() {

    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with request code 200;
     * nothing here waits for it, and init goes on either way.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(
                mActivity,
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Same as the full init with the camera enabled.
     */
    public void init(Activity activity,
                     Core.CameraConnectionListener cameraConnectionListener,
                     Core.ScanListener scanListener,
                     Core.StateChangeListener stateChangeListener,
                     String scanLibLicenseKey,
                     CameraViewInterface cameraView) {
        init(activity, cameraConnectionListener, scanListener, stateChangeListener, scanLibLicenseKey, cameraView, false);
    }

    /**
     * On the first call this sets everything up. On later calls only the activity, camera listener
     * and view are replaced, and the scan listener, state listener, license key and disableCamera
     * are ignored.
     */
    public void init(Activity activity,
                     Core.CameraConnectionListener cameraConnectionListener,
                     Core.ScanListener scanListener,
                     Core.StateChangeListener stateChangeListener,
                     String scanLibLicenseKey,
                     CameraViewInterface cameraView,
                     Boolean disableCamera) {

        if(isInitialized) {
            // a recreated activity hands in its new views and listener
            mActivity = activity;
            mCameraConnectionListener = cameraConnectionListener;
            mUVCCameraView = cameraView;
            return;
        }
        isInitialized = true;

        mActivity = activity;
        // Only the application context is kept beyond this point, apart from mActivity, which is
        // replaced on every call.
        mContext = mActivity.getApplicationContext();
        mUSBMonitor = new LibUVCCameraUSBMonitor(mContext, mOnDeviceConnectListener);
        // Filters from the device_filter resource limit which USB devices the monitor lists and
        // reports.
        List<LibUVCCameraDeviceFilter> filters = LibUVCCameraDeviceFilter.getDeviceFilters(mContext, R.xml.device_filter);
        mUSBMonitor.setDeviceFilter(filters);
        isCameraDisabled = disableCamera;
        if (!isCameraDisabled) mUSBMonitor.register();

        if (!checkPermission())
            requestPermission();

        // Creates the preference singleton; SharedPrefManager.getInstance returns null until this
        // line runs. setupSensors and the domain setters depend on it.
        SharedPrefManager sp = SharedPrefManager.getNewInstance(mContext);

        // bind ui components
        mCameraConnectionListener = cameraConnectionListener;
        mUVCCameraView = cameraView;

        // Both the host's listener and this SDK receive scan callbacks, so configuration codes
        // reach codeAccepted here as well as the host.
        ArrayList<Core.ScanListener> scanListeners = new ArrayList<>();
        scanListeners.add(scanListener);
        scanListeners.add(this);

        mScanningManager = ScanningManager.getInstance();
        mScanningManager.init(scanListeners, scanLibLicenseKey);


        // The store keeps spListener, which is a field, so it stays reachable for as long as the
        // SDK does.
        sp.addListener(spListener);
        setupSensors();

        StateHandler stateHandler = StateHandler.getInstance();
        // The host's state listener is registered under the "stateChanged" key of the state
        // handler.
        stateHandler.addStateChangedListener("stateChanged", stateChangeListener);
    }
}
