/*
 * A splash screen for a client that appends the stored user name to the name text view, then after
 * one second replaces itself with ClientHomeActivity.
 */
package com.zallador.smartbuild.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.repository.SharedPrefRepo;

public class ClientSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_splash);

        TextView clientName = findViewById(R.id.cs_client_name);
        clientName.append(SharedPrefRepo.getInstance(getApplicationContext()).getUserName());
        // After 1000 ms opens ClientHomeActivity with no transition animation and finishes the
        // splash.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(ClientSplashActivity.this, ClientHomeActivity.class ));
            overridePendingTransition(0,0);
            finish();
        }, 1000);
    }
    /**
     * The empty body ignores the back key, so the user cannot leave the splash while it waits for
     * the delayed switch.
     */
    @Override
    public void onBackPressed() { }

}
