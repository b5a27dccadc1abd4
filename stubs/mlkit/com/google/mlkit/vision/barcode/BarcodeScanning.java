// Stand-in for ML Kit's BarcodeScanning entry point, because ML Kit needs native Android code that
// does not run here: hands out a ZXing-backed BarcodeScanner.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
