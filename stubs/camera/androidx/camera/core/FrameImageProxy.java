// Part of the CameraX stand-in (the camera is a device that is not here): one frame as CameraX
// hands it out, a YUV_420_888 media Image made from a decoded picture, wrapped in an ImageProxy.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.SystemClock;

import java.nio.ByteBuffer;

final class FrameImageProxy implements ImageProxy {

    private final YuvImage image;
    private final int rotationDegrees;
    private volatile boolean closed;

    FrameImageProxy(Bitmap frame, int rotationDegrees) {
        image = new YuvImage(frame);
        this.rotationDegrees = rotationDegrees;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public ImageInfo getImageInfo() {
        // Only the rotation is set here, while CameraX's ImageInfo also reports a timestamp for
        // the frame.
        return () -> rotationDegrees;
    }

    @Override
    public void close() {
        closed = true;
        image.close();
    }

    boolean isClosed() {
        return closed;
    }

    /** BT.601 YUV 4:2:0 planes (Y full size, U and V every second pixel and row). */
    private static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = SystemClock.elapsedRealtimeNanos();
        private Plane[] planes;

        YuvImage(Bitmap frame) {
            width = frame.getWidth();
            height = frame.getHeight();
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            int cw = (width + 1) / 2;
            int ch = (height + 1) / 2;
            byte[] y = new byte[width * height];
            byte[] u = new byte[cw * ch];
            byte[] v = new byte[cw * ch];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int p = argb[row * width + col];
                    int r = (p >> 16) & 0xff;
                    int g = (p >> 8) & 0xff;
                    int b = p & 0xff;
                    y[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if (row % 2 == 0 && col % 2 == 0) {
                        int c = (row / 2) * cw + col / 2;
                        u[c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        v[c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
            planes = new Plane[]{new YuvPlane(y, width), new YuvPlane(u, cw), new YuvPlane(v, cw)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            if (planes == null) {
                throw new IllegalStateException("Image is already closed");
            }
            return planes;
        }

        @Override
        public void close() {
            planes = null;
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final byte[] data;
        private final int rowStride;

        YuvPlane(byte[] data, int rowStride) {
            this.data = data;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            // Android's Image planes hand out direct buffers, while this stub returns a new
            // read-only heap buffer over the array on each call.
            return ByteBuffer.wrap(data).asReadOnlyBuffer();
        }
    }
}
