// Stand-in for the USB camera library's frame callback (see UVCService).
package com.serenegiant.service;

import android.os.RemoteException;
import android.os.SharedMemory;

import com.evdavex.barcode.ScanResult;

public interface IUVCServiceOnFrameCallback {
    void onFrame(SharedMemory frame, ScanResult scanResult) throws RemoteException;

    abstract class Stub implements IUVCServiceOnFrameCallback {
    }
}
