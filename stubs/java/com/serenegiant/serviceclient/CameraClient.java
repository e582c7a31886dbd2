// Stand-in for the USB camera library's camera client (a device and its driver, which can't be had
// here): it keeps the selected camera, size, surfaces and frame callback, and reports connect and
// disconnect to its callback. Frames come from the UVCService stand-in.
package com.serenegiant.serviceclient;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.serenegiant.service.IUVCServiceOnFrameCallback;
import com.serenegiant.service.UVCService;

import java.util.ArrayList;
import java.util.List;

public class CameraClient implements ICameraClient {
    private final ICameraClientCallback mListener;
    private final List<Surface> mSurfaces = new ArrayList<>();
    private UsbDevice mDevice;
    private int mWidth;
    private int mHeight;
    private boolean mConnected;

    public CameraClient(Context context, ICameraClientCallback listener, String packageName) {
        // Ignores context and packageName and binds no service, unlike the library's client.
        mListener = listener;
    }

    @Override
    public void select(UsbDevice device) {
        mDevice = device;
    }

    @Override
    public void resize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void connect() {
        if (mDevice == null || mConnected) return;
        mConnected = true;
        // Reported at once, on the caller's thread; the library reports it after its service opens
        // the camera.
        mListener.onConnect();
    }

    @Override
    public void disconnect() {
        if (!mConnected) return;
        mConnected = false;
        UVCService.setFrameCallback(null);
        mListener.onDisconnect();
    }

    @Override
    public void release() {
        disconnect();
        mSurfaces.clear();
        mDevice = null;
    }

    @Override
    public void addSurface(Surface surface, boolean isRecordable) {
        mSurfaces.add(surface);
    }

    @Override
    public void removeSurface(Surface surface) {
        mSurfaces.remove(surface);
    }

    @Override
    public void setFrameCallback(IUVCServiceOnFrameCallback callback) {
        UVCService.setFrameCallback(callback);
    }
}
