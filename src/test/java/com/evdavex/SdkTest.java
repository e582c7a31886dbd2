/*
 * Exercises the SDK singleton the way a host app would, against a local server started once for
 * the class on ports 5000 and 5005. Each test resets the singletons, clears the server records,
 * builds an activity and initialises the SDK. The listeners append what they hear to one list, so
 * tests can assert on the order of callbacks. Frames and codes are injected through
 * UVCService.pushFrame, USB attach and detach through TestSupport.plug, and effects on the server
 * side are read back from the recorded requests.
 */
package com.evdavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.evdavex.barcode.ScanResult;
import com.serenegiant.service.UVCService;
import com.serenegiant.widget.UVCCameraTextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A host's calls to SDK: camera, frames, codes, events and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    @ClassRule
    public static final Backend backend = new Backend(5000, 5005);

    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private SDK sdk;

    @Before
    public void initSdk() {
        TestSupport.resetSingletons();
        backend.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SDK.getInstance();
        sdk.init(activity, listener("camera"), new Core.ScanListener() {
            @Override
            public void codeInView() {
                heard.add("in view");
            }

            @Override
            public void codeAccepted(Map<String, String> code) {
                heard.add("code " + code.get("value"));
            }
        }, state -> heard.add("state"), "any key", new UVCCameraTextureView(activity));
        sdk.setDefaultDomain("127.0.0.1");
    }

    private Core.CameraConnectionListener listener(String name) {
        return new Core.CameraConnectionListener() {
            @Override
            public void cameraConnected() {
                heard.add(name + " connected");
            }

            @Override
            public void cameraDisconnected() {
                heard.add(name + " disconnected");
            }
        };
    }

    private static boolean isEvent(JSONObject record, String type) {
        JSONObject payload = Backend.payload(record);
        return payload != null && type.equals(payload.optString("type"));
    }

    @Test
    public void attachedCameraStreamsFramesUntilDetached() throws Exception {
        UsbDevice camera = TestSupport.camera("/dev/bus/usb/001/002");
        TestSupport.plug(camera, true);
        assertEquals(Collections.singletonList("camera connected"), heard);
        assertEquals(UVCService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        UVCService.pushFrame(new byte[] {(byte) 0xFF, (byte) 0xD8, 1}, null);
        Thread.sleep(30);
        UVCService.pushFrame(new byte[] {(byte) 0xFF, (byte) 0xD8, 2}, null);
        // Frames go to a path built from the fixed org and site segments and the stored device id.
        String framesPath = "/frames/org111/site111/" + SharedPrefManager.getInstance().getDeviceId();
        List<JSONObject> frames = backend.await(2, record -> record.optString("path").equals(framesPath));
        for (JSONObject frame : frames) {
            JSONObject headers = frame.getJSONObject("headers");
            assertEquals("frame", headers.getString("x-handvision-type"));
            // Each frame carries an id header of 36 characters and a positive timestamp. Its size
            // is FRAME_BUFFER_SIZE, not the 3 bytes pushed.
            assertEquals(36, headers.getString("x-handvision-frame_id").length());
            assertTrue(headers.getLong("x-handvision-timestamp") > 0);
            assertEquals(UVCService.FRAME_BUFFER_SIZE, frame.getInt("size"));
        }

        TestSupport.plug(camera, false);
        assertEquals(Arrays.asList("camera connected", "camera disconnected"), heard);
    }

    @Test
    public void codesAreAcceptedOnceASecondAndConfigCodesSwitchTheServer() throws Exception {
        TestSupport.plug(TestSupport.camera("/dev/bus/usb/001/002"), true);
        heard.clear();
        UVCService.pushFrame(new byte[] {1}, new ScanResult("ABC", "QR_CODE"));
        UVCService.pushFrame(new byte[] {2}, new ScanResult("DEF", "QR_CODE"));
        // Two codes are pushed back to back, and only the first is accepted and reported.
        assertEquals(Collections.singletonList("code ABC"), heard);
        JSONObject code = backend.await(1, record -> isEvent(record, "code")).get(0)
                .getJSONObject("body").getJSONObject("payload").getJSONObject("data");
        assertEquals("ABC", code.getString("value"));
        assertEquals("QR_CODE", code.getString("type"));

        // Waits past one second so that the next code is not dropped like DEF was.
        Thread.sleep(1000);
        UVCService.pushFrame(new byte[] {3}, new ScanResult("pkConfig_{\"domain\":\"localhost\"}", "QR_CODE"));
        Backend.waitFor(() -> "http://localhost:5000".equals(SharedPrefManager.getInstance().getDomain("state")));
        assertEquals("http://localhost:5005/{{type}}s/org111/site111/{{deviceId}}",
                SharedPrefManager.getInstance().getDomain("event"));
        sdk.sendEvent("after switch");
        // The host header shows that the event reached the switched server.
        backend.await(1, record -> isEvent(record, "after switch")
                && record.optJSONObject("headers").optString("host").equals("localhost:5005"));

        Thread.sleep(1000);
        // A cut-off config code leaves the stored state address unchanged.
        UVCService.pushFrame(new byte[] {4}, new ScanResult("pkConfig_{\"domain\":", "QR_CODE"));
        assertEquals("http://localhost:5000", SharedPrefManager.getInstance().getDomain("state"));
    }

    @Test
    public void sendEventPostsTypeAndData() throws Exception {
        HashMap<String, Object> data = new HashMap<>();
        data.put("step", 3);
        sdk.sendEvent("x", data);
        JSONObject body = backend.await(1, record -> isEvent(record, "x")).get(0).getJSONObject("body");
        assertEquals("event", body.getString("type"));
        assertEquals(3, body.getJSONObject("payload").getJSONObject("data").getInt("step"));
        assertTrue(body.getLong("timestamp") > 0);
    }

    @Test
    public void defaultDomainFillsOnlyWhatIsUnsetAndSetDomainReplaces() {
        // setDefaultDomain keeps the address already stored from initSdk, while setDomain replaces
        // both addresses.
        sdk.setDefaultDomain("other");
        assertEquals("http://127.0.0.1:5000", SharedPrefManager.getInstance().getDomain("state"));
        sdk.setDomain("other");
        assertEquals("http://other:5000", SharedPrefManager.getInstance().getDomain("state"));
        assertEquals("http://other:5005/{{type}}s/org111/site111/{{deviceId}}",
                SharedPrefManager.getInstance().getDomain("event"));

        // with only a state address stored, an event has nowhere to go, and the send still returns
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefManager.KEY, 0).edit()
                .remove(SharedPrefManager.DOMAINS_LIST).commit();
        SharedPrefManager.getInstance().setDomain("state", "http://other:5000");
        sdk.sendEvent("nowhere");
    }

    @Test
    public void lifecycleWatchesUsbOnlyWhileResumedAndDestroyReleasesTheCamera() {
        // init asked the host activity for the camera permission.
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        UsbDevice camera = TestSupport.camera("/dev/bus/usb/001/002");
        sdk.onPause();
        sdk.onDestroy();
        // the host's activity is recreated, as on rotation, and hands in its new listener and view
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // After onDestroy, init with a new activity replaces the listeners and view. Null scan and
        // state listeners are accepted.
        sdk.init(recreated, listener("recreated"), null, null, "any key", new UVCCameraTextureView(recreated));
        TestSupport.plug(camera, true);
        // The SDK is not resumed, so the attach is not reported.
        assertTrue(heard.isEmpty());

        sdk.onResume();
        TestSupport.plug(TestSupport.usbDevice("/dev/bus/usb/001/003", 1, 2, 8, 6, "disk"), true);
        // A device plugged in with other class values than the camera's is not reported, even
        // while resumed.
        assertTrue(heard.isEmpty());
        TestSupport.plug(camera, true);
        assertEquals(Collections.singletonList("recreated connected"), heard);

        sdk.onPause();
        sdk.onDestroy();
        // onDestroy reports the connected camera's disconnection to the current listener.
        assertEquals(Arrays.asList("recreated connected", "recreated disconnected"), heard);

        TestSupport.resetSingletons();
        heard.clear();
        // With the extra true argument, a camera plugged in while resumed is not reported.
        SDK.getInstance().init(activity, listener("camera"), null, null, "any key", new UVCCameraTextureView(activity), true);
        SDK.getInstance().onResume();
        TestSupport.plug(TestSupport.camera("/dev/bus/usb/001/004"), true);
        assertTrue(heard.isEmpty());
    }
}
