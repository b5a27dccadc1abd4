/*
 * Robolectric tests of attendance by QR code. `cameraSees` draws a real QR image into a temporary
 * PNG, puts its path in the `smartbuild.camera.frame` system property and grants the camera
 * permission. The tests then launch the scanner and advance the main looper's clock while decoding
 * runs on other threads. Results are checked in the dialogs and toasts shown and in the stub
 * server's `labour_wages` rows for today. The permission test never sets the property, so the
 * `@After` hook has to clear it after every test.
 */
package com.zallador.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.ImageAnalysis;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallador.smartbuild.stubserver.Store;
import com.zallador.smartbuild.ui.labour.QrScanActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.imageio.ImageIO;

/** J19: attendance by scanning a labourer's QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanJobsTest extends JobTestBase {

    @After
    public void noCamera() {
        // Without this, a frame set by one test would still be present in the next one, including
        // the test that expects no camera access.
        System.clearProperty("smartbuild.camera.frame");
    }

    /** Points the camera at a QR code of this text, and gives the app the camera. */
    void cameraSees(String text) throws IOException, WriterException {
        // Each set bit of the matrix becomes a black pixel and each clear bit a white one, so the
        // PNG holds exactly the encoded symbol at the matrix's size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // The file is deleted only when the JVM exits, not at the end of the test.
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        System.setProperty("smartbuild.camera.frame", f.getPath());
        // With the permission already granted, the activity can start the camera instead of asking
        // for access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    QrScanActivity scanner() {
        return Robolectric.buildActivity(QrScanActivity.class).setup().get();
    }

    /** Lets the camera's frame clock run while background decoding goes on. */
    void tick() {
        // Robolectric's paused main looper only runs posted tasks when its clock moves, so each
        // call runs whatever falls due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    BottomSheetDialog sheetShows() {
        // The clock is advanced on every check, so frame delivery keeps going until a bottom sheet
        // is both the latest dialog and visible.
        waitUntil(() -> {
            tick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof BottomSheetDialog && d.isShowing();
        });
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    List<JsonObject> todaysSlips() {
        // Slips are matched on `work_date` in day-month-year form with two-digit day and month,
        // not ISO order.
        return server.store().where("labour_wages", "work_date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
    }

    @Test
    public void j19_scanningALabourersCodeRecordsAttendance() throws Exception {
        loginAsStaff();
        cameraSees("labour_id=1");
        scanner();
        BottomSheetDialog sheet = sheetShows();
        assertEquals("Ramesh Pillai", text(sheet, R.id.labour_name));
        assertEquals("9800000011", text(sheet, R.id.mobile_no));
        assertEquals("Masonry", text(sheet, R.id.work_type));
        assertEquals("Not found", text(sheet, R.id.aadhar));

        sheet.findViewById(R.id.mbtn_submit).performClick();
        waitUntil(() -> "Wage slip created successfully".equals(latestToast()));
        // A successful submit closes the sheet before scanning resumes.
        assertFalse(sheet.isShowing());
        List<JsonObject> slips = todaysSlips();
        assertEquals(1, slips.size());
        assertEquals("1", Store.str(slips.get(0), "labour_id"));
        // `Store.str` reads the stored value as a string, so the wage is compared as "800", not as
        // a number.
        assertEquals("800", Store.str(slips.get(0), "total_wage"));

        // Scanning resumes: the same code opens a new sheet, and a second slip for the day is refused.
        BottomSheetDialog again = sheetShows();
        // A fresh sheet instance shows the dialog was rebuilt by the next decode, not reshown.
        assertNotSame(sheet, again);
        again.findViewById(R.id.mbtn_submit).performClick();
        waitUntil(() -> "Attendance of Ramesh Pillai is already marked today".equals(latestToast()));
        // A refused duplicate leaves the sheet open, and the slip count below stays at one.
        assertTrue(again.isShowing());
        assertEquals(1, todaysSlips().size());
    }

    @Test
    public void codesThatNameNoLabourerOpenNothingAndScanningGoesOn() throws Exception {
        loginAsStaff();
        cameraSees("attendance 1");
        QrScanActivity a = scanner();
        // The private `imageAnalysis` field is read by reflection to inspect the analysis use case
        // after decoding.
        ImageAnalysis analysis = (ImageAnalysis) field(a, "imageAnalysis");
        // The text code is read and no sheet opens; scanning goes on.
        for (int i = 0; i < 10; i++) {
            tick();
            Thread.sleep(50);
        }
        // The analysis still reporting that it wants frames shows the unusable code did not stop
        // scanning.
        assertTrue(analysis.wantsFrames());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(latestToast());

        // Changing the property mid-test changes the image the camera hands over from now on.
        cameraSees("labour_id=99");
        waitUntil(() -> {
            tick();
            return "Labour not found".equals(latestToast());
        });
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(todaysSlips().isEmpty());
        // a lookup that found nobody lets the next code be scanned
        cameraSees("labour_id=1");
        assertEquals("Ramesh Pillai", text(sheetShows(), R.id.labour_name));
    }

    @Test
    public void withoutCameraPermissionTheSystemAsksThenTheSettingsDialogShows() {
        loginAsStaff();
        QrScanActivity a = scanner();
        assertNull(ShadowDialog.getLatestDialog());
        // With no grant, the activity asks the system for the camera permission under request code
        // 1001.
        assertEquals(1001, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // denied for good (no rationale to show)
        a.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Please allow camera permission to continue",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to this app's details page in system settings, identified by a
        // `package:` URI built from its package name.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", a.getPackageName(), null), settings.getData());
        // Opening settings does not change the permission, which stays denied.
        assertEquals(PackageManager.PERMISSION_DENIED, a.checkSelfPermission(Manifest.permission.CAMERA));

        QrScanActivity b = scanner();
        // A granted result lets the second activity keep running instead of finishing.
        b.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(b.isFinishing());
    }

    static Object field(Object o, String name) throws ReflectiveOperationException {
        // `getDeclaredField` searches only the runtime class itself, not its superclasses, and
        // throws `NoSuchFieldException` when the name is absent.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
