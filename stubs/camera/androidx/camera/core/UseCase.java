// Stand-in for CameraX's UseCase, because the camera is a device that is not here: what a camera
// binding feeds frames to.
package androidx.camera.core;

import android.graphics.Bitmap;

public abstract class UseCase {

    private Runnable frameDemand;

    /** Takes one camera frame; called on the main thread while the binding is active. */
    public abstract void onFrame(Bitmap frame);

    /** Whether this use case wants frames now. */
    public abstract boolean wantsFrames();

    /** The camera binding sets (or clears with null) what to call when frames are wanted again. */
    public void setFrameDemandListener(Runnable listener) {
        frameDemand = listener;
    }

    void notifyFramesWanted() {
        if (frameDemand != null) {
            frameDemand.run();
        }
    }
}
