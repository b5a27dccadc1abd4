// Stand-in for CameraX's Preview use case, because the camera is a device that is not here: hands
// each camera frame to the surface provider a view gives it.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (surfaceProvider != null) {
            surfaceProvider.onFrame(frame);
        }
    }

    /** A preview alone does not keep the camera delivering: analysis does. */
    @Override
    public boolean wantsFrames() {
        return false;
    }

    /** Where preview frames are drawn (the stand-in passes decoded frames instead of surfaces). */
    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
