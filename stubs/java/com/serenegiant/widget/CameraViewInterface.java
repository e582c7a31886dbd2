// Stand-in for the USB camera library's camera view type (see UVCCameraTextureView).
package com.serenegiant.widget;

import android.view.Surface;

public interface CameraViewInterface {
    /**
     * Only getSurface; the library's interface declares more.
     */
    Surface getSurface();
}
