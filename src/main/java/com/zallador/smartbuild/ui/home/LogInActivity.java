/*
 * Signs a user in as company staff or as a client, and on start checks whether to offer the client
 * option and an app update. onCreate fires two independent requests against the stored webAppUrl:
 * a settings call that may reveal the login-type spinner, and an update call that opens a dialog
 * when the server reports a build above versionCode. The login button posts username, password and
 * a type of "company" or "client", chosen by loginType. On a 200 reply with status true it writes
 * the user's data to the SHARED_PREF_LOGIN preferences and picks the next screen. Staff routing
 * depends on access, attendance and sign-off fields in the reply; clients always go to the client
 * splash screen.
 */
package com.zallador.smartbuild.ui.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.AppUpdateResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.LogInResponse;
import com.zallador.smartbuild.retrofitResponse.SettingsResponse;
import com.zallador.smartbuild.ui.client.ClientSplashActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogInActivity extends AppCompatActivity {

    /**
     * The value chosen in the spinner; it sets the "type" sent with the login and decides which
     * success handler runs.
     */
    enum LoginType {
        COMPANY_STAFF, CLIENT
    }

    /**
     * Set to COMPANY_STAFF in onCreate, so it stays staff when the spinner is never shown or
     * touched.
     */
    private LoginType loginType;


    /**
     * Build number compared with the server's updation status: a reply of 57 opens the update
     * dialog, while 56 or less does nothing.
     */
    private final int versionCode = 56;

    private TextInputEditText etInputUserName;
    private TextInputEditText etInputPassword;

    /**
     * One preference file holds the login results and the webAppUrl and logoUrl read here;
     * updateCheck opens the same file.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private SharedPreferences sharedPreferences;
    /**
     * Shown for each login request and dismissed first thing in both of its callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log_in);

        loginType = LoginType.COMPANY_STAFF;

        sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);

        String[] loginTypes = {"Company Staff", "Client"};
        Spinner spinner = findViewById(R.id.login_type_spn);
        // The request is asynchronous, so the adapter and listener set below are in place before
        // its reply can change the spinner's visibility.
        getLoginTypes(spinner);

        ArrayAdapter<String> spnLoginTypesAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, loginTypes);
        spinner.setAdapter(spnLoginTypesAdapter);

        spnLoginTypesAdapter.notifyDataSetChanged();

        // Spinner click listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items are matched by label, so these strings must stay identical to the
                // loginTypes array.
                if(loginTypes[position].equals("Company Staff")){
                    loginType = LoginType.COMPANY_STAFF;
                }else if(loginTypes[position].equals("Client")){
                    loginType = LoginType.CLIENT;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        etInputUserName = findViewById(R.id.et_input_username);
        etInputPassword = findViewById(R.id.et_input_password);
        ImageView ivLogo = findViewById(R.id.iv_logo);

        // The update check and the logo load run independently of the settings call and of each
        // other.
        apiUpdateCall();
        Picasso.get().load(sharedPreferences.getString("logoUrl", null))
                .placeholder(R.drawable.place_holder_image_)
                .error(R.drawable.place_holder_image_)
                .into(ivLogo);
    }

    public void mbtnLogInOnClick(View view) {

        // This only guards against views missing from the layout; both fields are assigned in
        // onCreate.
        if (etInputUserName != null && etInputPassword != null) {

            JSONObject jsonObject = new JSONObject();

            // Both values are trimmed, so input made only of spaces counts as empty.
            String userN = etInputUserName.getText().toString().trim();
            String userPw = etInputPassword.getText().toString().trim();

            if (userN.isEmpty() || userPw.isEmpty()) {
                Utils.shortToast(this, "Please fill in all required fields");
            } else {

                try {
                    jsonObject.put("username", userN);
                    jsonObject.put("password", userPw);

                    // One editor serves whichever callback runs, and nothing is written unless a
                    // reply arrives with status true.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The base URL is set from the stored webAppUrl, or from an empty string when
                    // none is saved, before the client is obtained.
                    ApiClient.changeApiBaseUrl(sharedPreferences.getString("webAppUrl", ""));

                    ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

                    // The dialog can't be cancelled by the user, so it stays up until a callback
                    // dismisses it.
                    progressDialog = ProgressDialog.show(LogInActivity.this,"LOGIN", "Please Wait",false,false);

                    if(loginType == LoginType.COMPANY_STAFF) {

                        jsonObject.put("type", "company");
                        Call<LogInResponse> callLogIn = api.postLogInResponseCall(Utils.getApiHeaders(), jsonObject.toString());

                        callLogIn.enqueue(new Callback<LogInResponse>() {
                            @Override
                            public void onResponse(Call<LogInResponse> call, Response<LogInResponse> response) {
                                progressDialog.dismiss();

                                if (response.code() == 200) {

                                    final LogInResponse logInResponse = response.body();

                                    // A 200 reply with status false only logs, and the user stays
                                    // on this screen with no message.
                                    if (logInResponse.getStatus().equals(true)) {

                                        editor.putInt("flag", 1);
                                        editor.putString("userID", logInResponse.getUserId());
                                        editor.putString("userName", logInResponse.getUserAlias());
                                        editor.putString("userType", logInResponse.getUserType());

                                        editor.putInt("attendanceMarked", logInResponse.getAttendanceMarked());
                                        editor.putInt("attendanceStatus", logInResponse.getAttendanceStatus());
                                        editor.putInt("signedInStatus", logInResponse.getSignedInStatus());
                                        editor.putInt("signedOffStatus", logInResponse.getSignedOffStatus());

                                        // Without the field in the response no full access is
                                        // kept from an earlier login.
                                        if (logInResponse.getAllAccess() != null){
                                            editor.putInt("allAccess", Integer.parseInt(logInResponse.getAllAccess()));
                                        } else {
                                            editor.putInt("allAccess", 0);
                                        }

                                        editor.putString("projectSignEnabled", logInResponse.getProjectWiseSign());

                                        // apply writes to disk in the background but updates the
                                        // in-memory values at once, so the getInt and getString
                                        // reads below already see what was put here.
                                        editor.apply();

                                        int projectWiseSignStatus = logInResponse.getProjectWiseSignStatus();
                                        int signedProjectId = logInResponse.getProjectWiseSignedProject();

                                        // The checks run in this order and the first match wins.
                                        // Full access goes straight to ProjectListActivity
                                        // whatever the attendance. Unmarked attendance opens
                                        // registration with no extras. Status 2 opens registration
                                        // with userStatus 1 and context "login". For example,
                                        // allAccess "1" with attendanceMarked 0 still lands on the
                                        // project list.
                                        if (sharedPreferences.getInt("allAccess", 0)==1){
                                            Intent intent = new Intent(LogInActivity.this, ProjectListActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }else if ((logInResponse.getAttendanceMarked()) == 0) {
                                            Intent intent = new Intent(LogInActivity.this, AttendanceRegistrationActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();

                                        } else if ((logInResponse.getAttendanceStatus()) == 2) {
                                            Intent intent = new Intent(LogInActivity.this, AttendanceRegistrationActivity.class);
                                            intent.putExtra("userStatus", 1);
                                            intent.putExtra("context", "login");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();

                                        } else if (logInResponse.getAttendanceStatus() == 1) {
                                            Toast.makeText(LogInActivity.this, "Attendance Marked: On Duty", Toast.LENGTH_SHORT).show();

                                            if (logInResponse.getSignedOffStatus() == 1) {
                                                Intent intent = new Intent(LogInActivity.this, AttendanceRegistrationActivity.class);
                                                intent.putExtra("userStatus", 1);
                                                intent.putExtra("context", "signOff");
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                Intent intent;
                                                // userType was just saved from the reply, so staff
                                                // users go to StaffActivity before the project-wise
                                                // sign status is looked at.
                                                if (sharedPreferences.getString("userType", "").equals("staff")) {
                                                    intent = new Intent(LogInActivity.this, StaffActivity.class);

                                                } else if (projectWiseSignStatus == 1){
                                                    intent = new Intent(LogInActivity.this, HomeActivity.class);

                                                    SharedPrefRepo.getInstance(getApplicationContext()).setProjectId(String.valueOf(signedProjectId));
                                                    SharedPrefRepo.getInstance(getApplicationContext()).setProjectName(logInResponse.getProjectWiseSignedProjectName());

                                                } else {
                                                    intent = new Intent(LogInActivity.this, ProjectListActivity.class);

                                                }

                                                // CLEAR_TOP with NEW_TASK, plus finish(), keeps the
                                                // login screen off the back stack.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }

                                    } else {
                                        Log.e("LogInStatus", "can't fetch");
                                    }
                                } else if (response.code() == 400) {

                                    Gson gs = new GsonBuilder().create();
                                    ErrorResponse mError;
                                    try {
                                        // Reading the error body can throw IOException; it is only
                                        // printed, and no toast appears.
                                        mError = gs.fromJson(response.errorBody().string(), ErrorResponse.class);
                                        Toast.makeText(getApplicationContext(), "" + mError.getMessage(), Toast.LENGTH_LONG).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<LogInResponse> call, Throwable t) {
                                progressDialog.dismiss();

                                // Retrofit reports network errors as IOException. Any other
                                // failure, such as a body that can't be converted, is only logged.
                                if( t instanceof IOException ) {
                                    Toast.makeText(LogInActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                                }else{
                                    Log.e("Big Problems", "conversion issue!");
                                }
                            }
                        });
                    }else if(loginType == LoginType.CLIENT){
                        // No attendance or routing fields are stored for clients; clientFlag is
                        // set instead of flag, and every successful client goes to
                        // ClientSplashActivity.
                        jsonObject.put("type", "client");
                        Call<LogInResponse> callLogIn = api.postLogInResponseCall(Utils.getApiHeaders(), jsonObject.toString());

                        callLogIn.enqueue(new Callback<LogInResponse>() {
                            @Override
                            public void onResponse(Call<LogInResponse> call, Response<LogInResponse> response) {
                                progressDialog.dismiss();

                                if (response.code() == 200) {

                                    final LogInResponse logInResponse = response.body();

                                    // For clients, status false does nothing at all, not even a
                                    // log entry.
                                    if (logInResponse.getStatus().equals(true)) {

                                        editor.putInt("clientFlag", 1);
                                        editor.putString("userID", logInResponse.getUserId());
                                        editor.putString("userName", logInResponse.getUserAlias());
                                        editor.putString("userType", logInResponse.getUserType());
                                        editor.apply();
                                        Intent intent = new Intent(LogInActivity.this, ClientSplashActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }else if(response.code() == 400) {

                                    Gson gs = new GsonBuilder().create();
                                    ErrorResponse mError;
                                    try {
                                        mError= gs.fromJson(response.errorBody().string(), ErrorResponse.class);
                                        Toast.makeText(getApplicationContext(), ""+mError.getMessage(),Toast.LENGTH_LONG).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<LogInResponse> call, Throwable t) {
                                progressDialog.dismiss();

                                if( t instanceof IOException ) {
                                    Toast.makeText(LogInActivity.this, "Network failure, please retry", Toast.LENGTH_SHORT).show();
                                }else{
                                    Log.e("Big Problems", "conversion issue!");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // This catches anything thrown while building the JSON or starting either
                    // request.
                    Utils.shortToast(this, "Something went wrong");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }

    private void getLoginTypes(Spinner spinner){

        // The same base URL setup as the login path, so the settings request goes to the stored
        // web app.
        ApiClient.changeApiBaseUrl(sharedPreferences.getString("webAppUrl", ""));

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

        Call<SettingsResponse> call = api.getSettingsResponse(Utils.getApiHeaders());

        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {

                if (response.code() == 200) {
                    SettingsResponse settingsResponse = response.body();
                    // Only the first settings entry is checked; the spinner becomes visible only
                    // when that entry is named client_login and has value "1". An empty list, a
                    // different first entry, a non-200 reply or a failure all leave the visibility
                    // the layout gave it.
                    if (!settingsResponse.getData().isEmpty() && settingsResponse.getData().get(0).getValue().equals("1") &&
                            settingsResponse.getData().get(0).getName().equals("client_login")){
                        spinner.setVisibility(View.VISIBLE);
                    }else {
                        Log.d("_TAG", "No need for client");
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

    private void apiUpdateCall() {
        ApiClient.changeApiBaseUrl(sharedPreferences.getString("webAppUrl", ""));

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<AppUpdateResponse> call = api.getAppUpdateResponseCall((Utils.getApiHeaders()));

        call.enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(Call<AppUpdateResponse> call, Response<AppUpdateResponse> response) {
                // Failures and non-200 replies are ignored, so login goes on with no update
                // prompt.
                if (response.code() == 200) {
                    AppUpdateResponse updateResponse = response.body();
                    if (updateResponse.getUpdationStatus() > versionCode) {
                        updateCheck(updateResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
            }
        });
    }

    private void updateCheck(AppUpdateResponse updateResponse) {

        // This local variable refers to the same preference file as the field and is used only for
        // the logo URL.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.app_update_check);
        // Touching outside never closes the dialog; for a non-major update, Back and Later still
        // do.
        dialog.setCanceledOnTouchOutside(false);

        ImageView company_logo = dialog.findViewById(R.id.updateDialogueLogo);
        TextView update = dialog.findViewById(R.id.tv_update);
        TextView later = dialog.findViewById(R.id.tv_later);

        Picasso.get().load(sharedPreferences.getString("logoUrl", null))
                .placeholder(R.drawable.place_holder_image_)
                .error(R.drawable.place_holder_image_)
                .into(company_logo);

        // A "major" update hides Later; neither touching outside the dialog nor Back closes it.
        if (TextUtils.equals(updateResponse.getUpdationType(), "major")) {
            later.setVisibility(View.INVISIBLE);
            dialog.setCancelable(false);
        }

        // The dialog isn't dismissed here, so it is still showing when the user returns to the
        // app.
        update.setOnClickListener(view -> {
            // Try Google play
            try {
                // The link comes from the server reply and is opened with ACTION_VIEW. When no
                // installed app handles it, a toast explains and the general store apps page opens
                // instead.
                Uri updationLink = Uri.parse(updateResponse.getUpdationLink());
                startActivity(new Intent(Intent.ACTION_VIEW,updationLink));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(LogInActivity.this, "Couldn't launch play store", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps")));
            }
        });

        later.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }
}
