// Stand-in for CameraX's ImageAnalysis use case, because the camera is a device that is not here:
// hands camera frames to the analyzer on its executor, keeping only the latest (a frame arriving
// while the analyzer still holds an open one is dropped).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private final Size targetResolution;
    private Executor executor;
    private Analyzer analyzer;
    private FrameImageProxy openFrame;

    private ImageAnalysis(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        synchronized (this) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
        notifyFramesWanted();
    }

    public synchronized void clearAnalyzer() {
        analyzer = null;
        executor = null;
    }

    @Override
    public synchronized boolean wantsFrames() {
        return analyzer != null;
    }

    @Override
    public void onFrame(Bitmap frame) {
        final Analyzer target;
        final FrameImageProxy proxy;
        Executor runOn;
        synchronized (this) {
            if (analyzer == null || (openFrame != null && !openFrame.isClosed())) {
                return;
            }
            target = analyzer;
            runOn = executor;
            proxy = new FrameImageProxy(fitTarget(frame), 0);
            openFrame = proxy;
        }
        runOn.execute(() -> target.analyze(proxy));
    }

    /** Frames larger than the target resolution are scaled down to fit it, keeping their shape. */
    private Bitmap fitTarget(Bitmap frame) {
        if (targetResolution == null) {
            return frame;
        }
        int longTarget = Math.max(targetResolution.getWidth(), targetResolution.getHeight());
        int shortTarget = Math.min(targetResolution.getWidth(), targetResolution.getHeight());
        int longSide = Math.max(frame.getWidth(), frame.getHeight());
        int shortSide = Math.min(frame.getWidth(), frame.getHeight());
        float scale = Math.min(1f, Math.min(longTarget / (float) longSide, shortTarget / (float) shortSide));
        if (scale >= 1f) {
            return frame;
        }
        return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        /** Only the keep-only-latest strategy is offered by this camera. */
        public Builder setBackpressureStrategy(int strategy) {
            if (strategy != STRATEGY_KEEP_ONLY_LATEST) {
                throw new IllegalArgumentException("Unsupported backpressure strategy " + strategy);
            }
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution);
        }
    }
}
