// Stand-in for the USB camera library's USBMonitor (a device and its driver, which can't be had
// here); see UsbWatcher for what it watches.
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class USBMonitor extends UsbWatcher<USBMonitor.UsbControlBlock> {
    /**
     * Never calls onPermission, onCancel or onError here; the library does around permission
     * requests.
     */
    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDetach(UsbDevice device);

        void onPermission(UsbDevice device, boolean granted);

        void onConnected(UsbDevice device, UsbControlBlock ctrlBlock);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);

        void onError(UsbDevice device, Throwable throwable);
    }

    /** One open connection; close ends it. */
    public final class UsbControlBlock {
        private final UsbDevice mDevice;

        UsbControlBlock(UsbDevice device) {
            mDevice = device;
        }

        public void close() {
            // Only drops the device and reports the disconnect; the library's block also closes
            // its UsbDeviceConnection.
            USBMonitor.this.close(mDevice);
        }
    }

    private final OnDeviceConnectListener mListener;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected UsbControlBlock newControlBlock(UsbDevice device) {
        return new UsbControlBlock(device);
    }

    @Override
    protected void attached(UsbDevice device) {
        mListener.onAttach(device);
    }

    @Override
    protected void connected(UsbDevice device, UsbControlBlock block) {
        mListener.onConnected(device, block);
    }

    @Override
    protected void disconnected(UsbDevice device, UsbControlBlock block) {
        mListener.onDisconnect(device, block);
    }

    @Override
    protected void detached(UsbDevice device) {
        mListener.onDetach(device);
    }
}
