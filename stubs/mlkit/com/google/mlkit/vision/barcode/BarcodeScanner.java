// Stand-in for ML Kit's BarcodeScanner, because ML Kit needs native Android code that does not run
// here: decodes the image's luminance (Y) plane with ZXing on a background thread and completes a
// real play-services-tasks Task with every code found (an empty list when there is none).
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Unlike ML Kit's scanner, this one is not Closeable and takes no options, so every format ZXing's
 * MultiFormatReader knows is tried.
 */
public class BarcodeScanner {

    private static final Executor DETECTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "barcode-detector");
        thread.setDaemon(true);
        return thread;
    });

    BarcodeScanner() {
    }

    public Task<List<Barcode>> process(InputImage image) {
        TaskCompletionSource<List<Barcode>> result = new TaskCompletionSource<>();
        DETECTOR.execute(() -> {
            try {
                result.setResult(detect(image));
            } catch (RuntimeException e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    private static List<Barcode> detect(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Only the stored luminance plane is decoded; the rotation given to InputImage plays no
        // part, whereas ML Kit uses it to orient the image.
        byte[] luminance = readLuminance(image.getMediaImage().getPlanes()[0], width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            // Each Barcode gets only ZXing's text and a mapped type, without ML Kit's format,
            // bounds and parsed fields.
            barcodes.add(new Barcode(result.getText(), valueType(result)));
        }
        return barcodes;
    }

    private static byte[] readLuminance(Image.Plane plane, int width, int height) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] luminance = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                luminance[row * width + col] = buffer.get(row * rowStride + col * pixelStride);
            }
        }
        return luminance;
    }

    /** ML Kit's value type for what ZXing's content parser recognises in the text. */
    private static int valueType(Result result) {
        switch (ResultParser.parseResult(result).getType()) {
            case ADDRESSBOOK:
                return Barcode.TYPE_CONTACT_INFO;
            case EMAIL_ADDRESS:
                return Barcode.TYPE_EMAIL;
            case ISBN:
                return Barcode.TYPE_ISBN;
            case TEL:
                return Barcode.TYPE_PHONE;
            case PRODUCT:
                return Barcode.TYPE_PRODUCT;
            case SMS:
                return Barcode.TYPE_SMS;
            case URI:
                return Barcode.TYPE_URL;
            case WIFI:
                return Barcode.TYPE_WIFI;
            case GEO:
                return Barcode.TYPE_GEO;
            case CALENDAR:
                return Barcode.TYPE_CALENDAR_EVENT;
            case TEXT:
            case VIN:
                return Barcode.TYPE_TEXT;
            default:
                return Barcode.TYPE_UNKNOWN;
        }
    }
}
