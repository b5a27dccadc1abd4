// Stand-in for CameraX's ExperimentalGetImage marker, because the camera is a device that is not
// here: marks code that reads the media Image behind an ImageProxy.
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}
