/*
 * Edits an existing subcontract payment that arrives in the launching intent under "PAYMENT",
 * reusing the add-payment layout. onCreate fills the amount and date, then starts an asynchronous
 * fetch of account heads and payment modes. The fetch callback fills both spinners and preselects
 * the entries whose ids match the payment's stored debit account and transaction mode. The button
 * goes ahead only when both spinners have a selection and validate passes. updatePayment then
 * sends the chosen items' ids with the payment's own transaction and reference fields, and a 201
 * reply reopens the contract screen on tab 3.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.zallador.smartbuild.retrofitResponse.SubContractResponse;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdatePaymentActivity extends AppCompatActivity {

    /**
     * Set in onCreate; the spinner callback matches against its debit account and mode ids, and
     * updatePayment copies its id, type and reference fields into the request.
     */
    SubContractResponse.Payment currentPayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_payment);
        EditText amt = findViewById(R.id.et_paid_amount);
        TextView paidDate = findViewById(R.id.paid_date);
        Spinner debitAc = findViewById(R.id.acc_dropdown);
        Spinner paymentMode = findViewById(R.id.payment_mode_dropdown);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The payment layout's submit button uses this id; only its label changes here.
        Button updateBtn = findViewById(R.id.add_bill_btn);
        updateBtn.setText("Update Payment");

        toolbar.setTitle("Edit payment");
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        paidDate.setOnClickListener(view -> Utils.showDatePicker(this, paidDate));

        // Requires a "PAYMENT" serializable extra; when the intent has no extras, getExtras()
        // returns null and this throws.
        currentPayment = (SubContractResponse.Payment) getIntent().getExtras().getSerializable("PAYMENT");
        amt.setText(currentPayment.getAmount());
        try {
            // Reformats the stored date with the second pattern; if parsing throws, the catch
            // shows the stored text as it is.
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-mm-dd");
            paidDate.setText(new SimpleDateFormat("dd-mm-yyyy").format(oldFormat.parse(currentPayment.getPaymentDate())));
        } catch (Exception e) {
            paidDate.setText(currentPayment.getPaymentDate());
        }

        // Called after currentPayment is assigned, because the callback reads it to preselect;
        // until the reply arrives both spinners are empty and the button refuses to submit.
        getSpinnerData(debitAc, paymentMode);

        updateBtn.setOnClickListener(view -> {
                    if (debitAc.getSelectedItem() == null || paymentMode.getSelectedItem() == null) {
                        Utils.shortToast(this, "Selection Required");
                    } else if (validate(amt, paidDate)) {
                        // The spinners hold the fetched objects themselves, so the casts recover
                        // them and their ids are sent rather than their display text.
                        updatePayment(amt.getText().toString(), paidDate.getText().toString(),
                                ((DropDownListResponse.AccountHead) debitAc.getSelectedItem()).getHeadId(),
                                ((DropDownListResponse.PaymentMode) paymentMode.getSelectedItem()).getId());

                    }
                }
        );

    }


    void getSpinnerData(Spinner debitAc, Spinner paymentMode) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        Call<DropDownListResponse> call = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(),
                sharedPrefRepo.getUserId(), sharedPrefRepo.getProjectId());

        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                DropDownListResponse dropDownListResponse = response.body();

                // On any other status, an empty body or a network failure, the spinners stay
                // without adapters and no update can be sent.
                if (response.code() == 200 && dropDownListResponse != null) {

                    debitAc.setAdapter(new ArrayAdapter(UpdatePaymentActivity.this, android.R.layout.simple_spinner_dropdown_item,
                            dropDownListResponse.getAccountHeads()));
                    paymentMode.setAdapter(new ArrayAdapter(UpdatePaymentActivity.this, android.R.layout.simple_spinner_dropdown_item,
                            dropDownListResponse.getPaymentModes()));

                    // Linear search by id equality; the first match sets the position and stops
                    // the loop, and with no match the spinner stays on its default first item.
                    for (DropDownListResponse.AccountHead ac : dropDownListResponse.getAccountHeads()) {
                        if (ac.getHeadId().equals(currentPayment.getDebitAc())) {
                            debitAc.setSelection(dropDownListResponse.getAccountHeads().indexOf(ac));
                            break;
                        }
                    }
                    // Same search for payment modes, compared with the payment's stored
                    // transaction mode.
                    for (DropDownListResponse.PaymentMode mode : dropDownListResponse.getPaymentModes()) {
                        if (mode.getId().equals(currentPayment.getTrMode())) {
                            paymentMode.setSelection(dropDownListResponse.getPaymentModes().indexOf(mode));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DropDownListResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Checks run in order and only the first failure is shown. parseFloat is reached only for
     * non-empty text, and the amount must be above zero, so "0" fails and "2500.5" passes.
     */
    private boolean validate(EditText amt, TextView date) {
        String msg = "";
        if (amt.getText().length() == 0) {
            msg = "Enter paid amount";
        } else if (Float.parseFloat(amt.getText().toString()) <= 0) {
            msg = "Enter amount greater than zero";
        } else if (!Utils.dateMatcher(date.getText().toString())) {
            msg = "Select paid date";
        }

        if (!msg.equals("")) {
            Utils.shortToast(this, msg);
            return false;
        } else {
            return true;
        }

    }


    /**
     * debitAc and payMode are ids taken from the selected spinner objects, not labels.
     */
    void updatePayment(String paidAmount, String paidDate, String debitAc, String payMode) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        try {
            JSONObject json = new JSONObject();

            json.put("user_id", sharedPrefRepo.getUserId());
            json.put("work_id", sharedPrefRepo.getProjectId());
            // These four values come unchanged from the loaded payment and identify the
            // transaction being edited; only amount, date, account and mode come from the form.
            json.put("transaction_id", currentPayment.getPaymentId());
            json.put("tr_type", currentPayment.getTrType());
            json.put("reference_id", currentPayment.getRefId());
            json.put("reference_type", currentPayment.getRefType());
            json.put("paid_amount", paidAmount);
            json.put("paid_date", paidDate);
            json.put("debit_acc", debitAc);
            json.put("payment_mode", payMode);


            Call<ErrorResponse> call = apiInterface.updateSubContractPayment(Utils.getApiHeaders(), json.toString());


            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {

                    // Only 201 counts as success; any other code, 200 included, shows the HTTP
                    // status message.
                    if (response.code() == 201) {
                        Utils.shortToast(UpdatePaymentActivity.this, "Payment updated successfully");

                        Intent intent = new Intent(UpdatePaymentActivity.this, SingleSubContractActivity.class);
                        intent.putExtra("CONTRACT_ID", getIntent().getExtras().getString("CONTRACT_ID"));
                        // Tab position 3 is sent here, while the bill editor sends 2;
                        // SingleSubContractActivity reads it.
                        intent.putExtra("TAB_POS", 3);
                        // CLEAR_TOP closes the activities above an existing
                        // SingleSubContractActivity in the task, this one included, instead of
                        // stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        Utils.shortToast(UpdatePaymentActivity.this, response.message());
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Utils.shortToast(UpdatePaymentActivity.this, "Something went wrong");

                }
            });

        } catch (Exception e) {
            // Catches a JSONException from put and any other exception thrown while building or
            // queueing the call.
            Utils.shortToast(this, "Something went wrong");
        }
    }
}
