// Stand-in for CameraX's CameraSelector, because the camera is a device that is not here: names the
// lens a binding asks for; the file-backed camera is a back lens.
package androidx.camera.core;

public final class CameraSelector {

    public static final int LENS_FACING_BACK = 1;

    private final Integer lensFacing;

    private CameraSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** Whether a camera with this lens facing fits the selector. */
    public boolean accepts(int facing) {
        return lensFacing == null || lensFacing == facing;
    }

    public static final class Builder {
        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
