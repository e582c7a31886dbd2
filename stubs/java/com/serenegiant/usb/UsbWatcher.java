// Stand-in for the USB camera library (a device and its driver, which can't be had here): the part
// that both of its USB monitors share. Once registered it watches the platform's USB attach and
// detach broadcasts; an attached device that UsbManager already grants is connected at once.
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UsbWatcher<B> extends BroadcastReceiver {
    private final Context mContext;
    private final UsbManager mUsbManager;
    private final Map<UsbDevice, B> mConnections = new HashMap<>();
    private boolean mRegistered;

    protected UsbWatcher(Context context) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void register() {
        if (mRegistered) return;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Only later broadcasts are heard: devices already attached at register get no attached
        // call, whereas the library's monitor also reports those.
        mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        mRegistered = true;
    }

    public void unregister() {
        if (!mRegistered) return;
        mContext.unregisterReceiver(this);
        mRegistered = false;
    }

    /** Stops watching for good. */
    public void destroy() {
        unregister();
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    /** The attached devices that this monitor watches. */
    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> devices = new ArrayList<>();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (matches(device)) devices.add(device);
        }
        return devices;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null || !matches(device)) return;
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            attached(device);
            // Connects at once when permission is already held and never asks for it; the
            // library's monitor connects only after requestPermission opens the device.
            if (mUsbManager.hasPermission(device)) {
                B block = newControlBlock(device);
                mConnections.put(device, block);
                connected(device, block);
            }
        } else {
            close(device);
            detached(device);
        }
    }

    /** Ends the connection to device, if there is one, and reports the disconnect. */
    protected void close(UsbDevice device) {
        B block = mConnections.remove(device);
        if (block != null) disconnected(device, block);
    }

    protected boolean matches(UsbDevice device) {
        return true;
    }

    protected abstract B newControlBlock(UsbDevice device);

    protected abstract void attached(UsbDevice device);

    protected abstract void connected(UsbDevice device, B block);

    protected abstract void disconnected(UsbDevice device, B block);

    protected abstract void detached(UsbDevice device);
}
