// Stand-in for CameraX's ImageInfo, because the camera is a device that is not here: the metadata of
// one frame.
package androidx.camera.core;

public interface ImageInfo {

    int getRotationDegrees();
}
