// Stand-in for the USB camera library's camera client type (see CameraClient).
package com.serenegiant.serviceclient;

import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.serenegiant.service.IUVCServiceOnFrameCallback;

public interface ICameraClient {
    void select(UsbDevice device);

    void resize(int width, int height);

    void connect();

    void disconnect();

    void release();

    void addSurface(Surface surface, boolean isRecordable);

    void removeSurface(Surface surface);

    void setFrameCallback(IUVCServiceOnFrameCallback callback);
}
