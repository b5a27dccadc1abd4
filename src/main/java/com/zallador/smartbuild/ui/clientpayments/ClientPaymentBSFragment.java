/*
 * Shows a bottom sheet that records a new client payment against a project or edits an existing
 * one, with the mode taken from the "bsContext" argument. onCreate reads the arguments,
 * onViewCreated binds the views, starts loading account heads into the credit-account spinner and
 * prefills the text fields in edit mode. On submit, validate checks the form and copies the
 * trimmed values into fields, which postClientPaymentApiCall turns into a JSON body for the add or
 * edit endpoint. After a successful save the sheet closes and the host, which must implement
 * ItemClickListener, is notified.
 */
package com.zallador.smartbuild.ui.clientpayments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DropDownSpnListModels;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host context is checked in onAttach, so opening this sheet from a host that does not
 * implement ItemClickListener fails as soon as it attaches.
 */
public class ClientPaymentBSFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "ClientPaymentBSFragment";
    /**
     * Preferences file read by both network calls for the "userID" value sent to the server.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    /**
     * Edit-mode value of bsContext; add mode is matched by the literal "addPayment" in
     * postClientPaymentApiCall.
     */
    private final String BS_EDIT_PAYMENT = "editPayment";
    private Activity activity;
    private Spinner spnCreditAcc;
    private EditText etReceivedAmount, etReceiptNo, etRemarks, etReceivedFrom;
    private MaterialButton mbtnSubmit;
    private TextView tvClose, tvReceivedDate;
    private SpinKitView spinKitView;
    private String bsContext, transactionId, projectID;
    /**
     * In edit mode these start as the prefill values from the arguments; validate overwrites them
     * with the trimmed form text, and the post body is built from them.
     */
    private String receivedAmount, receivedDate, receiptNo, remarks, selectedAccountID, receivedFrom;
    /**
     * Index i holds the account shown at spinner position i, because the adapter is built from the
     * names in the same order; validate and the edit-mode preselection both rely on this.
     */
    private final ArrayList<DropDownSpnListModels> accountSpnListModels = new ArrayList<>();
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the sheet is not attached.
     */
    private ItemClickListener mListener;

    /**
     * The bundle must carry "bsContext" and "projectID"; bsContext is compared with equals in
     * onCreate and onViewCreated, so it has to be non-null.
     */
    public static ClientPaymentBSFragment newInstance(Bundle bundleData) {

        ClientPaymentBSFragment fragment = new ClientPaymentBSFragment();
        fragment.setArguments(bundleData);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // bsContext selects the mode. In edit mode the sheet is prefilled from the arguments
        // "Amount", "referenceNo", "date", "remarks", "creditAcc" and "receivedFrom".
        if (getArguments() != null) {
            bsContext = getArguments().getString("bsContext");
            projectID = getArguments().getString("projectID");
            // Only edit mode reads the transaction id and the earlier payment values.
            if (bsContext.equals(BS_EDIT_PAYMENT)) {
                transactionId = getArguments().getString("transactionId");
                receivedAmount = getArguments().getString("Amount");
                receiptNo = getArguments().getString("referenceNo");
                receivedDate = getArguments().getString("date");
                remarks = getArguments().getString("remarks");
                selectedAccountID = getArguments().getString("creditAcc");
                receivedFrom = getArguments().getString("receivedFrom");
            }
        } else {
            Toast.makeText(activity, "Something went wrong (error: bundle data)", Toast.LENGTH_SHORT).show();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("BS_FRAGMENT_TAG", this.getClass().getSimpleName());
        // attachToRoot is false because the dialog adds the returned view to its own container.
        return inflater.inflate(R.layout.bottom_sheet_add_client_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinKitView = view.findViewById(R.id.spin_kit);
        etReceivedAmount = view.findViewById(R.id.et_received_amount);
        etReceiptNo = view.findViewById(R.id.et_receipt_no);
        etRemarks = view.findViewById(R.id.et_remarks);
        etReceivedFrom = view.findViewById(R.id.et_received_from);
        tvClose = view.findViewById(R.id.tv_close);
        tvReceivedDate = view.findViewById(R.id.tv_received_date);
        spnCreditAcc = view.findViewById(R.id.spn_credit_acc);
        mbtnSubmit = view.findViewById(R.id.mbtn_submit);

        // All three clickable views share onClick, which branches on the view id.
        tvReceivedDate.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        mbtnSubmit.setOnClickListener(this);

        // The account list loads asynchronously, so the edit-mode spinner selection happens in the
        // callback; the prefill below covers only the text fields.
        getSpinnerDataApiCall(spnCreditAcc);

        if (bsContext.equals(BS_EDIT_PAYMENT)) {
            etReceivedAmount.setText(receivedAmount);
            tvReceivedDate.setText(receivedDate);
            etReceiptNo.setText(receiptNo);
            etRemarks.setText(remarks);
            etReceivedFrom.setText(receivedFrom);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemClickListener) {
            mListener = (ItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        // Any id other than the three handled views falls to the default branch and shows a
        // generic toast.
        switch (v.getId()) {

            case R.id.tv_close:
                this.dismiss();
                break;
            case R.id.tv_received_date:
                receivedDatePicker();
                break;
            case R.id.mbtn_submit:
                // The amount is the only EditText that is required here; the date and the credit
                // account are checked inside validate.
                if (validate(new EditText[]{etReceivedAmount})) {
                    postClientPaymentApiCall();
                } else {
                    Toast.makeText(activity, "Please fill in all required fields", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

    }

    private void receivedDatePicker() {

        // The picker always opens at today's date, not at the date already shown in
        // tvReceivedDate.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        // DatePickerDialog gives a zero-based month, hence the + 1; picking 5 March passes
        // monthOfYear 2, and the format string gets day 5, month 3 and the year, in that order.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (view, year, monthOfYear, dayOfMonth) ->
                tvReceivedDate.setText(String.format(getResources().getString(R.string.set_text_date_format), dayOfMonth,
                        monthOfYear + 1, year)), yy, mm, dd);
        datePickerDialog.show();
    }

    /**
     * Checks run in order: date text, spinner position, then each given EditText, returning false
     * at the first failure and marking the field with setError. Once those checks run, the trimmed
     * form values are copied into the fields read by postClientPaymentApiCall.
     */
    private boolean validate(EditText[] editTextsArray) {

        if (tvReceivedDate.getText().toString().trim().isEmpty()) {
            tvReceivedDate.setError("Date Required");
            return false;
        }

        // INVALID_POSITION is returned when the spinner has no selection, for example while the
        // account list has not loaded yet.
        int selectedPosition = spnCreditAcc.getSelectedItemPosition();
        if (selectedPosition != Spinner.INVALID_POSITION) {
            // The position indexes accountSpnListModels directly, because the list and the adapter
            // share the same order.
            selectedAccountID = accountSpnListModels.get(selectedPosition).getId();
            if (selectedAccountID != null) {

                for (EditText editText : editTextsArray) {
                    if (editText.getText().toString().trim().isEmpty()) {
                        editText.setError("Required");
                        return false;
                    }
                }

                // These assignments replace any edit-mode prefill values, so edits made in the
                // form are what get posted.
                receivedAmount = etReceivedAmount.getText().toString().trim();
                receivedDate = tvReceivedDate.getText().toString().trim();
                receiptNo = etReceiptNo.getText().toString().trim();
                remarks = etRemarks.getText().toString().trim();
                receivedFrom = etReceivedFrom.getText().toString().trim();
            }

        } else {
            Toast.makeText(activity, "Please select credit account", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void getSpinnerDataApiCall(Spinner spnCreditAcc) {

        // If no "userID" is stored, an empty string is sent.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<DropDownListResponse> call = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID);

        // enqueue runs the request in the background, and Retrofit delivers the callbacks on the
        // Android main thread, so the views can be touched inside them.
        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(@NonNull Call<DropDownListResponse> call, @NonNull Response<DropDownListResponse> response) {

                // The loading indicator is hidden for every response code, including those that
                // are not handled below.
                spinKitView.setVisibility(View.GONE);

                // Only a 200 reply fills the spinner; a 400 shows the server's message, and other
                // codes leave the spinner empty.
                if (response.code() == 200) {
                    DropDownListResponse dropDownListResponse = response.body();
                    if (dropDownListResponse.getStatus().equals(Boolean.TRUE)) {
                        // Each account head becomes one model holding its head id and head name,
                        // appended to the shared list.
                        for (int i = 0; i < dropDownListResponse.getAccountHeads().size(); i++) {
                            DropDownSpnListModels spnListModels = new DropDownSpnListModels();
                            spnListModels.setId(dropDownListResponse.getAccountHeads().get(i).getHeadId());
                            spnListModels.setName(dropDownListResponse.getAccountHeads().get(i).getHeadName());

                            accountSpnListModels.add(spnListModels);
                        }

                        // Names are collected in list order so that spinner positions line up with
                        // accountSpnListModels.
                        List<String> spnList = new ArrayList<>();

                        for (DropDownSpnListModels account : accountSpnListModels) {
                            spnList.add(account.getName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, spnList);
                        spnCreditAcc.setAdapter(adapter);

                        // In edit mode the stored "creditAcc" id is compared with each head id; if
                        // it matches the head at index 2, setSelection(2) shows that account. If
                        // several heads match, the last match is the one selected.
                        if (bsContext.equals(BS_EDIT_PAYMENT)) {
                            if (selectedAccountID != null && !selectedAccountID.isEmpty())
                                for (int i = 0; i < accountSpnListModels.size(); i++) {
                                    if (selectedAccountID.equals(accountSpnListModels.get(i).getId()))
                                        spnCreditAcc.setSelection(i);
                                }
                        }

                    } else {
                        Log.e("SupplierSpn", "can't fetch");
                        //Handle unsuccessful scenarios
                    }
                } else if (response.code() == 400) {
                    // A 400 body is parsed as ErrorResponse so that its message can be shown.
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<DropDownListResponse> call, @NonNull Throwable t) {
                spinKitView.setVisibility(View.GONE);

                // An IOException means the request could not reach the server; any other Throwable
                // is logged as a conversion problem.
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();

                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    private void postClientPaymentApiCall() {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // call stays null when bsContext is neither "addPayment" nor edit mode, and then nothing
        // is sent.
        Call<ErrorResponse> call = null;
        try {
            // Body fields come from the values validate just copied, plus the user id and the
            // project as reference_id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", sharedPreferences.getString("userID", ""));
            jsonObject.put("tr_type", "client_payment_transaction");
            jsonObject.put("reference_type", "project");
            jsonObject.put("reference_id", projectID);
            jsonObject.put("received_from", receivedFrom);
            jsonObject.put("received_amount", receivedAmount);
            jsonObject.put("received_date", receivedDate);
            jsonObject.put("receipt_no", receiptNo);
            jsonObject.put("credit_acc", selectedAccountID);
            jsonObject.put("remarks", remarks);
            if (bsContext.equals("addPayment")) {
                call = apiInterface.postClientPaymentResponseCall(Utils.getApiHeaders(), jsonObject.toString());
            } else if (bsContext.equals(BS_EDIT_PAYMENT)) {
                // transaction_id is added only in edit mode, which identifies the record to
                // change.
                jsonObject.put("transaction_id", transactionId);
                call = apiInterface.postEditClientPaymentResponseCall(Utils.getApiHeaders(), jsonObject.toString());
            } else {
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            if (call != null) {
                // Kept for the reply: closing the sheet first clears mListener in onDetach.
                final ItemClickListener listener = mListener;
                call.enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ErrorResponse> call, @NonNull Response<ErrorResponse> response) {
                        Log.e("Response", "call");
                        // A save counts as successful only on a 201 reply whose body status is
                        // true; a false status is only logged.
                        if (response.code() == 201) {
                            ErrorResponse errorResponse = response.body();

                            if (errorResponse.getStatus().equals(Boolean.TRUE)) {
                                Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                                // The sheet is dismissed before the host is told, so the host
                                // reacts after the sheet has closed.
                                dismiss();
                                listener.onItemClick();
                            } else {
                                Log.e("PurchaseSlipAddition", "Failed");
                            }
                        } else if (response.code() == 400) {
                            Log.e("Response", "400");
                            Gson gson = new GsonBuilder().create();
                            ErrorResponse errorResponse;
                            try {
                                errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                                // The application context is used here for the toast.
                                Toast.makeText(activity.getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ErrorResponse> call, @NonNull Throwable t) {
                        Log.e("Response", "fail");
                        if (t instanceof IOException)
                            Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                        else {
                            Log.e("Big Problems", "conversion issue!");
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The host implements this; onItemClick carries no data and fires once after a successful add
     * or edit.
     */
    public interface ItemClickListener {
        void onItemClick();
    }
}
