/*
 * Shows a staff user's attendance state, read from the shared login preferences, and checks for an
 * app update as soon as the screen is created. apiUpdateCall asks the server for update info. When
 * the server's value exceeds the built-in versionCode, updateCheck shows a dialog that opens the
 * update link. The sign-off button and the toolbar menu lead to the profile screen with its
 * summary hidden, and the menu also opens settings.
 */
package com.zallador.smartbuild.ui.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.AppUpdateResponse;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaffActivity extends AppCompatActivity {

    private MaterialButton btnOK;
    private TextView messageTitle;
    private TextView messagesubtitle;
    private MaterialButton materialButtonSignOff ;
    private TextInputEditText etInputLandmark ;
    private Toolbar toolbar;
    private Location currentLocation;

    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private SharedPreferences sharedPreferences;
    /**
     * Compared with the server's updation status: 57 from the server shows the update dialog,
     * while 56 or lower shows nothing.
     */
    private final int versionCode = 56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("ACTIVITY_TAG", this.getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);

        init();

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed() );


        // The default of 8 sends a missing key to the "On Leave" branch, as does every value other
        // than 1.
        int attendanceStatus = sharedPreferences.getInt("attendanceStatus",8);
        setTitle(sharedPreferences.getString("userName",""));
        if(attendanceStatus == 1){
            messageTitle.setText(" Attendance Marked ");
            messagesubtitle.setText("On Duty");
            messagesubtitle.setTextColor( getResources().getColor(R.color.green_OnDuty));
        }else {
            messageTitle.setText(" Attendance Marked ");
            messagesubtitle.setText("On Leave");
            messagesubtitle.setTextColor( getResources().getColor(R.color.red_OnLeave));
        }


        // OK finishes this screen and then ends the whole process through System.exit(0), not just
        // this activity.
        btnOK.setOnClickListener(v -> {
            finish();
            System.exit(0);
        });

        // Sign-off goes through the profile screen with HideSummary set, the same intent the
        // profile menu item builds.
        materialButtonSignOff.setOnClickListener(v -> {
            Intent intent = new Intent(StaffActivity.this,ProfileActivity.class);
            intent.putExtra("HideSummary",true);
            startActivity(intent);

        });

        apiUpdateCall();
    }
    private void init(){
        messageTitle          = findViewById(R.id.tv_title);
        messagesubtitle       = findViewById(R.id.tv_sub_title);
        btnOK                 = findViewById(R.id.btn_Ok);
        sharedPreferences     = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        materialButtonSignOff = findViewById(R.id.mbtn_sign_off);
        etInputLandmark       = findViewById(R.id.et_input_landmark);
        toolbar               = findViewById(R.id.toolbar);
    }

    private void apiUpdateCall() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<AppUpdateResponse> appUpdateResponseCall;
        appUpdateResponseCall = apiInterface.getAppUpdateResponseCall(Utils.getApiHeaders());
        appUpdateResponseCall.enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(Call<AppUpdateResponse> call, Response<AppUpdateResponse> response) {
                // Only a 200 is acted on; other codes fall through silently.
                if (response.code() == 200) {
                    AppUpdateResponse appUpdateResponse = response.body();
                    int updationStatus = appUpdateResponse.getUpdationStatus();
                    // Offer the update when the server has a newer version than this build
                    if (updationStatus > versionCode) {
                        updateCheck(appUpdateResponse);
                    }

                }
            }

            // A failed update check is ignored and no dialog appears.
            @Override
            public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
            }
        });
    }

    private void updateCheck(AppUpdateResponse appUpdateResponse) {
        // A missing logo URL defaults to null; the placeholder image serves both while loading and
        // on error.
        SharedPreferences bPref = StaffActivity.this.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        Dialog dialog = new Dialog(StaffActivity.this);
        dialog.setContentView(R.layout.app_update_check);
        dialog.setCanceledOnTouchOutside(false);
        ImageView updateDialogueLogo = dialog.findViewById(R.id.updateDialogueLogo);
        TextView tvUpdate = dialog.findViewById(R.id.tv_update);
        TextView tvLater = dialog.findViewById(R.id.tv_later);
        String logoUrl = bPref.getString("logoUrl", null);
        Picasso.get().load(logoUrl).placeholder(R.drawable.place_holder_image_).error(R.drawable.place_holder_image_).into(updateDialogueLogo);
        // For a "major" update the Later option is hidden (INVISIBLE keeps its space), leaving
        // Update as the only visible action.
        if (TextUtils.equals(appUpdateResponse.getUpdationType(), "major")) {
            tvLater.setVisibility(View.INVISIBLE);
        }
        tvUpdate.setOnClickListener(v -> {
            try {
                // The link is opened with ACTION_VIEW. If no app can handle it,
                // ActivityNotFoundException is caught and a general store page is opened instead.
                // The dialog is not dismissed here, so it is still showing when the user returns.
                Uri uri = Uri.parse(appUpdateResponse.getUpdationLink());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(StaffActivity.this, "Couldn't launch play store", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps")));
            }
        });
        tvLater.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_item_profile:
                intent = new Intent(StaffActivity.this,ProfileActivity.class);
                intent.putExtra("HideSummary",true);
                startActivity(intent);
                break;
            case R.id.menu_item_settings:
                intent = new Intent(StaffActivity.this,SettingsActivity.class);
                startActivity(intent);
                break;
        }
        // The super result is returned even for the items started here; any other item id starts
        // nothing in this switch.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the exact string "0" or no value (Android 6 and newer) counts as disabled. Any other
     * value reports mock locations as on.
     */
    private static boolean isMockSettingsON(Context context) {
        // returns true if mock location enabled, false if not enabled.
        String mockLocation = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION);
        return mockLocation != null && !mockLocation.equals("0");
    }
}
