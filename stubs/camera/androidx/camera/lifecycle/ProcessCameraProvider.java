// Stand-in for CameraX's ProcessCameraProvider, because the camera is a device that is not here.
// Its one back camera reads frames from the picture file named by the system property
// smartbuild.camera.frame (PNG or JPEG), about every 500 ms on the main looper, while the bound
// lifecycle is resumed and an analyzer wants frames.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {

    private static final String FRAME_PROPERTY = "smartbuild.camera.frame";
    private static final long FRAME_INTERVAL_MS = 500;
    private static final int CAMERA_LENS_FACING = CameraSelector.LENS_FACING_BACK;

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Each call builds a new provider inside an already completed future, while CameraX hands
        // out one process-wide provider whose future completes after camera initialization.
        return new DoneFuture<>(new ProcessCameraProvider());
    }

    /**
     * Returns nothing, whereas CameraX returns the bound Camera; binding the same use cases again
     * just adds another observer here.
     */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (!selector.accepts(CAMERA_LENS_FACING)) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case mediator with destroyed lifecycle.");
        }
        owner.getLifecycle().addObserver(new Binding(owner, Arrays.asList(useCases)));
    }

    private static Bitmap readFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** Use cases bound to one lifecycle; frames flow while it is resumed. */
    private final class Binding implements LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final List<UseCase> useCases;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable tick = this::deliver;
        private boolean resumed;

        Binding(LifecycleOwner owner, List<UseCase> useCases) {
            this.owner = owner;
            this.useCases = useCases;
            for (UseCase useCase : useCases) {
                useCase.setFrameDemandListener(() -> handler.post(this::restart));
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            // Frames start on ON_RESUME and stop on ON_PAUSE, whereas CameraX opens the camera on
            // ON_START and closes it on ON_STOP.
            if (event == Lifecycle.Event.ON_RESUME) {
                resumed = true;
                restart();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                resumed = false;
                handler.removeCallbacks(tick);
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                unbind();
            }
        }

        private void restart() {
            handler.removeCallbacks(tick);
            if (resumed && wanted()) {
                handler.post(tick);
            }
        }

        private boolean wanted() {
            for (UseCase useCase : useCases) {
                if (useCase.wantsFrames()) {
                    return true;
                }
            }
            return false;
        }

        private void deliver() {
            // A Preview bound alone never receives frames here, since only analysis wants them,
            // unlike CameraX.
            if (!resumed || !wanted()) {
                return;
            }
            Bitmap frame = readFrame();
            if (frame != null) {
                for (UseCase useCase : useCases) {
                    useCase.onFrame(frame);
                }
            }
            handler.postDelayed(tick, FRAME_INTERVAL_MS);
        }

        void unbind() {
            resumed = false;
            handler.removeCallbacks(tick);
            for (UseCase useCase : useCases) {
                useCase.setFrameDemandListener(null);
            }
            owner.getLifecycle().removeObserver(this);
        }
    }

    /** A future that already holds its value. */
    private static final class DoneFuture<V> implements ListenableFuture<V> {
        private final V value;

        DoneFuture(V value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
