/*
 * Shows the logged-in user's name and handles logout for the client side of the app. Logout sets
 * clientFlag to 0 in the SHARED_PREF_LOGIN preferences and then opens LogInActivity on a cleared
 * task so that the earlier screens cannot be reached with Back.
 */
package com.zallador.smartbuild.ui.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.ui.home.LogInActivity;

public class ClientProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_profile);

        TextView clientNameTV = findViewById(R.id.client_name_tv);
        clientNameTV.setText(SharedPrefRepo.getInstance(getApplicationContext()).getUserName());

        View logoutButton = findViewById(R.id.logout_client_btn);
        logoutButton.setOnClickListener(view -> {
            // Writes straight to the SHARED_PREF_LOGIN preference file instead of going through
            // SharedPrefRepo; only clientFlag changes, and no other stored value is cleared here.
            SharedPreferences mSharedPrefs = ClientProfileActivity.this.getSharedPreferences("SHARED_PREF_LOGIN", MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = mSharedPrefs.edit();
            preferencesEditor.putInt("clientFlag", 0);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the login screen started next already sees the new value.
            preferencesEditor.apply();

            Intent intent = new Intent(ClientProfileActivity.this, LogInActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task before the
            // login screen starts, so Back cannot return to client screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }
}
