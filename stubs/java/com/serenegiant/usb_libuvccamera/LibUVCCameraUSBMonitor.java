// Stand-in for the USB camera library's UVC USB monitor (a device and its driver, which can't be
// had here); see UsbWatcher for what it watches. It keeps only the devices that its filters match.
package com.serenegiant.usb_libuvccamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.UsbWatcher;

import java.util.ArrayList;
import java.util.List;

public class LibUVCCameraUSBMonitor extends UsbWatcher<LibUVCCameraUSBMonitor.UsbControlBlock> {
    /**
     * onCancel is never called by this stub; the library calls it when permission is refused.
     */
    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onDettach(UsbDevice device);

        void onCancel(UsbDevice device);
    }

    /** One open connection; close ends it. */
    public final class UsbControlBlock {
        private final UsbDevice mDevice;

        UsbControlBlock(UsbDevice device) {
            mDevice = device;
        }

        public void close() {
            LibUVCCameraUSBMonitor.this.close(mDevice);
        }
    }

    private final OnDeviceConnectListener mListener;
    private List<LibUVCCameraDeviceFilter> mFilters = new ArrayList<>();

    public LibUVCCameraUSBMonitor(Context context, OnDeviceConnectListener listener) {
        super(context);
        mListener = listener;
    }

    /** With no filters every device matches. */
    public void setDeviceFilter(List<LibUVCCameraDeviceFilter> filters) {
        mFilters = new ArrayList<>(filters);
    }

    @Override
    protected boolean matches(UsbDevice device) {
        for (LibUVCCameraDeviceFilter filter : mFilters) {
            if (filter.matches(device)) return true;
        }
        return mFilters.isEmpty();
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
        // createNew is always true here; the library passes false when it reuses a block it
        // already holds.
        mListener.onConnect(device, block, true);
    }

    @Override
    protected void disconnected(UsbDevice device, UsbControlBlock block) {
        mListener.onDisconnect(device, block);
    }

    @Override
    protected void detached(UsbDevice device) {
        mListener.onDettach(device);
    }
}
