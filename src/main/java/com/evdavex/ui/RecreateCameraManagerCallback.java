/*
 * Single-method callback asking for camera recreation, with a crashed flag.
 */
package com.evdavex.ui;

public interface RecreateCameraManagerCallback {
    void recreateCamera(boolean crashed);
}
