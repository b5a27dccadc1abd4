/*
 * Lets the user pick a company from a list fetched from the server, checks a typed key against
 * that company's key, then moves the API client to the company's web app URL before going on to
 * login. getClientListApiCall fills clientSpnList and the dropdown when the screen is created.
 * Picking an item copies that company's ID, URL, key and logo into fields. The Proceed button
 * checks those fields, saves the URL and logo to the SHARED_PREF_LOGIN preferences and calls
 * apiUpdateCall. apiUpdateCall then either shows the update dialog from updateCheck or opens
 * LogInActivity and finishes.
 */
package com.zallador.smartbuild.ui.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.ClientListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.AppUpdateResponse;
import com.zallador.smartbuild.retrofitResponse.ClientListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanySelectionActivity extends AppCompatActivity {

    /**
     * HomeActivity uses the same preferences file name, and its menu call reads userID from it.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private final String DEFAULT_VALUE = "0";

    private AutoCompleteTextView companyDropdown;
    private MaterialButton mbtnProceed;
    private EditText etClientKey;
    /**
     * Filled from each successful client-list response. Item selection and Proceed both search it
     * by exact client name, so if two companies share a name, the first one wins.
     */
    private final ArrayList<ClientListModel> clientSpnList = new ArrayList<>();
    /**
     * Set only when a dropdown item is picked, so they stay null until then. If the user types a
     * listed name by hand without picking it, clientKey is still null and any entered key is
     * reported as not matching.
     */
    private String webAppUrl, clientKey, logoUrl;
    /**
     * Starts as "0" and changes only when an item is picked. Here it is only written to the log.
     */
    private String selectedClientID = "0";

    private SpinKitView spinKitView;

    /**
     * apiUpdateCall compares this with the server's updationStatus, and a larger server value
     * brings up the update dialog.
     */
    private final int versionCode = 56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_selection);
        companyDropdown = findViewById(R.id.company_dropdown);
        mbtnProceed = findViewById(R.id.mbtn_Proceed);

        spinKitView = findViewById(R.id.spin_kit);

        etClientKey = findViewById(R.id.et_client_key);

        // Opens the suggestion list on tap, so the whole company list shows without typing a
        // prefix.
        companyDropdown.setOnClickListener(view -> companyDropdown.showDropDown());

        // The request is started before the listeners are attached. Until its response arrives,
        // the dropdown has no adapter and clientSpnList is empty.
        getClientListApiCall();

        companyDropdown.setOnItemClickListener((adapterView, view, i, l) -> {

            // Matches on the trimmed text now in the field rather than on the position argument.
            // It then copies the matching company's ID, URL, key and logo into the fields that
            // Proceed reads.
            for (ClientListModel clientListModel : clientSpnList)
                if (clientListModel.getClientName().equals(companyDropdown.getText().toString().trim())) {
                    selectedClientID = clientListModel.getClientId();
                    webAppUrl = clientListModel.getWebappUrl();
                    clientKey = clientListModel.getClientKey();
                    logoUrl = clientListModel.getLogo();
                    Log.w("_COMPANY_TAG", companyDropdown.getText().toString().trim() + " " + selectedClientID +" " + webAppUrl + " " + logoUrl);
                    break;
                }

        });

        mbtnProceed.setOnClickListener(view -> {
            boolean proceed = false;
            // The field text must equal a listed client name exactly. Text that matches no entry
            // stops here with a toast, and nothing is saved.
            for (ClientListModel clientListModel : clientSpnList) {
                if (clientListModel.getClientName().equals(companyDropdown.getText().toString().trim())) {
                    proceed = true;
                    break;
                }
            }

            if (!proceed) {
                Utils.shortToast(CompanySelectionActivity.this, "Please select a proper company");
            } else {
                // The checks run in this order: empty key, key differing from the selected
                // company's key, then an empty web app URL. Preferences are written only when all
                // three pass.
                String enteredKey = etClientKey.getText().toString().trim();
                if (enteredKey.isEmpty()) {
                    etClientKey.setError("key required");
                } else if (!enteredKey.equals(clientKey)) {
                    etClientKey.setError("key does not match");
                } else if (!webAppUrl.isEmpty()) {
                    // Saved before the update check so that updateCheck can read logoUrl. apply()
                    // updates the in-memory preferences at once, so that later read already sees
                    // the new value. clientSelection records that a company has been chosen.
                    SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("webAppUrl",webAppUrl);
                    editor.putString("logoUrl",logoUrl);
                    editor.putBoolean("clientSelection",true);
                    editor.apply();
                    // Moves on to the update check using this company's own URL.
                    apiUpdateCall(webAppUrl);
                }else {
                    Toast.makeText(this, "Web App URL not found", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches the company list from ApiClient's current base URL. It builds clientSpnList entries
     * and a parallel list of display names, so for one response, adapter position i and
     * clientSpnList index i name the same company.
     */
    private void getClientListApiCall() {
        ApiClient.getClient()
                .create(ApiInterface.class)
                .getClientListResponseCall(Utils.getApiHeaders())
                .enqueue(new Callback<ClientListResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<ClientListResponse> call, @NotNull Response<ClientListResponse> response) {
                        // The loader is hidden on every response code, not only on success.
                        spinKitView.setVisibility(View.GONE);
                        if (response.code() == 200) {
                            ClientListResponse responseModel = response.body();
                            // Status is compared with equals(true), so a false status only logs an
                            // error and leaves the dropdown without an adapter.
                            if (responseModel.getStatus().equals(true)) {

                                final List<String> clientNames = new ArrayList<>();
                                for (int i = 0; i < responseModel.getData().size(); i++) {
                                    // Each server entry is copied field by field into a new model
                                    // rather than stored as received.
                                    ClientListModel clientListModel = new ClientListModel();
                                    clientListModel.setClientId(responseModel.getData().get(i).getClientId());
                                    clientListModel.setClientName(responseModel.getData().get(i).getClientName());
                                    clientListModel.setWebappUrl(responseModel.getData().get(i).getWebappUrl());
                                    clientListModel.setClientKey(responseModel.getData().get(i).getClientKey());
                                    clientListModel.setLogo(responseModel.getData().get(i).getLogo());
                                    clientSpnList.add(clientListModel);
                                    clientNames.add(responseModel.getData().get(i).getClientName());
                                }

                                //creating adapter for spinner
                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CompanySelectionActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item, clientNames) {
                                    @Override
                                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        CheckedTextView tv = (CheckedTextView) view;
                                        // Row views are recycled, so the colour is set on both
                                        // branches. Without the else, a reused grey row could show
                                        // up grey at another position.
                                        if (position == 0) {
                                            //Set the disable spinner item color fade .
                                            tv.setTextColor(Color.GRAY);
                                        } else {
                                            //Set the spinner item color
                                            tv.setTextColor(Color.BLACK);
                                        }
                                        return view;
                                    }
                                };
                                companyDropdown.setAdapter(spinnerArrayAdapter);
                            } else {
                                Log.e("ClientAccountList", "can't fetch");
                            }
                        } else if (response.code() == 400) {
                            // A 400 reply's error body is parsed as an ErrorResponse and its
                            // message is shown. Other non-200 codes do nothing beyond hiding the
                            // loader.
                            Gson gsonError = (new GsonBuilder()).create();
                            ErrorResponse mError;
                            try {
                                mError = gsonError.fromJson(response.errorBody().string(), ErrorResponse.class);
                                Toast.makeText(
                                        CompanySelectionActivity.this, "" + mError.getMessage(), Toast.LENGTH_LONG
                                ).show();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ClientListResponse> call, @NotNull Throwable t) {
                        spinKitView.setVisibility(View.GONE);
                        // An IOException means the network call itself failed. Any other
                        // throwable, such as a failure to convert the response, is only logged.
                        if (t instanceof IOException) {
                            Toast.makeText(CompanySelectionActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Big Problems", "conversion issue!");
                        }
                    }
                });
    }
    /**
     * Calls changeApiBaseUrl with the chosen web app URL before getClient, so the update request
     * is built after that change. A non-200 reply or a failed call skips the update prompt and
     * goes straight to login.
     */
    private void apiUpdateCall(String apiUrl) {
        ApiClient.changeApiBaseUrl(apiUrl);
        ApiClient.getClient()
                .create(ApiInterface.class)
                .getAppUpdateResponseCall(Utils.getApiHeaders())
                .enqueue(new Callback<AppUpdateResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<AppUpdateResponse> call, @NotNull Response<AppUpdateResponse> response) {
                        if (response.code() == 200) {
                            AppUpdateResponse responseModel = response.body();
                            // Example: with versionCode 56, a server value of 57 opens the dialog,
                            // while 56 or less goes to login.
                            if (responseModel.getUpdationStatus() > versionCode) {
                                updateCheck(responseModel);
                            } else {
                                startActivity(new Intent(CompanySelectionActivity.this, LogInActivity.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(CompanySelectionActivity.this, LogInActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<AppUpdateResponse> call, @NotNull Throwable t) {
                        startActivity(new Intent(CompanySelectionActivity.this, LogInActivity.class));
                        finish();

                    }
                });
    }
    /**
     * Builds a dialog that a touch outside does not close. For a "major" update the Later option
     * is hidden. For any other type, Later closes the dialog and continues to login.
     */
    private void updateCheck(AppUpdateResponse model) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.app_update_check);
        dialog.setCanceledOnTouchOutside(false);
        ImageView updateDialogueLogo;
        TextView tvUpdate, tvLater;

        updateDialogueLogo = dialog.findViewById(R.id.updateDialogueLogo);
        tvUpdate = dialog.findViewById(R.id.tv_update);
        tvLater = dialog.findViewById(R.id.tv_later);

        // Loads the logo URL saved on Proceed, with the same placeholder image shown while loading
        // and on error.
        Picasso.get()
                .load(sharedPreferences.getString("logoUrl", null))
                .placeholder(R.drawable.place_holder_image_)
                .error(R.drawable.place_holder_image_)
                .into(updateDialogueLogo);

        if (TextUtils.equals(model.getUpdationType(), "major")) {
            // INVISIBLE keeps the space of the Later view in the layout, so the Update view does
            // not shift.
            tvLater.setVisibility(View.INVISIBLE);
        }

        tvUpdate.setOnClickListener(v -> {
            // If no app can open the update link, a toast is shown and the store's web page is
            // opened instead. The dialog stays up in both cases.
            try {
                Uri uri = Uri.parse(model.getUpdationLink());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException anf) {
                Toast.makeText(CompanySelectionActivity.this, "Couldn't launch play store", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps")));
            }

        });

        tvLater.setOnClickListener(v -> {
            // The dialog is dismissed before finish(), so it is not left attached to a closing
            // activity.
            dialog.dismiss();
            startActivity(new Intent(CompanySelectionActivity.this, LogInActivity.class));
            finish();
        });

        dialog.show();

    }
}
