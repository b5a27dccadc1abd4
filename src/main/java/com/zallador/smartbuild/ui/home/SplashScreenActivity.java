/*
 * Routes the user on launch from values kept in the "SHARED_PREF_LOGIN" preferences. A clientFlag
 * of 1 leads straight to ClientHomeActivity or company selection. A flag of 1 points the API at
 * the stored webAppUrl and requests user details. Each field of a successful response is written
 * back to the same preferences, and checkLogIn then reads them to pick the next screen from
 * access, attendance and sign-off state. With neither flag set, the user goes to login or company
 * selection. A retry button appears after non-400 server errors or failed calls and sends the
 * request again.
 */
package com.zallador.smartbuild.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.UserDetailsResponse;
import com.zallador.smartbuild.ui.client.ClientHomeActivity;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Read from the "flag" key in onCreate; onResponse stores 1 under that key after a successful
     * user-details fetch.
     */
    private int flag = 0;
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private SharedPreferences sharedPreferences;
    private MaterialButton retryBtn;
    private ImageView ivLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        // Set before super.onCreate and setContentView so the layout is inflated with AppTheme
        // instead of the theme the activity was started with.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);



        sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        retryBtn = findViewById(R.id.mbtn_retry);

        ivLogo = findViewById(R.id.iv_logo);
        // With no stored logo URL the layout's own image stays; otherwise Picasso loads the URL
        // and falls back to ic_splash_logo on error.
        if (sharedPreferences.getString("logoUrl", "").isEmpty()) {
            Log.e("splashLogo", "error");
        } else {
            Picasso.get()
                    .load(sharedPreferences.getString("logoUrl", ""))
                    .error(R.drawable.ic_splash_logo)
                    .into(ivLogo);

        }

        // Both keys default to 0, so empty preferences reach the last branch. clientFlag is tested
        // first, so a clientFlag of 1 wins whatever flag holds.
        flag = sharedPreferences.getInt("flag", 0);
        int clientFlag = sharedPreferences.getInt("clientFlag", 0);
        Log.w("_FLAG", flag + " ");
        Log.w("_FLAG_C", clientFlag + " ");

        if (clientFlag == 1) {
            Log.w("_FLAG_C", clientFlag + " 1st if ");
            if (sharedPreferences.getBoolean("clientSelection", false)) {
                startActivity(new Intent(SplashScreenActivity.this, ClientHomeActivity.class));
                Log.w("_FLAG_C", clientFlag + " 2nd if ");
                finish();

            } else {
                Log.w("_FLAG_C", clientFlag + " 2nd else ");
                startActivity(new Intent(SplashScreenActivity.this, CompanySelectionActivity.class));
                finish();
            }
        } else if (flag == 1) {
            Log.w("_FLAG", clientFlag + " 1st if ");
            if (sharedPreferences.getBoolean("clientSelection", false)) {
                ApiClient.changeApiBaseUrl(sharedPreferences.getString("webAppUrl", ""));
                getUserDetailsApiCall();
            } else {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {

            if (sharedPreferences.getBoolean("clientSelection", false)) {
                startActivity(new Intent(SplashScreenActivity.this, LogInActivity.class));
                finish();
            } else {
                startActivity(new Intent(SplashScreenActivity.this, CompanySelectionActivity.class));
                finish();
            }
        }
    }

    /**
     * Reads back the values onResponse has just applied. allAccess 1 goes to the project list.
     * Otherwise attendanceMarked 0 goes to attendance registration, attendanceStatus 2 goes there
     * with context "login", and attendanceStatus 1 with signedOffStatus 1 goes there with context
     * "signOff". The remaining attendanceStatus 1 case goes to staff, home or project list. The
     * parameters are used only in that last case, and an attendanceStatus of 0 with
     * attendanceMarked 1 starts no screen.
     */
    private void checkLogIn(int projectWiseSignStatus, int projectWiseSignedProjectId, String projectWiseSignedProjectName) {

        if (sharedPreferences.getInt("allAccess", 0) == 1) {
            Intent intent = new Intent(SplashScreenActivity.this, ProjectListActivity.class);
            // Each branch clears activities above the target and finishes the splash, so Back does
            // not come back here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // The default of 1 treats a missing key as marked, so this branch needs an explicit 0
            // from the server.
            if (sharedPreferences.getInt("attendanceMarked", 1) == 0) { //Attendance not marked
                Intent intent = new Intent(SplashScreenActivity.this, AttendanceRegistrationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else if (sharedPreferences.getInt("attendanceStatus", 0) == 2) {
                Intent intent = new Intent(SplashScreenActivity.this, AttendanceRegistrationActivity.class);
                intent.putExtra("userStatus", 1);
                intent.putExtra("context", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else if (sharedPreferences.getInt("attendanceStatus", 0) == 1) {
                if (sharedPreferences.getInt("signedOffStatus", 0) == 1) {
                    Intent intent = new Intent(SplashScreenActivity.this, AttendanceRegistrationActivity.class);
                    intent.putExtra("userStatus", 1);
                    intent.putExtra("context", "signOff");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, "Attendance Marked: On Duty", Toast.LENGTH_SHORT).show();
                    Intent intent;
                    // Staff users go to StaffActivity whatever their project sign status. Other
                    // users with projectWiseSignStatus 1 have the signed project saved in
                    // SharedPrefRepo first, e.g. project id 12 stored as "12", so HomeActivity
                    // opens on it.
                    if (sharedPreferences.getString("userType", "").equals("staff")) {
                        intent = new Intent(SplashScreenActivity.this, StaffActivity.class);
                    } else {
                        SharedPrefRepo repo;
                        if (projectWiseSignStatus == 1) {
                            repo = SharedPrefRepo.getInstance(getApplicationContext());
                            repo.setProjectId(String.valueOf(projectWiseSignedProjectId));
                            repo.setProjectName(projectWiseSignedProjectName);
                            intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                        } else {
                            intent = new Intent(SplashScreenActivity.this, ProjectListActivity.class);
                        }
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();

                }
            }
        }

    }

    /**
     * Fetches details for the stored userID. Only a 200 whose status is TRUE writes the
     * preferences and continues to checkLogIn; a 400 shows the server message. The editor is
     * created here and captured by the callback.
     */
    private void getUserDetailsApiCall() {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<UserDetailsResponse> call = apiInterface.getUserDetailsResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""));
        call.enqueue(new Callback<UserDetailsResponse>() {
            @Override
            public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {
                if (response.code() == 200) {
                    UserDetailsResponse userDetailsResponse;
                    userDetailsResponse = response.body();
                    if (userDetailsResponse.getStatus().equals(Boolean.TRUE)){
                        editor.putInt("flag", 1);
                        editor.putString("email",userDetailsResponse.getEmail());
                        editor.putString("phone",userDetailsResponse.getPhone());
                        editor.putInt("attendanceMarked",userDetailsResponse.getAttendanceMarked());
                        editor.putInt("attendanceStatus", userDetailsResponse.getAttendanceStatus());
                        editor.putInt("signedInStatus", userDetailsResponse.getSignedInStatus());
                        editor.putInt("signedOffStatus", userDetailsResponse.getSignedOffStatus());
                        editor.putString("projectSignEnabled", userDetailsResponse.getProjectWiseSign());

                        // allAccess arrives as a string and is parsed, e.g. "1" becomes 1; when it
                        // is null the previously stored value is left as it was.
                        if (userDetailsResponse.getAllAccess() != null)
                            editor.putInt("allAccess", Integer.parseInt(userDetailsResponse.getAllAccess()));

                        // This has to run before checkLogIn, which reads these keys through
                        // sharedPreferences. apply updates the in-memory values at once, so those
                        // reads already see them while the disk write finishes in the background.
                        editor.apply();

                        // Any accountStatus other than 1 shows a suspension toast and opens the
                        // login screen.
                        if (userDetailsResponse.getAccountStatus() == 1) {
                            checkLogIn(userDetailsResponse.getProjectWiseSignStatus(),
                                    userDetailsResponse.getProjectWiseSignedProject(),
                                    userDetailsResponse.getProjectWiseSignedProjectName());
                        } else {
                            Utils.shortToast(SplashScreenActivity.this, "Your account has been suspended!");
                            startActivity(new Intent(SplashScreenActivity.this, LogInActivity.class));

                        }
                    }else{
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    // Only 400 carries an ErrorResponse body. Codes other than 200 and 400 produce
                    // no message but show the retry button.
                    final Gson gson = new GsonBuilder().create();
                    try {
                        ErrorResponse errorResponse;
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    retryBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                retryBtn.setVisibility(View.VISIBLE);
                // An IOException marks a network problem and gets a toast; any other throwable,
                // such as a response that could not be converted, is only logged.
                if (t instanceof IOException) {
                    Toast.makeText(SplashScreenActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }

            }
        });
    }

    public void mbtnRetryOnClick(View view) {
        // The button is hidden until a failure or a server error shows it again, so only one
        // retry request is started per failure.
        retryBtn.setVisibility(View.GONE);
        getUserDetailsApiCall();
    }
}
