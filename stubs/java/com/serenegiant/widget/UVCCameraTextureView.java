// Stand-in for the USB camera library's camera view (a device's preview, which can't be had here):
// a view whose surface the camera client draws into.
package com.serenegiant.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
    private Surface mSurface;

    public UVCCameraTextureView(Context context) {
        super(context);
    }

    @Override
    public Surface getSurface() {
        // Never null here; the library's is null until its texture exists.
        if (mSurface == null) mSurface = new Surface(new SurfaceTexture(0));
        return mSurface;
    }
}
