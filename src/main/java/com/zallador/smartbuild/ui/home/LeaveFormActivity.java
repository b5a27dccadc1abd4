/*
 * Collects a leave date and a reason and posts them as JSON, with the stored user id, to the
 * leave-application endpoint. Tapping the date field opens the shared date picker, seeded with a
 * date seven days ahead. The submit button checks both inputs, then disables itself while one
 * asynchronous request runs. A 201 reply shows a success toast and returns to ProfileActivity with
 * activities above it cleared. Any other reply or a failure shows an error toast, and both paths
 * turn the button back on.
 */
package com.zallador.smartbuild.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveFormActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView dateTv;
    private EditText reasonText;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_form);

        toolbar = findViewById(R.id.toolbar);
        dateTv = findViewById(R.id.date);
        reasonText = findViewById(R.id.reason_et);
        submitBtn = findViewById(R.id.submit_btn);

        toolbar.setNavigationOnClickListener(view -> {
            this.onBackPressed();
        });

        dateTv.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls over month and year, so a week from the 28th lands in the next
            // month.
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            // MONTH is zero-based, hence the +1, and no field is zero-padded: day 5 with MONTH 0
            // becomes "5-1-" followed by the year.
            String date = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);

            // The picker receives the field it fills, the week-ahead string and an empty string.
            Utils.showDatePicker(LeaveFormActivity.this, dateTv, date,"");

        });


        submitBtn.setOnClickListener(view -> {
            // The field's text must pass Utils.dateMatcher before anything else is checked. A
            // reason of zero length counts as missing, but one made only of spaces passes.
            if(! Utils.dateMatcher(dateTv.getText().toString())){
                Utils.shortToast(this, "Please select a date");
            }else if(reasonText.getText().length() < 1){
                Utils.shortToast(this, "Please enter reason");
            }else {
                // Disabling the button before the request keeps repeated taps from posting
                // duplicate applications; the response and failure callbacks re-enable it.
                submitBtn.setEnabled(false);
                postLeaveApplication(dateTv.getText().toString(), reasonText.getText().toString());
            }

        });
    }

    private void postLeaveApplication(String date, String reason){
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

        JSONObject jsonObject = new JSONObject();

        try {

            // The user id comes from SharedPrefRepo, so a login must already have stored it.
            jsonObject.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
            jsonObject.put("leave_date", date);
            jsonObject.put("reason", reason);

            Call<ErrorResponse> call = api.postLeaveApplication(Utils.getApiHeaders(), jsonObject.toString());

            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Only 201 counts as success; a 200 or any other code falls through to the
                    // error toast.
                    if (response.code() == 201){
                        Utils.shortToast(LeaveFormActivity.this, "Application submitted successfully");
                        startActivity(new Intent(LeaveFormActivity.this, ProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));

                    } else {
                        Utils.shortToast(LeaveFormActivity.this, "Something went wrong");
                    }

                    // This runs on the success path too, after ProfileActivity has been started.
                    submitBtn.setEnabled(true);
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Utils.shortToast(LeaveFormActivity.this, "Something went wrong");
                    submitBtn.setEnabled(true);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
