/*
 * Collects a subcontract bill from a form and posts it to the server as JSON. onCreate wires the
 * date pickers and starts an asynchronous dropdown request whose reply fills the tax,
 * debit-account and payment-mode spinners. The submit button checks that all three spinners have a
 * selection, runs validate, and hands the field strings to postContractBill. postContractBill adds
 * the user and project ids from SharedPrefRepo and the CONTRACT_ID intent extra. On a 201 reply it
 * opens SingleSubContractActivity on tab position 2 for the same contract, so the dropdown request
 * must succeed before any bill can be sent.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBillActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bill);

        TextView billDateTv = findViewById(R.id.bill_date);
        TextView paidDateTv = findViewById(R.id.paid_date);

        EditText billNoEt = findViewById(R.id.et_bill_no);
        EditText grossAmountEt = findViewById(R.id.et_gross_amount);
        EditText paidAmountEt = findViewById(R.id.et_paid_amount);


        Spinner taxDropdownSp = findViewById(R.id.tax_percent_dropdown);
        Spinner debitAccDropdownSp = findViewById(R.id.acc_dropdown);
        Spinner paymentModeDropdownSp = findViewById(R.id.payment_mode_dropdown);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The navigation icon acts like the back button and leaves without posting anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        billDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is handed the TextView itself, and validate later reads its text back
                // through Utils.dateMatcher; no other field in this class holds the chosen date.
                Utils.showDatePicker(AddBillActivity.this, billDateTv);
            }
        });

        paidDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showDatePicker(AddBillActivity.this, paidDateTv);
            }
        });

        // The spinners have no adapter until the dropdown request below returns 200 with a body.
        // The submit handler reads their selected items, so it refuses to post until that request
        // has filled them.
        getSpinnerData(taxDropdownSp, debitAccDropdownSp, paymentModeDropdownSp);
        findViewById(R.id.add_bill_btn).setOnClickListener(view -> {
            // getSelectedItem is null while a spinner has no adapter or an empty list, so an empty
            // list from the server keeps this toast showing just as a failed request does.
            if (taxDropdownSp.getSelectedItem() == null || debitAccDropdownSp.getSelectedItem() == null || paymentModeDropdownSp.getSelectedItem() == null) {
                Utils.shortToast(AddBillActivity.this, "Selection Required");
            } else if (validate(grossAmountEt, paidAmountEt, billDateTv, paidDateTv)) {
                // The bill number is not checked, so an empty field is posted as an empty string.
                String billNo = billNoEt.getText().toString();
                String billDate = billDateTv.getText().toString();

                String grossAmount = grossAmountEt.getText().toString();
                // The tax spinner holds whatever objects getTaxPercentages returned, and their
                // toString is what is sent as tax_percent.
                String taxPercent = taxDropdownSp.getSelectedItem().toString();
                String paidAmount = paidAmountEt.getText().toString();
                String paidDate = paidDateTv.getText().toString();

                // These casts rely on getSpinnerData having bound AccountHead and PaymentMode
                // lists to these two spinners; ArrayAdapter labels each row with the object's
                // toString, while only the ids are posted.
                DropDownListResponse.AccountHead selctedAccHead = (DropDownListResponse.AccountHead) debitAccDropdownSp.getSelectedItem();
                DropDownListResponse.PaymentMode selctedPaymentMode = (DropDownListResponse.PaymentMode) paymentModeDropdownSp.getSelectedItem();
                String debitAccId = selctedAccHead.getHeadId();
                String paymentModeId = selctedPaymentMode.getId();

                postContractBill(billNo, billDate, grossAmount, taxPercent, paidAmount, paidDate, debitAccId, paymentModeId);

            }
        });

    }

    /**
     * Checks run in order and only the first failure is toasted. Amounts are compared as floats,
     * so "1000" and "1000.00" are treated as equal; an amount typed as a lone point counts as not
     * entered.
     */
    private boolean validate(EditText grossAmountEt, EditText paidAmountEt, TextView billDateTv, TextView paidDateTv) {
        String validationMsg = "";
        // Because points are stripped before the empty test, "." and ".." both count as not
        // entered, while "1.5" still passes.
        if (grossAmountEt.getText().toString().replace(".", "").isEmpty()) {
            validationMsg = "Enter gross amount";
        } else if (paidAmountEt.getText().toString().replace(".", "").isEmpty()) {
            validationMsg = "Enter paid amount";
        } else if (Float.parseFloat(grossAmountEt.getText().toString()) < Float.parseFloat(paidAmountEt.getText().toString())) {
            validationMsg = "Paid amount is greater than gross amount";
        } else if (!Utils.dateMatcher(billDateTv.getText().toString())) {
            validationMsg = "Select bill date";
        } else if (Float.parseFloat(paidAmountEt.getText().toString()) != 0 && !Utils.dateMatcher(paidDateTv.getText().toString())) {
            validationMsg = "Select paid date";
        }

        // The empty string means no check failed, since each failing branch sets a non-empty
        // message.
        if (!validationMsg.equals("")) {
            Utils.shortToast(this, validationMsg);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Fetches tax percentages, account heads and payment modes for the saved user and project in
     * one request, then binds each list to its spinner with a plain ArrayAdapter.
     */
    void getSpinnerData(Spinner taxDropdownSp, Spinner debitAccDropdownSp, Spinner paymentModeDropdownSp) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        Call<DropDownListResponse> call = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(), sharedPrefRepo.getUserId(), sharedPrefRepo.getProjectId());
        // Retrofit on Android delivers these callbacks on the main thread, which is why the
        // adapters can be set directly inside onResponse.
        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                DropDownListResponse ddListResponse = response.body();
                // Any other status or a null body leaves the spinners without adapters, and
                // onFailure does the same; nothing is retried or shown to the user.
                if (response.code() == 200 && ddListResponse != null) {

                    // tax dropdown
                    ArrayAdapter taxDropdownAdapter = new ArrayAdapter(AddBillActivity.this, android.R.layout.simple_spinner_dropdown_item, ddListResponse.getTaxPercentages());
                    taxDropdownSp.setAdapter(taxDropdownAdapter);

                    // debit acc dropdown
                    ArrayAdapter debitAccDropdownAdapter = new ArrayAdapter(AddBillActivity.this, android.R.layout.simple_spinner_dropdown_item, ddListResponse.getAccountHeads());
                    debitAccDropdownSp.setAdapter(debitAccDropdownAdapter);

                    // payment mode dropdown
                    ArrayAdapter paymentModeDropdownAdapter = new ArrayAdapter(AddBillActivity.this, android.R.layout.simple_spinner_dropdown_item, ddListResponse.getPaymentModes());
                    paymentModeDropdownSp.setAdapter(paymentModeDropdownAdapter);

                }
            }

            @Override
            public void onFailure(Call<DropDownListResponse> call, Throwable t) {
                return;
            }
        });
    }

    /**
     * Every value goes into the body as a string, and the amounts are sent exactly as typed rather
     * than as parsed numbers.
     */
    void postContractBill(String billNo, String billDate, String grossAmount, String taxPercent, String paidAmount, String paidDate, String debitAccId, String paymentModeId) {
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        JSONObject jsonBody = new JSONObject();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            jsonBody.put("user_id", sharedPrefRepo.getUserId());
            jsonBody.put("work_id", sharedPrefRepo.getProjectId());
            // contract_id comes from the CONTRACT_ID extra of the intent that started this screen;
            // the same extra is passed on after success.
            jsonBody.put("contract_id", getIntent().getExtras().getString("CONTRACT_ID"));
            jsonBody.put("bill_type", "subcontract");
            jsonBody.put("bill_no", billNo);
            jsonBody.put("bill_date", billDate);
            jsonBody.put("payable_amount", grossAmount);
            jsonBody.put("tax_percent", taxPercent);
            jsonBody.put("paid_amount", paidAmount);
            jsonBody.put("paid_date", paidDate);
            jsonBody.put("debit_acc", debitAccId);
            jsonBody.put("payment_mode", paymentModeId);
            // The body is serialized by hand and passed to the API as a string rather than as a
            // typed object.
            Call<ErrorResponse> call = apiInterface.postSubContractBill(Utils.getApiHeaders(), jsonBody.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Only 201 counts as success; any other status toasts the HTTP reason phrase
                    // from response.message().
                    if (response.code() == 201) {
                        Utils.shortToast(AddBillActivity.this, "Bill added successfully");
                        Intent intent = new Intent(AddBillActivity.this, SingleSubContractActivity.class);
                        intent.putExtra("CONTRACT_ID", getIntent().getExtras().getString("CONTRACT_ID"));
                        intent.putExtra("TAB_POS", 2);
                        // CLEAR_TOP removes the activities above an existing
                        // SingleSubContractActivity in the task, so the user returns to the
                        // contract screen on its tab position 2.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Utils.shortToast(AddBillActivity.this, response.message());
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Utils.shortToast(AddBillActivity.this, "Something went wrong");
                    return;
                }
            });
        } catch (Exception e) {
            Utils.shortToast(this, "Something went wrong");
        }
    }


}
