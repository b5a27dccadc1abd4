/*
 * Records a payment on a subcontract, either as an advance on the contract or against one of its
 * bills. onCreate reads PAYMENT_TYPE and CONTRACT_ID from the intent, sets the reference fields
 * from them, starts the dropdown request that fills the debit-account and payment-mode spinners,
 * and binds the submit button. On submit the spinners, the amount and the date are checked before
 * postPayment sends a JSON body built from those fields. A 201 reply reopens
 * SingleSubContractActivity for the contract on tab position 3.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class AddPaymentActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent and read by postPayment when the button is pressed: the
     * reference id, transaction type and reference type for the chosen payment kind, plus the
     * contract id.
     */
    String refId, trType, refType, contractId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);

        EditText paidAmountEt = findViewById(R.id.et_paid_amount);
        TextView paidDateTv = findViewById(R.id.paid_date);

        Spinner debitAccDropdownSp = findViewById(R.id.acc_dropdown);
        Spinner paymentModeDropdownSp = findViewById(R.id.payment_mode_dropdown);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        paidDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showDatePicker(AddPaymentActivity.this, paidDateTv);
            }
        });

        getSpinnerData(debitAccDropdownSp, paymentModeDropdownSp);

        String paymentType = getIntent().getExtras().getString("PAYMENT_TYPE");

        contractId = getIntent().getExtras().getString("CONTRACT_ID");
        // The id is logged at warning level with a suffix appended, so a missing id shows up as
        // "nullXX".
        Log.w("_TAG_C", contractId + "XX");
        // For "advance" the payment references the contract itself; for "bill" it references the
        // BILL_ID extra. Any other value leaves refId, trType and refType null.
        switch (paymentType) {
            case "advance":
                refId = contractId;
                trType = "subcontract_advance_transaction";
                refType = "subcontract";
                break;
            case "bill":
                refId = getIntent().getExtras().getString("BILL_ID");
                trType = "subcontract_bill_transaction";
                refType = "subcontract_bill";
                break;
            default:
                break;
        }

        findViewById(R.id.add_bill_btn).setOnClickListener(view -> {
            // The spinners stay empty until the dropdown request has filled them.
            if (debitAccDropdownSp.getSelectedItem() == null || paymentModeDropdownSp.getSelectedItem() == null) {
                Utils.shortToast(AddPaymentActivity.this, "Selection Required");
            } else if (validate(paidAmountEt, paidDateTv)) {
                String paidAmount = paidAmountEt.getText().toString();
                String paidDate = paidDateTv.getText().toString();

                // These casts match the element types bound in getSpinnerData; only the ids of the
                // selected objects are posted.
                DropDownListResponse.AccountHead selctedAccHead = (DropDownListResponse.AccountHead) debitAccDropdownSp.getSelectedItem();
                DropDownListResponse.PaymentMode selctedPaymentMode = (DropDownListResponse.PaymentMode) paymentModeDropdownSp.getSelectedItem();
                String debitAccId = selctedAccHead.getHeadId();
                String paymentModeId = selctedPaymentMode.getId();

                postPayment(paidAmount, paidDate, debitAccId, paymentModeId);

            }
        });

    }

    /**
     * Sends the same dropdown request as the bill form, but the tax percentages in the reply are
     * not used here.
     */
    void getSpinnerData(Spinner debitAccDropdownSp, Spinner paymentModeDropdownSp) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        Call<DropDownListResponse> call = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(), sharedPrefRepo.getUserId(), sharedPrefRepo.getProjectId());
        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                DropDownListResponse ddListResponse = response.body();
                // Any other status or a null body, like onFailure, leaves both spinners empty, so
                // submit keeps showing Selection Required.
                if (response.code() == 200 && ddListResponse != null) {

                    ArrayAdapter debitAccDropdownAdapter = new ArrayAdapter(AddPaymentActivity.this, android.R.layout.simple_spinner_dropdown_item, ddListResponse.getAccountHeads());
                    debitAccDropdownSp.setAdapter(debitAccDropdownAdapter);

                    ArrayAdapter paymentModeDropdownAdapter = new ArrayAdapter(AddPaymentActivity.this, android.R.layout.simple_spinner_dropdown_item, ddListResponse.getPaymentModes());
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
     * The amount is parsed as a float, so "0" gets the greater-than-zero message and "1" or
     * "2500.50" passes. Unlike the bill form, the paid date is always required here.
     */
    private boolean validate(EditText paidAmountEt, TextView paidDateTv) {
        String validationMsg = "";
        // Only an empty field is caught here; unlike the bill form, points are not stripped before
        // this test.
        if (paidAmountEt.getText().length() == 0) {
            validationMsg = "Enter paid amount";
        } else if (Float.parseFloat(paidAmountEt.getText().toString()) <= 0) {
            validationMsg = "Enter amount greater than zero";
        } else if (!Utils.dateMatcher(paidDateTv.getText().toString())) {
            validationMsg = "Select paid date";
        }

        // An empty message means every check passed; otherwise only the first failing check is
        // toasted.
        if (!validationMsg.equals("")) {
            Utils.shortToast(this, validationMsg);
            return false;
        } else {
            return true;
        }

    }


    /**
     * Posts a payment. The reference fields come from the PAYMENT_TYPE switch in
     * onCreate. Only a 201 reply counts as success.
     */
    void postPayment(String paidAmount, String paidDate, String debitAccId, String paymentModeId) {
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        JSONObject jsonBody = new JSONObject();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            jsonBody.put("user_id", sharedPrefRepo.getUserId());
            jsonBody.put("work_id", sharedPrefRepo.getProjectId());
            // contract_id is always sent, while reference_id carries the contract id for an
            // advance and the bill id for a bill payment.
            jsonBody.put("contract_id", contractId);
            jsonBody.put("tr_type", trType);
            jsonBody.put("reference_id", refId);
            jsonBody.put("reference_type", refType);
            jsonBody.put("paid_amount", paidAmount);
            jsonBody.put("paid_date", paidDate);
            jsonBody.put("debit_acc", debitAccId);
            jsonBody.put("payment_mode", paymentModeId);
            Call<ErrorResponse> call = apiInterface.postSubContractPayment(Utils.getApiHeaders(), jsonBody.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Only 201 counts as success; any other status toasts the HTTP reason phrase
                    // from response.message().
                    if (response.code() == 201) {
                        Utils.shortToast(AddPaymentActivity.this, "Payment added successfully");
                        Intent intent = new Intent(AddPaymentActivity.this, SingleSubContractActivity.class);
                        intent.putExtra("CONTRACT_ID", contractId);
                        intent.putExtra("TAB_POS", 3);
                        // CLEAR_TOP removes the activities above an existing contract screen in
                        // the task, so the user lands on its tab position 3 with the same contract
                        // id.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Utils.shortToast(AddPaymentActivity.this, response.message());
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Utils.shortToast(AddPaymentActivity.this, "Something went wrong");
                    return;
                }
            });
        } catch (Exception e) {
            Utils.shortToast(this, "Something went wrong");
        }
    }
}
