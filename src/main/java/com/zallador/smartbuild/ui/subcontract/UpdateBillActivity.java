/*
 * Edits an existing subcontract bill that arrives in the launching intent under "BILL", reusing
 * the add-bill layout with its payment section hidden. onCreate fills the fields from that bill
 * and starts an asynchronous fetch of tax percentages, whose callback fills the spinner and
 * preselects the bill's current tax. The button goes ahead only when a tax item is selected and
 * validate passes. updateBill then sends a JSON body built from the form, the stored user and
 * project ids, the bill's id and the "CONTRACT_ID" extra. A 201 reply reopens
 * SingleSubContractActivity on tab position 2.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class UpdateBillActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent extra; read later by the spinner callback to preselect
     * the tax and by updateBill for the bill id.
     */
    SubContractResponse.Bill currentBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bill);

        // Requires the launching intent to carry extras with a "BILL" serializable; when there are
        // no extras, getExtras() returns null and this line throws.
        currentBill = (SubContractResponse.Bill) getIntent().getExtras().getSerializable("BILL");

        TextView date = findViewById(R.id.bill_date);
        EditText billNo = findViewById(R.id.et_bill_no);
        EditText amt = findViewById(R.id.et_gross_amount);
        Spinner taxPer = findViewById(R.id.tax_percent_dropdown);
        Toolbar toolbar = findViewById(R.id.toolbar);
        Button billBtn = findViewById(R.id.add_bill_btn);
        // The shared layout also holds payment fields, and hiding them leaves only the bill
        // inputs.
        findViewById(R.id.payment_layout).setVisibility(View.GONE);
        billBtn.setText("Update Bill");

        // The fetch is asynchronous, so the spinner stays empty until the reply arrives; until
        // then getSelectedItem() is null and the button only shows "Selection Required".
        getSpinnerData(taxPer);
        billNo.setText(currentBill.getBillNo());
        try {
            // Parses the stored date and reformats it with the second pattern; if parsing throws,
            // for example on a null or differently shaped value, the catch shows the stored text
            // unchanged.
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-mm-dd");
            date.setText(new SimpleDateFormat("dd-mm-yyyy").format(oldFormat.parse(currentBill.getBillDate())));

        } catch (Exception e) {
            date.setText(currentBill.getBillDate());
        }
        amt.setText(currentBill.getBillPayable());

        toolbar.setTitle("Edit bill");
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        date.setOnClickListener(view -> Utils.showDatePicker(this, date));

        // The spinner check runs before validate, so a missing selection is reported first; the
        // date is sent as the displayed text, not the stored form.
        billBtn.setOnClickListener(view -> {
                    if (taxPer.getSelectedItem() == null) {
                        Utils.shortToast(this, "Selection Required");
                    } else if (validate(billNo, amt, date)) {
                        updateBill(billNo.getText().toString(), date.getText().toString(),
                                amt.getText().toString(), taxPer.getSelectedItem().toString());
                    }
                }
        );

    }

    /**
     * Stops at the first failing check and toasts only that message; an empty msg means every
     * check passed.
     */
    private boolean validate(EditText billNo, EditText amt, TextView date) {
        String msg = "";
        if (billNo.getText().length() == 0) {
            msg = "Enter bill number";
        } else if (amt.getText().length() == 0) {
            msg = "Enter gross amount";
        } else if (!Utils.dateMatcher(date.getText().toString())) {
            msg = "Select bill date";
        }

        if (!msg.equals("")) {
            Utils.shortToast(this, msg);
            return false;
        } else {
            return true;
        }

    }


    void getSpinnerData(Spinner taxPer) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        Call<DropDownListResponse> call = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(),
                sharedPrefRepo.getUserId(), sharedPrefRepo.getProjectId());

        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                DropDownListResponse dropDownListResponse = response.body();

                // Any other status or an empty body leaves the spinner without an adapter, and
                // onFailure does nothing either, so the button keeps refusing to submit.
                if (response.code() == 200 && dropDownListResponse != null) {

                    taxPer.setAdapter(new ArrayAdapter(UpdateBillActivity.this, android.R.layout.simple_spinner_dropdown_item,
                            dropDownListResponse.getTaxPercentages()));
                    // The position is the index of the bill's tax string in the fetched list,
                    // matched with equals.
                    taxPer.setSelection(
                            dropDownListResponse.getTaxPercentages().indexOf(currentBill.getTax()));
                }
            }

            @Override
            public void onFailure(Call<DropDownListResponse> call, Throwable t) {
            }
        });
    }

    /**
     * All values travel as strings; the caller passes the selected spinner item's toString() as
     * tax.
     */
    void updateBill(String billNo, String billDate, String payable, String tax) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        try {
            JSONObject json = new JSONObject();

            json.put("user_id", sharedPrefRepo.getUserId());
            json.put("work_id", sharedPrefRepo.getProjectId());
            // Reads the contract id from the same launching intent that also supplies it to the
            // success navigation.
            json.put("contract_id", getIntent().getExtras().getString("CONTRACT_ID"));
            json.put("bill_id", currentBill.getBillId());
            json.put("bill_type", "subcontract");
            json.put("bill_no", billNo);
            json.put("bill_date", billDate);
            json.put("payable_amount", payable);
            json.put("tax_percent", tax);

            Call<ErrorResponse> call = apiInterface.updateSubContractBill(Utils.getApiHeaders(), json.toString());

            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Only 201 counts as success; any other code, 200 included, shows the HTTP
                    // status message instead.
                    if (response.code() == 201) {
                        Utils.shortToast(UpdateBillActivity.this, "Bill updated successfully");

                        Intent intent = new Intent(UpdateBillActivity.this, SingleSubContractActivity.class);
                        intent.putExtra("CONTRACT_ID", getIntent().getExtras().getString("CONTRACT_ID"));
                        intent.putExtra("TAB_POS", 2);
                        // CLEAR_TOP closes the activities above an existing
                        // SingleSubContractActivity in the task, this one included, instead of
                        // stacking a second copy; that screen reads TAB_POS.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        Utils.shortToast(UpdateBillActivity.this, response.message());
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Utils.shortToast(UpdateBillActivity.this, "Something went wrong");

                }
            });

        } catch (Exception e) {
            // Catches a JSONException from put and any other exception thrown while building or
            // queueing the request.
            Utils.shortToast(this, "Something went wrong");
        }
    }
}
