/*
 * Shows a bottom sheet for adding an expense bill, editing one, or adding a payment to one, with
 * the mode chosen by the bsContext argument. onCreate copies the arguments into fields, and
 * onViewCreated binds the views, starts the settings and drop-down requests, and shows the
 * sections that fit the mode. Text watchers keep payableAmount, paidAmount and balanceAmount in
 * step with the amount fields. Submit runs the validator for the mode, which copies field text
 * into the data fields and maps spinner positions to IDs, and a POST request then sends them. A
 * 201 reply with a true status dismisses the sheet and notifies the host activity, and a camera or
 * gallery photo, turned upright by its EXIF tag, is sent with an expense when one was chosen.
 */
package com.zallador.smartbuild.ui.expense;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DropDownSpnListModels;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.SettingsResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the close label, both date labels and the submit button. The
 * upload button and the expense-head dropdown use their own lambdas instead.
 */
public class ExpenseBSFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "ExpenseBSFragment";
    /**
     * Name of the preferences file whose "userID" entry goes into every request this sheet makes.
     * An empty string is used when the entry is absent.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    /**
     * The three mode strings are compared with bsContext and used as switch case labels. Case
     * labels need constants, so these must stay final and initialised with literals.
     */
    private final String BS_CONTEXT_ADD_PAYMENT = "payment";
    private final String BS_CONTEXT_ADD_EXPENSE = "addExpense";
    private final String BS_CONTEXT_EDIT_EXPENSE = "editExpense";
    /**
     * Text written into an amount field when it is cleared. The paid watcher also compares the
     * payable text with it exactly, so "0.0" does not match.
     */
    private final String DEFAULT_AMOUNT_ZERO = "0";
    /**
     * Disabled just before a submit request is sent and re-enabled in both the response and
     * failure callbacks, so a second tap cannot send a duplicate while a reply is pending.
     */
    MaterialButton mbtnSubmit;
    //spinner
    private final ArrayList<DropDownSpnListModels> workSpnListModels = new ArrayList<>();
    private final ArrayList<DropDownSpnListModels> expenseSpnListModels = new ArrayList<>();
    private final ArrayList<DropDownSpnListModels> accountSpnListModels = new ArrayList<>();
    private final ArrayList<DropDownSpnListModels> paymentSpnListModels = new ArrayList<>();
    /**
     * Host activity set in onAttach and cleared in onDetach. The submit callbacks check it for
     * null before calling it.
     */
    private ItemClickListener mListener;
    //view properties
    private EditText etRemarks;
    private TextView tvBillDate, tvPaidDate, tvBillBalanceAmount;
    private EditText etBillNo, etBillPayableAmount, etConsigneeName, etPaidAmount;
    private Spinner spnWork, spnAccount, spnPaymentMode;
    private SpinKitView spinKitDropDown;
    private Activity activity;
    //Data Properties
    private String bsContext, selectedWorkID, selectedAccountID, selectedExpenseID, selectedPaymentModeID,
            billID, projectID, billNo, billDate, billPayableAmount, consigneeName, paidDate, remarks, expenseType;
    /**
     * Shared by the text watchers, the validators and the request builders. Requests send these
     * doubles, not the text in the fields, so the watchers must have parsed the current text
     * before submit.
     */
    private double payableAmount = 0.0, paidAmount = 0.0, balanceAmount = 0.0;
    /**
     * Free-text dropdown for the expense head. A validator accepts it only when its text exactly
     * matches one of the loaded names.
     */
    private AutoCompleteTextView expenseHeadDropdown;

    private ImageView imageView;
    private Button uploadButton;

    /**
     * Permission requests go through the activity, so codes 1001, 1002 and 1000 arrive at the
     * activity's result handler, not here.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1002;
    /**
     * These intent codes come back to this fragment's onActivityResult, because the intents are
     * started with the fragment's startActivityForResult.
     */
    private static final int CAMERA_INTENT_REQUEST_CODE = 2001;
    private static final int GALLERY_INTENT_REQUEST_CODE = 2002;
    private static final int MULTIPLE_PERMISSIONS = 1000;
    /**
     * Set by createImageFile before the camera is launched, and read when the camera result
     * arrives.
     */
    private String mCurrentPhotoPath;
    private Uri photoURI;
    /**
     * Last decoded photo, assigned only in setPic. postExpenseApiCall attaches it whenever it is
     * not null, so a photo stays attached until another one replaces it.
     */
    private Bitmap image;

    /**
     * The system recreates fragments through this constructor, so all input must arrive in the
     * arguments Bundle set by newInstance.
     */
    public ExpenseBSFragment() {
        // Required empty public constructor
    }

    /**
     * Expects "bsContext", "projectID" and "expenseType" in every mode. "editExpense" also needs
     * billId, billNo, billDate, payableAmount, consignee, remarks and expenseHeadId, and "payment"
     * needs billId and balanceAmount, with the amounts given as decimal strings.
     */
    public static ExpenseBSFragment newInstance(Bundle bundle) {
        ExpenseBSFragment fragment = new ExpenseBSFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns a new bitmap turned by the given angle with filtering on. For 90 or 270 degrees the
     * width and height swap, so a 4000x3000 source becomes 3000x4000.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run at this point, so getActivity returns the host. The cached
        // activity is used for toasts, adapters and preferences throughout.
        activity = getActivity();
        Log.w("_TAG_DR", "EXPENSE");
        if (getArguments() != null) {
            bsContext = getArguments().getString("bsContext");
            projectID = getArguments().getString("projectID");
            expenseType = getArguments().getString("expenseType");
            // bsContext is required here, since equals is called on it. Fields that belong only to
            // the other modes stay null, or 0.0 for the doubles.
            if (bsContext.equals(BS_CONTEXT_EDIT_EXPENSE)) {
                billID = getArguments().getString("billId");
                billNo = getArguments().getString("billNo");
                billDate = getArguments().getString("billDate");
                // requireNonNull throws if the key is missing, and parseDouble throws on a
                // non-numeric string. A value of "120.50" gives 120.5.
                payableAmount = Double.parseDouble(Objects.requireNonNull(getArguments().getString("payableAmount")));
                consigneeName = getArguments().getString("consignee");
                remarks = getArguments().getString("remarks");
                selectedExpenseID = getArguments().getString("expenseHeadId");
            } else {
                //adding new payment
                if (bsContext.equals(BS_CONTEXT_ADD_PAYMENT)) {
                    billID = getArguments().getString("billId");
                    // This amount only seeds the balance label. validateAddBillPayment does not
                    // compare the paid amount with it.
                    balanceAmount = Double.parseDouble(Objects.requireNonNull(getArguments().getString("balanceAmount")));
                }
            }
        } else {
            Toast.makeText(activity, "Something went wrong (error: bundle data)", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("BS_FRAGMENT_TAG", this.getClass().getSimpleName());
        // One layout holds every section. onViewCreated hides the parts the current mode does not
        // use.
        return inflater.inflate(R.layout.bottom_sheet_add_expense, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //views
        spinKitDropDown = view.findViewById(R.id.spin_kit_drop_down);
        LinearLayout llWorkName = view.findViewById(R.id.ll_work_name);
        LinearLayout llTop = view.findViewById(R.id.ll_top);
        LinearLayout llBottom = view.findViewById(R.id.ll_bottom);

        mbtnSubmit = view.findViewById(R.id.mbtn_submit);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group_expense);

        spnWork = view.findViewById(R.id.spn_work);
        spnAccount = view.findViewById(R.id.spn_account);
        spnPaymentMode = view.findViewById(R.id.spn_payment_mode);

        etBillNo = view.findViewById(R.id.et_bill_no);
        etBillPayableAmount = view.findViewById(R.id.et_bill_payable_amount);
        etConsigneeName = view.findViewById(R.id.et_consignee_name);
        etPaidAmount = view.findViewById(R.id.et_paid_amount);
        etRemarks = view.findViewById(R.id.et_remarks);

        TextView tvClose = view.findViewById(R.id.tv_close);
        tvBillDate = view.findViewById(R.id.tv_bill_date);
        tvPaidDate = view.findViewById(R.id.tv_paid_date);
        tvBillBalanceAmount = view.findViewById(R.id.tv_bill_balance_amount);

        CoordinatorLayout coordinatorLayout = view.findViewById(R.id.coordinator);
        imageView = view.findViewById(R.id.image);
        uploadButton = view.findViewById(R.id.image_upload_btn);

        // Starts an asynchronous request. The upload button keeps its layout visibility, or the
        // visibility set below for payments, until the reply changes it.
        setImageCount();

        //upload image functionality
        uploadButton.setOnClickListener(v -> askPermissions());
        // Opens the suggestion list on any touch. Returning false lets the view's normal touch
        // handling, such as focus and cursor placement, still run.
        expenseHeadDropdown = view.findViewById(R.id.expense_head_dropdown);
        expenseHeadDropdown.setOnTouchListener((v, motionEvent) -> {
            expenseHeadDropdown.showDropDown();
            return false;
        });

        //click listeners
        tvBillDate.setOnClickListener(this);
        tvPaidDate.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        mbtnSubmit.setOnClickListener(this);

        //init
        getSpinnerDataApiCall();

        //radio button
        if (expenseType.equals("work")) {
            // Work expenses keep expenseType as "work". Children 0 and 1 are hidden and child 2 is
            // shown, so this depends on the radio buttons' order in the layout. No change listener
            // is attached in this branch.
            radioGroup.check(R.id.radio_button_work);
            radioGroup.getChildAt(0).setVisibility(View.GONE);
            radioGroup.getChildAt(1).setVisibility(View.GONE);
            radioGroup.getChildAt(2).setVisibility(View.VISIBLE);
            llWorkName.setVisibility(View.VISIBLE);

        } else {
            // In the other modes, checking a button overwrites expenseType, which is sent as
            // expense_type. Until the user checks one, the value from the arguments stays in use,
            // and any other checked id leaves it unchanged.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.radio_button_marketing:
                        expenseType = "marketing";
                        break;
                    case R.id.radio_button_office:
                        expenseType = "office";
                        break;
                }
            });
        }
        // These setText calls run before the watchers below are attached, so prefilling does not
        // copy the payable amount into the paid field or recompute the balance.
        switch (bsContext) {
            case BS_CONTEXT_EDIT_EXPENSE:
                llBottom.setVisibility(View.GONE);
                etBillNo.setText(billNo);
                tvBillDate.setText(billDate);
                // String.valueOf on a double always shows a decimal, so 1500 appears as "1500.0".
                // The payable watcher parses that text without trouble.
                etBillPayableAmount.setText(String.valueOf(payableAmount));
                etConsigneeName.setText(consigneeName);
                etRemarks.setText(remarks);
                break;
            case BS_CONTEXT_ADD_PAYMENT:
                llTop.setVisibility(View.GONE);
                uploadButton.setVisibility(View.GONE);
                // The paid field starts at "0" without any watcher running, so paidAmount stays
                // 0.0 until the user types. A submit before that is refused as zero.
                etPaidAmount.setText(DEFAULT_AMOUNT_ZERO);
                tvBillBalanceAmount.setText(Utils.toTwoDecimalPlaces(balanceAmount));
                break;
            case BS_CONTEXT_ADD_EXPENSE:
                // The add form starts with a balance label built from the rupee string resource
                // and "0". The paid watcher later overwrites it with the plain formatted balance.
                tvBillBalanceAmount.setText(String.format(getResources()
                        .getString(R.string.set_bill_balance_amount_with_rupee), DEFAULT_AMOUNT_ZERO));
                break;
        }
        // Mirrors the payable amount into the paid field, so by default the whole bill counts as
        // paid. Typing "250" sets payableAmount and paidAmount to 250, and copying the text
        // triggers the paid watcher, which shows a balance of 0.
        etBillPayableAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears the balance error that validateAddExpense may have set, on every
                // keystroke.
                tvBillBalanceAmount.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (etBillPayableAmount.getText().toString().trim().isEmpty()) {
                    // This setText re-enters this watcher with "0", which takes the other branch:
                    // payableAmount and paidAmount become 0 and the paid field becomes "0". Only
                    // then does the error get set.
                    etBillPayableAmount.setText(DEFAULT_AMOUNT_ZERO);
                    etPaidAmount.setText(DEFAULT_AMOUNT_ZERO);
                    etBillPayableAmount.setError("Enter amount");
                } else {
                    try {
                        payableAmount = Double.parseDouble(editable.toString());
                    } catch (NumberFormatException e) {
                        // A lone decimal point is no amount yet.
                        payableAmount = 0;
                    }
                    paidAmount = payableAmount;
                // Setting the paid text fires the paid watcher. In add and edit modes that watcher
                // re-parses both fields and recomputes balanceAmount.
                etPaidAmount.setText(editable.toString());
                }
            }
        });
        // In payment mode this watcher only tracks paidAmount. In the other modes it recomputes
        // balanceAmount as payable minus paid and shows it.
        etPaidAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvBillBalanceAmount.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The balance label is not recomputed for payments, so it keeps showing the bill
                // balance passed in the arguments.
                if (bsContext.equals(BS_CONTEXT_ADD_PAYMENT)) {
                    if (etPaidAmount.getText().toString().trim().isEmpty()) {
                        // Keeping the field at "0" when it is cleared sets paidAmount to 0 through
                        // the nested call, which validateAddBillPayment refuses.
                        etPaidAmount.setText(DEFAULT_AMOUNT_ZERO);
                    } else {
                        try {
                            paidAmount = Double.parseDouble(etPaidAmount.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // A lone decimal point is no amount yet.
                            paidAmount = 0;
                        }
                    }
                } else {
                    // Only the exact text "0" is stopped here. In that case balanceAmount keeps
                    // its previous value and the payable field shows the error.
                    if (etBillPayableAmount.getText().toString().trim().equals(DEFAULT_AMOUNT_ZERO)) {
                        etBillPayableAmount.setError("Enter amount greater than 0");
                    } else {
                        if (etPaidAmount.getText().toString().trim().isEmpty()) {
                            // Writing "0" re-enters this watcher, which then computes the balance.
                            // With a payable amount of 250, clearing the paid field gives a
                            // balance of 250.
                            etPaidAmount.setText(DEFAULT_AMOUNT_ZERO);
                        } else {
                            try {
                                payableAmount = Double.parseDouble(etBillPayableAmount.getText().toString().trim());
                                paidAmount = Double.parseDouble(etPaidAmount.getText().toString().trim());
                                // With payable 250 and paid 100 the balance is 150. Paid 300 gives
                                // -50, which validateAddExpense refuses.
                                balanceAmount = payableAmount - paidAmount;
                                tvBillBalanceAmount.setText(Utils.toTwoDecimalPlaces(balanceAmount));
                            } catch (NumberFormatException e) {
                                // If either text fails to parse, such as a lone ".", the balance
                                // and its label keep their previous values. payableAmount may
                                // already hold the new number.
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });

    }

    /**
     * The host must be an activity that implements ItemClickListener, or attaching throws. A
     * parent fragment that implements it does not count, because only the context is checked.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ItemClickListener) {
            mListener = (ItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means a reply that arrives after detach calls no one, because the
        // callbacks check for null.
        mListener = null;
    }

    /**
     * Called once after a submit succeeds, after the sheet has been dismissed, so the host can
     * reload its data.
     */
    public interface ItemClickListener {
        void onItemClick();
    }

    /**
     * Reads the expense_bill_image_upload setting: 0 hides the upload button and any other number
     * shows it, except on a payment sheet. A non-200 answer, a failure or a missing setting leaves
     * the visibility unchanged.
     */
    private void setImageCount() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<SettingsResponse> call = apiService.getSettingsResponse(Utils.getApiHeaders());

        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                if (response.code() == 200) {
                    SettingsResponse responseBody = response.body();
                    // Only the first setting with this name counts, because of the break. If no
                    // item matches, the button keeps its current visibility.
                    for (SettingsResponse.SettingItem item : responseBody.getData()) {
                        if (item.getName().equals("expense_bill_image_upload")) {
                            int imgCount = Integer.parseInt(item.getValue());
                            // A payment has no bill to attach a photo to.
                            if (imgCount == 0 || bsContext.equals(BS_CONTEXT_ADD_PAYMENT)) {
                                uploadButton.setVisibility(View.GONE);
                            } else {
                                uploadButton.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else {
                    Log.d("_TAG", "No need for client");
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                Log.d("_TAG", "Something went wrong");
            }
        });

    }

    /**
     * Both granted (from Android 10, the camera alone) opens the photo dialog, and both denied asks
     * for both at once. Otherwise a rationale is shown for whichever permission still needs one,
     * and if none does, nothing happens. Requests go through the activity, so their results arrive
     * there. The dialog opens on a later tap once both are granted.
     */
    private void askPermissions() {

        int storagePermission = ContextCompat.checkSelfPermission(requireActivity(), WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(requireActivity(), CAMERA);

        // From Android 10 the photo goes to the app's own folder and storage access is not needed.
        if ((storagePermission == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                && cameraPermission == PackageManager.PERMISSION_GRANTED) {
            showAddPhotoDialog();
        } else if (storagePermission == PackageManager.PERMISSION_DENIED && cameraPermission == PackageManager.PERMISSION_DENIED) {
            // Requests both permissions together only when both are denied. Once they are granted,
            // the user must tap upload again, because nothing here reopens the dialog.
            ActivityCompat.requestPermissions(requireActivity(), new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, MULTIPLE_PERMISSIONS);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), CAMERA)) {
            Log.e("PERMISSION", "shouldShowRequestPermissionRationale ? YES");
            // A rationale only appears when the system reports one is needed, which typically
            // follows an earlier denial. The camera is checked first, so when both need a
            // rationale only the camera one is shown.
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(requireActivity());
            alert_builder.setMessage("You need to give permission to take pictures in order to work this feature.")

                    .setNegativeButton("CANCEL", (dialog, which) -> {
                        dialog.dismiss();

                    }).setPositiveButton("GIVE PERMISSION", (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(requireActivity(), new String[]{CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            });
            alert_builder.show();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), WRITE_EXTERNAL_STORAGE)) {
            Log.e("PERMISSION", "shouldShowRequestPermissionRationale ? YES");
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(requireActivity());
            alert_builder.setMessage("You need to give permission to access storage in order to work this feature.")

                    .setNegativeButton("CANCEL", (dialog, which) -> {
                        dialog.dismiss();

                    }).setPositiveButton("GIVE PERMISSION", (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(requireActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
            });
            alert_builder.show();
        }
    }

    /**
     * The Camera and Gallery buttons each start an activity whose result is handled in
     * onActivityResult. AlertDialog closes itself after any button click.
     */
    private void showAddPhotoDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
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
     * The two checks only show a toast and do not stop the method. Whether the camera actually
     * opens depends on resolveActivity finding a handler below.
     */
    private void launchCamera() {

        if (!hasCamera()) {
            Toast.makeText(requireActivity(), "Camera not found", Toast.LENGTH_SHORT).show();
        }

        if (!hasDefaultCameraApp(MediaStore.ACTION_IMAGE_CAPTURE)) {
            Toast.makeText(requireActivity(), "Camera app not found", Toast.LENGTH_SHORT).show();
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Utils.shortToast(requireActivity(), "File cannot be created");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A content URI from FileProvider lets the camera app write into this app's
                // private file. The authority string must match a provider the app registers.
                photoURI = FileProvider.getUriForFile(requireActivity(),
                        "com.example.android.fileprovider",
                        photoFile);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The preview is shown before the result arrives. A cancelled or failed result
                // hides it again in onActivityResult.
                imageView.setVisibility(View.VISIBLE);
                startActivityForResult(cameraIntent, CAMERA_INTENT_REQUEST_CODE); //open camera
            }
        }
    }

    /**
     * FEATURE_CAMERA reports a back-facing camera. A device with only a front camera returns false
     * here.
     */
    private boolean hasCamera() {
        return requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * MATCH_DEFAULT_ONLY lists only activities that accept the default category, which are the
     * ones an implicit startActivity could pick. True means at least one exists.
     */
    private boolean hasDefaultCameraApp(String action) {
        final PackageManager packageManager = requireActivity().getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * createTempFile adds random digits between the "JPEG_<time>_" prefix and ".jpg", so two
     * captures in the same second still get separate files. If getExternalFilesDir returns null,
     * the JVM default temp directory is used instead.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for decoding the captured photo
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void launchGallery() {

        // The picked image comes back as a URI in the result Intent. onActivityResult reads only
        // that URI, not any bitmap the picker might return in the extras.
        Intent galleryPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        //we will handle the returned data in onActivityResult
        galleryPickerIntent.putExtra("scale", true);
        galleryPickerIntent.putExtra("outputX", 256);
        galleryPickerIntent.putExtra("outputY", 256);
        galleryPickerIntent.putExtra("aspectX", 1);
        galleryPickerIntent.putExtra("aspectY", 1);
        galleryPickerIntent.putExtra("return-data", true);
        imageView.setVisibility(View.VISIBLE);
        startActivityForResult(galleryPickerIntent, GALLERY_INTENT_REQUEST_CODE);
    }


    /**
     * Both photo branches require RESULT_OK, so any cancelled result falls through to the last
     * branch. An OK gallery result with null data matches no branch and does nothing.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("_IMG_TAG", requestCode + " " + resultCode + " " + data);
        if (requestCode == GALLERY_INTENT_REQUEST_CODE && resultCode == RESULT_OK && data != null) {

            String picturePath;
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                // The DATA column of the media provider gives a filesystem path that setPic can
                // decode directly.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = requireActivity().getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                // A provider without the column, or without an answer, gives no path.
                picturePath = "";
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // moveToFirst is false for an empty cursor, and getColumnIndex returns -1 when
                    // the provider lacks the column. In either case the path stays "".
                    if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }
            } else {
                Toast.makeText(requireActivity(), "Error fetching failed", Toast.LENGTH_SHORT).show();
                picturePath = "";
            }
            Log.e("picturePath", "x" + picturePath);
            Bitmap bitmap = setPic(picturePath);
            if (bitmap == null) {
                Toast.makeText(requireActivity(), "Image fetching failed", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == CAMERA_INTENT_REQUEST_CODE && resultCode == RESULT_OK) {

            // Decodes the file written by the camera at the path recorded when the capture was
            // launched.
            Bitmap bitmap = setPic(mCurrentPhotoPath);
            if (bitmap == null) {
                Toast.makeText(requireActivity(), "Error capturing image", Toast.LENGTH_SHORT).show();
            }

        } else {

            // Only non-OK results hide the preview and show "Cancelled". An OK result with an
            // unknown request code is ignored.
            if (resultCode != RESULT_OK) {
                imageView.setVisibility(View.GONE);
                Log.e("ActivityResult", "Failed");
                Toast.makeText(requireActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Decodes the file at full size, reads its EXIF orientation and rotates the bitmap for 90, 180
     * or 270 degrees. It stores the result in the shared image field, shows it in the preview and
     * returns that field.
     */
    private Bitmap setPic(String photo) {
        // Get the dimensions of the View
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header into outWidth and
        // outHeight and allocates no pixels. A failed decode reports -1 for both.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Decode the full image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        // inPurgeable is ignored from Android 5.0 on.
        bmOptions.inPurgeable = true;

        // No sample size is set, so the full resolution is loaded. A 4000x3000 photo in ARGB_8888
        // takes 4000*3000*4 = 48,000,000 bytes.
        Bitmap bitmap = BitmapFactory.decodeFile(photo, bmOptions);

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photo);
            // A missing tag yields ORIENTATION_UNDEFINED, which falls to the default branch and
            // keeps the bitmap as decoded. Mirrored orientations are also left unrotated.
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // A photo stored as 4000x3000 with ROTATE_90 becomes a 3000x4000 bitmap that
                    // displays upright.
                    image = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    image = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    image = rotateImage(bitmap, 270);
                    break;
                default:
                    image = bitmap;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null image clears the preview.
        imageView.setImageBitmap(image);
        return image;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.mbtn_submit:
                submitButtonClick();
                break;
            case R.id.tv_bill_date:
                showDatePicker(tvBillDate);
                break;
            case R.id.tv_paid_date:
                showDatePicker(tvPaidDate);
                break;
            default:
                // Reached only if this listener is attached to a view without a case here.
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens on today's date and writes the picked date into the given label. The validators only
     * check that the label is not empty.
     */
    private void showDatePicker(TextView tv) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, pickedYear, pickedMonth, pickedDay) -> {
            // DatePicker months are zero-based, so a picked month index of 2 is passed as 3. The
            // resource format receives day, month and year in that order.
            String date = String.format(getResources().getString(R.string.set_text_date_format),
                    pickedDay, pickedMonth + 1, pickedYear);
            tv.setText(date);
        }, year, month, day);
        datePickerDialog.show();
    }

    private void submitButtonClick() {
        // Each mode runs its own validator. The button is disabled only after validation passes,
        // so a failed check leaves it usable.
        switch (bsContext) {
            case BS_CONTEXT_ADD_EXPENSE:
                // An add validates the bill number, payable and paid fields and the account and
                // payment-mode spinners.
                if (validateAddExpense(new EditText[]{etBillNo, etBillPayableAmount, etPaidAmount},
                        new Spinner[]{spnAccount, spnPaymentMode})) {
                    mbtnSubmit.setEnabled(false);
                    postExpenseApiCall();
                }
                break;
            case BS_CONTEXT_ADD_PAYMENT:
                if (validateAddBillPayment(etPaidAmount, new Spinner[]{spnAccount, spnPaymentMode})) {
                    // Payments and edits also need a non-empty billID from the arguments, or a
                    // generic error toast appears instead.
                    if (!billID.isEmpty()) {
                        mbtnSubmit.setEnabled(false);
                        postExpensePaymentApiCall();
                    } else {
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case BS_CONTEXT_EDIT_EXPENSE:
                // An edit checks only the bill number, the payable field and the work spinner,
                // because the paid section is hidden in this mode.
                if (validateEditExpense(
                        new EditText[]{etBillNo, etBillPayableAmount},
                        new Spinner[]{spnWork})) {
                    if (!billID.isEmpty()) {
                        mbtnSubmit.setEnabled(false);
                        postExpenseApiCall();
                    } else {
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Checks run in order: bill date, paid date, balance, expense head, spinners, then text
     * fields, and the first failure returns false. Selected IDs found before a later failure stay
     * assigned.
     */
    private boolean validateAddExpense(EditText[] editText, Spinner[] spinner) {
        Log.w("_TAGX", "Called");
        for (Spinner spinner1 : spinner) {
            Log.w("_TAGX", String.valueOf(spinner1.getSelectedItem()));
        }


        if (tvBillDate.getText().toString().trim().isEmpty()) { //date empty
            Toast.makeText(activity, "Date Required", Toast.LENGTH_SHORT).show();
            return false;

        } else if (tvPaidDate.getText().toString().trim().isEmpty()) {
            Toast.makeText(activity, "Date Required", Toast.LENGTH_SHORT).show();
            return false;
        } else if (balanceAmount < 0) {
            tvBillBalanceAmount.setError("Balance Amount must be greater than zero");
            Toast.makeText(activity, "Balance Amount must be greater than zero", Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean isSelected = false;

        // The typed text must equal a loaded name exactly and case-sensitively. With duplicate
        // names the first one's id wins, and before the drop-down reply the list is empty, so this
        // always fails.
        for (DropDownSpnListModels models : expenseSpnListModels) {
            if (expenseHeadDropdown.getText().toString().equals(models.getName())) {
                isSelected = true;
                selectedExpenseID = models.getId();
                break;
            }
        }

        if (!isSelected) {
            Toast.makeText(activity, "Expense head not selected!", Toast.LENGTH_SHORT).show();
            return false;
        }

        for (Spinner spn : spinner) {
            // Position -1 means no selection, which is what a spinner without items reports.
            if (spn.getSelectedItemPosition() == -1) {     //selection required
                Toast.makeText(activity, "Selection Required", Toast.LENGTH_SHORT).show();
                return false;
            }
            int position = spn.getSelectedItemPosition();
            switch (spn.getId()) {
                case R.id.spn_account:
                    // The position indexes the model list directly, which depends on the list and
                    // the adapter having the same order.
                    selectedAccountID = accountSpnListModels.get(position).getId();
                    break;
                case R.id.spn_payment_mode:
                    selectedPaymentModeID = paymentSpnListModels.get(position).getId();
                    break;
                case R.id.spn_work:
                    selectedWorkID = workSpnListModels.get(position).getId();
                    break;
                default:
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        for (EditText editText1 : editText) {
            if (editText1.getText().toString().trim().isEmpty()) {
                editText1.setError("Required");
                return false;
            }
            // Uses the payableAmount the watcher parsed, not the field text. "0.00" passes the
            // empty check but its parsed value of 0 is refused here.
            if (editText1.getId() == R.id.et_bill_payable_amount && payableAmount <= 0) {
                editText1.setError("Payable Amount must be greater than zero");
                return false;
            }
        }
        // Copies the trimmed texts into the fields postExpenseApiCall sends. payable_amount itself
        // is sent from the payableAmount double.
        billNo = etBillNo.getText().toString().trim();
        billDate = tvBillDate.getText().toString().trim();
        billPayableAmount = etBillPayableAmount.getText().toString().trim();
        consigneeName = etConsigneeName.getText().toString().trim();
        paidDate = tvPaidDate.getText().toString().trim();
        remarks = etRemarks.getText().toString().trim();
        return true;
    }

    /**
     * Checks the paid date, the amount and the account and payment-mode spinners in that order. It
     * then copies paidDate and remarks for postExpensePaymentApiCall.
     */
    private boolean validateAddBillPayment(EditText editText, Spinner[] spinner) {

        if (tvPaidDate.getText().toString().trim().isEmpty()) {
            Toast.makeText(activity, "Date Required", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The amount must be strictly positive. It is not compared with the bill balance here.
        // paidAmount is what the paid watcher parsed from this field.
        if (paidAmount <= 0) {
            editText.setError("Amount must be greater than 0");
            return false;
        }
        for (Spinner spn : spinner) {
            if (spn.getSelectedItemPosition() == -1) {     //selection required
                Toast.makeText(activity, "Selection Required", Toast.LENGTH_SHORT).show();
                return false;
            }
            int position = spn.getSelectedItemPosition();
            switch (spn.getId()) {
                case R.id.spn_account:
                    selectedAccountID = accountSpnListModels.get(position).getId();
                    break;
                case R.id.spn_payment_mode:
                    selectedPaymentModeID = paymentSpnListModels.get(position).getId();
                    break;
                default:
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        paidDate = tvPaidDate.getText().toString().trim();
        remarks = etRemarks.getText().toString().trim();
        return true;

    }

    /**
     * Follows the add checks but skips the paid date, the balance and the account and payment
     * spinners. The work spinner must have a selection, so an edit fails with "Selection Required"
     * until the drop-down reply has filled it.
     */
    private boolean validateEditExpense(EditText[] editText, Spinner[] spinner) {

        if (tvBillDate.getText().toString().trim().isEmpty()) { //date empty
            Toast.makeText(activity, "Date Required", Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean isSelected = false;

        for (DropDownSpnListModels models : expenseSpnListModels) {
            if (expenseHeadDropdown.getText().toString().equals(models.getName())) {
                isSelected = true;
                selectedExpenseID = models.getId();
                break;
            }
        }

        if (!isSelected) {
            Toast.makeText(activity, "Expense head not selected!", Toast.LENGTH_SHORT).show();
            return false;
        }

        for (Spinner spn : spinner) {
            if (spn.getSelectedItemPosition() == -1) {     //selection required
                Toast.makeText(activity, "Selection Required", Toast.LENGTH_SHORT).show();
                return false;
            }
            int position = spn.getSelectedItemPosition();
            switch (spn.getId()) {
                case R.id.spn_work:
                    selectedWorkID = workSpnListModels.get(position).getId();
                    break;
                default:
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        for (EditText editText1 : editText) {
            if (editText1.getText().toString().trim().isEmpty()) {
                editText1.setError("Required");
                return false;
            }
            if (editText1.getId() == R.id.et_bill_payable_amount && payableAmount <= 0) {
                editText1.setError("Payable Amount must be greater than zero");
                return false;
            }
        }
        billNo = etBillNo.getText().toString().trim();
        billDate = tvBillDate.getText().toString().trim();
        billPayableAmount = etBillPayableAmount.getText().toString().trim();
        consigneeName = etConsigneeName.getText().toString().trim();
        remarks = etRemarks.getText().toString().trim();
        return true;
    }

    /**
     * Loads the projects, expense heads, account heads and payment modes for this user and project
     * in one request. The loading indicator is hidden on every reply and failure.
     */
    private void getSpinnerDataApiCall() {
        SharedPreferences preferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        // Prepare the Retrofit
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Falls back to an empty user ID when nothing is stored under "userID".
        String userID = preferences.getString("userID", "");

        // Create a call and instantiate
        Call<DropDownListResponse> call = apiService.getDropDownListResponseCall(
                Utils.getApiHeaders(), userID, projectID);

        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                spinKitDropDown.setVisibility(View.GONE);
                if (response.code() == 200) {
                    // Only a 200 reply with a true status fills the lists. A 400 reply shows the
                    // server's message, and any other code only hides the indicator.
                    DropDownListResponse dropDownListResponse = response.body();
                    if (dropDownListResponse.getStatus().equals(true)) {
                        // setExpenseSpn needs selectedExpenseID from the arguments to prefill the
                        // dropdown in edit mode. Each call appends to its list, so every
                        // successful reply adds entries.
                        setWorkSpn(dropDownListResponse.getProjects());
                        setExpenseSpn(dropDownListResponse.getExpenseHeads());
                        setAccountSpn(dropDownListResponse.getAccountHeads());
                        setPaymentModeSpn(dropDownListResponse.getPaymentModes());
                    } else {
                        Log.e("SupplierSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse fail;
                    try {
                        // errorBody().string() consumes the body, so it can be read only once.
                        String s = response.errorBody().string();
                        fail = gson.fromJson(s, ErrorResponse.class);
                        Toast.makeText(activity, "" + fail.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DropDownListResponse> call, Throwable t) {
                spinKitDropDown.setVisibility(View.GONE);
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    /**
     * Builds one JSON body for add and edit. Add also sends the payment fields, and edit sends
     * bill_id to the update endpoint. work_id carries projectID from the arguments.
     */
    private void postExpenseApiCall() {
        SharedPreferences preferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ErrorResponse> call = null;
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("user_id", preferences.getString("userID", ""));
            paramObject.put("bill_type", "expense");

            paramObject.put("expense_type", expenseType);
            paramObject.put("work_id", projectID);
            paramObject.put("expense_head", selectedExpenseID);
            paramObject.put("bill_no", billNo);
            paramObject.put("bill_date", billDate);
            // payable_amount is sent as a JSON number parsed by the watcher, not as the field
            // text.
            paramObject.put("payable_amount", payableAmount);
            paramObject.put("consignee", consigneeName);
            paramObject.put("bill_remarks", remarks);

            if (image != null) {
                // The image is attached only when setPic has produced a bitmap.
                paramObject.put("image", Utils.imageToString(image));
            }

            if (bsContext.equals(BS_CONTEXT_ADD_EXPENSE)) {
                paramObject.put("paid_amount", paidAmount);
                paramObject.put("paid_date", paidDate);
                paramObject.put("debit_acc", selectedAccountID);
                paramObject.put("payment_mode", selectedPaymentModeID);
                call = apiService.postExpenseResponseCall(Utils.getApiHeaders(), paramObject.toString());
            } else if (bsContext.equals(BS_CONTEXT_EDIT_EXPENSE)) {
                paramObject.put("bill_id", billID);
                call = apiService.postUpdateExpenseResponseCall(Utils.getApiHeaders(), paramObject.toString());
            } else {
                // In any other mode call stays null and no request is sent.
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            if (call != null) {
                call.enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                        Log.e("Response", "call");
                        mbtnSubmit.setEnabled(true);
                        // Only 201 counts as success. A 400 reply shows the server's message, and
                        // other codes only re-enable the button.
                        if (response.code() == 201) {
                            ErrorResponse error = response.body();
                            if (error.getStatus().equals(true)) {
                                Toast.makeText(activity, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                                // The sheet is dismissed before the host is told to refresh.
                                // mListener is set in onAttach and cleared in onDetach, so a sheet
                                // closed before the reply tells no one.
                                dismiss();
                                if (mListener != null) mListener.onItemClick();
                            } else {
                                Log.e("ExpenseCreate", "Failed");
                            }
                        } else if (response.code() == 400) {
                            Log.e("Response", "400");

                            Gson gson = new GsonBuilder().create();
                            ErrorResponse fail;
                            try {
                                String s = response.errorBody().string();
                                fail = gson.fromJson(s, ErrorResponse.class);
                                Toast.makeText(activity.getApplicationContext(), "" + fail.getMessage(), Toast.LENGTH_LONG).show();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ErrorResponse> call, Throwable t) {
                        Log.e("Response", "fail");
                        mbtnSubmit.setEnabled(true);
                        if (t instanceof IOException) {
                            Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Big Problems", "conversion issue!");
                        }
                    }
                });
            }


        } catch (JSONException ej) {
            ej.printStackTrace();
        }
    }

    /**
     * Records a payment against the bill given by billID, using the paid amount, date, account,
     * payment mode and remarks set by validateAddBillPayment.
     */
    private void postExpensePaymentApiCall() {
        SharedPreferences preferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("user_id", preferences.getString("userID", ""));
            paramObject.put("tr_type", "expense_bill_transaction");
            paramObject.put("reference_type", "expense_bill");
            paramObject.put("reference_id", billID);
            // paidAmount is the value the paid watcher last parsed in payment mode.
            paramObject.put("paid_amount", paidAmount);
            paramObject.put("paid_date", paidDate);
            paramObject.put("debit_acc", selectedAccountID);
            paramObject.put("payment_mode", selectedPaymentModeID);
            paramObject.put("remarks", remarks);

            Call<ErrorResponse> call = apiService.postExpensePaymentResponseCall(Utils.getApiHeaders(), paramObject.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    mbtnSubmit.setEnabled(true);
                    // Uses the same success handling as the expense call: a toast, dismissal, then
                    // the host's refresh callback.
                    if (response.code() == 201) {
                        ErrorResponse error = response.body();
                        if (error.getStatus().equals(true)) {
                            Toast.makeText(activity, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                            dismiss();
                            if (mListener != null) mListener.onItemClick();
                        } else {
                            Log.e("ExpensePaymentAdd", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");

                        Gson gson = new GsonBuilder().create();
                        ErrorResponse fail;
                        try {
                            String s = response.errorBody().string();
                            fail = gson.fromJson(s, ErrorResponse.class);
                            Toast.makeText(activity.getApplicationContext(), "" + fail.getMessage(), Toast.LENGTH_LONG).show();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Log.e("Response", "fail");
                    mbtnSubmit.setEnabled(true);
                    if (t instanceof IOException) {
                        Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException ej) {
            ej.printStackTrace();
        }
    }

    /**
     * Fills the work spinner in reply order and disables it, so it only shows its first project
     * and the user cannot change it.
     */
    private void setWorkSpn(List<DropDownListResponse.Project> projects) {
        for (int i = 0; i < projects.size(); i++) {
            DropDownSpnListModels model = new DropDownSpnListModels();

            model.setId(projects.get(i).getWorkId());
            model.setName(projects.get(i).getWorkName());

            workSpnListModels.add(model);
        }
        List<String> nameList = new ArrayList<>();
        for (DropDownSpnListModels item : workSpnListModels) {
            nameList.add(item.getName());
        }

        spnWork.setEnabled(false);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, nameList);
        spnWork.setAdapter(adapter);
    }

    /**
     * Fills the dropdown in reply order. In edit mode it puts the name whose id matches
     * selectedExpenseID into the field.
     */
    private void setExpenseSpn(List<DropDownListResponse.ExpenseHead> expenseHeads) {
        for (int i = 0; i < expenseHeads.size(); i++) {
            DropDownSpnListModels model = new DropDownSpnListModels();

            model.setId(expenseHeads.get(i).getHeadId());
            model.setName(expenseHeads.get(i).getHeadName());

            expenseSpnListModels.add(model);
        }
        List<String> nameList = new ArrayList<>();
        for (DropDownSpnListModels item : expenseSpnListModels) {
            nameList.add(item.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, nameList);
        expenseHeadDropdown.setAdapter(adapter);
        if (bsContext.equals(BS_CONTEXT_EDIT_EXPENSE)) {
            if (selectedExpenseID != null && !selectedExpenseID.isEmpty()) {
                for (int i = 0; i < expenseSpnListModels.size(); i++) {
                    if (selectedExpenseID.equals(expenseSpnListModels.get(i).getId())) {
                        // Passing false as the filter argument sets the text without filtering or
                        // opening the suggestion list.
                        expenseHeadDropdown.setText(expenseSpnListModels.get(i).getName(), false);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Keeps the reply order, so a spinner position maps straight to the list entry.
     */
    private void setAccountSpn(List<DropDownListResponse.AccountHead> accountHeads) {
        for (int i = 0; i < accountHeads.size(); i++) {
            DropDownSpnListModels model = new DropDownSpnListModels();

            model.setId(accountHeads.get(i).getHeadId());
            model.setName(accountHeads.get(i).getHeadName());

            accountSpnListModels.add(model);
        }
        List<String> nameList = new ArrayList<>();
        for (DropDownSpnListModels item : accountSpnListModels) {
            nameList.add(item.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, nameList);
        spnAccount.setAdapter(adapter);
    }

    private void setPaymentModeSpn(List<DropDownListResponse.PaymentMode> paymentModes) {
        for (int i = 0; i < paymentModes.size(); i++) {
            DropDownSpnListModels model = new DropDownSpnListModels();

            model.setId(paymentModes.get(i).getId());
            model.setName(paymentModes.get(i).getName());

            paymentSpnListModels.add(model);
        }
        // keep the models in the same order as the sorted names shown in the spinner
        Collections.sort(paymentSpnListModels, (first, second) -> first.getName().compareTo(second.getName()));
        List<String> nameList = new ArrayList<>();
        for (DropDownSpnListModels item : paymentSpnListModels) {
            String name = item.getName();
            Log.w("DROPDOWNITEM", name);
            nameList.add(name);
        }

        // This uses the same natural String order as the comparator above, so the names already in
        // order stay in place and spinner positions still match paymentSpnListModels.
        Collections.sort(nameList);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, nameList
        );

        spnPaymentMode.setAdapter(adapter);
    }


}
