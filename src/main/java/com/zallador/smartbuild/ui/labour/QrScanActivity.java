/*
 * Shows a back-camera preview and passes frames to an ML Kit barcode scanner on one background
 * thread. The first text barcode in a frame whose value begins with "labour_id=" stops analysis
 * and starts a server lookup for that labour. A successful lookup fills a bottom sheet, and its
 * submit button posts an attendance record for the stored user, project and labour. Dismissing the
 * sheet, or a failed lookup, reattaches the same analyzer so scanning resumes. The camera
 * permission is checked in onCreate and again on every onRestart, and permissionRequested together
 * with the rationale flag chooses between the system prompt, an explanation dialog and a settings
 * dialog.
 */
package com.zallador.smartbuild.ui.labour;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.LabourResponse;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The opt-in annotation is needed because scanBarcode calls ImageProxy.getImage, which CameraX
 * marks as experimental.
 */
@ExperimentalGetImage
public class QrScanActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult so that results for other requests are ignored.
     */
    private final static int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    PreviewView previewView;
    /**
     * A single thread runs analyze calls one after another and off the main thread.
     */
    ExecutorService cameraExecutor;
    ImageAnalysis imageAnalysis;
    /**
     * One analyzer instance is kept so the same object can be reattached after clearAnalyzer.
     */
    ImageAnalyzer analyzer;

    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Holds only the rationale dialog, so a grant can dismiss it; the settings dialog is not
     * stored.
     */
    AlertDialog dialog;
    /**
     * Set once this screen has asked for the permission without a rationale. A later check with
     * no rationale then offers the settings dialog.
     */
    boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("_TAG", "START");
        setContentView(R.layout.activity_qr_scan);
        // This starts the permission flow; the camera setup below runs in the same call and does
        // not wait for the answer.
        checkCameraPermission();
        previewView = findViewById(R.id.preview_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cameraExecutor = Executors.newSingleThreadExecutor();
        // getInstance returns a future, and the listener binds the camera on the main thread once
        // it completes.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        analyzer = new ImageAnalyzer();

        cameraProviderFuture.addListener(() -> {
            try {
                // get() does not block here because the listener only runs after the future has
                // completed.
                bindPreview(cameraProviderFuture.get());
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the check again when the user comes back to this screen, for example from the app
        // settings page. If the permission is still missing, the check leads to the settings
        // dialog.
        checkCameraPermission();
        Log.w("_TAG", "RESTART");
    }

    /**
     * Does nothing when the camera permission is already granted. Otherwise it picks exactly one
     * of three branches: the rationale dialog, the first system prompt, or the settings dialog.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            Log.w("_TAG", (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) + " ");

            // The rationale flag is true only after an earlier plain denial. It is false both
            // before the first request and after "don't ask again", so both of those cases first
            // show the system prompt; a denial for good then takes the settings branch.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA))) {

                // Stored in the field so that onRequestPermissionsResult can close it after a
                // grant.
                dialog =
                        new AlertDialog.Builder(this)
                                .setMessage("Allow camera permission to scan the QR ")
                                .setPositiveButton("Enable", (dialog, which) -> {
                                    ActivityCompat.requestPermissions(this,
                                            new String[]{Manifest.permission.CAMERA},
                                            CAMERA_PERMISSION_REQUEST_CODE);

                                })
                                .setNegativeButton("Cancel", (dialog, which) -> {
                                    // Cancel leaves the scanner through the normal back handling.
                                    onBackPressed();
                                }).create();
                dialog.show();

            } else if (!permissionRequested) {
                // Set before the request, so that a later check that finds no rationale falls
                // through to the settings branch.
                permissionRequested = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST_CODE);
            } else {

                // permission permanently denied: send the user to the app settings
                new AlertDialog.Builder(this)
                        .setMessage("Please allow camera permission to continue")
                        .setPositiveButton("Enable", (dialog, which) -> {

                                    // Opens this app's details page in system settings. Any change
                                    // made there is seen by the check in onRestart when the user
                                    // returns.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                        )
                        .setNegativeButton("Cancel", (dialog, which) -> {
                                    onBackPressed();
                                }
                        )
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results array is empty when the prompt is interrupted, so the length test keeps
        // permissions[0] and grantResults[0] in bounds.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.CAMERA)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The field is null when the prompt came from the first-request branch, because no
                // dialog was built then.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // A plain denial closes the scanner.
                onBackPressed();
            } else {
                // A denial for good offers the settings dialog.
                checkCameraPermission();
            }
        }
    }

    /**
     * Binds the preview and the analysis use cases to this activity's lifecycle, so the camera
     * starts and stops with it. It also creates imageAnalysis, which the later callbacks detach
     * and reattach.
     */
    public void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {

        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // With keep-only-latest, frames that arrive while one is still being analysed are dropped
        // rather than queued, so the scanner always sees the newest frame.
        imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(1280, 720))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

        imageAnalysis.setAnalyzer(cameraExecutor, analyzer);

        // Both use cases are bound in one call to the back lens.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview);
    }

    class ImageAnalyzer implements ImageAnalysis.Analyzer {

        @Override
        public void analyze(@NonNull ImageProxy image) {
            scanBarcode(image);
        }

        /**
         * Passes the frame's rotation so ML Kit can read codes in any orientation. The completion
         * listener is added without an executor, so it runs on the main thread.
         */
        void scanBarcode(ImageProxy imageProxy) {

            Log.w("_TAG_SC", "SB Method");
            Image mediaImage = imageProxy.getImage();
            if (mediaImage != null) {
                InputImage image =
                        InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());

                BarcodeScanner scanner = BarcodeScanning.getClient();

                scanner.process(image)
                        .addOnCompleteListener(task -> {
                            // The frame is closed before its barcodes are examined, so CameraX can
                            // deliver the next frame whatever the result.
                            imageProxy.close();

                            if (task.isSuccessful()) {
                                // Only the first barcode of type TEXT is handled, whether or not
                                // it has the prefix, because of the break below. Barcodes of other
                                // types are skipped.
                                for (Barcode barcode : task.getResult()) {
                                    if (barcode.getValueType() == Barcode.TYPE_TEXT) {
                                        if (barcode.getRawValue() != null) {
                                            String rawData = barcode.getRawValue();
                                            if (rawData.startsWith("labour_id=")) {
                                                // strip the "labour_id=" prefix
                                                String labourId = rawData.substring(10);
                                                // stop scanning until the bottom sheet is dismissed
                                                // or the lookup fails
                                                imageAnalysis.clearAnalyzer();
                                                // The prefix is 10 characters long, so
                                                // "labour_id=42" sends "42". A text code without the
                                                // prefix opens nothing, and scanning goes on.
                                                getScannedLabour(labourId);
                                            }
                                        } else {
                                            // Reached when a text barcode has no raw value.
                                            Utils.shortToast(QrScanActivity.this, "Something went wrong");
                                        }

                                        break;
                                    }
                                }
                            } else {
                                // A failed scan shows the scanner's error message, and the next
                                // frame is still analysed.
                                Utils.shortToast(QrScanActivity.this, task.getException().getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Sends the scanned id with the stored user and project ids. Analysis stays cleared until one
     * of the callbacks runs; they arrive on the main thread, as Retrofit does on Android.
     */
    private void getScannedLabour(String labourId) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        apiInterface.getSingleLabourResponseCall(Utils.getApiHeaders(), sharedPrefRepo.getUserId(),
                sharedPrefRepo.getProjectId(), labourId).enqueue(new Callback<LabourResponse>() {
            @Override
            public void onResponse(Call<LabourResponse> call, Response<LabourResponse> response) {

                // Only a 200 response opens the sheet, and it shows the first item of the returned
                // data. Otherwise scanning resumes.
                if (response.code() == 200) {
                    LabourResponse labourResponse = response.body();

                    openBottomSheet(labourResponse.getData().get(0));
                } else {
                    Utils.shortToast(QrScanActivity.this, Utils.errorResponseBuilder(response));
                    // Reattaching the analyzer restarts scanning after a non-200 reply.
                    imageAnalysis.setAnalyzer(cameraExecutor, analyzer);
                }
            }

            @Override
            public void onFailure(Call<LabourResponse> call, Throwable t) {
                Utils.shortToast(QrScanActivity.this, "Something went fail");
                // A network or conversion failure also resumes scanning.
                imageAnalysis.setAnalyzer(cameraExecutor, analyzer);
            }
        });
    }

    /**
     * Fills the verify sheet from the looked-up item. The sheet stays open while the slip is
     * posted and is closed only by a 201 reply or by the user.
     */
    void openBottomSheet(LabourResponse.Item labour) {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bs_labour_verify, null, false);
        BottomSheetDialog bsDialog = new BottomSheetDialog(this);
        bsDialog.setContentView(sheetView);

        TextView lNameTv = sheetView.findViewById(R.id.labour_name);
        TextView lMobileTv = sheetView.findViewById(R.id.mobile_no);
        TextView lWorkTypeTv = sheetView.findViewById(R.id.work_type);


        lNameTv.setText(labour.getLabourName());
        lMobileTv.setText(labour.getContactNo());
        lWorkTypeTv.setText(labour.getWorkType());
        // An empty value shows "Not found" instead of a blank field.
        if (labour.getAadharNo().isEmpty()) {
            TextView lAadharTv = sheetView.findViewById(R.id.aadhar);
            lAadharTv.setText("Not found");
        } else {
            TextView lAadharTv = sheetView.findViewById(R.id.aadhar);
            lAadharTv.setText(labour.getAadharNo());
        }

        sheetView.findViewById(R.id.mbtn_submit).setOnClickListener(view -> {
            // The dialog is passed along so that a successful post can dismiss it. That dismissal
            // then restarts scanning through the listener below.
            postSlip(labour.getLabourId(), bsDialog);
        });
        bsDialog.show();
        // This listener runs on every dismissal, whether after a 201 reply or when the user closes
        // the sheet, so scanning always resumes.
        bsDialog.setOnDismissListener(dialog -> {

            imageAnalysis.setAnalyzer(cameraExecutor, analyzer);

        });
    }

    /**
     * Posts a JSON body with user_id, work_id (which is filled from the project id) and labour_id.
     */
    private void postSlip(String labourId, BottomSheetDialog bsDialog) {
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        JSONObject data = new JSONObject();
        try {
            data.put("user_id", sharedPrefRepo.getUserId());
            data.put("work_id", sharedPrefRepo.getProjectId());
            data.put("labour_id", labourId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiInterface.postLabourAttendance(Utils.getApiHeaders(), data.toString()).enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {

                // Only 201 counts as success. Any other code keeps the sheet open with the error
                // text, so the user can submit again.
                if (response.code() == 201) {
                    Utils.shortToast(QrScanActivity.this, "Wage slip created successfully");
                    bsDialog.dismiss();

                } else {
                    Utils.shortToast(QrScanActivity.this, Utils.errorResponseBuilder(response));
                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                Utils.shortToast(QrScanActivity.this, "Something went fail");
            }
        });


    }

}
