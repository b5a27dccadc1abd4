/*
 * Lists the documents of the current project for the stored user. onCreate calls init before
 * setToolbar, because setToolbar uses the toolbar that init binds, and both run before the
 * request, whose callback uses the spinner and the RecyclerView. The layout manager and a
 * DocumentsAdapter are attached only when a 200 response arrives, so the list shows nothing until
 * then.
 */
package com.zallador.smartbuild.ui.documents;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.adapters.DocumentsAdapter;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DocumentsResponse;
import com.github.ybq.android.spinkit.SpinKitView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentListingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private SpinKitView spinKitView;
    private RecyclerView rv_documents;
    private DocumentsAdapter documentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_listing);
        init();
        setToolbar();
        // The project id comes from SharedPrefRepo and the user id from SHARED_PREF_LOGIN.
        getDocumentsCall(SharedPrefRepo.getInstance(getApplicationContext()).getProjectId());
    }

    private void getDocumentsCall(String projectId) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Sends the stored userID, or an empty string if none is saved, along with the project id
        // and the shared API headers.
        Call<DocumentsResponse> getDocumentsCall = apiInterface.getDocumentsCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectId);
        getDocumentsCall.enqueue(new Callback<DocumentsResponse>() {
            @Override
            public void onResponse(Call<DocumentsResponse> call, Response<DocumentsResponse> response) {
                spinKitView.setVisibility(View.GONE);
                // Any code other than 200 shows "No Data"; on 200 the list shows whatever data the
                // body carries.
                if (response.code() == 200) {
                    documentsAdapter = new DocumentsAdapter(DocumentListingActivity.this, response.body().getData());
                    rv_documents.setLayoutManager(new LinearLayoutManager(DocumentListingActivity.this));
                    rv_documents.setAdapter(documentsAdapter);
                } else {
                    Toast.makeText(DocumentListingActivity.this, "No Data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DocumentsResponse> call, Throwable t) {
                // A failed request only hides the spinner, leaving the list empty with no message
                // to the user.
                spinKitView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs the toolbar bound by init first; the navigation icon acts as the back button.
     */
    private void setToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void init() {
        spinKitView = findViewById(R.id.spin_kit);
        toolbar = findViewById(R.id.toolbar);
        rv_documents = findViewById(R.id.rv_documents);
    }
}
