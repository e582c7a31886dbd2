// Stand-in for the USB camera library's capture service (a device and its driver, which can't be
// had here). On a phone the camera and its decoder fill frames in; here pushFrame, the camera's
// side, hands each frame to the callback that the connected CameraClient registered.
package com.serenegiant.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.evdavex.barcode.ScanResult;

public class UVCService extends Service {
    /** Readers map a whole frame buffer of this size. */
    public static final int FRAME_BUFFER_SIZE = 300000;

    private static IUVCServiceOnFrameCallback sFrameCallback;

    public static synchronized void setFrameCallback(IUVCServiceOnFrameCallback callback) {
        sFrameCallback = callback;
    }

    /** Hands one JPEG frame, with the code read in it or null, to the registered callback. */
    public static synchronized void pushFrame(byte[] jpeg, ScanResult scanResult)
            throws ErrnoException, RemoteException {
        if (sFrameCallback == null) return;
        SharedMemory frame = SharedMemory.create("frame", Math.max(FRAME_BUFFER_SIZE, jpeg.length));
        try {
            frame.mapReadWrite().put(jpeg);
            sFrameCallback.onFrame(frame, scanResult);
        } finally {
            frame.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binds nothing here; the library's service returns a binder for its camera clients.
        return null;
    }
}
