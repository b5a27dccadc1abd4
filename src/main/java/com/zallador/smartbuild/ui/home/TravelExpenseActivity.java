/*
 * Shows the signed-in user's travel expense entries in a list and lets them add, edit or delete
 * one through a bottom sheet form. On create it starts two asynchronous server calls, one filling
 * the list and one filling the vehicle type spinner. The spinner's selection and the distance
 * field derive the amount for fixed-rate types. The shared postType and editTAItem fields decide
 * whether submit creates or updates: a card's edit menu sets them before expanding the sheet, and
 * collapsing the sheet resets to a blank create form. An optional photo, taken by camera or picked
 * from the gallery, becomes resultBitmap and is sent as base64 only with a new entry, and each
 * successful create, update or delete starts this activity again so the list reloads.
 */
package com.zallador.smartbuild.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.TravelExpenseItem;
import com.zallador.smartbuild.other.SettingsUtil;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.TAResponse;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TravelExpenseActivity extends AppCompatActivity {


    /**
     * Vehicle type picker; it has no items until getSpinnerDataApiCall succeeds and sets
     * spinnerAdapter.
     */
    Spinner vehicleTypeSpn;
    /**
     * Null until the vehicle types load, so the distance watcher checks it before reading the
     * selected type.
     */
    ArrayAdapter<DropDownListResponse.VehicleType> spinnerAdapter;

    /**
     * Value of the edit and delete setting; "0" hides the menu on every card. Starts as "1" and is
     * replaced when the setting arrives in getTAData, before the adapter is attached.
     */
    private String isEditingEnabled = "1";

    private EditText fromET, toET, kmsET, amountET, remarksET;
    private RecyclerView taRV;
    /**
     * Backing list for TaRVAdapter, cleared and refilled on each successful load.
     */
    private List<TravelExpenseItem> items;
    private TextView bottomSheetHead;
    /**
     * Mirrors whether the sheet is in STATE_EXPANDED; the sheet callback updates it, and the head
     * click and back press read it.
     */
    private boolean isBottomSheetExpanded;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Entry chosen from a card's edit menu; the sheet callback reads it to fill the form and
     * updateTA reads its id.
     */
    private TravelExpenseItem editTAItem;
    /**
     * Chooses between postTAData and updateTA on submit; collapsing the sheet sets it back to
     * CREATE.
     */
    private PostType postType;
    private MaterialButton mbtnAddPhoto;

    /**
     * Content URI given to the camera app as the place to write the full-size picture.
     */
    private Uri photoURI;
    /**
     * Absolute path of the file created for the camera, decoded when the camera result returns.
     */
    private String mCurrentPhotoPath;
    /**
     * Decoded and rotated photo sent with a new entry; null means no photo, and collapsing the
     * sheet clears it.
     */
    private Bitmap resultBitmap;
    private ImageView ivResultPic;
    /**
     * Request codes are distinct so onActivityResult and onRequestPermissionsResult can tell which
     * flow returned.
     */
    private static final int GALLERY_INTENT_REQUEST_CODE = 2002;
    private static final int CAMERA_INTENT_REQUEST_CODE = 2001;
    private static final int MULTIPLE_PERMISSIONS = 1000;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1002;


    /**
     * Rotates about the origin through a matrix and returns a new bitmap sized to the rotated
     * bounds, so a 400x300 source turned 90 degrees gives 300x400; filtering smooths the resampled
     * pixels.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_expense);

        vehicleTypeSpn = findViewById(R.id.vehicle_type);
        fromET = findViewById(R.id.ta_et_vehicle_from);
        toET = findViewById(R.id.ta_et_vehicle_to);
        kmsET = findViewById(R.id.ta_et_kms);
        amountET = findViewById(R.id.ta_et_amt);
        remarksET = findViewById(R.id.ta_et_remarks);

        taRV = findViewById(R.id.ta_rv);
        bottomSheetHead = findViewById(R.id.add_tool_open_btn);
        mbtnAddPhoto = findViewById(R.id.mbtn_add_photo);
        ivResultPic = findViewById(R.id.iv_result_pic);
        // A fresh screen always starts in create mode.
        postType = PostType.CREATE;


        // Runs when the user picks a type and also when code changes the selection, such as
        // setSelection in the sheet callback.
        vehicleTypeSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DropDownListResponse.VehicleType vehicleType = spinnerAdapter.getItem(position);
                // For a fixed-rate vehicle type the amount is derived as rate times distance and
                // the field is locked. For example, rate "8" and kms "12.5" give "100.0". Both
                // strings must parse as numbers or parseFloat throws; kms typed as a lone point
                // is no distance yet.
                if (Integer.parseInt(vehicleType.getFixedRate()) == 1) {
                    if (Utils.getString(kmsET).replace(".", "").length() > 0) {
                        amountET.setText(String.valueOf(Float.parseFloat(vehicleType.getRate()) * Float.parseFloat(Utils.getString(kmsET))));
                    }
                    amountET.setEnabled(false);
                    amountET.setTextColor(Color.GRAY);
                } else {
                    // In edit mode the amount loaded from the entry is kept; in create mode a
                    // value derived under a fixed-rate type is cleared so a manual amount is typed
                    // fresh.
                    if (postType == PostType.CREATE) {
                        amountET.setText("");
                    }
                    amountET.setEnabled(true);
                    amountET.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Recomputes the amount on each distance edit, but only once the types have loaded and the
        // selected type is fixed-rate; otherwise the typed amount is left alone.
        kmsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (spinnerAdapter != null) {
                    DropDownListResponse.VehicleType vehicleType = spinnerAdapter.getItem(vehicleTypeSpn.getSelectedItemPosition());
                    if (Integer.parseInt(vehicleType.getFixedRate()) == 1) {
                        // An empty distance, or a lone point, clears the derived amount instead
                        // of passing it to parseFloat.
                        if (s.toString().replace(".", "").length() > 0) {
                            amountET.setText(String.valueOf(Float.parseFloat(vehicleType.getRate()) * Float.parseFloat(Utils.getString(kmsET))));
                        } else {
                            amountET.setText("");
                        }
                    }
                }
            }
        });

        // Created before getTAData so its callback has a list to fill; the two calls that follow
        // finish in no fixed order.
        items = new ArrayList<>();
        getTAData();
        getSpinnerDataApiCall();

        taRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        // The form lives in this bottom sheet; its state changes drive form reset and filling
        // through the callback below.
        bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.add_ta_bs_layout));


        // The head only opens the sheet; collapsing happens by dragging or by back press.
        findViewById(R.id.add_tool_open_btn).setOnClickListener(v -> {
            if (!isBottomSheetExpanded) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                isBottomSheetExpanded = (newState == BottomSheetBehavior.STATE_EXPANDED);
                // Collapsing resets to a blank create form, drops the photo and hides the photo
                // button, so the next opening starts clean unless the edit menu sets EDIT first.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetHead.setText("ADD EXPENSE");
                    postType = PostType.CREATE;
                    fromET.setText("");
                    toET.setText("");
                    kmsET.setText("");
                    amountET.setText("");
                    remarksET.setText("");
                    vehicleTypeSpn.setSelection(0);
                    ivResultPic.setImageBitmap(null);
                    resultBitmap = null;
                    ivResultPic.setVisibility(View.GONE);
                    mbtnAddPhoto.setVisibility(View.GONE);

                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    fromET.requestFocus();
                }
                // The photo button stays hidden here because updateTA sends no image. The cursor
                // is moved to the end of the from field after its text is set.
                if (newState == BottomSheetBehavior.STATE_EXPANDED && postType == PostType.EDIT) {
                    fromET.setText(editTAItem.getFromLoc());
                    fromET.setSelection(fromET.getText().length());
                    toET.setText(editTAItem.getToLoc());
                    kmsET.setText(editTAItem.getKms());
                    amountET.setText(editTAItem.getAmount());
                    remarksET.setText(editTAItem.getRemarks());
                    // The spinner is matched by type string. If nothing matches, or the types
                    // have not loaded, the current selection stays. Changing the selection fires
                    // onItemSelected, which recomputes the amount for fixed-rate types.
                    for (int i = 0; spinnerAdapter != null && i < spinnerAdapter.getCount(); i++) {
                        if (editTAItem.getVehicleType().equals(spinnerAdapter.getItem(i).getType())) {
                            vehicleTypeSpn.setSelection(i);
                            break;
                        }
                    }
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED && postType == PostType.CREATE) {
                    // Only create mode offers a photo, since only postTAData sends one.
                    mbtnAddPhoto.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Submits only when validate passes, and postType picks a new entry or an update of
        // editTAItem.
        findViewById(R.id.ta_submit_expense).setOnClickListener(v -> {
            if (validate()) {
                if (postType == PostType.CREATE) {
                    postTAData();
                } else {
                    updateTA();
                }

            }
        });

        mbtnAddPhoto.setOnClickListener(v -> {
            askPermissions();
        });
    }

    private void askPermissions() {
        // Both camera and storage access are needed before the photo dialog opens; from Android 10
        // the photo goes to the app's own folder, and the camera alone is needed. Both are asked
        // for together when both are missing or when no rationale is due for the missing one.
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if ((permissionWriteStorage == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (permissionCamera == PackageManager.PERMISSION_GRANTED)) {
            showAddPhotoDialog();
        } else if ((permissionWriteStorage != PackageManager.PERMISSION_GRANTED) && (permissionCamera != PackageManager.PERMISSION_GRANTED)
                || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(TravelExpenseActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MULTIPLE_PERMISSIONS);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Log.e("PERMISSION", "shouldShowRequestPermissionRationale ? YES");

            AlertDialog.Builder builder = new AlertDialog.Builder(TravelExpenseActivity.this);
            builder.setMessage("You need to give permission to take pictures in order to work this feature.");
            builder.setNegativeButton("CANCEL", (dialog, which) -> {

                dialog.dismiss();
            });
            builder.setPositiveButton("GIVE PERMISSION", (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(TravelExpenseActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            });
            builder.show();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e("PERMISSION", "shouldShowRequestPermissionRationale ? YES");

            AlertDialog.Builder builder = new AlertDialog.Builder(TravelExpenseActivity.this);
            builder.setMessage("You need to give permission to access storage in order to work this feature.");
            builder.setNegativeButton("CANCEL", (dialog, which) -> {

                dialog.dismiss();
            });
            builder.setPositiveButton("GIVE PERMISSION", (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(TravelExpenseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
            });
            builder.show();
        }

    }

    /**
     * Each request opens the photo dialog only when every permission it asked for was granted; any
     * denial leaves the dialog closed without a message. The joint request checks names in the
     * order they were asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.CAMERA)
                        && permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoDialog();
                }
                break;

            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.CAMERA)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoDialog();
                }
                break;

            case STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoDialog();
                }
                break;
        }

    }

    /**
     * Camera and Gallery lead to the two capture flows, both of which return through
     * onActivityResult.
     */
    private void showAddPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TravelExpenseActivity.this);
        builder.setMessage("Add photo from");
        builder.setIcon(getResources().getDrawable(R.drawable.ic_add_a_photo_white_24dp));

        builder.setPositiveButton("Camera", (dialog, which) -> {
            launchCamera();
        });

        builder.setNegativeButton("Gallery", (dialog, which) -> {
            launchGallery();
        });

        builder.setNeutralButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * The camera and camera-app checks only warn; the intent still goes out when resolveActivity
     * finds a handler.
     */
    private void launchCamera() {
        if (!hasCamera()) {
            Toast.makeText(TravelExpenseActivity.this, "Camera not found", Toast.LENGTH_SHORT).show();
        }
        if (!hasDefaultCameraApp(MediaStore.ACTION_IMAGE_CAPTURE)) {
            Toast.makeText(TravelExpenseActivity.this, "Camera app not found", Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Toast.makeText(TravelExpenseActivity.this, "File cannot be created", Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                // Passing EXTRA_OUTPUT makes the camera write the full picture into photoFile. The
                // image view is made visible now so it has been laid out, with a width and height
                // for setPic, by the time the result returns.
                photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                ivResultPic.setVisibility(View.VISIBLE);
                startActivityForResult(intent, CAMERA_INTENT_REQUEST_CODE);
            }

        }
    }

    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * True when at least one activity handles the action with the default category.
     */
    private boolean hasDefaultCameraApp(String action) {
        final PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent(action);
        List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * The name is JPEG_ plus the timestamp and an underscore, and createTempFile adds a generated
     * part before .jpg so two photos in the same second get different files. The folder is the
     * app's own pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Picks from the device's image store; the extras ask for a square 256 output, but
     * onActivityResult reads only the returned URI.
     */
    private void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        ivResultPic.setVisibility(View.VISIBLE);
        startActivityForResult(intent, GALLERY_INTENT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("_IMG_TAG", requestCode + " " + resultCode + " " + data);

        // A gallery pick returns a content URI. It is resolved to a file path through the DATA
        // column, because setPic and ExifInterface work on paths. An item without a row or a path
        // there keeps "", which setPic turns into the failure toast.
        if (requestCode == GALLERY_INTENT_REQUEST_CODE && resultCode == RESULT_OK && data != null) {

            Uri selectedImageUri = data.getData();
            String selectedImagePath = "";
            if (selectedImageUri != null) {
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex != -1 && !cursor.isNull(columnIndex)) {
                        selectedImagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } else {
                Toast.makeText(this, "Error fetching failed", Toast.LENGTH_SHORT).show();
            }
            Log.e("picturePath", "x" + selectedImagePath);
            if (setPic(selectedImagePath) == null) {
                Toast.makeText(TravelExpenseActivity.this, "Image fetching failed", Toast.LENGTH_SHORT).show();
            }

        }

        else if (requestCode == CAMERA_INTENT_REQUEST_CODE && resultCode == RESULT_OK) {
            if (setPic(mCurrentPhotoPath) == null) {
                Toast.makeText(TravelExpenseActivity.this, "Error capturing image", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode != RESULT_OK) {
            ivResultPic.setVisibility(View.GONE);
            Log.e("ActivityResult", "Failed");
            Toast.makeText(TravelExpenseActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first decode reads only the bounds without allocating pixels; the second samples the
     * file down toward the view's size, and the EXIF orientation then rotates it upright. The
     * returned bitmap is also stored in resultBitmap for postTAData.
     */
    private Bitmap setPic(String path) {
        // Get the dimensions of the View
        int targetW = ivResultPic.getWidth();
        int targetH = ivResultPic.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap img = BitmapFactory.decodeFile(path, bmOptions);

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Only the three plain rotations are corrected; mirrored and undefined orientations
            // keep the image as decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    resultBitmap = rotateImage(img, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    resultBitmap = rotateImage(img, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    resultBitmap = rotateImage(img, 270);
                    break;
                default:
                    resultBitmap = img;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ivResultPic.setImageBitmap(resultBitmap);
        return resultBitmap;
    }

    /**
     * An open sheet is collapsed first, which also resets the form through the sheet callback; a
     * second back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (!isBottomSheetExpanded) {
            super.onBackPressed();
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * From, to, distance, amount and a loaded vehicle type are required, checked in that order.
     * Only the first missing one is reported. Remarks and photo are optional.
     */
    boolean validate() {
        if (fromET.getText().length() < 1) {
            Utils.shortToast(TravelExpenseActivity.this, "From required");
        } else if (toET.getText().length() < 1) {
            Utils.shortToast(TravelExpenseActivity.this, "To required");
        } else if (kmsET.getText().length() < 1) {
            Utils.shortToast(TravelExpenseActivity.this, "Distance required");
        } else if (amountET.getText().length() < 1) {
            Utils.shortToast(TravelExpenseActivity.this, "Amount required");
        } else if (vehicleTypeSpn.getSelectedItem() == null) {
            // The vehicle types have not loaded, so there is none to send.
            Utils.shortToast(TravelExpenseActivity.this, "Selection Required");
        } else {
            return true;
        }
        return false;
    }


    /**
     * Loads the stored user's entries; the loading spinner is hidden on any response or failure.
     */
    void getTAData() {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.getTADataCall(Utils.getApiHeaders(), SharedPrefRepo.getInstance(getApplicationContext()).getUserId()).enqueue(new Callback<TAResponse>() {
            @Override
            public void onResponse(Call<TAResponse> call, Response<TAResponse> response) {
                findViewById(R.id.spin_kit).setVisibility(View.GONE);
                if (response.code() == 200) {
                    TAResponse taResponse = response.body();
                    // Only a true status replaces the list; a 200 with false status leaves the
                    // list as it was.
                    if (taResponse.getStatus() == Boolean.TRUE) {
                        items.clear();
                        for (TAResponse.Item item : taResponse.getItemList()) {
                            items.add(new TravelExpenseItem(item.getTaId(), item.getvType(), item.getFrom(), item.getTo(), item.getDistance(), item.getAmount(), item.getRemarks(), item.getIsEditable(),item.getTaDate(),item.getEntryApprovalStatus()));
                        }
                        // The adapter is attached only after the setting arrives, so cards are
                        // bound knowing whether to show their menu; each load attaches a new
                        // adapter.
                        SettingsUtil.getSettingValue("bills_transactions_edit_delete", "1", value -> {
                            isEditingEnabled = value;
                            taRV.setAdapter(new TaRVAdapter());
                        });
                    }
                    Log.w("_TAG", "" + taResponse.getStatus());
                } else if (response.code() == 400) {
                    findViewById(R.id.ta_empty_text).setVisibility(View.VISIBLE);
                    taRV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<TAResponse> call, Throwable t) {
                findViewById(R.id.spin_kit).setVisibility(View.GONE);
                Utils.shortToast(TravelExpenseActivity.this, "Something went wrong");
            }
        });
    }

    /**
     * Builds the new entry as JSON. Without a photo it warns and sends an empty image string.
     */
    void postTAData() {
        try {
            String base64Image = "";
            if (resultBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 60; Base64.DEFAULT inserts line breaks into the encoded text.
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                byte[] imageBytes = baos.toByteArray();
                base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } else {
                Toast.makeText(this, "No image", Toast.LENGTH_SHORT).show();
            }
            JSONObject params = new JSONObject();
            // Puts the selected VehicleType object; JSONObject serialises it through its toString,
            // the same text the ArrayAdapter shows in the spinner.
            params.put("ta_vehicle", vehicleTypeSpn.getAdapter().getItem(vehicleTypeSpn.getSelectedItemPosition()));
            params.put("ta_from", fromET.getText().toString());
            params.put("ta_to", toET.getText().toString());
            params.put("ta_km", kmsET.getText().toString());
            params.put("ta_amount", amountET.getText().toString());
            params.put("remarks", remarksET.getText().toString());
            params.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
            params.put("image", base64Image);

            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            api.postTACall(Utils.getApiHeaders(), params.toString()).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Success is HTTP 201 with a true status; the activity then starts itself with
                    // CLEAR_TOP and no transition, which reloads the list and closes the form.
                    // Other responses and failures show nothing.
                    if (response.code() == 201) {
                        Boolean status = response.body().getStatus();
                        if (status.equals(Boolean.TRUE)) {
                            Toast.makeText(TravelExpenseActivity.this, "TA added successfully", Toast.LENGTH_LONG).show();
                            Activity activity = TravelExpenseActivity.this;
                            runOnUiThread(() -> {
                                startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                activity.overridePendingTransition(0, 0);
                            });
                        } else {
                            Log.e("Adding failed", "Failed");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Sends only the entry id, right from the card menu; success is handled as in postTAData.
     */
    private void deleteTA(String taId) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject params = new JSONObject();
            params.put("ta_id", taId);
            api.deleteTACall(Utils.getApiHeaders(), params.toString()).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    if (response.code() == 201) {
                        Boolean status = response.body().getStatus();
                        if (status.equals(Boolean.TRUE)) {
                            Toast.makeText(TravelExpenseActivity.this, "TA deleted successfully", Toast.LENGTH_LONG).show();
                            Activity activity = TravelExpenseActivity.this;
                            runOnUiThread(() -> {
                                startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                activity.overridePendingTransition(0, 0);
                            });
                        } else {
                            Log.e("Delete failed", "Failed");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same fields as postTAData plus ta_id from editTAItem and no image; success is
     * handled the same way.
     */
    private void updateTA() {
        try {
            JSONObject params = new JSONObject();
            params.put("ta_id", editTAItem.getTaId());
            params.put("ta_vehicle", vehicleTypeSpn.getAdapter().getItem(vehicleTypeSpn.getSelectedItemPosition()));
            params.put("ta_from", fromET.getText().toString());
            params.put("ta_to", toET.getText().toString());
            params.put("ta_km", kmsET.getText().toString());
            params.put("ta_amount", amountET.getText().toString());
            params.put("remarks", remarksET.getText().toString());
            params.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            api.updateTACall(Utils.getApiHeaders(), params.toString()).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    if (response.code() == 201) {
                        Boolean status = response.body().getStatus();
                        if (status.equals(Boolean.TRUE)) {
                            Toast.makeText(TravelExpenseActivity.this, "TA updated successfully", Toast.LENGTH_LONG).show();
                            Activity activity = TravelExpenseActivity.this;
                            runOnUiThread(() -> {
                                startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                activity.overridePendingTransition(0, 0);
                            });
                        } else {
                            Log.e("failed", "Failed");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Mode of the bottom sheet form, which picks the submit call and whether the form is filled
     * from an entry.
     */
    enum PostType {
        CREATE,
        EDIT
    }

    /**
     * Binds items to cards. The edit menu sets postType and editTAItem before expanding the sheet,
     * because the sheet callback reads both to fill the form as soon as the state changes.
     */
    class TaRVAdapter extends RecyclerView.Adapter<TaRVAdapter.TAViewHolder> {

        @NonNull
        @Override
        public TAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TAViewHolder(LayoutInflater.from(TravelExpenseActivity.this).inflate(R.layout.rv_item_ta_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TAViewHolder holder, int position) {
            TravelExpenseItem item = items.get(position);
            holder.vehicleType.setText(item.getVehicleType());
            Utils.setApprovalBadge(holder.vehicleType, item.getEntryApprovalStatus());
            holder.fromLoc.setText(item.getFromLoc() + " to ");
            holder.toLoc.setText(item.getToLoc());
            holder.kms.setText(item.getKms() + " km");
            holder.amount.setText("₹" + item.getAmount());
            holder.date.setText("Date : "+item.getTaDate());

            // Entries the server marks not editable lose the menu.
            if(item.getIsEditable()==0) {
                holder.moreOptions.setVisibility(View.INVISIBLE);
            }

            holder.moreOptions.setOnClickListener(v -> {
                PopupMenu popupMenu = new PopupMenu(TravelExpenseActivity.this, holder.moreOptions);
                popupMenu.inflate(R.menu.menu_more_option);
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_item_edit:
                            bottomSheetHead.setText("EDIT EXPENSE");
                            postType = PostType.EDIT;
                            editTAItem = item;
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            return true;
                        case R.id.menu_item_delete:
                            deleteTA(item.getTaId());
                            return true;

                        default:
                            return false;
                    }
                });
                popupMenu.show();
            });

            //apply condition on more options here to hide.
            if(isEditingEnabled.equals("0")){
                holder.moreOptions.setVisibility(View.GONE);
            }else if(item.getIsEditable()!=0) {
                holder.moreOptions.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the card's views so binding does not search the layout each time.
         */
        class TAViewHolder extends RecyclerView.ViewHolder {
            TextView vehicleType, fromLoc, toLoc, kms, amount,date;
            ImageView moreOptions;

            TAViewHolder(View view) {
                super(view);
                vehicleType = view.findViewById(R.id.vehicle_type);
                fromLoc = view.findViewById(R.id.from_loc);
                toLoc = view.findViewById(R.id.to_loc);
                kms = view.findViewById(R.id.kms);
                amount = view.findViewById(R.id.amount);
                date = view.findViewById(R.id.ta_date);
                moreOptions = view.findViewById(R.id.ta_card_more_options);

            }
        }
    }

    /**
     * Fills the vehicle type spinner for the stored user. Setting the adapter lets onItemSelected
     * run and lets validate find a selection; until then submit is refused.
     */
    private void getSpinnerDataApiCall() {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        api.getDropDownListResponseCall(Utils.getApiHeaders(), sharedPrefRepo.getUserId(),"").enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {

                if (response.code() == 200) {
                    DropDownListResponse dropDownListResponse = response.body();
                    if (dropDownListResponse.getStatus().equals(Boolean.TRUE)) {
                        spinnerAdapter=new ArrayAdapter<>(TravelExpenseActivity.this, android.R.layout.simple_spinner_dropdown_item, dropDownListResponse.getVehicleTypes());
                        vehicleTypeSpn.setAdapter(spinnerAdapter);
                    } else {
                        Log.e("SupplierSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    // A 400 carries an error body, parsed as ErrorResponse so its message can be
                    // shown.
                    Gson gson = new GsonBuilder().create();
                    try {
                        ErrorResponse mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Utils.shortToast(TravelExpenseActivity.this, "" + mError.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DropDownListResponse> call, Throwable t) {
                // An IOException means the network call failed; any other throwable means the
                // response could not be converted.
                if (t instanceof IOException) {
                    Log.e("Big Problems", "Network Err!");
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }
}
