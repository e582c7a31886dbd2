// Stand-in for the USB camera library's client callback (see CameraClient).
package com.serenegiant.serviceclient;

public interface ICameraClientCallback {
    void onConnect();

    void onDisconnect();
}
