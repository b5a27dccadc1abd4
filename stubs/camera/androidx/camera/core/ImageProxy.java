// Stand-in for CameraX's ImageProxy, because the camera is a device that is not here: one frame
// handed to an analyzer, released with close().
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {

    @ExperimentalGetImage
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
