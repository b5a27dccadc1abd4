/*
 * Settings screen offering logout and a password change. Logout marks the login preference and the
 * token-changed flag, then restarts at `LogInActivity` with a fresh task. The submit button checks
 * that the three password fields are non-empty and posts them, with the stored user id, to the
 * change-password endpoint.
 */
package com.zallador.smartbuild.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.databinding.ActivitySettingsBinding;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Name of a separate preference file and the key inside it that logout sets to true.
     */
    private static final String SHARED_PREF_FIRE_BASE = "SHARED_PREF_FIRE_BASE",
            FIRE_BASE_TOKEN_CHANGED = "fire_base_token_changed";
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private Toolbar toolbar;
    private ActivitySettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        // Data binding provides the three password inputs that `mbtnSubmitOnClick` reads.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Logout only writes preferences and restarts navigation; it makes no server call here.
     */
    public void btnLogOutOnClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        // Writes 0 to the "flag" key of the login preferences; `apply` saves it asynchronously.
        myEdit.putInt("flag", 0);
        myEdit.apply();

        SharedPreferences sharedPreferencesFireBase = getSharedPreferences(SHARED_PREF_FIRE_BASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditFireBase = sharedPreferencesFireBase.edit();
        myEditFireBase.putBoolean(FIRE_BASE_TOKEN_CHANGED, true);
        myEditFireBase.apply();

        Intent intent = new Intent(SettingsActivity.this, LogInActivity.class);
        // `CLEAR_TASK` together with `NEW_TASK` removes every activity in the task, so Back cannot
        // return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Values are trimmed, so input of only spaces counts as empty. New and confirm are not
     * compared here; both are sent as entered.
     */
    public void mbtnSubmitOnClick(View view) {
        String inPass = binding.etInputCurrentPassword.getText().toString().trim();
        String newPass = binding.etInputNewPassword.getText().toString().trim();
        String conPass = binding.etInputConfirmPassword.getText().toString().trim();
        if (!inPass.isEmpty() && !newPass.isEmpty() && !conPass.isEmpty()) {
            changePasswordApiCall(inPass, newPass, conPass);
        } else {
            Toast.makeText(SettingsActivity.this, "Enter all data", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private void changePasswordApiCall(String inPass, String newPass, String conPass) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject params = new JSONObject();
            // An empty user id is sent if none is stored.
            params.put("user_id", sharedPreferences.getString("userID", ""));
            params.put("current_password", inPass);
            params.put("new_password", newPass);
            params.put("new_password_confirm", conPass);
            Call<ErrorResponse> call = apiInterface.postChangePasswordResponseCall(Utils.getApiHeaders(), params.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Success is only a 201 with a true status: it shows the server message and
                    // leaves the screen. A 201 with a false status only logs.
                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();
                        if (errorResponse.getStatus().equals(true)) {
                            Toast.makeText(SettingsActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else {
                            Log.e("AttendanceMarking", "Failed");
                        }
                    } else if (response.code() == 400) {
                        // For a 400, the server's message is parsed from the error body and shown.
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse errorResponse;
                        try {
                            errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Log.e("Response", "fail");
                    // An `IOException` means a network failure and shows a retry toast; any other
                    // error only logs.
                    if (t instanceof IOException) {
                        Toast.makeText(SettingsActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
